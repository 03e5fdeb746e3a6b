package alromex.gui.preview;

import alromex.sgf.Node;

import java.awt.event.MouseEvent;
import java.util.EventObject;

/**
 * A mouse action on one diagram of a {@link ListPreview}.
 */
public class PreviewEvent extends EventObject
{
    private final Node node;
    private final MouseEvent mouseEvent;

    /** Create the event.
      * @param source The preview.
      * @param node The figure node of the diagram.
      * @param mouseEvent The mouse event on the diagram.
      */
    public PreviewEvent(ListPreview source, Node node, MouseEvent mouseEvent)
    { super(source);
      this.node = node;
      this.mouseEvent = mouseEvent;
    }

    /** Get the figure node of the diagram. */
    public Node getNode()
    { return node;
    }

    /** Get the mouse event, for the position of a popup menu. */
    public MouseEvent getMouseEvent()
    { return mouseEvent;
    }
}
