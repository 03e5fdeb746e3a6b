package alromex.sgf.database;

/** Replays packed games and reports the changes to its GameMirror.
 */
public class FastBoard {
	private final GameMirror owner;
	private byte[] board=new byte[0];

	FastBoard(GameMirror owner) {
		this.owner=owner;
	}
	/** Replay the game from the empty board. */
	public void search(PackedGame game) {
		if(!owner.replay)
			return;
		int size=game.getSizeX()*game.getSizeY();
		if(board.length!=size)
			board=new byte[size];
		else
			java.util.Arrays.fill(board, (byte)0);
		byte[] data=game.getData();
		int pos=0;
		for(int i=0;i+1<data.length;i+=2) {
			int v=((data[i]&0xFF)<<8)|(data[i+1]&0xFF);
			if(v==PackBoard.END) {
				owner.positionReached(pos++);
				continue;
			}
			int p=v>>2;
			int c=v&3;
			int old=board[p];
			board[p]=(byte)c;
			owner.change(p, old, c);
		}
	}
}
