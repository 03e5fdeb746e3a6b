package alromex.gui.editor;

import alromex.gui.GameView;
import alromex.gui.view.FormattedProperty;
import alromex.sgf.FamilyValue;
import alromex.sgf.Game;
import alromex.sgf.Node;
import alromex.sgf.parser.GenericPropertyFamily;
import alromex.sgf.property.FamilyInfo;
import alromex.sgf.property.ValueFigure;
import alromex.sgf.property.ValueSetup;
import alromex.sgf.view.DiagramElements;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * Opens the editors of node properties: the text properties of a family
 * (game information, diagram title), the diagram elements, the move
 * numbering and the next colour of the current node. Each change made in
 * an editor is stored as one undoable edit.
 */
public class EditorWindowFactory {

    private static EditorWindowFactory factory;

    /** Icon of the edit buttons. */
    private final Icon editIcon = new Icon() {
        public void paintIcon(Component c, Graphics g, int x, int y) {
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(c != null && !c.isEnabled() ? Color.GRAY : Color.DARK_GRAY);
            g2.setStroke(new BasicStroke(2.5f));
            g2.drawLine(x + 3, y + 10, x + 10, y + 3);
            g2.setStroke(new BasicStroke(1f));
            g2.drawLine(x + 1, y + 12, x + 3, y + 10);
            g2.dispose();
        }

        public int getIconWidth() {
            return 13;
        }

        public int getIconHeight() {
            return 13;
        }
    };

    private EditorWindowFactory() {
    }

    /**
     * The editor factory of the program.
     * @return single instance
     */
    public static synchronized EditorWindowFactory getEditorWindowFactory() {
        if (factory == null) {
            factory = new EditorWindowFactory();
        }
        return factory;
    }

    /**
     * Icon of the buttons that open a property editor.
     * @param gv game view
     * @param fam property family
     * @param obj edited object, unused (null)
     * @return icon
     */
    public Icon getEditIcon(GameView gv, GenericPropertyFamily fam, Object obj) {
        return editIcon;
    }

    /**
     * Show a dialog with a content panel; true if closed with OK.
     */
    private boolean showDialog(GameView gv, JPanel content) {
        BaseDialog dlg = new BaseDialog(gv.getParent(), content);
        dlg.show();
        return dlg.getReturnStatus() == 1;
    }

    /**
     * Edit the text properties of a family in a node (game information,
     * diagram title and export name).
     * @param gv game view of the node
     * @param node node to edit
     * @param fam property family
     * @param value the node's value of the family, or null
     */
    public void editProperty(GameView gv, Node node, GenericPropertyFamily fam, FamilyValue value) {
        FamilyValue val = value != null ? (FamilyValue) value.clone() : EditUtil.createValue(fam);
        if (val == null) {
            return;
        }
        TextValuePanel panel = new TextValuePanel(fam, val);
        panel.putNewValue(val);
        if (showDialog(gv, panel)) {
            EditUtil.storeValue(gv, node, fam, (FamilyValue) panel.applyToValue(val));
        }
    }

    /**
     * Edit the diagram elements of the figure of the current node.
     * @param gv game view
     */
    public void editDiagramElements(GameView gv) {
        Node node = gv.getCurrentNode();
        ValueFigure fig = node.getValueFigure();
        if (fig == null) {
            return;
        }
        DiagramElementsPanel panel = new DiagramElementsPanel();
        panel.putNewValue(fig.getElements());
        if (showDialog(gv, panel)) {
            storeFigure(gv, node, panel);
        }
    }

    /**
     * Edit the move numbering of the figure of the current node.
     * @param gv game view
     */
    public void editMoveNumbering(GameView gv) {
        Node node = gv.getCurrentNode();
        ValueFigure fig = node.getValueFigure();
        if (fig == null) {
            return;
        }
        MoveNumberingPanel panel = new MoveNumberingPanel();
        panel.putNewValue(fig);
        if (showDialog(gv, panel)) {
            storeFigure(gv, node, panel);
        }
    }

    /**
     * Store the settings of a figure panel ({@link DiagramElementsPanel}
     * or {@link MoveNumberingPanel}) into a copy of the node's figure, as
     * one undoable edit.
     * @param gv game view of the node
     * @param node node with a figure
     * @param panel panel holding the new settings
     */
    void storeFigure(GameView gv, Node node, BaseDialogContent panel) {
        ValueFigure fig = (ValueFigure) node.getValueFigure().clone();
        if (panel instanceof DiagramElementsPanel) {
            DiagramElements elem = fig.getElements();
            fig.setElements((DiagramElements) panel.applyToValue(elem));
        } else {
            panel.applyToValue(fig);
        }
        gv.getGame().editModifyProperty(node, fig);
    }

    /**
     * Edit the colour that plays next after the current node.
     * @param gv game view
     */
    public void editNextColor(GameView gv) {
        Node node = gv.getCurrentNode();
        ValueSetup old = node.getValueSetup();
        ValueSetup setup = old != null ? (ValueSetup) old.clone() : new ValueSetup();
        NextColorPanel panel = new NextColorPanel();
        panel.putNewValue(setup);
        if (!showDialog(gv, panel)) {
            return;
        }
        panel.applyToValue(setup);
        Game g = gv.getGame();
        if (!setup.isEmpty()) {
            g.editModifyProperty(node, setup);
        } else if (old != null) {
            gv.setCurrentLocation(g.editDeleteProperty(node, setup.getFamily()));
        }
    }

    /**
     * Editor of the text properties of one value: a line per property,
     * a text area for long properties.
     */
    static class TextValuePanel extends JPanel implements BaseDialogContent {

        private final ArrayList<String> ids = new ArrayList<String>();
        private final ArrayList<Boolean> longIds = new ArrayList<Boolean>();
        private final ArrayList<JTextComponent> fields = new ArrayList<JTextComponent>();
        private final boolean gameInfo;
        private final boolean removeEmpty;

        /**
         * Create the rows for the properties of a family: the game
         * information list, or the properties present in the value.
         */
        TextValuePanel(GenericPropertyFamily fam, FamilyValue val) {
            gameInfo = fam == FamilyInfo.getFamilyInfo();
            removeEmpty = EditUtil.isTextFamily(fam);
            if (gameInfo) {
                for (String id : FormattedProperty.listLongInfo) {
                    addId(id, false);
                }
                addId("GC", true);
            }
            for (String id : val.getTextValues().keySet()) {
                addId(id, false);
            }
            if (val.getLongValues() != null) {
                for (String id : val.getLongValues().keySet()) {
                    addId(id, true);
                }
            }
            setLayout(new GridBagLayout());
            for (int ct = 0; ct < ids.size(); ct++) {
                GridBagConstraints c = new GridBagConstraints();
                c.gridy = ct;
                c.insets = new Insets(2, 6, 2, 6);
                c.anchor = GridBagConstraints.NORTHEAST;
                add(new JLabel(FormattedProperty.getPropertyName(ids.get(ct)) + ":"), c);
                c.anchor = GridBagConstraints.NORTHWEST;
                c.fill = GridBagConstraints.HORIZONTAL;
                c.weightx = 1.0;
                JTextComponent f;
                if (longIds.get(ct)) {
                    JTextArea a = new JTextArea(4, 30);
                    a.setLineWrap(true);
                    a.setWrapStyleWord(true);
                    f = a;
                    add(new JScrollPane(a), c);
                } else {
                    f = new JTextField(30);
                    add(f, c);
                }
                fields.add(f);
            }
        }

        private void addId(String id, boolean isLong) {
            if (!ids.contains(id)) {
                ids.add(id);
                longIds.add(isLong);
            }
        }

        public String getDialogTitle() {
            return EditUtil.getString(gameInfo ? "GAMEINFO_LABEL" : "EDIT_PROPERTIES");
        }

        public String getDialogHelpID() {
            return null;
        }

        public void putNewValue(Object val) {
            FamilyValue fv = (FamilyValue) val;
            for (int ct = 0; ct < ids.size(); ct++) {
                String txt = EditUtil.getText(fv, longIds.get(ct), ids.get(ct));
                fields.get(ct).setText(txt == null ? "" : txt);
            }
        }

        public Object applyToValue(Object val) {
            FamilyValue fv = (FamilyValue) val;
            for (int ct = 0; ct < ids.size(); ct++) {
                Map<String, String> map = longIds.get(ct) ? fv.getLongValues() : fv.getTextValues();
                String txt = fields.get(ct).getText().trim();
                if (txt.length() > 0 || !removeEmpty) {
                    map.put(ids.get(ct), txt);
                } else {
                    map.remove(ids.get(ct));
                }
            }
            return fv;
        }

        public void resetValue() {
            for (JTextComponent f : fields) {
                f.setText("");
            }
        }
    }
}
