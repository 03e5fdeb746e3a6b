package alromex.gui.editor;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Editor of the comment (SGF property C) of the current node.
 * The comment is stored when editing stops or the editor loses the focus.
 */
public class TextEdit extends NodeTextPanel {

    private final JLabel titleLabel = new JLabel();
    private final JTextArea textArea;

    /**
     * Create the comment editor.
     */
    public TextEdit() {
        this(new JTextArea(5, 20));
    }

    private TextEdit(JTextArea textArea) {
        super(textArea, true, "C");
        this.textArea = textArea;
        setLayout(new BorderLayout());
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        add(titleLabel, BorderLayout.NORTH);
        add(new JScrollPane(textArea), BorderLayout.CENTER);
    }

    /**
     * Set the title shown above the editor.
     * @param title title text
     */
    public void setTitle(String title) {
        titleLabel.setText(title);
    }

    /**
     * Focus the comment text.
     */
    public void requestFocus() {
        textArea.requestFocus();
    }
}
