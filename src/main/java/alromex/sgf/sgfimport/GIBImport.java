package alromex.sgf.sgfimport;

import alromex.sgf.BoardPosition;
import alromex.sgf.SGFUtil;
import alromex.sgf.parser.NodeDataContainer;
import alromex.sgf.parser.SGFTokenizer;

import java.io.IOException;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * GIBImport reads GIB game record to sgf node container.
 */
public class GIBImport extends Import {
  /**
   * @param root root node to add player properties
   * @param color colorname to query header hash table
   * @param keys hash table containing gib header data
   *  Read player properties from header hash table,
   *  extract grade information, if one is attached to
   *  name and add player properties to root node.
   */
  public void addPlayer(NodeDataContainer root, String color,
                        HashMap<String,String> keys) {
    // Only the first letter of "WHITE" or "BLACK" is used, so ids become PW/PB and WR/BR.
    String c = color.substring(0, 1);
    String name = keys.get("GAME" + color + "NAME");
    String nick = keys.get("GAME" + color + "NICK");
    if (name != null) {
      name = name.trim();
      // Extract grade mark (AA) from name if present
      Pattern namePattern = Pattern.compile("^(.*)\\((.*)\\)$");
      // The greedy first group runs to the last '(', so "abc (5k)" gives name "abc " with its
      // space kept and rank "5k"; a name without a trailing parenthesis is stored whole.
      Matcher m = namePattern.matcher(name);
      if (m.matches()) {
        addPropertyLine(root, "P" + c, m.group(1));
        addPropertyLine(root, c + "R", m.group(2));
      } else {
        addPropertyLine(root, "P" + c, name);
      }
    } else if (nick != null) {
      addPropertyLine(root, "P" + c, nick);
    }
  }

  public NodeDataContainer readGame(SGFTokenizer tt, String charSet,
                                    boolean preview, int previewLimit) throws IOException {
    HashMap<String,String> keys = new HashMap<>();
    NodeDataContainer root = new NodeDataContainer(0);
    NodeDataContainer last = root;
    addPropertyLine(root, "CA", charSet);
    // Matches header lines of the form \[KEY=value\] with capital-letter keys; a repeated key
    // overwrites the earlier value.
    Pattern tagPattern = Pattern.compile("^\\\\\\[([A-Z]+)=(.*)\\\\\\]$");
    Pattern iniPattern = Pattern.compile("^INI (-?\\d+) (-?\\d+) (-?\\d+).*");
    Pattern movePattern = Pattern.compile("^STO (-?\\d+) (-?\\d+) (-?\\d+) (-?\\d+) (-?\\d+).*");
    for ( ; ; ) {
      String line = tt.readLine();
      if (line == null) {
        break;
      }
      line = line.trim();
      if (line.length() == 0) {
        continue;
      }
      if (line.charAt(0) == '\\') {
        Matcher m = tagPattern.matcher(line);
        if (m.matches()) {
          keys.put(m.group(1), m.group(2));
          continue;
        }
        // Root properties are written only here, from the tags seen so far, so a file without \HE
        // gets none; missing keys give null, which the helpers skip.
        if (line.startsWith("\\HE")) {
          // Add all collected player data.
          addPlayer(root, "WHITE", keys);
          addPlayer(root, "BLACK", keys);
          addPropertyLine(root, "DT", keys.get("GAMEDATE"));
          addPropertyLine(root, "RE", keys.get("GAMERESULT"));
          addPropertyLine(root, "GN", keys.get("GAMENAME"));
          addPropertyLine(root, "PC", keys.get("GAMEPLACE"));
          addPropertyLine(root, "GC", keys.get("GAMECOMMENT"));
          addPropertyLine(root, "AN", keys.get("GAMECONDITION"));
        }
        continue;
      }
      // The patterns admit only digits, so this catches values too large for int; that line is
      // logged and skipped.
      try {
        if (line.startsWith("STO ")) {
          // STO _ _ c x y ...
          // c 1 for black, otherwise white
          // Add a node for move
          Matcher m = movePattern.matcher(line);
          if (m.matches()) {
            int c = Integer.parseInt(m.group(3));
            int x = Integer.parseInt(m.group(4));
            int y = Integer.parseInt(m.group(5));
            NodeDataContainer moveCont = new NodeDataContainer(0);
            last.setNextContainer(moveCont);
            last = moveCont;
            addPropertyPos(last, (c == 1 ? "B" : "W"),
                           BoardPosition.getPosition(x, y));
          }
          continue;
        }
        if (line.startsWith("INI ")) {
          // INI _ _ h
          // h is the number of handicap stones.
          Matcher iniM = iniPattern.matcher(line);
          if (iniM.matches()) {
            int h = Integer.parseInt(iniM.group(3));
            // boardSize is never set in this class, so it stays 19: lo 3, mid 9, hi 15.
            addHandicap(root, h, 3, (boardSize - 1) / 2, boardSize - 4);
          }
        }
      } catch (NumberFormatException ne) {
        SGFUtil.logInfo("GIB number parse error", ne);
      }
    }
    return root;
  }

}
