package alromex.gui.view;

import alromex.export.MediaContext;
import alromex.export.MediaFactory;
import alromex.gui.setting.graphic.BoardAreaSelection;
import alromex.gui.util.SettingChangeEvent;
import alromex.gui.util.SettingChangeListener;
import alromex.sgf.Game;
import alromex.sgf.Node;
import alromex.sgf.SGFFile;
import alromex.sgf.view.DiagramElements;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.List;

import javax.swing.JPanel;

/**
 * Screen preview of a style: the first diagram of a game drawn with all
 * diagram elements, fitted to the panel. A click on a part of the diagram
 * selects that area and fires the property "Selection" (area id).
 */
public class SettingsPreviewBoard extends JPanel {
    private final BoardMetrics metrics = new BoardMetrics();
    private final BoardAreaSelection areaSelection = new BoardAreaSelection();
    private GuiDiagram diagram;
    private String selectedArea;
    /** Offset of the drawn diagram; null before the first paint. */
    private Point offset;

    /** Create the preview. */
    public SettingsPreviewBoard() {
        setOpaque(true);
        setPreferredSize(new Dimension(300, 300));
        // Fitting makes the diagram follow the panel size set in paintComponent.
        metrics.setFitToArea(true);
        metrics.addSettingChangeListener(new SettingChangeListener() {
            @Override
            public void settingChanged(SettingChangeEvent e) {
                repaint();
            }
        });
        MouseAdapter mouse = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // Only a press on an area selects; a press on empty space keeps the current
                // selection.
                PaintArea a = findHit(e);
                if (a != null) {
                    setSelectedAreaType(a.getId());
                }
            }

            @Override
            public void mouseMoved(MouseEvent e) {
                // Hovering draws straight onto the panel without a repaint.
                hover(findHit(e));
            }

            @Override
            public void mouseExited(MouseEvent e) {
                hover(null);
            }
        };
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
    }

    /**
     * Metrics the preview is drawn with; set style and typography here.
     * @return the metrics
     */
    public BoardMetrics getMetrics() {
        return metrics;
    }

    /**
     * Show the first diagram of the first game of a file; a game without
     * figures shows its main line.
     * @param f the file
     */
    public void setPreviewFile(SGFFile f) {
        // Cleared first, so a null file or a file without games shows an empty panel.
        diagram = null;
        if (f != null && f.getGameCount() > 0) {
            Game g = f.getGame(0);
            // Without figures, the diagram shows only the last node of the main line: the sequence
            // from that node to itself.
            if (g.getDiagramNodes().isEmpty()) {
                List<Node> main = Game.getLinearSequence(g.getRoot());
                Node end = main.get(main.size() - 1);
                diagram = GuiDiagram.createConfigured();
                diagram.generateDiagram(g, Game.getLinearSequence(end, end), false, false, null);
            } else {
                diagram = GuiDiagram.createPrintDiagram(g, g.getDiagramNodes().first(), false);
            }
            // All diagram elements, coordinates included, so every area can be clicked.
            DiagramElements all = new DiagramElements(1);
            all.setCoordinates(true);
            diagram.setElements(all);
        }
        repaint();
    }

    /**
     * Mark an area as selected and fire "Selection" if it changed.
     * @param id area id (see {@link PaintArea#areas}) or null
     */
    public void setSelectedAreaType(String id) {
        String old = selectedArea;
        selectedArea = id;
        // Repaints even when the id is unchanged. Swing sends no event when old and new are equal
        // and not null.
        repaint();
        firePropertyChange("Selection", old, id);
    }

    private PaintArea findHit(MouseEvent e) {
        // Before the first paint there is no offset to turn panel positions into diagram
        // positions.
        if (offset == null || diagram == null) {
            return null;
        }
        return metrics.findHit(e.getX() - offset.x, e.getY() - offset.y);
    }

    private void hover(PaintArea a) {
        // Null while the panel is not displayable.
        Graphics2D g = (Graphics2D) getGraphics();
        if (g == null || offset == null) {
            return;
        }
        Rectangle2D r = null;
        if (a != null) {
            Rectangle2D ar = a.getUserSelectionArea();
            r = new Rectangle2D.Double(ar.getX() + offset.x, ar.getY() + offset.y, ar.getWidth(), ar.getHeight());
        }
        areaSelection.setSelectionRect(g, r);
        // This Graphics was created by getGraphics, so it is disposed here.
        g.dispose();
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setColor(getBackground());
        g2.fillRect(0, 0, getWidth(), getHeight());
        if (diagram == null) {
            g2.dispose();
            return;
        }
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        Insets in = getInsets();
        // Leaves 8 pixels in each direction inside the insets.
        Dimension size = new Dimension(getWidth() - in.left - in.right - 8, getHeight() - in.top - in.bottom - 8);
        metrics.setDiagram(diagram);
        metrics.setPrintSize(size);
        MediaContext mc = Graphics2DMedia.createContext(MediaFactory.SCREEN, g2);
        metrics.updateDerived(mc);
        // the fit leaves out title and exceptions: shrink until they fit too
        for (int ct = 0; ct < 4 && metrics.getTotalY() > size.height; ct++) {
            Dimension p = metrics.getPrintSize();
            metrics.setPrintSize(new Dimension(p.width, (int) (p.height * size.height / metrics.getTotalY())));
            metrics.updateDerived(mc);
        }
        // Centres the diagram. The offset is negative if it is still larger than the panel after
        // four passes.
        offset = new Point(in.left + (int) ((getWidth() - in.left - in.right - metrics.getTotalX()) / 2),
                in.top + (int) ((getHeight() - in.top - in.bottom - metrics.getTotalY()) / 2));
        g2.translate(offset.x, offset.y);
        metrics.paintBoard(mc, null, null, null, null);
        // Drawn in diagram coordinates, after the translate.
        areaSelection.paintShadowAreas(g2, metrics.getAreas().values());
        if (selectedArea != null) {
            areaSelection.paintSelection(g2, metrics.findArea(selectedArea));
        }
        g2.dispose();
        // the hover rectangle was painted over: draw it again
        areaSelection.paintRect((Graphics2D) g, null);
    }
}
