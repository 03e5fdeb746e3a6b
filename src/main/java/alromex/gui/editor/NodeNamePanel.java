package alromex.gui.editor;

import java.awt.BorderLayout;

import javax.swing.JTextField;

/**
 * Editor of the name (SGF property N) of the current node.
 * The name is stored when editing stops or the field loses the focus.
 */
public class NodeNamePanel extends NodeTextPanel {

    /**
     * Create the name editor.
     */
    public NodeNamePanel() {
        this(new JTextField());
    }

    private NodeNamePanel(JTextField nameField) {
        super(nameField, false, "N");
        setOpaque(false);
        setLayout(new BorderLayout());
        add(nameField, BorderLayout.CENTER);
    }
}
