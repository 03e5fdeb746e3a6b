package alromex.gui;

import alromex.platf.NativeFactory;
import alromex.sgf.SGFUtil;

import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.ButtonModel;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * Base for menu and toolbar actions. The label, tooltip, accelerators, mnemonic and icon all come
 * from resource keys built from "ACTION_" plus the action name.
 */
public abstract class ActionBase extends AbstractAction {
    private String name;
    private KeyStroke windowAccelerator;
    private static String shortcut = Utilities.getString("KEYS_SHORTCUT");
    
    public ActionBase(String actionName) {
        super(actionName);
        // name must be set before loadIcon runs, because the icon key is built from it.
        this.name = actionName;
        String k = "ACTION_"+actionName;
        putValue(AbstractAction.NAME, Utilities.getActionString(k+"_NAME"));
        String accel = Utilities.getAccelerator(k);
        KeyStroke aks = null;
        if(accel != null) {
            aks = getStdAccelerator(accel);
            if(aks != null) putValue(AbstractAction.ACCELERATOR_KEY, aks);
            windowAccelerator = getWindowAccelerator(accel);
        }
        String tooltip = Utilities.getActionString(k+"_TT");
        if(tooltip != null || aks != null) {
            // The tooltip is HTML: a shortcut line with the standard accelerator text, then the
            // resource tooltip, joined by a line break when both exist.
            StringBuilder tt = new StringBuilder("<html>");
            if(aks != null) {
                String part = getStdAccelPart(accel, 0);
                if(part != null) {
                    tt.append(shortcut);
                    tt.append(": ");
                    tt.append(part);
                    if(tooltip != null) tt.append("<br>");
                }
            }
            if(tooltip != null) tt.append(tooltip);
            tt.append("</html>");
            putValue(AbstractAction.SHORT_DESCRIPTION, tt.toString());
        }
        if(NativeFactory.getNativeUtil().useMenuMnemonic()) {
            String mnKey = Utilities.getActionString(k+"_MN");
            // Only the first character of the mnemonic string is used, as its char code.
            if(mnKey != null) putValue(AbstractAction.MNEMONIC_KEY, (int)mnKey.charAt(0));
        }
        loadIcon();
    }
    
    /**
     * An accelerator value has the form "standard|window"; part 0 is before the bar, part 1 after
     * it. "ctrl S|F5" gives "ctrl S" and "F5", "|F5" gives null and "F5", and "ctrl S" gives "ctrl
     * S" and null.
     */
    private static String getStdAccelPart(String val, int nro) {
        if(val == null) return null;
        int inx = val.indexOf('|');
        if(inx == 0) return (nro == 0) ? null : val.substring(inx+1);
        if(inx < 0) return (nro == 0) ? val : null;
        return (nro == 0) ? val.substring(0,inx) : val.substring(inx+1);
    }
    
    private static KeyStroke getStdAccelerator(String val) {
        val = getStdAccelPart(val, 0);
        if(val == null) return null;
        KeyStroke ks = KeyStroke.getKeyStroke(val);
        if(ks == null) SGFUtil.printLog("Unknown accelerator: "+val);
        return ks;
    }
    
    private static KeyStroke getWindowAccelerator(String val) {
        val = getStdAccelPart(val, 1);
        if(val == null) return null;
        KeyStroke ks = KeyStroke.getKeyStroke(val);
        if(ks == null) SGFUtil.printLog("Unknown window accelerator: "+val);
        return ks;
    }
    
    private static void setAccelerator(JFrame frame, JMenuItem item, KeyStroke key, KeyStroke wAccel) {
        if(key != null) item.setAccelerator(key);
        if(wAccel != null) {
            // The menu item itself is the action key on the root pane, so the window accelerator
            // fires while focus is anywhere inside the frame.
            frame.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(wAccel, item);
            frame.getRootPane().getActionMap().put(item, item.getAction());
        }
    }
    
    public static void setAccelerator(JFrame frame, JMenuItem item, String key) {
        String kval = Utilities.getAccelerator(key);
        if(kval == null) return;
        setAccelerator(frame, item, getStdAccelerator(kval), getWindowAccelerator(kval));
    }
    
    public void setAccelerator(JFrame frame, JMenuItem item) {
        setAccelerator(frame, item, 
            (KeyStroke)getValue(AbstractAction.ACCELERATOR_KEY), windowAccelerator);
    }
    
    /**
     * This method loads an icon for the menu item or button that contains this AbstractAction.
     */
    public void loadIcon() {
        String iconName = Utilities.getActionString("ACTION_"+name+"_ICON");
        if(iconName != null) {
            URL url = null;
            GuiSettings gSet = GuiSettings.getGuiSettings();
            // The icon folder follows the small-icon setting. A missing resource is logged and
            // leaves the action without an icon.
            if(gSet.isSmallIcon()) url = getClass().getResource("/alromex/image16/" + iconName);
            else url = getClass().getResource("/alromex/image24/" + iconName);
            if(url != null) putValue(AbstractAction.SMALL_ICON, new ImageIcon(url));
            else SGFUtil.printLog("Unknown icon: "+iconName);
        }
    }
    
    /**
     * This method returns the name of this AbstractAction.
     * @return The stored name.
     */
    public String getName() { return name; }
    
    /**
     * This hook is called when actionPerformed is called on the action, after the canDo check
     * passes and before doIt is called.
     * The default implementation does nothing, but subclasses can implement specific functionality.
     */
    protected void stopOtherEditing() {}
    
    /**
     * This method is called when ever an action event is executed.  Action events are
     * those objects that are inherently linked to <i>MenuItems</i> and <i>ToolBarButtons</i>.
     * If the action can be done, the behaviour is delegated to {@link #doIt doIt}.
     * @param evt The representation of the action that was performed.
     */      
    public void actionPerformed(ActionEvent evt) {
        // canDo is checked again here, so a stale enabled state still cannot run doIt.
        if(canDo()) {
            stopOtherEditing();
            doIt(evt);
        }
    }

    public abstract void doIt(ActionEvent evt);
    
    public boolean canDo() { return true; }
    
    public void updateStatus() {
        boolean can = canDo();
        // enabled is the field inherited from AbstractAction.
        if(enabled != can) setEnabled(can);
    }

    public ButtonModel getModel() { return null; }
    
    public void updateButtonState() {}
}
