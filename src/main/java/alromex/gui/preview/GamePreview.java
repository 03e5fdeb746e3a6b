package alromex.gui.preview;

import alromex.export.MediaContext;
import alromex.export.MediaFactory;
import alromex.gui.GameView;
import alromex.gui.UserSettings;
import alromex.gui.view.BoardMetrics;
import alromex.gui.view.Graphics2DMedia;
import alromex.gui.view.GuiDiagram;
import alromex.sgf.Game;
import alromex.sgf.Node;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.util.List;

import javax.swing.JComponent;

/**
 * Small board showing the position at the end of the main line of a game,
 * used in the collection dialog.
 */
public class GamePreview extends JComponent
{
    /** Layout and painting of the diagram. */
    private BoardMetrics metrics = new BoardMetrics();
    /** The shown diagram, null for an empty preview. */
    private GuiDiagram diagram;

    /** Create an empty preview. */
    public GamePreview()
    { setOpaque(true);
      setBackground(new Color(0xf0, 0xf0, 0xe8));
      setPreferredSize(new Dimension(160, 160));
      metrics.setStyle(UserSettings.getSettings().getGraphicStyle(0));
      metrics.setFitToArea(true);
    }

    /** Show a game.
      * @param g The game, null clears the preview.
      */
    public void setPreview(Game g)
    { diagram = null;
      if (g != null)
      { List<Node> main = Game.getLinearSequence(g.getRoot());
        Node end = main.get(main.size() - 1);
        diagram = GameView.getBrowseDiagram(g, end, end, false);
      }
      repaint();
    }

    protected void paintComponent(Graphics g)
    { Graphics2D g2 = (Graphics2D) g.create();
      g2.setColor(getBackground());
      g2.fillRect(0, 0, getWidth(), getHeight());
      if (diagram == null)
      { g2.dispose();
        return;
      }
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      Insets in = getInsets();
      Dimension size = new Dimension(getWidth() - in.left - in.right, getHeight() - in.top - in.bottom);
      metrics.setDiagram(diagram);
      metrics.setPrintSize(size);
      MediaContext mc = Graphics2DMedia.createContext(MediaFactory.SCREEN, g2);
      metrics.updateDerived(mc);
      g2.translate(in.left + (size.width - metrics.getTotalX()) / 2,
                   in.top + (size.height - metrics.getTotalY()) / 2);
      metrics.paintBoard(mc, null, null, null, null);
      g2.dispose();
    }
}
