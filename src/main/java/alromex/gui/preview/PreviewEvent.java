package alromex.gui.preview;

import java.util.EventObject;

/**
 * A mouse action on one diagram of a {@link ListPreview}.
 */
public class PreviewEvent extends EventObject
{
    /** Create the event.
      * @param source The preview.
      */
    public PreviewEvent(ListPreview source)
    { super(source);
    }
}
