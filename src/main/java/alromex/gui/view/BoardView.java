package alromex.gui.view;

import alromex.export.MediaContext;
import alromex.export.MediaFactory;
import alromex.gui.GameView;
import alromex.gui.UserSettings;
import alromex.gui.UserSelection;
import alromex.gui.editor.EditUtil;
import alromex.sgf.BatchEdit;
import alromex.sgf.BoardArea;
import alromex.sgf.BoardItem;
import alromex.sgf.BoardObject;
import alromex.sgf.BoardPosition;
import alromex.sgf.Game;
import alromex.sgf.Location;
import alromex.sgf.Node;
import alromex.sgf.Variation;
import alromex.sgf.board.BoardMove;
import alromex.sgf.property.FamilyMove;
import alromex.sgf.property.ValueMove;
import alromex.sgf.view.Diagram;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The board of a main window: paints the current diagram of a
 * {@link GameView} through {@link BoardMetrics}, fitted to the component.
 * In the normal and the move edit mode a click on the point of a following
 * move goes to that move, a click on an empty point adds a move of the next
 * colour (a new variation if the position already has a next move).
 * Dragging selects an area of the board (Ctrl keeps the old selection).
 */
public class BoardView extends JComponent
{
    /** The shown view. */
    private GameView gameView;
    /** Layout and painting of the diagram. */
    private BoardMetrics metrics = new BoardMetrics();
    /** Offset of the painted diagram in the component; null before the first paint. */
    private Point offset;
    /** Board point where a drag started. */
    private BoardPosition pressed;
    /** Repaints on changes of the view. */
    private PropertyChangeListener viewListener = new PropertyChangeListener()
    { public void propertyChange(PropertyChangeEvent evt)
      { repaint();
      }
    };
    /** Repaints on changes of the selection. */
    private ChangeListener selectionListener = new ChangeListener()
    { public void stateChanged(ChangeEvent e)
      { repaint();
      }
    };

    /** Create the board. */
    public BoardView()
    { setOpaque(true);
      setFocusable(true);
      setBackground(new Color(0xf0, 0xf0, 0xe8));
      setPreferredSize(new Dimension(560, 560));
      setMinimumSize(new Dimension(120, 120));
      metrics.setStyle(UserSettings.getSettings().getGraphicStyle(0));
      metrics.setInteractive(true);
      metrics.setFitToArea(true);
      MouseAdapter mouse = new MouseAdapter()
      { public void mousePressed(MouseEvent e)
        { requestFocusInWindow();
          pressed = findPoint(e);
        }

        public void mouseReleased(MouseEvent e)
        { BoardPosition p = findPoint(e);
          if (pressed == null || p == null)
          { return;
          }
          if (p.equals(pressed))
          { if (e.getButton() == MouseEvent.BUTTON1)
            { clicked(p);
            }
          }
          else
          { gameView.userSelected(gameView.getCurrentDiagram(), !e.isControlDown(),
                BoardArea.getArea(pressed.getX(), pressed.getY(), p.getX(), p.getY()), false);
          }
          pressed = null;
        }

        public void mouseMoved(MouseEvent e)
        { BoardPosition p = findPoint(e);
          Cursor c = null;
          if (p != null)
          { c = gameView.getEditCursor(isEmpty(p));
          }
          setCursor(c);
        }
      };
      addMouseListener(mouse);
      addMouseMotionListener(mouse);
    }

    /** Show a view.
      * @param gv The view.
      */
    public void setGameView(GameView gv)
    { if (gameView != null)
      { gameView.removePropertyChangeListener(viewListener);
        gameView.getSelection().removeChangeListener(selectionListener);
      }
      gameView = gv;
      gameView.addPropertyChangeListener(viewListener);
      gameView.getSelection().addChangeListener(selectionListener);
      repaint();
    }

    /** Paint the current diagram, centred and fitted to the component. */
    protected void paintComponent(Graphics g)
    { Graphics2D g2 = (Graphics2D) g.create();
      g2.setColor(getBackground());
      g2.fillRect(0, 0, getWidth(), getHeight());
      if (gameView == null || gameView.getGame() == null)
      { g2.dispose();
        return;
      }
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
      Insets in = getInsets();
      Dimension size = new Dimension(getWidth() - in.left - in.right, getHeight() - in.top - in.bottom);
      metrics.setDiagram(gameView.getCurrentDiagram());
      metrics.setPrintSize(size);
      MediaContext mc = Graphics2DMedia.createContext(MediaFactory.SCREEN, g2);
      metrics.updateDerived(mc);
      offset = new Point(in.left + (int) ((size.width - metrics.getTotalX()) / 2),
                         in.top + (int) ((size.height - metrics.getTotalY()) / 2));
      g2.translate(offset.x, offset.y);
      UserSelection sel = gameView.getSelection();
      Set<BoardObject> selected = null;
      if (!sel.isAutomaticSelection() && sel.getObjects() != null)
      { selected = new HashSet<BoardObject>(sel.getObjects());
      }
      metrics.paintBoard(mc, null, sel.isAutomaticSelection() ? null : sel.getArea(), selected,
                         gameView.getVariationMarkers());
      g2.dispose();
    }

    /** Find the board point under the mouse.
      * @param e Mouse event.
      * @return The point, or null outside the board.
      */
    private BoardPosition findPoint(MouseEvent e)
    { Diagram d = metrics.getDiagram();
      if (offset == null || d == null || gameView == null)
      { return null;
      }
      int x = (int) Math.round(metrics.invertBoardX(e.getX() - offset.x));
      int y = (int) Math.round(metrics.invertBoardY(e.getY() - offset.y));
      if (x < 0 || y < 0 || x >= d.getXSize() || y >= d.getYSize())
      { return null;
      }
      return BoardPosition.getPosition(x, y);
    }

    /** Check for a free point.
      * @param p The point.
      * @return True if there is no stone on the point in the current diagram.
      */
    private boolean isEmpty(BoardPosition p)
    { BoardItem item = gameView.getCurrentDiagram().getBoard()[p.getX()][p.getY()];
      return item.getStone() == null;
    }

    /** Get the position of the move of a node.
      * @param n The node.
      * @return The move position, or null if the node has no move.
      */
    private static BoardPosition getMovePosition(Node n)
    { ValueMove mm = (ValueMove) n.getFamilyValue(FamilyMove.getFamilyMove());
      if (mm == null || mm.getMove() == null)
      { return null;
      }
      return mm.getMove().getPosition();
    }

    /** Handle a click on a board point (other edit modes: {@link EditUtil#editBoardPoint}).
      * @param p The point.
      */
    void clicked(BoardPosition p)
    { int mode = gameView.getBoardEditMode() & GameView.EDITMODE_MASK;
      if (mode != GameView.EDITMODE_NORMAL && mode != GameView.EDITMODE_MOVE)
      { EditUtil.editBoardPoint(gameView, p);
        return;
      }
      Node cur = gameView.getCurrentNode();
      List<Node> following = new ArrayList<Node>();
      if (cur.getNext() != null)
      { following.add((Node) cur.getNext());
      }
      for (int ct = 0; ct < cur.getChildCount(); ct++)
      { following.add(cur.getVariationAt(ct).getNodeAt(0));
      }
      for (Node n : following)
      { if (p.equals(getMovePosition(n)))
        { gameView.setCurrentNode(n);
          return;
        }
      }
      if (!isEmpty(p))
      { return;
      }
      BoardMove move = new BoardMove();
      move.setColor(gameView.getNextMoveColor());
      move.setPosition(p);
      ValueMove vm = new ValueMove();
      vm.setMove(move);
      Game game = gameView.getGame();
      Location loc;
      if (following.isEmpty())
      { loc = game.editAddMove(cur, vm);
      }
      else
      { // one edit action, so that one undo takes the move back
        BatchEdit edit = new BatchEdit(game);
        Variation var = new Variation(game);
        edit.insertVariation(cur.getChildCount() > 0 ? cur.getChildAt(cur.getChildCount() - 1) : cur, var);
        loc = new Node(vm);
        edit.insertNode(var, (Node) loc);
        game.editBatch(edit);
      }
      gameView.setCurrentLocation(loc);
    }
}
