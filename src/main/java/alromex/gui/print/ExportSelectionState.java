package alromex.gui.print;

import alromex.export.ExportContext;
import alromex.gui.GameView;
import alromex.gui.view.BoardMetrics;
import alromex.gui.view.GuiDiagram;
import alromex.sgf.Game;
import alromex.sgf.Node;
import alromex.sgf.SGFFile;
import alromex.sgf.SGFSettings;
import alromex.sgf.view.TextComment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * What is printed or exported: the range (the whole game, the diagram of
 * the current node, the diagrams on the current line or all games of the
 * file) and the content (diagrams, comments with game info). Fills an
 * export context with the selected content.
 */
public class ExportSelectionState implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Range: all diagrams of the game. */
    private boolean game;
    /** Range: the diagram containing the current node. */
    private boolean current;
    /** Range: the diagrams on the current line. */
    private boolean path;
    /** Range: all games of the file. */
    private boolean file;
    /** Print the diagrams. */
    private boolean diagrams;
    /** Print the comments and game info. */
    private boolean comments;

    /** Create the default selection: diagrams and comments of the game. */
    public ExportSelectionState() {
        this(true, false, false, false, true, true);
    }

    /**
     * Create a selection. One of the four ranges should be set.
     * @param game all diagrams of the game
     * @param current the diagram of the current node
     * @param path the diagrams on the current line
     * @param file all games of the file
     * @param diagrams print diagrams
     * @param comments print comments and game info
     */
    public ExportSelectionState(boolean game, boolean current, boolean path, boolean file,
            boolean diagrams, boolean comments) {
        this.game = game;
        this.current = current;
        this.path = path;
        this.file = file;
        this.diagrams = diagrams;
        this.comments = comments;
    }

    /** @return true for all diagrams of the game */
    public boolean isGame() {
        return game;
    }

    /** @return true for the diagram of the current node */
    public boolean isCurrent() {
        return current;
    }

    /** @return true for the diagrams on the current line */
    public boolean isPath() {
        return path;
    }

    /** @return true for all games of the file */
    public boolean isFile() {
        return file;
    }

    /** @return true when diagrams are printed */
    public boolean isDiagrams() {
        return diagrams;
    }

    /** @return true when comments and game info are printed */
    public boolean isComments() {
        return comments;
    }

    /**
     * Add the selected content of a view's game.
     * @param met metrics laying out the diagrams
     * @param ctx context to fill
     * @param gv view giving the game, the current node and line
     */
    public void addSelected(BoardMetrics met, ExportContext ctx, GameView gv) {
        Game g = gv.getGame();
        HashSet<Node> added = new HashSet<Node>();
        if (file && g.getSGFFile() != null) {
            addFile(met, ctx, g.getSGFFile(), added);
        } else if (current) {
            Node n = gv.getCurrentNode();
            Node start = g.findFigureStart(n);
            if (start != null) {
                addFigure(met, ctx, g, start, added);
            } else {
                addDiagram(met, ctx, g, n, gv.getDisplayedDiagram(null), added);
            }
        } else if (path) {
            List<Node> line = gv.getCurrentPath();
            addFigures(met, ctx, g, figureStarts(g, line), line.get(line.size() - 1), added);
        } else {
            addGame(met, ctx, g, added);
        }
    }

    /**
     * Add the selected content of a game. Without a view the current node is
     * the first diagram and the current line the main line.
     * @param met metrics laying out the diagrams
     * @param ctx context to fill
     * @param g game
     */
    public void addSelected(BoardMetrics met, ExportContext ctx, Game g) {
        HashSet<Node> added = new HashSet<Node>();
        if (file && g.getSGFFile() != null) {
            addFile(met, ctx, g.getSGFFile(), added);
        } else if (current && !g.getDiagramNodes().isEmpty()) {
            addFigure(met, ctx, g, g.getDiagramNodes().first(), added);
        } else if (path) {
            List<Node> line = Game.getLinearSequence(g.getRoot());
            addFigures(met, ctx, g, figureStarts(g, line), line.get(line.size() - 1), added);
        } else {
            addGame(met, ctx, g, added);
        }
    }

    /** Add all games of a file. */
    private void addFile(BoardMetrics met, ExportContext ctx, SGFFile f, HashSet<Node> added) {
        for (int ct = 0; ct < f.getGameCount(); ct++) {
            addGame(met, ctx, f.getGame(ct), added);
        }
    }

    /** Add all diagrams of a game. */
    private void addGame(BoardMetrics met, ExportContext ctx, Game g, HashSet<Node> added) {
        List<Node> main = Game.getLinearSequence(g.getRoot());
        addFigures(met, ctx, g, new ArrayList<Node>(g.getDiagramNodes()), main.get(main.size() - 1), added);
    }

    /** Get the figure start nodes of a line. */
    private static List<Node> figureStarts(Game g, List<Node> line) {
        ArrayList<Node> starts = new ArrayList<Node>();
        for (Node n : line) {
            if (g.isFigureStart(n)) {
                starts.add(n);
            }
        }
        return starts;
    }

    /**
     * Add the diagrams of figures. If the root starts no figure, the line up
     * to the end node or the first figure is added first as one diagram (only
     * its comments and game info if that is the root alone).
     */
    private void addFigures(BoardMetrics met, ExportContext ctx, Game g, List<Node> starts, Node end,
            HashSet<Node> added) {
        Node root = g.getRootNode();
        if (!g.isFigureStart(root)) {
            List<Node> line = Game.getLinearSequence(end, end);
            int cnt = 1;
            while (cnt < line.size() && !g.isFigureStart(line.get(cnt))) {
                cnt++;
            }
            GuiDiagram d = GuiDiagram.createConfigured();
            d.generateDiagram(g, line.subList(0, cnt), root,
                    SGFSettings.getSGFSettings().getDefaultFigure(), false, comments, null);
            boolean show = diagrams;
            diagrams = show && cnt > 1;
            addDiagram(met, ctx, g, root, d, added);
            diagrams = show;
        }
        for (Node start : starts) {
            addFigure(met, ctx, g, start, added);
        }
    }

    /** Add the diagram of the figure starting at a node. */
    private void addFigure(BoardMetrics met, ExportContext ctx, Game g, Node start, HashSet<Node> added) {
        addDiagram(met, ctx, g, start, GuiDiagram.createPrintDiagram(g, start, comments), added);
    }

    /**
     * Add a diagram at its node, then its comments at their nodes. Each node
     * is added once.
     */
    private void addDiagram(BoardMetrics met, ExportContext ctx, Game g, Node n, GuiDiagram d,
            HashSet<Node> added) {
        if (diagrams) {
            if (added.add(n)) {
                ctx.addNode(n);
            }
            ctx.addDiagram(g, n, d, met);
        }
        ArrayList<TextComment> list = d.getComments();
        if (!comments || list == null) {
            return;
        }
        for (TextComment txt : list) {
            if (added.add(txt.getNode())) {
                ctx.addNode(txt.getNode());
            }
            ctx.addComment(g, txt);
        }
    }
}
