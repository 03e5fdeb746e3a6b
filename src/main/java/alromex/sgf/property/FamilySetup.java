/*
 * Converts the SGF setup properties AB, AW and AE (points set to black, white or empty) and PL
 * (player to move) between a node's SGF data and a ValueSetup family value, and lets callers add
 * or remove setup points on a node. Reading merges the three lists into one array of BoardSetup
 * entries tagged with color 1, 2 or 0. Writing passes that array to generateList once per id. One
 * shared instance is used throughout. The add and delete methods return a clone of the value from
 * before the edit, or null when the node had none.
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
import alromex.sgf.board.BoardSetup;
import alromex.sgf.parser.ElementaryValue;
import alromex.sgf.parser.NodeDataContainer;
import alromex.sgf.parser.PropertyValue;
import alromex.sgf.parser.type.ColorValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class FamilySetup extends FamilyDef implements BoardObjectSource
{
    /**
     * Created when the class loads and handed out by getFamilySetup.
     */
    static FamilySetup setup = new FamilySetup();

    protected FamilySetup()
    {
        addProp(new PropDef("AB+", this, 1, 2, 16));
        addProp(new PropDef("AE+", this, 1, 2, 16));
        addProp(new PropDef("AW+", this, 1, 2, 16));
        addProp(new PropDef("PL", this, 1, 1, 64));
    }

    public static FamilySetup getFamilySetup()
    {
        return setup;
    }

    @Override
    public int getGroup()
    {
        return 2;
    }

    @Override
    public Object getTreeMessage(FamilyValue val)
    {
        // Color 1 is black and 2 is white, the same coding parseSGF2Node assigns. Any other value,
        // including 0 when no PL was set, gives no message.
        ValueSetup value = (ValueSetup) val;
        int color = value.getNextToPlay();
        if (color == 1)
        {
            return "Black to play";
        }
        else if (color == 2)
        {
            return "White to play";
        }
        return null;

    }

    @Override
    public void parseNode2SGF(Game game, Node node, NodeDataContainer data)
    {
        ValueSetup vc = (ValueSetup) node.getFamilyValue(this);
        if (vc == null)
        {
            return;
        }

        // The same mixed array is passed with each of the three ids below.
        BoardObjectArray<BoardSetup> move = vc.getMove();

        // black
        PropertyValue[] ab = this.generateList(move, "AB");

        // white
        PropertyValue[] aw = this.generateList(move, "AW");

        // empty
        PropertyValue[] ae = this.generateList(move, "AE");

        data.addProperty(this.getProperty("AB"), ab);
        data.addProperty(this.getProperty("AW"), aw);
        data.addProperty(this.getProperty("AE"), ae);

        // A stored color of 0 means no player to move, so PL is written only when a color was set.
        if (vc.getNextToPlay() != 0)
        {
            ElementaryValue val = new ColorValue(vc.getNextToPlay());
            data.addProperty(this.getProperty("PL"), PropertyValue
                    .getPropertyValue(val));
        }
    }

    @Override
    public FamilyValue parseSGF2Node(Game game, Node node,
            NodeDataContainer data)
    {
        // Null means the node has none of this family's properties, so no value is built.
        GenericProperty prop[] = data.getFamily(this);
        if (prop == null)
        {
            return null;
        }
        ValueSetup vc = new ValueSetup();
        BoardObjectArray<BoardSetup> v = new BoardObjectArray<BoardSetup>();
        for (int ct = 0; ct < prop.length; ct++)
        {
            GenericProperty p = prop[ct];
            String id = p.getSGFId();
            PropertyValue[] pval = data.getProperty(p);
            if (id.equals("AB") || id.equals("AW") || id.equals("AE"))
            {
                // Color stays 0 for AE, so emptied points become BoardSetup entries with color 0.
                // getBoardObjects reports these as invisible.
                int color = 0;
                if (id.equals("AB"))
                {
                    color = 1;
                }
                else if (id.equals("AW"))
                {
                    color = 2;
                }
                // a list of just positions
                ArrayList<BoardPosition> vp = this.parseEList(pval);
                for (int cv = 0; cv < vp.size(); cv++)
                {
                    BoardPosition pos = vp.get(cv);
                    // Positions that fail isBoard for this game are skipped, so they are not kept
                    // in the value.
                    if (pos.isBoard(game))
                    {
                        BoardSetup move = new BoardSetup();
                        move.setColor(color);
                        move.setPosition(pos);
                        v.add(move);
                    }
                }
            }
            else if (id.equals("PL"))
            {
                // special case, can have a value of color only
                int color = pval[0].getValue1().getColor();
                // Only the color of the first PL value is kept.
                vc.setNextColor(color);
            }
        }

        // A value is returned even when only PL was present; its move array is then empty.
        vc.setMove(v);
        return vc;
    }

    public FamilyValue deleteBoardObject(Game game, Node node,
            Collection<? extends BoardObject> target)
    {
        ValueSetup vc = (ValueSetup) node.getFamilyValue(this);
        ValueSetup vo = null;
        if (vc != null)
        {
            // The clone is taken before the move array is changed, so the caller receives the
            // earlier state.
            vo = (ValueSetup) vc.clone();
        }
        BoardObjectArray<BoardSetup> vm = null;
        if (vc != null)
        {
            vm = vc.getMove();
        }
        if (vm == null)
        {
            return vc;
        }
        // Entries are removed from the array held by the node's current value.
        vm.removeAll(target);
        // With no setup points left, the whole family value, including any next-to-play color, is
        // replaced by null through game.editProperty.
        if (vm.size() == 0)
        {
            // nothing left, remove the property
            game.editProperty(node, this, null);
            return vo;
        }
        else
        {
            // Otherwise the reduced array is set back on the existing value without a call to
            // editProperty.
            vc.setMove(vm);
            return vo;
        }

    }

    public FamilyValue addBoardObject(Game game, Node node,
            Collection<? extends BoardObject> target)
    {
        ValueSetup vc = (ValueSetup) node.getFamilyValue(this);
        ValueSetup vo = null;
        if (vc != null)
        {
            vo = (ValueSetup) vc.clone();
        }

        BoardObjectArray<BoardSetup> vs = null;
        if (vc != null)
        {
            vs = vc.getMove();
        }

        // Only BoardSetup entries are added, and other kinds in target are ignored. The value and
        // its array are created on the first such entry.
        Iterator<? extends BoardObject> iter = target.iterator();
        while (iter.hasNext())
        {
            BoardObject t = iter.next();
            if (t instanceof BoardSetup)
            {
                if (vs == null)
                {
                    if (vc == null)
                    {
                        vc = new ValueSetup();
                    }
                    vs = new BoardObjectArray<BoardSetup>();
                    vc.setMove(vs);
                }
                vs.add((BoardSetup) t);
            }
        }
        // This runs even when no BoardSetup was found; if the node had no value, null is passed.
        game.editProperty(node, this, vc);
        return vo;
    }

    public void getBoardObjects(Game game, Node node,
            Collection<BoardObject> target, Collection<BoardObject> invisible)
    {
        ValueSetup vc = (ValueSetup) node.getFamilyValue(this);
        if (vc == null)
        {
            return;
        }

        List<BoardSetup> all = vc.getMove();
        if (all == null)
        {
            return;
        }
        if (target != null)
        {
            // Target receives every entry, empty ones included, and invisible additionally gets
            // those with color 0.
            target.addAll(all);
        }

        if (invisible != null)
        {
            Iterator<BoardSetup> iter = all.iterator();
            while (iter.hasNext())
            {
                // empty setup points are invisible
                BoardSetup bs = iter.next();
                if (bs.getColor() == 0)
                {
                    invisible.add(bs);
                }
            }
        }

    }
}
