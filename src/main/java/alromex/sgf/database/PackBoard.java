package alromex.sgf.database;

import java.util.Arrays;

/** Go board with captures used to pack games: every change of a point is
 * written to a stream of shorts, (point&lt;&lt;2)|colour, and each position
 * ends with the marker END.
 */
public class PackBoard {
	/** Marker ending one position in the packed data. */
	static final int END=0xFFFF;

	private int sx;
	private int sy;
	private byte[] board=new byte[0];
	private int[] stack=new int[0];
	private boolean[] mark=new boolean[0];
	private short[] out=new short[256];
	private int outLen;

	public PackBoard() {
	}
	/** Clear the board and the packed data, and set the size. */
	public void reset(int sx, int sy) {
		this.sx=sx;
		this.sy=sy;
		if(board.length!=sx*sy) {
			board=new byte[sx*sy];
			stack=new int[sx*sy];
			mark=new boolean[sx*sy];
		} else
			Arrays.fill(board, (byte)0);
		outLen=0;
	}
	public int getSizeX() {
		return sx;
	}
	public int getSizeY() {
		return sy;
	}
	/** @return Colour at the point: 0 empty, 1 black, 2 white. */
	public int get(int x, int y) {
		return board[x+y*sx];
	}
	boolean isOnBoard(int x, int y) {
		return x>=0 && y>=0 && x<sx && y<sy;
	}
	/** Set a point without captures (setup), colour 0 clears it. */
	public void setup(int c, int x, int y) {
		if(isOnBoard(x, y))
			set(x+y*sx, c);
	}
	/** Play a stone: remove the opponent groups left without liberties, then the own group if it has none. */
	public void play(int c, int x, int y) {
		if(!isOnBoard(x, y))
			return;
		if(c==0) {
			setup(0, x, y);
			return;
		}
		int p=x+y*sx;
		set(p, c);
		int opp=3-c;
		if(x>0 && board[p-1]==opp) captureIfDead(p-1);
		if(x<sx-1 && board[p+1]==opp) captureIfDead(p+1);
		if(y>0 && board[p-sx]==opp) captureIfDead(p-sx);
		if(y<sy-1 && board[p+sx]==opp) captureIfDead(p+sx);
		captureIfDead(p);
	}
	/** End the current position in the packed data. */
	public void endPosition() {
		write(END);
	}
	/** @return Packed data written since the reset, two bytes per change. */
	public byte[] getData() {
		byte[] data=new byte[outLen*2];
		for(int i=0;i<outLen;i++) {
			data[2*i]=(byte)(out[i]>>8);
			data[2*i+1]=(byte)out[i];
		}
		return data;
	}

	private void set(int p, int c) {
		if(board[p]==c)
			return;
		board[p]=(byte)c;
		write((p<<2)|c);
	}
	private void write(int v) {
		if(outLen==out.length)
			out=Arrays.copyOf(out, out.length*2);
		out[outLen++]=(short)v;
	}
	/** Remove the group at p if it has no liberties. */
	private void captureIfDead(int p) {
		int c=board[p];
		if(c==0)
			return;
		Arrays.fill(mark, false);
		int top=0;
		int count=0;
		stack[top++]=p;
		mark[p]=true;
		while(top>count) {
			int q=stack[count++];
			int qx=q%sx;
			int qy=q/sx;
			int[] nb={qx>0 ? q-1 : -1, qx<sx-1 ? q+1 : -1, qy>0 ? q-sx : -1, qy<sy-1 ? q+sx : -1};
			for(int n: nb) {
				if(n<0 || mark[n])
					continue;
				if(board[n]==0)
					return;
				if(board[n]==c) {
					mark[n]=true;
					stack[top++]=n;
				}
			}
		}
		for(int i=0;i<top;i++)
			set(stack[i], 0);
	}
}
