/*
 * Shows each figure node of a game as one fixed-size square cell of a scrolling list. The shared
 * renderer asks the current view for each node's print diagram the first time the cell is painted,
 * and keeps it by node until setGameView replaces or clears the game. Mouse handling on the list
 * turns a popup-trigger press or release, or a double click on a cell, into a PreviewEvent sent to
 * each registered PreviewListener.
 */
package alromex.gui.preview;

import alromex.export.MediaContext;
import alromex.export.MediaFactory;
import alromex.gui.GameView;
import alromex.gui.UserSettings;
import alromex.gui.view.BoardMetrics;
import alromex.gui.view.Graphics2DMedia;
import alromex.gui.view.GuiDiagram;
import alromex.sgf.Node;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.event.EventListenerList;

/**
 * Vertical list of the print diagrams of a game, one small board for each
 * figure node, used as the preview of the diagram wizard.
 */
public class ListPreview extends JPanel
{
    /** Width and height of one diagram. */
    private static final int CELL = 180;

    /**
     * Popup and double-click events carry only this panel as their source, not the node under the
     * mouse.
     */
    private final EventListenerList listeners = new EventListenerList();
    private final DefaultListModel<Node> model = new DefaultListModel<Node>();
    private final JList<Node> list = new JList<Node>(model);
    /** Generated diagrams of the shown game by figure node. */
    private final HashMap<Node, GuiDiagram> diagrams = new HashMap<Node, GuiDiagram>();
    /**
     * Source of the diagrams for getDiagram; while it is null, no diagram is generated and cells
     * paint only their background.
     */
    private GameView view;

    /** Create an empty preview. */
    public ListPreview()
    { super(new BorderLayout());
      list.setCellRenderer(new DiagramRenderer());
      list.setFixedCellWidth(CELL);
      list.setFixedCellHeight(CELL);
      // The popup check runs on both press and release because Swing reports isPopupTrigger on the
      // press on some platforms and on the release on others.
      list.addMouseListener(new MouseAdapter()
      { public void mousePressed(MouseEvent e)
        { popup(e);
        }

        public void mouseReleased(MouseEvent e)
        { popup(e);
        }

        public void mouseClicked(MouseEvent e)
        { Node n = nodeAt(e);
          // A click below the last cell gives a null node, so no event is fired.
          if (n != null && e.getClickCount() == 2)
          { PreviewEvent evt = new PreviewEvent(ListPreview.this);
            for (PreviewListener l : listeners.getListeners(PreviewListener.class))
            { l.doubleClick(evt);
            }
          }
        }
      });
      JScrollPane scroll = new JScrollPane(list);
      scroll.setPreferredSize(new Dimension(CELL + 30, 2 * CELL + 10));
      add(scroll, BorderLayout.CENTER);
    }

    /**
     * locationToIndex returns the nearest cell even for a point below the last one, so the bounds
     * check is needed; it returns -1 on an empty list.
     */
    private Node nodeAt(MouseEvent e)
    { int inx = list.locationToIndex(e.getPoint());
      if (inx < 0 || !list.getCellBounds(inx, inx).contains(e.getPoint()))
      { return null;
      }
      return model.get(inx);
    }

    private void popup(MouseEvent e)
    { Node n = nodeAt(e);
      if (n != null && e.isPopupTrigger())
      { PreviewEvent evt = new PreviewEvent(this);
        for (PreviewListener l : listeners.getListeners(PreviewListener.class))
        { l.showPopupMenu(evt);
        }
      }
    }

    /** Add a listener to mouse actions on the diagrams. */
    public void addPreviewListener(PreviewListener l)
    { listeners.add(PreviewListener.class, l);
    }

    /** Show the diagrams of a game.
      * @param v The view of the game, null clears the preview.
      */
    public void setGameView(GameView v)
    { view = v;
      // The cache is keyed by node, so it is emptied together with the model to drop the diagrams
      // of the previous game.
      diagrams.clear();
      model.clear();
      if (v != null)
      { for (Node n : v.getGame().getDiagramNodes())
        { model.addElement(n);
        }
      }
    }

    /**
     * Generates the diagram on first request and stores it, so later repaints of the same cell
     * reuse it.
     */
    private GuiDiagram getDiagram(Node n)
    { GuiDiagram d = diagrams.get(n);
      if (d == null && view != null)
      { d = view.getPrintDiagram(n, false);
        diagrams.put(n, d);
      }
      return d;
    }

    /** Paints one diagram of the list. */
    private class DiagramRenderer extends JComponent implements ListCellRenderer<Node>
    { private final BoardMetrics metrics = new BoardMetrics();
      private GuiDiagram diagram;

      /**
       * The 4 pixel border matches the fixed 4 pixel margin that paintComponent leaves on each
       * side.
       */
      DiagramRenderer()
      { setOpaque(true);
        setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        metrics.setStyle(UserSettings.getSettings().getGraphicStyle(0));
        metrics.setFitToArea(true);
      }

      public Component getListCellRendererComponent(JList<? extends Node> l, Node value,
                      int index, boolean selected, boolean focus)
      { diagram = getDiagram(value);
        setBackground(selected ? l.getSelectionBackground() : new Color(0xf0, 0xf0, 0xe8));
        return this;
      }

      protected void paintComponent(Graphics g)
      { Graphics2D g2 = (Graphics2D) g.create();
        g2.setColor(getBackground());
        g2.fillRect(0, 0, getWidth(), getHeight());
        if (diagram != null)
        { g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
          // With CELL 180 the drawing area is 172 by 172 pixels, and the metrics fit the board
          // into it.
          Dimension size = new Dimension(getWidth() - 8, getHeight() - 8);
          metrics.setDiagram(diagram);
          metrics.setPrintSize(size);
          MediaContext mc = Graphics2DMedia.createContext(MediaFactory.SCREEN, g2);
          metrics.updateDerived(mc);
          // Centers the board in the cell: a board 160 pixels wide is shifted by 4 + (172 - 160) /
          // 2 = 10 pixels.
          g2.translate(4 + (size.width - metrics.getTotalX()) / 2,
                       4 + (size.height - metrics.getTotalY()) / 2);
          metrics.paintBoard(mc, null, null, null, null);
        }
        g2.dispose();
      }
    }
}
