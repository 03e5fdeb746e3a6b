/*
 * Reads a game record whose header is a fixed sequence of twelve lines, three of them discarded,
 * and turns it into properties on one root node. The header is read and mapped first, then the
 * remaining lines are scanned for "PM" move records. Each move record appends a node after the
 * previous one, building a single main line. The boardSize field is set from the header before
 * handicap stones and move coordinates are computed, since both depend on it.
 */
package alromex.sgf.sgfimport;

import alromex.sgf.BoardPosition;
import alromex.sgf.parser.NodeDataContainer;
import alromex.sgf.parser.SGFTokenizer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * NGFImport reads NGF game record to sgf node container.
 */
public class NGFImport extends Import {

  /**
   * @param p 2-character coordinate sequence, starting at 'b'
   * @return BoardPosition for sequence of two characters
   */
  private BoardPosition getPos(String p) {
    // 98 is the code of 'b', so 'b' maps to index 0; y is flipped. For example, "bb" on a 19 board
    // gives x=0, y=18.
    int x = (Character.toLowerCase(p.charAt(0)) - 98);
    int y = boardSize - 1 - (Character.toLowerCase(p.charAt(1)) - 98);
    return BoardPosition.getPosition(x, y);
  }

  /**
   * @param ln line to split into 2 pieces at last space.
   * @return List<String> ArrayList containing at most two parts.
   */
  private ArrayList<String> split(String ln) {
    ArrayList<String> res = new ArrayList<String>();
    // A null line still yields one empty element, so callers can always call get(0).
    if (ln == null) {
      res.add("");
      return res;
    }
    // Splitting at the last space keeps spaces inside the name, so "Some Name 3d" gives ["Some
    // Name", "3d"]; a line without a space gives one element.
    int inx = ln.lastIndexOf(' ');
    if (inx < 0) {
      res.add(ln);
    } else {
      res.add(ln.substring(0, inx));
      res.add(ln.substring(inx + 1));
    }
    return res;
  }

  public NodeDataContainer readGame(SGFTokenizer tt, String charSet,
                                    boolean preview, int previewLimit) throws IOException {
    String gameName = tt.readLine();
    String gameSize = tt.readLine();
    ArrayList<String> wPlayer = split(tt.readLine());
    ArrayList<String> bPlayer = split(tt.readLine());
    String website = tt.readLine();
    String handicap = tt.readLine();
    tt.readLine(); // unused
    String komi = tt.readLine();
    String date = tt.readLine();
    tt.readLine(); // unused
    String result = tt.readLine();
    tt.readLine(); // unused
    NodeDataContainer root = new NodeDataContainer(0);
    NodeDataContainer last = root;
    // A non-numeric size line makes parseInt throw here, before any move is read.
    boardSize = Integer.parseInt(gameSize);
    addPropertyInt(root, "SZ", Integer.toString(boardSize));
    addPropertyLine(root, "CA", getCharset(charSet));
    addPropertyLine(root, "PB", bPlayer.get(0));
    addPropertyLine(root, "PW", wPlayer.get(0));
    if (bPlayer.size() > 1) {
      addPropertyLine(root, "BR", bPlayer.get(1));
    }
    if (wPlayer.size() > 1) {
      addPropertyLine(root, "WR", wPlayer.get(1));
    }
    addPropertyLine(root, "PC", website);
    addPropertyLine(root, "EV", gameName);
    addPropertyLine(root, "KM", komi);
    // The first eight characters are read as year, month and day, so "12345678" becomes
    // "1234-56-78"; shorter values are stored unchanged.
    if (date.length() >= 8) {
      addPropertyLine(root, "DT", date.substring(0, 4)
          + "-" + date.substring(4, 6) + "-" + date.substring(6, 8)
      );
    } else {
      addPropertyLine(root, "DT", date);
    }
    try {
      int h = Integer.parseInt(handicap);
      // On a 19 board this gives lo=3, mid=9 and hi=15.
      addHandicap(root, h, 3, (boardSize - 1) / 2, boardSize - 4);
    } catch (NumberFormatException ne) {
      // no numeric handicap, no handicap stones
    }
    // Match ^(White|Black) wins by (resignation|\d+.5|\d+) $
    String resw = "(White|Black) wins by (resignation|[0-9]{1,3}\\.[05]|[0-9]{1,3}).*";
    Pattern patternw = Pattern.compile(resw, Pattern.CASE_INSENSITIVE);
    Matcher matcherw = patternw.matcher(result);
    // For example, "White wins by 6.5 points" becomes "W+6.5", and "Black wins by resignation"
    // becomes "B+R".
    if (matcherw.matches()) {
      StringBuilder sgfRes = new StringBuilder();
      if (matcherw.group(1).equalsIgnoreCase("White")) {
        sgfRes.append("W+");
      } else {
        sgfRes.append("B+");
      }
      if (matcherw.group(2).equalsIgnoreCase("resignation")) {
        sgfRes.append("R");
      } else {
        sgfRes.append(matcherw.group(2));
      }
      addPropertyLine(root, "RE", sgfRes.toString());
    } else {
      // Match ^(White|Black) loses on time$
      String resl = "(White|Black) loses on time";
      Pattern patternl = Pattern.compile(resl, Pattern.CASE_INSENSITIVE);
      Matcher matcherl = patternl.matcher(result);
      if (matcherl.matches()) {
        // The side that loses on time is the loser, so "White loses on time" records "B+t" for the
        // opponent.
        if (matcherl.group(1).equalsIgnoreCase("White")) {
          addPropertyLine(root, "RE", "B+t");
        } else {
          addPropertyLine(root, "RE", "W+t");
        }
      } else {
        addPropertyLine(root, "RE", result);
      }
    }
    for ( ; ; ) {
      String line = tt.readLine();
      if (line == null) {
        break;
      }
      line = line.trim();
      // Requiring at least nine characters guarantees that indexes 4 to 6, used below, exist.
      if (line.length() < 9 || !line.startsWith("PM")) {
        continue;
      }
      // The colour and the coordinate are read from fixed columns, so "PM" records must keep this
      // layout.
      char color = line.charAt(4); // 'B' | 'W'
      String pos = line.substring(5, 7);
      BoardPosition bpos = getPos(pos);
      NodeDataContainer moveCont = new NodeDataContainer(0);
      last.setNextContainer(moveCont);
      last = moveCont;
      // The node is linked into the chain before this check, so a record with another colour
      // leaves a node without a move.
      if (color == 'B' || color == 'W') {
        addPropertyPos(last, Character.toString(color), bpos);
      }
    }
    return root;
  }
}
