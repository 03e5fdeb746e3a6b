package alromex.gui;

import alromex.sgf.BoardArea;
import alromex.sgf.BoardObject;
import alromex.sgf.BoardPosition;
import alromex.sgf.ComplexArea;
import alromex.sgf.Location;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * The selection of the user in a {@link GameView}: a range of locations
 * (children of one parent), the selected board objects and an area of
 * board points. Views listen with a {@link ChangeListener}.
 */
public class UserSelection
{
    /** Selected locations. */
    private ArrayList<Location> locations = new ArrayList<Location>();
    /** Selected board objects; null if none. */
    private List<BoardObject> objects;
    /** Points selected on the board. */
    private Set<BoardPosition> points = new LinkedHashSet<BoardPosition>();
    /** True if the selection follows the current node instead of the user. */
    private boolean automaticSelection = true;
    /** True if the board area was dragged open, not built by single clicks. */
    private boolean largeSelections = false;
    /** Listeners. */
    private EventListenerList listenerList = new EventListenerList();

    /** Create the selection of a view.
      * @param gv The view.
      */
    UserSelection(GameView gv)
    {
    }

    /** Remove deleted locations from the selection.
      * @param deleted The deleted locations (may be null).
      */
    public void deleteNodes(Location[] deleted)
    { if (deleted != null)
      { locations.removeAll(Arrays.asList(deleted));
      }
    }

    /** Remove board objects that a game change has detached from their node. */
    public void deleteDeletedBoardObjects()
    { if (objects == null)
      { return;
      }
      Iterator<BoardObject> iter = objects.iterator();
      while (iter.hasNext())
      { if (iter.next().getNode() == null)
        { iter.remove();
        }
      }
    }

    /** Clear locations, objects and the board area. */
    public void clearSelection()
    { locations.clear();
      objects = null;
      clearBoardSelection();
    }

    /** Select a range of children of one parent.
      * @param parent The parent.
      * @param from Index of the first child.
      * @param to Index of the last child (inclusive).
      */
    public void setLocationSelection(Location parent, int from, int to)
    { locations.clear();
      for (int ct = from; ct <= to; ct++)
      { locations.add(parent.getChildAt(ct));
      }
    }

    /** @return The selected locations. */
    public ArrayList<Location> getLocations()
    { return locations;
    }

    /** Set the selected board objects.
      * @param obj The objects (may be null).
      */
    public void setObjects(List<BoardObject> obj)
    { objects = obj;
    }

    /** @return The selected board objects, or null. */
    public List<BoardObject> getObjects()
    { return objects;
    }

    /** @param auto True if the selection is derived from the current node. */
    public void setAutomaticSelection(boolean auto)
    { automaticSelection = auto;
    }

    /** @return True if the selection is derived from the current node. */
    public boolean isAutomaticSelection()
    { return automaticSelection;
    }

    /** Clear the selected board points. */
    public void clearBoardSelection()
    { points.clear();
      largeSelections = false;
    }

    /** Merge an area into the board selection. A single point that is
      * already selected is removed again; anything else is added.
      * @param a The area.
      * @param single True if the area was chosen by a single click.
      * @return True if the area was added, false if it was removed.
      */
    public boolean merge(BoardArea a, boolean single)
    { Set<BoardPosition> add = a.getAsPointSet();
      if (single && !points.isEmpty() && points.containsAll(add))
      { points.removeAll(add);
        return false;
      }
      points.addAll(add);
      if (!single)
      { largeSelections = true;
      }
      return true;
    }

    /** @return The selected board area, or null if none. */
    public BoardArea getArea()
    { if (points.isEmpty())
      { return null;
      }
      return ComplexArea.createArea(points);
    }

    /** @return True if the area was dragged open, so that small areas count too. */
    public boolean isLargeSelections()
    { return largeSelections;
    }

    /** @param l Listener to add. */
    public void addChangeListener(ChangeListener l)
    { listenerList.add(ChangeListener.class, l);
    }

    /** @param l Listener to remove. */
    public void removeChangeListener(ChangeListener l)
    { listenerList.remove(ChangeListener.class, l);
    }

    /** Tell the listeners that the selection changed. */
    public void fireUserSelectionModified()
    { ChangeEvent evt = new ChangeEvent(this);
      for (ChangeListener l : listenerList.getListeners(ChangeListener.class))
      { l.stateChanged(evt);
      }
    }
}
