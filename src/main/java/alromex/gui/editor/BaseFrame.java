package alromex.gui.editor;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Non-modal frame showing a {@link BaseDialogContent} panel (database
 * status, search results). The title comes from the content. Closing or
 * hiding the frame disposes it, so it leaves the program's window list.
 */
public class BaseFrame extends JFrame {

    private final JPanel content;

    /**
     * Create a frame of the content's preferred size.
     * @param content panel, usually a BaseDialogContent
     */
    public BaseFrame(JPanel content) {
        this(content, 1.0);
    }

    /**
     * Create a frame larger than the content's preferred size.
     * @param content panel, usually a BaseDialogContent
     * @param scale factor applied to the preferred width and height
     */
    public BaseFrame(JPanel content, double scale) {
        this.content = content;
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        getContentPane().add(content, BorderLayout.CENTER);
        if (content instanceof BaseDialogContent) {
            setTitle(((BaseDialogContent) content).getDialogTitle());
        }
        pack();
        Dimension d = getSize();
        setSize((int) (d.width * scale), (int) (d.height * scale));
    }

    /**
     * Show or hide the frame; the content is told when it is shown and
     * hiding disposes the frame.
     */
    @Override
    public void setVisible(boolean b) {
        if (b && !isVisible() && content instanceof BaseDialogContentVisibility) {
            ((BaseDialogContentVisibility) content).doShow();
        }
        super.setVisible(b);
        if (!b) {
            dispose();
        }
    }

    /**
     * Release the frame; the content is told it is closed.
     */
    @Override
    public void dispose() {
        if (isDisplayable() && content instanceof BaseDialogContentVisibility) {
            ((BaseDialogContentVisibility) content).doClose(0);
        }
        super.dispose();
    }
}
