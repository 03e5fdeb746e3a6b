package alromex.sgf.database;

import alromex.sgf.BoardPosition;
import alromex.sgf.Game;
import alromex.sgf.Node;
import alromex.sgf.board.BoardMove;
import alromex.sgf.board.BoardSetup;
import alromex.sgf.property.BoardObjectArray;
import alromex.sgf.property.FamilyMove;
import alromex.sgf.property.FamilySetup;
import alromex.sgf.property.ValueInfo;
import alromex.sgf.property.ValueMove;
import alromex.sgf.property.ValueSetup;

import java.util.HashMap;
import java.util.List;

/** Main line of a game packed for the search: the board changes of each node,
 * see PackBoard. Position k is the board after the node k of the main line.
 */
public class PackedGame extends DbGameRef {
	/** Largest board size of SGF. */
	static final int MAX_SIZE=52;

	private final int sizeX;
	private final int sizeY;
	private final byte[] data;
	private PackedGameInfo info;

	PackedGame(int fileId, int gameNro, int sizeX, int sizeY, byte[] data) {
		super(fileId, gameNro);
		this.sizeX=sizeX;
		this.sizeY=sizeY;
		this.data=data;
	}

	/** Pack a game.
	 * @param game Game to pack.
	 * @param nodeMap If not null, filled with the node of each position.
	 * @param board Board to use, or null to use a private one.
	 * @param fileId Database id of the file.
	 * @param gameNro Number of the game in the file.
	 * @return Packed game, or null if the game can not be packed.
	 */
	public static PackedGame getPackedGame(Game game, HashMap<Integer,Node> nodeMap, PackBoard board, int fileId, int gameNro) {
		int sx=game.getXSize();
		int sy=game.getYSize();
		if(sx<1 || sy<1 || sx>MAX_SIZE || sy>MAX_SIZE)
			return null;
		if(board==null)
			board=new PackBoard();
		board.reset(sx, sy);
		FamilyMove fm=FamilyMove.getFamilyMove();
		FamilySetup fs=FamilySetup.getFamilySetup();
		List<Node> nodes=Game.getLinearSequence(game.getRoot());
		for(int k=0;k<nodes.size();k++) {
			Node n=nodes.get(k);
			if(nodeMap!=null)
				nodeMap.put(k, n);
			ValueSetup vs=(ValueSetup)n.getFamilyValue(fs);
			if(vs!=null) {
				BoardObjectArray<BoardSetup> all=vs.getMove();
				for(int ca=0;ca<all.size();ca++) {
					BoardSetup s=all.get(ca);
					BoardPosition pos=s.getPosition();
					if(pos!=null && !pos.isPass())
						board.setup(s.getColor(), pos.getX(), pos.getY());
				}
			}
			ValueMove vm=(ValueMove)n.getFamilyValue(fm);
			if(vm!=null) {
				BoardMove m=vm.getMove();
				if(m!=null && m.getPosition()!=null && !m.getPosition().isPass())
					board.play(m.getColor(), m.getPosition().getX(), m.getPosition().getY());
			}
			board.endPosition();
		}
		PackedGame packed=new PackedGame(fileId, gameNro, sx, sy, board.getData());
		ValueInfo vi=game.getFirstGameinfo();
		if(vi!=null)
			packed.info=new PackedGameInfo(vi);
		return packed;
	}

	/** Map the positions of a game to its nodes, numbered like the packed game.
	 * @param game Game to map.
	 * @param nodeMap Filled with the node of each position.
	 * @param board Board to use, or null.
	 * @return Packed game with file id 0.
	 */
	public static PackedGame getPackedGame(Game game, HashMap<Integer,Node> nodeMap, PackBoard board) {
		return getPackedGame(game, nodeMap, board, 0, 0);
	}

	/** @return Game information, or null if none. */
	public PackedGameInfo getInfo() {
		return info;
	}
	public int getSizeX() {
		return sizeX;
	}
	public int getSizeY() {
		return sizeY;
	}
	/** @return Packed changes, see PackBoard. */
	byte[] getData() {
		return data;
	}
	/** @return Hash of the size and of the main line, equal for copies of a game. */
	long getSignature() {
		long h=1125899906842597L;
		h=31*h+sizeX;
		h=31*h+sizeY;
		for(byte b: data)
			h=31*h+b;
		return h;
	}
}
