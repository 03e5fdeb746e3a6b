/*
 * Reads and writes the black and white territory properties of a node and exposes them as board
 * objects. parseSGF2Node turns the TB and TW point lists into BoardTerritory objects colored 1 and
 * 2, and parseNode2SGF writes them back as two lists. The add and delete methods edit that list
 * through the game and return a copy of the value from before the edit.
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
import alromex.sgf.board.BoardTerritory;
import alromex.sgf.parser.NodeDataContainer;
import alromex.sgf.parser.PropertyValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The territory property family.
 */
public class FamilyTerritory extends FamilyDef implements BoardObjectSource{

	/**
	 * Single shared instance, handed out by getFamilyTerritory; the constructor is protected, so
	 * other code goes through this one.
	 */
	static FamilyTerritory territory = new FamilyTerritory();
	/**
	 * Construct and setup territory properties
	 */
	protected FamilyTerritory() {
		super();
		addProp(new PropDef("TB+",  this,1,2,16));
		addProp(new PropDef("TW+",  this,1,2,16));
	}

	/**
	 * @return family instance
	 */
	public static FamilyTerritory getFamilyTerritory() {
		return territory;
	}

	@Override
	public void parseNode2SGF(Game g, Node n, NodeDataContainer data) {
		ValueTerritory vnew = (ValueTerritory) n.getFamilyValue(this);
		// A node without a territory value writes nothing.
		if (vnew==null) return;
		List<BoardTerritory> terr=vnew.getTerritory();
		data.addProperty(getProperty("TW"), generateEList(terr,"TW"));
		data.addProperty(getProperty("TB"), generateEList(terr,"TB"));
	}

	@Override
	public FamilyValue parseSGF2Node(Game g, Node n, NodeDataContainer data) {
		GenericProperty proparr[] = data.getFamily(this);
		
		// No territory properties on the node gives no value at all, while properties whose points
		// are all off the board still give a value with an empty list.
		if (proparr==null) return null;

		ValueTerritory nval=new ValueTerritory();

		BoardObjectArray<BoardTerritory> b;

		b=new BoardObjectArray<BoardTerritory>();
		for(int i=0;i<proparr.length;i++) {
			GenericProperty prop =proparr[i];
			String id=prop.getSGFId();
			PropertyValue pval[]=data.getProperty(prop);

			if (id.equals("TW") || id.equals("TB")) {
				// 1 = black, 2 = white
				int color=1;
				if (id.equals("TW")) color=2;
				ArrayList<BoardPosition> arr=parseEList(pval);
				for(int j=0;j<arr.size();j++) {
					BoardPosition pos=arr.get(j);
					// Points for which isBoard(g) is false are skipped without notice.
					if(pos.isBoard(g)) {
						BoardTerritory t=new BoardTerritory();
						t.setPosition(pos);
						t.setColor(color);
						
						b.add(t);
					}
				}
			}

		}
		nval.setTerritory(b);
		
		return nval;		
	}
	@Override
	public FamilyValue deleteBoardObject(Game g, Node n, Collection<? extends BoardObject> target) {
		ValueTerritory vnew=(ValueTerritory) n.getFamilyValue(this);
		ValueTerritory old=null;
		// The copy is taken before removeAll so the caller gets the value as it was.
		if (vnew!=null) old=(ValueTerritory) vnew.clone();
		
		BoardObjectArray<BoardTerritory> bb=null;
		if (vnew!=null) bb=vnew.getTerritory();
		// With no value or no list there is nothing to remove, and no edit is made.
		if (bb==null) return vnew;
		bb.removeAll(target);
		// Removing the last point drops the whole property from the node instead of keeping an
		// empty list.
		if (bb.size()==0) {
			g.editProperty(n,this, null);
		} else {
			vnew.setTerritory(bb);
		}
		return old;
	}
	@Override
	public FamilyValue addBoardObject(Game g, Node n, Collection<? extends BoardObject> target) {
		ValueTerritory vnew=(ValueTerritory) n.getFamilyValue(this);
		ValueTerritory old=null;
		if (vnew!=null) old=(ValueTerritory) vnew.clone();
		
		BoardObjectArray<BoardTerritory> bb=null;
		if (vnew!=null) bb=vnew.getTerritory();

		// Objects that are not BoardTerritory are ignored; the value and its list are created when
		// the first territory is added.
		for(BoardObject i:target) {
			if (i instanceof BoardTerritory) {
				if (bb==null) {
					if (vnew==null) vnew=new ValueTerritory();
					bb=new BoardObjectArray<BoardTerritory>();
					vnew.setTerritory(bb);
				}
				bb.add((BoardTerritory)i);
			}
		}
		// Called even if nothing was added, which passes null when the node had no value.
		g.editProperty(n,this, vnew);
		return old;
	}

	
	@Override
	public void getBoardObjects(Game g, Node n, Collection<BoardObject> target,
			Collection<BoardObject> invisible) {
		ValueTerritory vnew=(ValueTerritory) n.getFamilyValue(this);
		// Only the visible target collection is filled; invisible is left untouched.
		if (vnew!=null && vnew.getTerritory()!=null && target!=null) {
			target.addAll(vnew.getTerritory());
		}
	}
}
