/*
 * Holds the single move of a node and plays it onto a diagram. setMove and clone keep the move's
 * back-link to its owning value in step, so a cloned value owns its own cloned move. applyValue
 * advances the diagram's last-move, color and numbering state, places the stone and runs captures.
 * On a cache-update pass it records warning types on the value; otherwise it reports problems to
 * the view as BoardExceptions.
 */
package alromex.sgf.property;

import alromex.sgf.BoardItem;
import alromex.sgf.BoardPosition;
import alromex.sgf.FamilyDef;
import alromex.sgf.FamilyValue;
import alromex.sgf.Game;
import alromex.sgf.Node;
import alromex.sgf.board.BoardMove;
import alromex.sgf.board.BoardSetup;
import alromex.sgf.view.BoardException;
import alromex.sgf.view.Diagram;
import alromex.sgf.view.State;

public class ValueMove extends FamilyValue {
	private BoardMove move;

	public Object clone() {
		ValueMove val=(ValueMove)super.clone();
		if (move!=null) {
			val.move=(BoardMove)move.clone();
			val.move.setFamilyValue(val);
		}
		return val;
	}
	public boolean treeDataChanges() {
		return true;
	}
	public BoardMove getMove() {
		return move;
	}

	public void setMove(BoardMove move) {
		// Unlinks the previous move so it no longer points back at this value.
		if (this.move!=null) this.move.setFamilyValue(null);
		this.move = move;
		if (this.move!=null) this.move.setFamilyValue(this);
	}
	
	public FamilyDef getFamily() {
		return FamilyMove.getFamilyMove();
	}
	
	/**
	 * Merge values from supplied value to this value. The move of this value is kept if present.
	 */
	public void merge(FamilyValue val) {
		super.merge(val);
		ValueMove mval=(ValueMove)val;
		// The supplied value's move object is taken as is, without cloning it or relinking it to
		// this value.
		if (move==null) move=mval.move;
	}

	/**
	 * Places the move on the diagram board, updating move numbering, captures and warnings.
	 */
	public void applyValue(Game g, Node n, Diagram view) {
		State state=view.getState();
		if (state.isCacheUpdate()) {
			// Each cache pass starts the warning afresh so an earlier warning does not carry over.
			this.setWarningType(0);
		}
		BoardMove move = getMove();
		if (move==null) return;

		if (state.isCacheUpdate()) {
			Node setup=view.getLastSetup();
			// The setup's cached next color is set only when that setup node and this move share a
			// parent.
			if (setup!=null && setup.getParent()==getNode().getParent()) {
				ValueSetup val=setup.getValueSetup();
				if (val!=null) {
					val.setCachedNextColor(move.getColor());
				}				
			}
		}
		view.setLastSetup(null);

		view.setPreviousMove(view.getLastMove());
		view.setLastMove(n);


		// colors: 0 = none, 1 = black, 2 = white
		if (view.getLastColor()!=0 && view.getLastColor()==move.getColor()) {
			if (state.isCacheUpdate()) {
				this.setWarningType(1);
			} else if(state.isCurrentNode() || state.isShowNumbers()) {
				BoardMove missing = new BoardMove();
				missing.setColor(view.getNextMoveColor());
				missing.setCachedNumber(view.getNextMoveNumber());
				missing.setFamilyValue(this);
				view.addException(new BoardException(BoardException.TYPE_MISSING_MOVE,missing));
			}
		}
		// For example, if the view gives number 5 for a black move (color 1), the move is numbered
		// 5, the next number becomes 6 and the next color white (2).
		int moveNro=view.getNextMoveNumberForColor(move.getColor());
		view.setLastColor(move.getColor());
		if (move.getColor()==1) {
			view.setNextMoveColor(2);
		} else {
			view.setNextMoveColor(1);				
		}
		view.setNextMoveNumber(moveNro+1);
		view.setKeepMoveNumberParity(true);
		move.setCachedNumber(moveNro);
		BoardPosition pos=move.getPosition();
		if (pos!=null) {
			// The first and last move numbers widen to cover this move only when moves are
			// included.
			if (state.isIncludeMoves()) {
				if (view.getFirstMoveNumber()>move.getCachedNumber()) {
					view.setFirstMoveNumber(move.getCachedNumber());						
				}
				if (view.getLastMoveNumber()<move.getCachedNumber()) {
					view.setLastMoveNumber(move.getCachedNumber());
				}
			}
			if (pos.isPass()) {
				if (!state.isCacheUpdate()) {
					if (state.isIncludeMoves()) view.addException(new BoardException(BoardException.TYPE_PASS,move));
				}
			} else {
	
				boolean replaceWarning=false;
				BoardItem items[][]=view.getBoard();
				int x=pos.getX();
				int y=pos.getY();
				BoardItem item=items[x][y];
				BoardSetup originalStone = item.getStone();
				if (originalStone!=null) {
					// An occupied point is replaced only when captures are removed; otherwise the
					// new stone stays hidden and an error is reported when errors are shown.
					if (state.isRemoveCaptured()) {
						if (state.isCacheUpdate()) {
							this.setWarningType(2);
						} else if (item.isViewStoneNumber()) {
							if (state.isShowErrors()) view.addException(new BoardException(BoardException.TYPE_ON_TOP_OF,originalStone));
						} else {
							// Reported after placement, so the exception refers to the newly
							// placed stone.
							replaceWarning=true; 
						}
					} else {
						if (state.isShowErrors()) view.addException(new BoardException(BoardException.TYPE_NON_VISIBLE,move));
					}
				}
		
				if (originalStone==null || state.isRemoveCaptured()) {
					item.setStone(move);
					item.setViewStoneNumber(state.isShowNumbers());
					if (state.isRemoveCaptured()) {
						// Captures are resolved around the new stone; the returned ko point is
						// stored on the move only during a cache pass.
						BoardPosition koPos=view.captureMoves(x, y, !state.isCurrentNode());
						if (state.isCacheUpdate()) {
							move.setKoInPos(koPos);
						}
					}
				}

				if (replaceWarning && state.isShowErrors()) {
					if (state.isCacheUpdate()) {
						this.setWarningType(2);
					} else {
						if (item.isViewStoneNumber()) view.addException(new BoardException(BoardException.TYPE_ON_TOP_OF_WARNING,item.getStone()));
						else view.addException(new BoardException(BoardException.TYPE_ON_TOP_OF,item.getStone()));
					}
				}
			}
		}

	}

    /**
     * Empty: clearing leaves the diagram as it is.
     */
    public void clearValue(Game g, Node n, Diagram view) {
    }

}
