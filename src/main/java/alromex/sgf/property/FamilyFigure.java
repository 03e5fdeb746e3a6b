/*
 * Converts the figure settings of a node between its ValueFigure and the FG, PM, VW and MN
 * properties of a raw node container, and edits the figure's visible points as board objects.
 * parseSGF2Node builds a fresh value from whichever of the four properties are present, while
 * parseNode2SGF writes FG only for a figure start and leaves out PM and MN when they hold nothing
 * to say. The add and delete methods change the node's current value in place, store it with
 * Game.editProperty and return a clone of the value as it was before.
 */
package alromex.sgf.property;

import alromex.sgf.BoardObject;
import alromex.sgf.BoardObjectSource;
import alromex.sgf.BoardPosition;
import alromex.sgf.FamilyDef;
import alromex.sgf.FamilyValue;
import alromex.sgf.Game;
import alromex.sgf.GenericProperty;
import alromex.sgf.Node;
import alromex.sgf.board.BoardView;
import alromex.sgf.parser.NodeDataContainer;
import alromex.sgf.parser.PropertyValue;
import alromex.sgf.parser.type.CharValue;
import alromex.sgf.parser.type.IntValue;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The figure properties: FG (start of a diagram, flags and title), PM (move
 * number printing), VW (visible points) and MN (new move number). FG flag
 * bits turn features off: 1 coordinates, 2 diagram name, 4 listing of moves
 * not shown, 0x100 removal of captured stones, 0x200 hoshi points.
 */
public class FamilyFigure extends FamilyDef implements BoardObjectSource {

    /**
     * The shared instance handed out by getFamilyFigure.
     */
    static FamilyFigure figure = new FamilyFigure();

    protected FamilyFigure() {
        addProp(new PropDef("FG", this, 0, 2, 1, 4));
        addProp(new PropDef("PM", this, 1, 1, 1));
        addProp(new PropDef("VW+", this, 0, 2, 16));
        addProp(new PropDef("MN", this, 1, 1, 1));
    }

    public static FamilyFigure getFamilyFigure() {
        return figure;
    }

    /** FG flags of a figure. */
    private static int getFlags(ValueFigure val) {
        // Each bit is set when its feature is off; a figure that hides coordinates and hoshi
        // points gives 1 | 0x200 = 513, and one with every feature on gives 0.
        int flags = 0;
        if (!val.isPrintCoordinates()) {
            flags |= 1;
        }
        if (!val.isPrintTitle()) {
            flags |= 2;
        }
        if (!val.isPrintExceptions()) {
            flags |= 4;
        }
        if (!val.isRemoveCaptured()) {
            flags |= 0x100;
        }
        if (!val.isPrintHCPoints()) {
            flags |= 0x200;
        }
        return flags;
    }

    @Override
    public void parseNode2SGF(Game game, Node node, NodeDataContainer data) {
        ValueFigure val = (ValueFigure) node.getFamilyValue(this);
        if (val == null) {
            return;
        }
        // FG takes one of three forms: flags and title when there is a title, flags alone when
        // they differ from those of a default ValueFigure(true), and otherwise no value at all.
        if (val.isStartFigure()) {
            int flags = getFlags(val);
            ValueFigure def = new ValueFigure(true);
            String title = val.getDiagramTitle();
            PropertyValue fg;
            if (title.length() > 0) {
                fg = PropertyValue.getPropertyValue(new IntValue(Integer.toString(flags)),
                        new CharValue(title));
            } else if (flags != getFlags(def)) {
                fg = PropertyValue.getPropertyValue(new IntValue(Integer.toString(flags)));
            } else {
                fg = PropertyValue.getPropertyValue(null);
            }
            data.addProperty(getProperty("FG"), fg);
        }
        // PM is written only when its number differs from SGF_PRINT_NUMBER_MOD.
        if (val.getPrintNumbersSGF() != ValueFigure.SGF_PRINT_NUMBER_MOD) {
            data.addProperty(getProperty("PM"), PropertyValue.getPropertyValue(
                    new IntValue(Integer.toString(val.getPrintNumbersSGF()))));
        }
        // A whole-board view is written as VW with no value; reading turns a VW without any
        // on-board point back into the whole-board flag, so the setting survives a round trip.
        if (val.getShowWholeBoard()) {
            data.addProperty(getProperty("VW"), PropertyValue.getPropertyValue(null));
        } else if (val.getView() != null && !val.getView().isEmpty()) {
            ArrayList<BoardPosition> pos = new ArrayList<BoardPosition>();
            for (BoardView v : val.getView()) {
                pos.add(v.getPosition());
            }
            data.addProperty(getProperty("VW"), compressList(pos));
        }
        if (val.getNewNumber() != null) {
            data.addProperty(getProperty("MN"), PropertyValue.getPropertyValue(
                    new IntValue(val.getNewNumber().toString())));
        }
    }

    @Override
    public FamilyValue parseSGF2Node(Game game, Node node, NodeDataContainer data) {
        GenericProperty[] prop = data.getFamily(this);
        if (prop == null) {
            return null;
        }
        ValueFigure val = new ValueFigure();
        for (GenericProperty p : prop) {
            String id = p.getSGFId();
            PropertyValue[] pval = data.getProperty(p);
            try {
                // An empty or missing first value leaves the flags at their defaults; FG[4] turns
                // off only the listing of moves not shown and keeps the others on. The title comes
                // from the second part of the composed value.
                if (id.equals("FG")) {
                    val.setStartFigure(true);
                    PropertyValue v = pval[0];
                    if (v.getValueCount() > 0 && v.getValue1().getString().length() > 0) {
                        int flags = Integer.parseInt(v.getValue1().getString());
                        val.setPrintCoordinates((flags & 1) == 0);
                        val.setPrintTitle((flags & 2) == 0);
                        val.setPrintExceptions((flags & 4) == 0);
                        val.setRemoveCaptured((flags & 0x100) == 0);
                        val.setPrintHCPoints((flags & 0x200) == 0);
                    }
                    if (v.getValueCount() == 2) {
                        val.setDiagramTitle(v.getValue2().getString());
                    }
                } else if (id.equals("PM")) {
                    // A bad number throws inside the loop, so only that property is lost and the
                    // rest are still read.
                    val.setPrintNumbersSGF(Integer.parseInt(pval[0].getValue1().getString()));
                } else if (id.equals("MN")) {
                    val.setNewNumber(Integer.valueOf(pval[0].getValue1().getString()));
                } else if (id.equals("VW")) {
                    ArrayList<BoardPosition> pos = new ArrayList<BoardPosition>();
                    // Points that lie off the board of this game are dropped; if none remain, the
                    // figure shows the whole board.
                    for (BoardPosition bp : parseEList(pval)) {
                        if (bp.isBoard(game)) {
                            pos.add(bp);
                        }
                    }
                    if (pos.isEmpty()) {
                        val.setShowWholeBoard(true);
                    } else {
                        val.setViewedPoints(pos);
                    }
                }
            } catch (NumberFormatException e) {
                // a value that is no number is dropped
            }
        }
        return val;
    }

    public FamilyValue addBoardObject(Game game, Node node, Collection<? extends BoardObject> target) {
        // vo stays null when the node had no figure value, so the caller gets null back in that
        // case, otherwise a copy of the old value.
        ValueFigure vc = (ValueFigure) node.getFamilyValue(this);
        ValueFigure vo = null;
        if (vc != null) {
            vo = (ValueFigure) vc.clone();
        } else {
            vc = new ValueFigure();
        }
        BoardObjectArray<BoardView> views = vc.getView();
        if (views == null) {
            views = new BoardObjectArray<BoardView>();
        }
        // Only BoardView objects are taken; other kinds in target are skipped. Adding points also
        // clears the whole-board flag.
        for (BoardObject o : target) {
            if (o instanceof BoardView) {
                views.add((BoardView) o);
            }
        }
        vc.setView(views);
        vc.setShowWholeBoard(false);
        game.editProperty(node, this, vc);
        return vo;
    }

    public FamilyValue deleteBoardObject(Game game, Node node, Collection<? extends BoardObject> target) {
        // Nothing is changed and null is returned when there is no view to remove from.
        ValueFigure vc = (ValueFigure) node.getFamilyValue(this);
        if (vc == null || vc.getView() == null) {
            return null;
        }
        ValueFigure vo = (ValueFigure) vc.clone();
        BoardObjectArray<BoardView> views = vc.getView();
        views.removeAll(target);
        // A view list that becomes empty is stored as null rather than as an empty list.
        vc.setView(views.isEmpty() ? null : views);
        game.editProperty(node, this, vc);
        return vo;
    }

    /** The visible points of a figure; they are not drawn on the board. */
    public void getBoardObjects(Game game, Node node, Collection<BoardObject> target,
            Collection<BoardObject> invisible) {
        // The same view points go to both target and invisible, so they are known as board objects
        // but are not drawn.
        ValueFigure vc = (ValueFigure) node.getFamilyValue(this);
        if (vc == null || vc.getView() == null) {
            return;
        }
        if (target != null) {
            target.addAll(vc.getView());
        }
        if (invisible != null) {
            invisible.addAll(vc.getView());
        }
    }
}
