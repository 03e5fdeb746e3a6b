package alromex.gui.editor;

import alromex.gui.GuiUtil;
import alromex.gui.HelpViewer;
import alromex.gui.Utilities;
import alromex.sgf.SGFUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

/**
 * Dialog shell that places a BaseDialogContent panel above a right-aligned button row. Most value
 * calls are passed to that panel, so the content must implement BaseDialogContent.
 */
public class BaseDialog extends JDialog implements BaseDialogContent {

    /**
     * Set by doClose: 1 after "OK", 0 after "Cancel", Escape or closing the window.
     */
    private int returnStatus = 0;
    /** Show "Save Default" button. */
    private boolean showSaveDefault;
    /** Show "Reset" button. */
    private boolean showReset;
    /** Show "OK" button. */
    private boolean showOk;
    /** Show "Close" button on button "OK". */
    private boolean showClose;
    /** Show "Cancel" button. */
    private boolean showCancel;
    /**
     * Help ID used to look up help URL
     */
    private String dialogHelpID;
    /**
     * Flag, whether pressing of "OK" button also saves changes to
     * default.
     */
    private boolean okSavesDefault;
    /**
     * Default value
     */
    private Object defaultValue;
    /**
     * Panel with dialog content
     */
    private JPanel dialogContent;
    /**
     * Default button, instead "OK".
     */
    private JButton defaultButton;
    private JPanel buttonPanel;
    private JButton cancelButton;
    private JButton helpButton;
    private JButton okButton;
    private JButton resetButton;
    private JButton saveDefaultButton;

    private void init(JPanel content, int buttons) {
        setMnemonic(okButton, "DIALOG_OK_MN");
        setMnemonic(cancelButton, "DIALOG_CANCEL_MN");
        setMnemonic(resetButton, "DIALOG_RESET_MN");
        setMnemonic(helpButton, "DIALOG_HELP_MN");

        // A null content keeps any panel that is already set, so setDialogContent(null) only
        // reconfigures the buttons.
        if( content != null ) {
            dialogContent = content;
            this.getContentPane().add(dialogContent, BorderLayout.CENTER);
        }
        // Buttons are configured before the title is set, since getDialogTitle may ask the content
        // panel.
        configureButtons( buttons);
        configureButtons( getRootPane(), cancelButton, helpButton);
        // F1 and the Help button only do something when this dialog or its content gives a help
        // ID.
        helpButton.setEnabled( getDialogHelpID() != null);
        setTitle( getDialogTitle());
    }

    /**
     * These constructors neither pack nor position the dialog; the public ones do both after init.
     */
    protected BaseDialog(Frame parent, boolean modal, JPanel content, int buttons) {
        super(parent, modal);
        initComponents();
        init(content, buttons);
    }

    protected BaseDialog(Dialog parent, boolean modal, JPanel content, int buttons) {
        super(parent, modal);
        initComponents();
        init(content, buttons);
    }

    public BaseDialog(Frame parent, JPanel content) {
        // 20 is 0x10 | 4, so the default dialog shows only "OK" and "Cancel".
        this(parent, true, content, 20);
        pack();
        if( parent != null ) {
            GuiUtil.adjustWindowPosition(parent, this);
        }
    }

    public BaseDialog( Frame parent, boolean modal, JPanel content) {
        this( parent, modal, content, 20);
        pack();
        if( parent != null ) {
            GuiUtil.adjustWindowPosition(parent, this);
        }
    }

    public BaseDialog(Frame parent, JPanel content, int buttons) {
        this( parent, true, content, buttons);
        pack();
        if( parent != null ) {
            GuiUtil.adjustWindowPosition(parent, this);
        }
    }

    public BaseDialog(Dialog parent, JPanel content) {
        this(parent, true, content, 20);
        pack();
        if( parent != null ) {
            GuiUtil.adjustWindowPosition(parent, this);
        }
    }

    public BaseDialog( Dialog parent, boolean modal, JPanel content) {
        this( parent, modal, content, 20);
        pack();
        if( parent != null ) {
            GuiUtil.adjustWindowPosition(parent, this);
        }
    }

    public BaseDialog(Dialog parent, JPanel content, String helpID) {
        this(parent, true, content, 20);
        setDialogHelpID(helpID);
        pack();
        if( parent != null ) {
            GuiUtil.adjustWindowPosition(parent, this);
        }
    }

    public BaseDialog(Frame parent, JPanel content, String helpID) {
        this(parent, true, content, 20);
        setDialogHelpID(helpID);
        pack();
        if( parent != null ) {
            GuiUtil.adjustWindowPosition(parent, this);
        }
    }

    public BaseDialog(Frame parent, JPanel content, String helpID, String title) {
        this(parent, true, content, 20);
        setDialogHelpID(helpID);
        setTitle(title);
        pack();
        if( parent != null ) {
            GuiUtil.adjustWindowPosition(parent, this);
        }
    }

    /**
     * Create dialog, that sets as parent the dialog or frame,
     * that contains component.
     */
    public static BaseDialog createDialog(Component comp, boolean modal, JPanel content) {
        Window w = GuiUtil.getWindow(comp);
        if (w instanceof Dialog) {
            return new BaseDialog((Dialog) w, modal, content);
        } else if (w instanceof Frame) {
            return new BaseDialog((Frame) w, modal, content);
        }
        // Returns null when comp is not inside a Dialog or Frame, so callers must check the
        // result.
        return null;
    }

    /**
     * Return status when closing
     * @return 1 if "ok" button pressed, 0 if not
     */
    public int getReturnStatus() {
        return returnStatus;
    }

    /**
     * Установка реакций на кнопки "Cancel", "Escape", "F1" в панели rp.
     * @param rp          панель
     * @param cancelButton кнопка "Cancel"
     * @param helpButton  кнока "Help".
     */
    public static void configureButtons(JRootPane rp, final JButton cancelButton,
            final JButton helpButton) {
        // WHEN_IN_FOCUSED_WINDOW makes Escape and F1 work whichever child has focus. Routing them
        // through doClick gives the same handling as a mouse click.
        rp.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"), "cancel"); // NOI18N
        Action cancel = new AbstractAction("cancel") { // NOI18N

            @Override
            public void actionPerformed(ActionEvent e) {
                cancelButton.doClick();
            }
        };
        rp.getActionMap().put("cancel", cancel); // NOI18N

        rp.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("F1"), "help");
        Action help = new AbstractAction("help") { // NOI18N

            @Override
            public void actionPerformed(ActionEvent e) {
                // A disabled Help button ignores doClick, so F1 does nothing when there is no help
                // ID.
                helpButton.doClick();
            }
        };
        rp.getActionMap().put("help", help); // NOI18N

    }

    /**
     * Установка значения mnemonics для компоненты.
     * @param item panel item
     * @param key key to retrieve mnemonic string. If there is no
     * mnemonic string, nothing is changed.
     */
    private void setMnemonic(JButton item, String key) {
        String kval = Utilities.getString(key);

        // A missing key leaves the button without a mnemonic. An empty value is logged and also
        // skipped.
        if (kval == null) {
            return;
        }
        if (kval.length() < 1) {
            SGFUtil.logInternal("too short mnemonic " + key); // NOI18N
            return;
        }
        // Only the first code point is used. For example, "Ok" gives the mnemonic 'O'.
        item.setMnemonic(kval.codePointAt(0));
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() // <editor-fold defaultstate="collapsed" desc=" Generated Code ">
    {
        buttonPanel = new JPanel();
        resetButton = new JButton();
        saveDefaultButton = new JButton();
        okButton = new JButton();
        cancelButton = new JButton();
        helpButton = new JButton();

        FormListener formListener = new FormListener();

        addWindowListener(formListener);

        // The buttons appear in the order they are added: Reset, Save Default, OK, Cancel, Help.
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

        resetButton.setText(Utilities.getString("DIALOG_RESET"));
        resetButton.addActionListener(formListener);
        buttonPanel.add(resetButton);

        saveDefaultButton.setText(Utilities.getString("DIALOG_SAVE_DEFAULT"));
        saveDefaultButton.addActionListener(formListener);
        buttonPanel.add(saveDefaultButton);

        okButton.setText(Utilities.getString("DIALOG_OK"));
        okButton.setName("OK"); // NOI18N
        okButton.addActionListener(formListener);
        buttonPanel.add(okButton);

        cancelButton.setText(Utilities.getString("DIALOG_CANCEL"));
        cancelButton.setName("cancel"); // NOI18N
        cancelButton.addActionListener(formListener);
        buttonPanel.add(cancelButton);

        helpButton.setText(Utilities.getString("DIALOG_HELP"));
        helpButton.setEnabled(false);
        helpButton.addActionListener(formListener);
        buttonPanel.add(helpButton);

        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

    }

    // </editor-fold>
    private class FormListener implements ActionListener, WindowListener {

        @Override
        public void actionPerformed(ActionEvent evt) {
            if (evt.getSource() == resetButton) {
                BaseDialog.this.resetButtonActionPerformed(evt);
            } else if (evt.getSource() == saveDefaultButton) {
                BaseDialog.this.saveDefaultButtonActionPerformed(evt);
            } else if (evt.getSource() == okButton) {
                BaseDialog.this.okButtonActionPerformed(evt);
            } else if (evt.getSource() == cancelButton) {
                BaseDialog.this.cancelButtonActionPerformed(evt);
            } else if (evt.getSource() == helpButton) {
                BaseDialog.this.helpButtonActionPerformed(evt);
            }
        }

        @Override
        public void windowActivated(WindowEvent evt) {
        }

        @Override
        public void windowClosed(WindowEvent evt) {
        }

        @Override
        public void windowClosing(WindowEvent evt) {
            // Closing from the title bar counts as cancel, with status 0.
            if (evt.getSource() == BaseDialog.this) {
                BaseDialog.this.closeDialog(evt);
            }
        }

        @Override
        public void windowDeactivated(WindowEvent evt) {
        }

        @Override
        public void windowDeiconified(WindowEvent evt) {
        }

        @Override
        public void windowIconified(WindowEvent evt) {
        }

        @Override
        public void windowOpened(WindowEvent evt) {
        }
    }

    private void resetButtonActionPerformed(ActionEvent evt) {
        // Requires content that is non-null and implements BaseDialogContent; otherwise this call
        // throws.
        BaseDialogContent dc = (BaseDialogContent) dialogContent;
        dc.resetValue();
    }

    private void saveDefaultButtonActionPerformed(ActionEvent evt) {
        // Writes the current dialog values into the default object. It does nothing when no
        // default was set.
        if (defaultValue != null) {
            applyToValue(defaultValue);
        }
    }

    private void helpButtonActionPerformed(ActionEvent evt) {
        HelpViewer hv = HelpViewer.getHelpViewer();
        hv.showHelp(this, getDialogHelpID());
    }

    private void okButtonActionPerformed(ActionEvent evt) {
        // With okSavesDefault set, the default is updated before the dialog closes, so one OK both
        // accepts the values and saves them as default.
        if (okSavesDefault && defaultValue != null) {
            applyToValue(defaultValue);
        }
        doClose(1);
    }

    private void cancelButtonActionPerformed(ActionEvent evt) {
        doClose(0);

    }

    private void closeDialog(WindowEvent evt) {
        doClose(0);

    }

    protected void doClose(int retStatus) {
        // The status is stored before hiding, because a modal show() returns as soon as the dialog
        // is hidden and the caller then reads getReturnStatus.
        returnStatus = retStatus;
        setVisible(false);
        JPanel con = getDialogContent();
        // The content is told about the close before dispose releases the window.
        if (con instanceof BaseDialogContentVisibility) {
            ((BaseDialogContentVisibility) con).doClose(retStatus);
        }
        dispose();
    }

    /**
     * Getter for property showSaveDefault.
     * @return Value of property showSaveDefault.
     */
    public boolean isShowSaveDefault() {
        return showSaveDefault;
    }

    /**
     * Setter for property showSaveDefault.
     * @param show New value of property showSaveDefault.
     */
    public void setShowSaveDefault(boolean show) {
        this.showSaveDefault = show;
        saveDefaultButton.setVisible(showSaveDefault);
    }

    /**
     * Getter for property showReset.
     * @return Value of property showReset.
     */
    public boolean isShowReset() {
        return showReset;
    }

    /**
     * Setter for property showReset.
     * @param show New value of property showReset.
     */
    public void setShowReset(boolean show) {
        this.showReset = show;
        resetButton.setVisible(showReset);
    }

    /**
     * Заголовок диалога.
     * @return заголовок диалога или null
     */
    @Override
    public String getDialogTitle() {
        String t = getTitle();
        // An explicit non-empty title wins. Otherwise the content panel's title is used, and the
        // result is null without content.
        if (t != null && t.length() > 0) {
            return t;
        }
        if (dialogContent == null) {
            return null;
        }
        BaseDialogContent dc = (BaseDialogContent) dialogContent;
        return dc.getDialogTitle();
    }

    /**
     * Getter for property dialogHelpID. This is help ID used to
     * locate full help URL.
     * @return Value of property dialogHelpID.
     */
    @Override
    public String getDialogHelpID() {
        // An explicitly set help ID overrides the one from the content panel.
        if (dialogHelpID != null) {
            return dialogHelpID;
        }
        if (dialogContent == null) {
            return null;
        }
        BaseDialogContent dc = (BaseDialogContent) dialogContent;
        return dc.getDialogHelpID();
    }

    /**
     * Setter for property dialogHelpID.
     * @param dialogHelpID New value of property dialogHelpID.
     */
    public void setDialogHelpID(String dialogHelpID) {
        this.dialogHelpID = dialogHelpID;
        helpButton.setEnabled( getDialogHelpID() != null);
    }

    /**
     * Returns whether pressing of "OK" button also saves changes to
     * default value.
     */
    public boolean isOkSavesDefault() {
        return okSavesDefault;
    }

    /**
     * Sets whether pressing of "OK" button also saves changes to
     * default value.
     */
    public void setOkSavesDefault(boolean okSavesDefault) {
        this.okSavesDefault = okSavesDefault;
    }

    /**
     * Get default value. Default value is not changed by changes to
     * values in dialog. Instead "Save Default" button explicitely
     * changes it.
     */
    public Object getDefaultValue() {
        return defaultValue;
    }

    /**
     * Set new default value. Default value is not changed by changes
     * to values in dialog. Instead "Save Default" button explicitely
     * changes it.
      * @param defaultValue The defaultValue to set.
     */
    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    /**
     * Передача значений из диалога, заносимые в val.
     * @param val значение.
     * @return значение val.
     */
    @Override
    public Object applyToValue(Object val) {
        BaseDialogContent dc = (BaseDialogContent) dialogContent;
        // Each array element is filled from the same dialog values. The array itself is returned,
        // and the content's per-element results are dropped.
        if (val instanceof Object[]) {
            Object[] valArr = (Object[]) val;
            for (int ct = 0; ct < valArr.length; ct++) {
                dc.applyToValue(valArr[ct]);
            }
            return val;
        }
        return dc.applyToValue(val);
    }

    /**
     * Запись значений из val в диалог.
     * @param val новое значение.
     */
    @Override
    public void putNewValue(Object val) {
        BaseDialogContent dc = (BaseDialogContent) dialogContent;
        // An array is handed over as a whole only to BaseDialogMultiContent. Any other content
        // receives it as one plain value.
        if (dc instanceof BaseDialogMultiContent && val instanceof Object[]) {
            BaseDialogMultiContent dm = (BaseDialogMultiContent) dc;
            dm.putNewValue((Object[]) val);
        } else {
            dc.putNewValue(val);
        }
    }

    @Override
    public void resetValue() {
    }

    /**
     * Getter for property dialogContent.
     * @return Value of property dialogContent.
     */
    public JPanel getDialogContent() {
        return dialogContent;
    }

    /**
     * Setter for property dialogContent.
     * @param aDialogContent New value of property dialogContent.
     */
    public void setDialogContent(JPanel aDialogContent) {
        // Re-runs init, which also resets the buttons to the default 20 (OK and Cancel) and
        // refreshes the title and help state.
        init(aDialogContent, 20);
    }

    @Override
    public void show() {
        // The default button is chosen on every show, so setDefaultButton takes effect before the
        // next showing.
        pack();

        JRootPane rp = getRootPane();

        JButton def = getDefaultButton();
        if (def == null) {
            def = okButton;
        }
        rp.setDefaultButton(def);

        JPanel con = getDialogContent();
        if (con instanceof BaseDialogContentVisibility) {
            ((BaseDialogContentVisibility) con).doShow();
        }
        super.show();
    }

    public boolean isShowOk() {
        return showOk;
    }

    public void setShowOk(boolean showIt) {
        // The "OK" text is restored only when showOk turns on, since setShowClose relabels the
        // same button.
        if (!showOk && showIt) {
            okButton.setText(Utilities.getString("DIALOG_OK"));
        }
        showOk = showIt;
        // OK and Close share one button, so at most one of the two flags is true.
        if (showOk) {
            showClose = false;
        }
        okButton.setVisible(showOk || showClose);
    }

    public boolean isShowClose() {
        return showClose;
    }

    public void setShowClose(boolean showIt) {
        // Returning early here keeps an unchanged call from relabelling the button.
        if (showClose == showIt) {
            return;
        }
        if (!showClose && showIt) {
            okButton.setText(Utilities.getString("DIALOG_CLOSE"));
        }
        showClose = showIt;
        if (showClose) {
            showOk = false;
        }
        okButton.setVisible(showOk || showClose);
    }

    public boolean isShowCancel() {
        return showCancel;
    }

    public void setShowCancel(boolean showIt) {
        showCancel = showIt;
        cancelButton.setVisible(showCancel);
    }

    public JButton getDefaultButton() {
        return defaultButton;
    }

    /**
     * Set default button. When the dialog is shown, this button
     * is made the default button; if it is null, "OK" is used.
     */
    public void setDefaultButton(JButton defaultButton) {
        this.defaultButton = defaultButton;
    }

    /**
     * Bits: 1 Save Default, 2 Reset, 4 OK, 8 Close, 0x10 Cancel. Close is applied after OK, so 12
     * (4 | 8) shows a single "Close" button.
     */
    public void configureButtons(int buttons) {
        setShowSaveDefault((buttons & 1) != 0);
        setShowReset((buttons & 2) != 0);
        setShowOk((buttons & 4) != 0);
        setShowClose((buttons & 8) != 0);
        setShowCancel((buttons & 0x10) != 0);
    }
}
