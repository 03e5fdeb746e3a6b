package alromex.gui.editor;

import alromex.gui.GameView;
import alromex.gui.Utilities;
import alromex.sgf.BoardObject;
import alromex.sgf.BoardPosition;
import alromex.sgf.FamilyValue;
import alromex.sgf.Game;
import alromex.sgf.Location;
import alromex.sgf.Node;
import alromex.sgf.board.BoardLabel;
import alromex.sgf.board.BoardMarkup;
import alromex.sgf.board.BoardSetup;
import alromex.sgf.board.BoardTerritory;
import alromex.sgf.parser.GenericPropertyFamily;
import alromex.sgf.property.FamilyComment;
import alromex.sgf.property.FamilyComment.ValueComment;
import alromex.sgf.property.FamilyInfo;
import alromex.sgf.property.ValueInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

/**
 * Helpers of the editor panels: texts, storing edited text values and
 * applying the board edit mode of a {@link GameView} at a point.
 */
public final class EditUtil {

    private EditUtil() {
    }

    /**
     * Text of the editor panels: looked up in EditText, then in GuiText.
     * @param key text key
     * @return text, or null if the key is unknown
     */
    public static String getString(String key) {
        String txt = Utilities.getString("alromex/text/EditText", key);
        if (txt == null) {
            txt = Utilities.getString("alromex/text/GuiText", key);
        }
        return txt;
    }

    /**
     * New empty value of a text family (comment or game information).
     * @param fam property family
     * @return new value, null for other families
     */
    static FamilyValue createValue(GenericPropertyFamily fam) {
        if (fam == FamilyComment.getFamilyComment()) {
            return new ValueComment();
        }
        if (fam == FamilyInfo.getFamilyInfo()) {
            return new ValueInfo();
        }
        return null;
    }

    /**
     * Whether a family is a text family whose empty value is removed
     * (comment or game information).
     */
    static boolean isTextFamily(GenericPropertyFamily fam) {
        return fam == FamilyComment.getFamilyComment() || fam == FamilyInfo.getFamilyInfo();
    }

    /**
     * Text of a property in a value.
     * @param val value or null
     * @param longValue true for a long (multi-line) property
     * @param key property id
     * @return text or null
     */
    static String getText(FamilyValue val, boolean longValue, String key) {
        if (val == null) {
            return null;
        }
        Map<String, String> map = longValue ? val.getLongValues() : val.getTextValues();
        return map == null ? null : map.get(key);
    }

    /**
     * Whether a text value holds no text property.
     */
    static boolean isTextEmpty(FamilyValue val) {
        return val.getTextValues().isEmpty() && (val.getLongValues() == null || val.getLongValues().isEmpty());
    }

    /**
     * Store a modified value of a node as one undoable edit; a comment or
     * game information value without any text removes the property.
     * @param gv game view of the node
     * @param node node to change
     * @param fam family of the value
     * @param val new value (a copy, not the node's own value)
     */
    static void storeValue(GameView gv, Node node, GenericPropertyFamily fam, FamilyValue val) {
        Game g = gv.getGame();
        Location loc;
        if (isTextFamily(fam) && isTextEmpty(val)) {
            if (node.getFamilyValue(fam) == null) {
                return;
            }
            loc = g.editDeleteProperty(node, fam);
        } else {
            loc = g.editModifyProperty(node, val);
        }
        if (loc != node) {
            gv.setCurrentLocation(loc);
        }
    }

    /**
     * Set one text property of a node as an undoable edit, if it changed.
     * Empty text removes the property.
     * @param gv game view of the node
     * @param node node to change
     * @param fam text family (comment or game information)
     * @param longValue true for a long (multi-line) property
     * @param key property id
     * @param text new text
     */
    public static void storeText(GameView gv, Node node, GenericPropertyFamily fam,
            boolean longValue, String key, String text) {
        FamilyValue old = node.getFamilyValue(fam);
        String cur = getText(old, longValue, key);
        if (cur == null ? text.length() == 0 : cur.equals(text)) {
            return;
        }
        FamilyValue val = old != null ? (FamilyValue) old.clone() : createValue(fam);
        Map<String, String> map = longValue ? val.getLongValues() : val.getTextValues();
        if (text.length() == 0) {
            map.remove(key);
        } else {
            map.put(key, text);
        }
        storeValue(gv, node, fam, val);
    }

    /**
     * Apply the setup, mark or territory edit mode of the game view at a
     * point of the current node: add a setup stone, mark, label or
     * territory point; clicking an existing one of the same kind removes
     * it. Labels take the view's next label, which advances when auto
     * increment is on.
     * Each click is one undoable edit; the new current location is set.
     * @param gv game view
     * @param pos board point
     * @return true if the game was changed, false in the other modes
     */
    public static boolean editBoardPoint(GameView gv, BoardPosition pos) {
        int mode = gv.getBoardEditMode();
        Game g = gv.getGame();
        Node node = gv.getCurrentNode();
        BoardObject obj;
        switch (mode) {
        case GameView.EDITSUB_SETUP_SETBLACK:
        case GameView.EDITSUB_SETUP_SETWHITE:
            BoardSetup st = new BoardSetup();
            st.setColor(mode == GameView.EDITSUB_SETUP_SETBLACK ? 1 : 2);
            obj = st;
            break;
        case GameView.EDITSUB_MARK_CHAR:
        case GameView.EDITSUB_MARK_LABEL:
            BoardLabel lbl = new BoardLabel();
            lbl.setLabel(gv.getEditLabelNext());
            obj = lbl;
            break;
        case GameView.EDITSUB_MARK_X:
        case GameView.EDITSUB_MARK_CIRCLE:
        case GameView.EDITSUB_MARK_TRIANGEL:
        case GameView.EDITSUB_MARK_SQUARE:
            BoardMarkup mk = new BoardMarkup();
            mk.setSymbol(mode - GameView.EDITSUB_MARK_X + 1);
            obj = mk;
            break;
        case GameView.EDITSUB_TERRITORY_BLACK:
        case GameView.EDITSUB_TERRITORY_WHITE:
            BoardTerritory tr = new BoardTerritory();
            tr.setColor(mode == GameView.EDITSUB_TERRITORY_BLACK ? 1 : 2);
            obj = tr;
            break;
        default:
            return false;
        }
        obj.setPosition(pos);
        BoardObject old = findSameKind(g, node, obj);
        if (old != null) {
            gv.setCurrentLocation(g.editDeleteBoardObject(Collections.singletonList(old)));
            return true;
        }
        gv.setCurrentLocation(g.editAddBoardObject(node, Collections.singletonList(obj)));
        if (obj instanceof BoardLabel && gv.isEditLabelAutoinc()) {
            gv.incrementEditLabel();
        }
        return true;
    }

    /**
     * Object of the node at the point of obj, of the same kind
     * (setup colour, mark symbol, label, territory colour).
     */
    private static BoardObject findSameKind(Game g, Node node, BoardObject obj) {
        ArrayList<BoardObject> all = new ArrayList<BoardObject>();
        node.getBoardObjects(g, all, null);
        for (BoardObject o : all) {
            if (o.getPosition() != obj.getPosition() || o.getClass() != obj.getClass()) {
                continue;
            }
            if (o instanceof BoardSetup && ((BoardSetup) o).getColor() != ((BoardSetup) obj).getColor()) {
                continue;
            }
            if (o instanceof BoardMarkup && ((BoardMarkup) o).getSymbol() != ((BoardMarkup) obj).getSymbol()) {
                continue;
            }
            if (o instanceof BoardTerritory && ((BoardTerritory) o).getColor() != ((BoardTerritory) obj).getColor()) {
                continue;
            }
            return o;
        }
        return null;
    }
}
