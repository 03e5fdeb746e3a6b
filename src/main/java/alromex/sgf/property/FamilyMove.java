/*
 * Reads and writes a node's move: B and W become one BoardMove with color 1 for black or 2 for
 * white, held in a ValueMove. A missing or off-board point becomes a pass. The other registered
 * ids (KO, BM, DO, IT, TE) are skipped on reading and never written. The class also reports the
 * move as a board object that callers can delete, but not add. FamilyMark reads this family's
 * value through getFamilyMove in its postReadProcess.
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
import alromex.sgf.board.BoardMove;
import alromex.sgf.parser.ElementaryValue;
import alromex.sgf.parser.NodeDataContainer;
import alromex.sgf.parser.PropertyValue;
import alromex.sgf.parser.type.BoardValue;

import java.util.Collection;

public class FamilyMove extends FamilyDef implements BoardObjectSource
{
    /**
     * Shared single instance, returned by getFamilyMove; the constructor is protected.
     */
    static FamilyMove move = new FamilyMove();

    /**
     * Shows the node's BoardMove in the tree, which can be null. val must be a ValueMove because
     * of the cast.
     */
    @Override
    public Object getTreeMessage(FamilyValue val)
    {
        ValueMove value = (ValueMove) val;
        return value.getMove();
    }

    /**
     * Only B and W are handled by the parse methods below; the other ids are registered here so
     * they count as part of this family.
     */
    protected FamilyMove()
    {
        // BoardMove
        addProp(new PropDef("B", this, 0, 1, 48));
        addProp(new PropDef("W", this, 0, 1, 48));
        addProp(new PropDef("KO", this, 0, 1, 4));
        addProp(new PropDef("BM", this, 1, 1, 1));
        addProp(new PropDef("DO", this, 0, 0, 0));
        addProp(new PropDef("IT", this, 0, 0, 0));
        addProp(new PropDef("TE", this, 1, 1, 1));
    }

    public static FamilyMove getFamilyMove()
    {
        return move;
    }

    @Override
    public int getGroup()
    {
        return 4;
    }

    @Override
    public void parseNode2SGF(Game game, Node node, NodeDataContainer data)
    {
        // vc is used without a null check, so this must only run for nodes that hold a ValueMove.
        ValueMove vc = (ValueMove) node.getFamilyValue(this);

        // move
        BoardMove m = vc.getMove();
        if (m != null)
        {
            int color = m.getColor();
            // Color 0 writes nothing, 1 writes B, and any other non-zero color writes W with the
            // move's position, including a pass position.
            if (color != 0)
            {
                BoardValue mpos = new BoardValue(m.getPosition());
                PropertyValue val = PropertyValue.getPropertyValue(mpos);

                if (color == 1)
                {
                    data.addProperty(this.getProperty("B"), val);
                }
                else
                { // not empty and not black, so it must be white
                    data.addProperty(this.getProperty("W"), val);
                }
            }
        }
    }

    @Override
    public FamilyValue parseSGF2Node(Game game, Node node,
            NodeDataContainer data)
    {
        GenericProperty prop[] = data.getFamily(this);
        if (prop == null)
        {
            return null;
        }

        ValueMove vc = new ValueMove();
        for (int ct = 0; ct < prop.length; ct++)
        {
            GenericProperty p = prop[ct];
            String id = p.getSGFId();
            PropertyValue pval[] = data.getProperty(p);
            // If a node holds both B and W, the later one in prop order overwrites the earlier
            // through setMove.
            if (id.equals("B") || id.equals("W"))
            {
                BoardMove m = new BoardMove();
                if (id.equals("B"))
                {
                    m.setColor(1);
                }
                else
                {
                    m.setColor(2);
                }
                // a missing value or one that is not a board position
                // is treated as a pass move
                ElementaryValue val = pval[0].getValue1();
                if ((val == null) || (!val.isBoard(game)))
                {
                    // that means it's a pass move
                    m.setPosition(BoardPosition.getPassPosition());
                }
                else
                {
                    m.setPosition(BoardPosition.getPosition(val
                            .getLocationX(), val.getLocationY()));
                }
                vc.setMove(m);
            }
            else if (id.equals("KO"))
            {
                // KO is ignored
            }
        }

        return vc;
    }

    /**
     * Acts only when target contains this node's move. It then clears the whole property and
     * returns the old ValueMove itself rather than a copy. Otherwise it returns null and changes
     * nothing.
     */
    public FamilyValue deleteBoardObject(Game game, Node node,
            Collection<? extends BoardObject> target)
    {
        ValueMove vc = (ValueMove) node.getFamilyValue(this);
        if (vc == null)
        {
            return null;
        }
        BoardMove m = vc.getMove();
        if (m != null)
        {
            if (target.contains(m))
            {
                // the move is removed, so drop the whole property
                game.editProperty(node, this, null);
                return vc;
            }
        }
        return null;
    }

    /**
     * Moves are not added through this path, so the node stays unchanged and null is returned.
     */
    public FamilyValue addBoardObject(Game game, Node node,
            Collection<? extends BoardObject> target)
    {
        // we do not add anything here
        return null;
    }

    /**
     * Adds the node's move to target when both exist; invisible is never touched.
     */
    public void getBoardObjects(Game game, Node node,
            Collection<BoardObject> target, Collection<BoardObject> invisible)
    {
        ValueMove vc = (ValueMove) node.getFamilyValue(this);
        if (vc == null)
        {
            return;
        }
        BoardMove m = vc.getMove();
        if (m == null)
        {
            return;
        }
        if (target != null)
        {
            target.add(m);
        }
    }

}
