package alromex.sgf.database;

import alromex.sgf.view.AbstractBoard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Pattern searched in the replayed games.
 * The difference of a position is the sum of the weights of the active points
 * whose colour differs from the pattern, 0 for the same position. A position
 * matches if its difference is below the limit and more than half of the stones
 * of the pattern are in place (so that a small pattern does not match the empty board).
 */
public class SearchPattern extends GameMirror implements Cloneable {
	private final PartialBoard board;
	private final int sx;
	private final int sy;
	private final int[] weight;
	private final byte[] want;
	private final int wantStones;
	private final int baseDiff;
	/** Match limit, shared by the clones of one search. */
	private int[] limit={Integer.MAX_VALUE};

	private int diff;
	private int matched;
	private int best;
	private int[] hitPos=new int[16];
	private int[] hitDiff=new int[16];
	private int hits;

	/** Pattern of the active points of the board. */
	public SearchPattern(PartialBoard board) {
		this.board=board;
		sx=board.getXSize();
		sy=board.getYSize();
		weight=new int[sx*sy];
		want=new byte[sx*sy];
		int stones=0;
		int base=0;
		for(int y=0;y<sy;y++) {
			for(int x=0;x<sx;x++) {
				int p=x+y*sx;
				weight[p]=board.getActiveStatus(x, y);
				want[p]=(byte)board.getMoveColor(x, y);
				if(weight[p]>0 && want[p]!=0) {
					stones++;
					base+=weight[p];
				}
			}
		}
		wantStones=stones;
		baseDiff=base;
	}
	/** Pattern of a board: the active points of a PartialBoard, else all points. */
	public SearchPattern(AbstractBoard board) {
		this(board instanceof PartialBoard ? (PartialBoard)board : copy(board));
	}
	private static PartialBoard copy(AbstractBoard b) {
		PartialBoard pb=new PartialBoard(b.getXSize(), b.getYSize());
		for(int x=0;x<b.getXSize();x++) {
			for(int y=0;y<b.getYSize();y++) {
				pb.setActiveStatus(x, y, 100);
				if(b.getMoveColor(x, y)!=0)
					pb.addMove(b.getMoveColor(x, y), x, y);
			}
		}
		return pb;
	}

	/** @return Board the pattern was made of. */
	public PartialBoard getBoard() {
		return board;
	}
	/** Positions with a difference of limit or more are ignored. */
	public void setIgnoreMatchLimit(int limit) {
		this.limit[0]=limit;
	}
	public int getIgnoreMatchLimit() {
		return limit[0];
	}
	/** @return Lowest difference in the last game, -1 if no position matched. */
	public int getBestMatch() {
		return best;
	}

	@Override
	public void initReplay(int sx, int sy) {
		hits=0;
		best=-1;
		replay=(sx==this.sx && sy==this.sy);
		diff=baseDiff;
		matched=0;
	}
	@Override
	public void endReplay() {
	}
	@Override
	void change(int p, int oldColor, int newColor) {
		int w=weight[p];
		if(w==0)
			return;
		int c=want[p];
		if(oldColor==c) {
			diff+=w;
			if(c!=0)
				matched--;
		}
		if(newColor==c) {
			diff-=w;
			if(c!=0)
				matched++;
		}
	}
	@Override
	void positionReached(int pos) {
		if(diff>=limit[0] || (wantStones>0 && 2*matched<=wantStones))
			return;
		if(hits==hitPos.length) {
			hitPos=Arrays.copyOf(hitPos, hits*2);
			hitDiff=Arrays.copyOf(hitDiff, hits*2);
		}
		hitPos[hits]=pos;
		hitDiff[hits++]=diff;
		if(best<0 || diff<best)
			best=diff;
	}

	/** Matches of the last game: the best position of each run of consecutive matching positions.
	 * @param game Game of the matches.
	 * @return Matches below the current limit.
	 */
	public List<MatchPosition> getMatchList(DbGame game) {
		ArrayList<MatchPosition> list=new ArrayList<MatchPosition>();
		int lim=limit[0];
		int i=0;
		while(i<hits) {
			int bestAt=i;
			int j=i+1;
			while(j<hits && hitPos[j]==hitPos[j-1]+1) {
				if(hitDiff[j]<hitDiff[bestAt])
					bestAt=j;
				j++;
			}
			if(hitDiff[bestAt]<lim)
				list.add(new MatchPosition(game, hitPos[bestAt], hitDiff[bestAt]));
			i=j;
		}
		return list;
	}

	/** Copy with its own board and game state; the pattern and the limit are shared. */
	@Override
	public Object clone() {
		try {
			SearchPattern s=(SearchPattern)super.clone();
			s.replayBoard=new FastBoard(s);
			s.hitPos=new int[16];
			s.hitDiff=new int[16];
			s.hits=0;
			return s;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}
}
