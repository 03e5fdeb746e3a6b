/*
 * Converts the markup properties of one node between the SGF property data in a NodeDataContainer
 * and a ValueMark that holds three BoardObjectArrays (markup symbols, labels, dimmed points) plus
 * a map of raw arrow and line values. parseSGF2Node builds the ValueMark from parsed properties,
 * and parseNode2SGF writes the same groups back. postReadProcess then runs on the built value and
 * may drop a circle that sits under the node's move, which it reads from FamilyMove.
 * addBoardObject, deleteBoardObject and getBoardObjects let callers list and edit the objects. The
 * two edit methods return the value the node held before the edit, and they write the result
 * through Game.editProperty.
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
import alromex.sgf.board.BoardDimming;
import alromex.sgf.board.BoardLabel;
import alromex.sgf.board.BoardMarkup;
import alromex.sgf.board.BoardMove;
import alromex.sgf.parser.ElementaryValue;
import alromex.sgf.parser.NodeDataContainer;
import alromex.sgf.parser.PropertyValue;
import alromex.sgf.parser.type.BoardValue;
import alromex.sgf.parser.type.StringValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class FamilyMark extends FamilyDef implements BoardObjectSource
{
    /**
     * Single shared instance, built when the class loads and handed out by getFamilyMark; the
     * constructor is protected, so other code uses this object rather than making new ones.
     */
    static FamilyMark mark = new FamilyMark();

    /**
     * Registers every property id this family owns, grouped by the board object type each one
     * feeds, as the inline comments mark.
     */
    protected FamilyMark()
    {
        // BoardLabel
        addProp(new PropDef("LB+", this, 1, 2, 16, 4));
        addProp(new PropDef("AR+", this, 2, 2, 16));
        addProp(new PropDef("LN+", this, 1, 2, 16));
        // BoardDimming
        addProp(new PropDef("DD+", this, 1, 2, 16));
        // BoardMarkup
        addProp(new PropDef("CR+", this, 1, 2, 16));
        addProp(new PropDef("MA+", this, 1, 2, 16));
        addProp(new PropDef("SQ+", this, 1, 2, 16));
        addProp(new PropDef("TR+", this, 1, 2, 16));
        addProp(new PropDef("SL+", this, 1, 2, 16));
        addProp(new PropDef("M +", this, 1, 2, 16));
        addProp(new PropDef("L +", this, 1, 1, 16));

    }

    public static FamilyMark getFamilyMark()
    {
        return mark;
    }

    /**
     * Returns early when the node has no ValueMark. Labels are written twice: once as the whole
     * list through generateList with "L", and once as LB values for each label that opts in.
     * Markup goes out once per markup id, dimming through generateEList, and arrows and lines are
     * copied back exactly as they were read.
     */
    @Override
    public void parseNode2SGF(Game game, Node node, NodeDataContainer data)
    {
        ValueMark vc = (ValueMark) node.getFamilyValue(this);
        if (vc == null)
        {
            return;
        }

        // label
        List<BoardLabel> label = vc.getLabel();
        // label may be null here; only the LB loop below is guarded against that.
        data.addProperty(this.getProperty("L"), this.generateList(label, "L"));
        if (label != null)
        {
            for (int ct = 0; ct < label.size(); ct++)
            {
                BoardLabel l = label.get(ct);
                // Only labels whose includeThis("LB") is true become LB values, each pairing the
                // label's position with its text.
                if (l.includeThis("LB"))
                {
                    PropertyValue val = PropertyValue
                            .getPropertyValue(new BoardValue(l.getPosition()),
                                    new StringValue(l.getLabel()));
                    data.addProperty(this.getProperty("LB"), val);
                }
            }
        }

        // markup
        List<BoardMarkup> mark = vc.getMarkup();
        // The same markup list is passed once for each of the six markup ids, together with that
        // id.
        data.addProperty(this.getProperty("M"), this.generateList(mark, "M"));
        data.addProperty(this.getProperty("CR"), this.generateList(mark, "CR"));
        data.addProperty(this.getProperty("MA"), this.generateList(mark, "MA"));
        data.addProperty(this.getProperty("SQ"), this.generateList(mark, "SQ"));
        data.addProperty(this.getProperty("TR"), this.generateList(mark, "TR"));
        data.addProperty(this.getProperty("SL"), this.generateList(mark, "SL"));

        List<BoardDimming> dimm = vc.getDimming();
        data.addProperty(this.getProperty("DD"), this.generateEList(dimm, "DD"));

        // arrows and lines, as read
        if (vc.getLines() != null)
        {
            // Keys are the AR or LN ids stored by parseSGF2Node, and values are the unmodified
            // PropertyValue arrays. The LinkedHashMap keeps the order in which they were read.
            for (String id : vc.getLines().keySet())
            {
                data.addProperty(this.getProperty(id), vc.getLines().get(id));
            }
        }
    }

    /**
     * Returns null when the container has no property of this family. Otherwise it always sets all
     * three arrays on the new ValueMark, even when they are empty, and creates the lines map only
     * if AR or LN is present.
     */
    @Override
    public FamilyValue parseSGF2Node(Game game, Node node,
            NodeDataContainer data)
    {
        GenericProperty prop[] = data.getFamily(this);
        if (prop == null)
        {
            return null;
        }

        ValueMark vc = new ValueMark();
        BoardObjectArray<BoardMarkup> vm = new BoardObjectArray<BoardMarkup>();
        BoardObjectArray<BoardLabel> vl = new BoardObjectArray<BoardLabel>();
        BoardObjectArray<BoardDimming> vd = new BoardObjectArray<BoardDimming>();
        for (int ct = 0; ct < prop.length; ct++)
        {
            GenericProperty p = prop[ct];
            String id = p.getSGFId();
            PropertyValue pval[] = data.getProperty(p);
            // LB and L both become BoardLabel objects. The position comes from the first value,
            // and the text is set only when a second value exists, so an L value with a single
            // point gives a label with no text set. Points that are not on the board are skipped.
            if (id.equals("LB") || id.equals("L"))
            {
                for (int pp = 0; pp < pval.length; pp++)
                {
                    ElementaryValue val = pval[pp].getValue1();
                    if (val.isBoard(game))
                    {
                        int x = val.getLocationX();
                        int y = val.getLocationY();
                        BoardLabel m = new BoardLabel();
                        m.setPosition(BoardPosition.getPosition(x, y));
                        if (pval[pp].getValueCount() > 1)
                        {
                            m.setLabel(pval[pp].getValue2().getString());
                        }
                        vl.add(m);
                    }
                }
            }
            else if (id.equals("CR") || id.equals("MA") || id.equals("SQ")
                    || id.equals("TR") || id.equals("SL") || id.equals("M"))
            {
                // Symbol codes: MA 1, CR 2, TR 3, SQ 4, SL 5, M 6. The branch condition admits
                // only these six ids, so 0 is never kept. postReadProcess relies on 2 meaning a
                // circle.
                int symbol = 0;
                if (id.equals("MA"))
                {
                    symbol = 1;
                }
                else if (id.equals("CR"))
                {
                    symbol = 2;
                }
                else if (id.equals("TR"))
                {
                    symbol = 3;
                }
                else if (id.equals("SQ"))
                {
                    symbol = 4;
                }
                else if (id.equals("SL"))
                {
                    symbol = 5;
                }
                else if (id.equals("M"))
                {
                    symbol = 6;
                }
                // a list of just positions
                ArrayList<BoardPosition> vp = this.parseEList(pval);
                // Each position from parseEList becomes one BoardMarkup carrying this id's symbol,
                // but only if it lies on the board of this game.
                for (int cp = 0; cp < vp.size(); cp++)
                {
                    BoardPosition pos = vp.get(cp);
                    if (pos.isBoard(game))
                    {
                        BoardMarkup m = new BoardMarkup();
                        m.setPosition(pos);
                        m.setSymbol(symbol);
                        vm.add(m);
                    }
                }
            }
            else if (id.equals("DD"))
            {
                // a list of just positions
                ArrayList<BoardPosition> vp = this.parseEList(pval);
                // Dimmed points are handled like markup but carry no symbol, only a position.
                for (int cp = 0; cp < vp.size(); cp++)
                {
                    BoardPosition pos = vp.get(cp);
                    if (pos.isBoard(game))
                    {
                        BoardDimming m = new BoardDimming();
                        m.setPosition(pos);
                        // don't care about color
                        vd.add(m);
                    }
                }
            }
            else if (id.equals("AR") || id.equals("LN"))
            {
                // arrows and lines are not shown, but kept as read
                if (vc.getLines() == null)
                {
                    // The map is created lazily, so a node without arrows or lines keeps
                    // getLines() null, and parseNode2SGF checks for that.
                    vc.setLines(new LinkedHashMap<String, PropertyValue[]>());
                }
                vc.getLines().put(id, pval);
            }
        }

        // Set after the loop, so every property of this family read from the node ends up in one
        // ValueMark.
        vc.setMarkup(vm);
        vc.setLabel(vl);
        vc.setDimming(vd);
        return vc;
    }

    /**
     * Runs only when the read config's getIgnoreCGobanCircleNow is true. It needs a ValueMove with
     * a move on the board in the same node, and it removes at most one circle (symbol 2) at that
     * move's position. The list is edited in place through its iterator, so no new value is set on
     * the node.
     */
    @Override
    public void postReadProcess(Game g, FamilyValue val)
    {
        if (!g.getReadConfig().getIgnoreCGobanCircleNow())
        {
            return;
        }
        // if this node contains both a move and a circle markup
        // on the move's position, then remove the circle markup
        ValueMark vc = (ValueMark) val;
        Node n = val.getNode();
        ValueMove m = (ValueMove) n
                .getFamilyValue(FamilyMove.getFamilyMove());
        if (m == null)
        {
            return;
        }

        List vm = vc.getMarkup();
        if ((vm == null) || (vm.isEmpty()))
        {
            return;
        }

        BoardMove bm = m.getMove();
        if (bm == null)
        {
            return;
        }

        BoardPosition pos = bm.getPosition();
        if (!pos.isBoard())
        {
            return;
        }

        // see if there is a BoardMarkup which
        // already contains the current BoardPosition
        Iterator iter = vm.iterator();
        while (iter.hasNext())
        {
            BoardMarkup bmu = (BoardMarkup) iter.next();
            if ((bmu.getSymbol() == 2)
                    && (bmu.getPosition().equals(pos)))
            {
                iter.remove();
                // Stops after the first match, so a second circle at the same point stays.
                break;
            }
        }
    }

    /**
     * Removes any of the target objects, matched by the lists' removeAll, from the node's live
     * lists in place, then clears the property when the value is empty. It also calls editProperty
     * with null when the node had no value at all. The return is the clone taken before the
     * change, or null when there was nothing.
     */
    public FamilyValue deleteBoardObject(Game game, Node node,
            Collection<? extends BoardObject> target)
    {
        ValueMark vc = (ValueMark) node.getFamilyValue(this);
        ValueMark vo = null;
        if (vc != null)
        {
            // Taken before the lists are changed below, so the caller gets the value as it stood
            // before this edit.
            vo = (ValueMark) vc.clone();
        }

        List<BoardMarkup> vm = null;
        List<BoardLabel> vl = null;
        List<BoardDimming> vd = null;
        if (vc != null)
        {
            vm = vc.getMarkup();
            vl = vc.getLabel();
            vd = vc.getDimming();
        }

        if (vm != null)
        {
            vm.removeAll(target);
        }
        if (vl != null)
        {
            vl.removeAll(target);
        }
        if (vd != null)
        {
            vd.removeAll(target);
        }

        if (vc == null || vc.isEmpty())
        {
            // nothing left, remove the property
            game.editProperty(node, this, null);
        }

        return vo;
    }

    /**
     * Sorts the targets by type into the existing arrays, creating the ValueMark and each array
     * only when an object of that type arrives; objects of any other type are ignored.
     */
    public FamilyValue addBoardObject(Game game, Node node,
            Collection<? extends BoardObject> target)
    {
        ValueMark vc = (ValueMark) node.getFamilyValue(this);
        ValueMark vo = null;
        if (vc != null)
        {
            vo = (ValueMark) vc.clone();
        }

        BoardObjectArray<BoardMarkup> vm = null;
        BoardObjectArray<BoardLabel> vl = null;
        BoardObjectArray<BoardDimming> vd = null;
        if (vc != null)
        {
            vm = vc.getMarkup();
            vl = vc.getLabel();
            vd = vc.getDimming();
        }

        Iterator<? extends BoardObject> iter = target.iterator();
        while (iter.hasNext())
        {
            BoardObject t = iter.next();
            if (t instanceof BoardMarkup)
            {
                if (vm == null)
                {
                    if (vc == null)
                    {
                        vc = new ValueMark();
                    }
                    vm = new BoardObjectArray<BoardMarkup>();
                    vc.setMarkup(vm);
                }
                vm.add((BoardMarkup) t);
            }
            else if (t instanceof BoardLabel)
            {
                if (vl == null)
                {
                    if (vc == null)
                    {
                        vc = new ValueMark();
                    }
                    vl = new BoardObjectArray<BoardLabel>();
                    vc.setLabel(vl);
                }
                vl.add((BoardLabel) t);
            }
            else if (t instanceof BoardDimming)
            {
                if (vd == null)
                {
                    if (vc == null)
                    {
                        vc = new ValueMark();
                    }
                    vd = new BoardObjectArray<BoardDimming>();
                    vc.setDimming(vd);
                }
                vd.add((BoardDimming) t);
            }
        }

        // Always called. vc is still null only if the node had no value and no target was markup,
        // a label or dimming.
        game.editProperty(node, this, vc);
        return vo;

    }

    /**
     * Reports markup, labels and dimming into target when it is non-null. Arrows and lines are not
     * reported, and invisible is left untouched.
     */
    public void getBoardObjects(Game game, Node node,
            Collection<BoardObject> target, Collection<BoardObject> invisible)
    {
        ValueMark vc = (ValueMark) node.getFamilyValue(this);
        if (vc == null)
        {
            return;
        }
        if (target != null)
        {
            if (vc.getMarkup() != null)
            {
                target.addAll(vc.getMarkup());
            }
            if (vc.getLabel() != null)
            {
                target.addAll(vc.getLabel());
            }
            if (vc.getDimming() != null)
            {
                target.addAll(vc.getDimming());
            }
        }
    }

}
