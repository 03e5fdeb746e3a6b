package alromex.gui.preview;

import java.util.EventListener;

/**
 * Listener to mouse actions on the diagrams of a {@link ListPreview}.
 */
public interface PreviewListener extends EventListener
{
    /** The popup menu was asked for on a diagram. */
    void showPopupMenu(PreviewEvent evt);

    /** A diagram was double clicked. */
    void doubleClick(PreviewEvent evt);
}
