/*
 * Holds a node's setup stones plus an optional player-to-move color and places them on a Diagram's
 * board. applyValue writes or clears each stone, records which colors were added, then sets the
 * next color explicitly or infers it when only one color was set up. merge adds another value's
 * stones to this list.
 */
package alromex.sgf.property;

import alromex.sgf.BoardItem;
import alromex.sgf.BoardPosition;
import alromex.sgf.FamilyDef;
import alromex.sgf.FamilyValue;
import alromex.sgf.Game;
import alromex.sgf.Node;
import alromex.sgf.board.BoardSetup;
import alromex.sgf.view.Diagram;

import java.util.List;

public class ValueSetup extends FamilyValue {
	private BoardObjectArray<BoardSetup> move=null;
	/**
	 * 0 means no player to move was given; isEmpty treats no stones with 0 as empty.
	 */
	private byte nextColor=0;
	/**
	 * Stored apart from nextColor and read only after checkCache runs.
	 */
	private byte cachedColor=0;
	public Object clone() {
		ValueSetup val=(ValueSetup)super.clone();
		val.move=val.cloneArray(move);
		return val;
	}
	public BoardObjectArray<BoardSetup> getMove() {
		return move;
	}
	public boolean isEmpty() {
		return (move==null || move.size()==0) && nextColor==0;
	}
	public int getNextToPlay() {
		return nextColor;
	}
	public int getCachedNextColor() {
		checkCache();
		return cachedColor;
	}
	public void setMove(BoardObjectArray<BoardSetup> m) {
		move=replaceBoardObjectArray(move,m);
	}
	public void setNextColor(int next) {
		this.nextColor = (byte) next;
	}
	public void setCachedNextColor(int next) {
		this.cachedColor = (byte) next;
	}
	public FamilyDef getFamily() {
		return FamilySetup.getFamilySetup();
	}
	
	/**
	 * Merge values from supplied value to this value by adding its setup stones.
	 */
	public void merge(FamilyValue val) {
		super.merge(val);
		ValueSetup sval=(ValueSetup)val;
		// Only stones are merged; the other value's nextColor is not taken over.
		mergeAdd(move, sval.move);
	}

	public void applyValue(Game g, Node n, Diagram view) {
		List m=getMove();
		BoardItem items[][]=view.getBoard();
		boolean blackAdded=false;
		boolean whiteAdded=false;
		boolean emptyAdded=false;
		view.setLastSetup(this.getNode());
		// colors: 0 = none, 1 = black, 2 = white
		if (m!=null) for(int i=0;i<m.size();i++) {
			BoardSetup stone=(BoardSetup)m.get(i);
			if (stone!=null) {
				BoardPosition pos=stone.getPosition();
				// Null positions and passes are skipped so they never index the board array.
				if (pos!=null && !pos.isPass()) {
					if (stone.getColor()==0) {
						emptyAdded=true;
						items[pos.getX()][pos.getY()].setStone(null);
						items[pos.getX()][pos.getY()].setViewStoneNumber(false);
					} else {
						if (stone.getColor()==1) {
							blackAdded=true;
						} else {
							whiteAdded=true;
						}
						items[pos.getX()][pos.getY()].setStone(stone);
						items[pos.getX()][pos.getY()].setViewStoneNumber(false);
					}
				}
			}
		}

		int next=this.getNextToPlay();
		// Inference happens only at the current node, without parity keeping and with no stones
		// removed: e.g. only black stones added gives next 2 (white); mixed colors leave 0.
		if (next==0 && !view.isKeepMoveNumberParity() && view.getState().isCurrentNode() && !emptyAdded) {
			if (!whiteAdded && blackAdded) next=2;
			else if (whiteAdded && !blackAdded) next=1;
		}
		if (next!=0) {
			view.setNextMoveColor(next);
		}

		view.setLastColor(0);
	}

    public void clearValue(Game g, Node n, Diagram view) {
    }	
}
