package alromex.sgf.view;

import alromex.sgf.BoardObject;
import alromex.sgf.BoardPosition;
import alromex.sgf.board.BoardMove;

/**
 * Store some information of some aspect of a position that is not
 * clear whithout text comments. For example illegal move. May connect
 * with comment.
 *
 */
public class BoardException {
    private BoardObject[] target;
    private int type;

    public final static int TYPE_COUNT = 7;

    /**
     * Unknown (also value 0).
     */
    public final static int TYPE_UNKNOWN = 0;

    public final static int TYPE_PASS = 1;

    /**
     * Missing move
     */
    public final static int TYPE_MISSING_MOVE = 2;

    /**
     * Take non-visible stone from the board.
     */
    public final static int TYPE_NON_VISIBLE = 3;

    /**
     * Put on top of other stone.
     */
    public final static int TYPE_ON_TOP_OF = 4;

    /**
     * Put wrong color on top of stone
     */
    public final static int TYPE_ON_TOP_OF_WARNING = 5;
    
    /**
     * SGF error
     */
    public final static int TYPE_SGF_ERROR = 6;

    /**
     * Illegal move to ko point
     */
    public final static int TYPE_KO = 7;

    /**
     * @param exType
     * @param newTarget
     */
    public BoardException(int exType, BoardObject newTarget) {
        type = exType;
        target = new BoardObject[]{newTarget};
    }

    /**
     * @param exType
     * @param newTarget
     */
    private BoardException(int exType, BoardObject[] newTarget) {
        type = exType;
        target = newTarget;
    }

    /**
     * Target object
     *
     * @return First target object
     */
    public BoardObject getTarget() {
        assert target.length <= 1;
        return target[0];
    }

    public BoardObject[] getTargets() {
        return target;
    }

    public int getType() {
        return type;
    }

    private BoardPosition getKoPos(BoardObject bo) {
        return bo instanceof BoardMove ?
                ((BoardMove)bo).getKoInPos() : null;
    }

    /**
     * Test if this exception may combine with <code>ex</code> exception.
     * The starting types of ea exception are tested. Return value
     * is the merge type.
     *
     * @param ex
     * @param allowKo
     * @return Merge type of types of this exception and given exception,
     * or -1 if can't merge
     */
    public int mergeType(BoardException ex, boolean allowKo) {
        BoardObject [] obj = ex.getTargets();
        if(obj.length != 1)
            return -1;
        BoardObject exObj = obj[0];
        BoardPosition pos = target[0].getPosition();
        BoardPosition exPos = exObj.getPosition();
        if(pos == exPos && ex.getType() == getType())
            return getType();
        if(allowKo && ex.getType() == TYPE_NON_VISIBLE) {
            if(type != TYPE_NON_VISIBLE && type != TYPE_KO)
                return -1;
            BoardPosition koPos = getKoPos(target[0]);
            BoardPosition exKoPos = getKoPos(exObj);
            if((pos == exPos && koPos == exKoPos) ||
                    (pos == exKoPos && koPos == exPos))
                return TYPE_KO;
        }
        return -1;
    }

    /**
     * Merge this exception with given exception.
     *
     * @param ex
     * @param newType
     * @return Merged
     */
    public BoardException merge(BoardException ex, int newType) {
        BoardObject[] obj = new BoardObject[getTargets().length + 1];
        System.arraycopy(getTargets(), 0, obj, 0, obj.length-1);
        obj[obj.length - 1] = ex.getTarget();
        return new BoardException(newType, obj);
    }
}
