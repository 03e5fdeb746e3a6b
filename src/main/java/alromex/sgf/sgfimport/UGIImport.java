package alromex.sgf.sgfimport;

import alromex.sgf.BoardPosition;
import alromex.sgf.SGFUtil;
import alromex.sgf.parser.NodeDataContainer;
import alromex.sgf.parser.SGFTokenizer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Read UGI game record to sgf
 */
public class UGIImport extends Import {

  /**
   * @param moveCont Node container to attach a move
   * @param mv string array containing coordinates, color and move number
   * @return move number, or null for setup stones
   */
  private String addMove(NodeDataContainer moveCont, ArrayList<String> mv) {
    // XY,Color,Number
    int x = mv.get(0).charAt(0) - 'A';
    // 'A' maps to 0 and y is flipped, so "AA" on 19x19 is x 0, y 18. Any color other than 'W'
    // counts as black.
    int y = boardSize - 1 - (mv.get(0).charAt(1) - 'A');
    boolean setup = mv.get(2).equals("0");
    // W|B for move, AW|AB for setup
    String id = (setup ? "A" : "") + (mv.get(1).charAt(0) == 'W' ? "W" : "B");
    addPropertyPos(moveCont, id, BoardPosition.getPosition(x, y));
    if (setup) {
      // Setup stones carry no move number
      return null;
    }
    return mv.get(2);
  }

  /**
   * @param ln line to split into a String ArrayList
   * @return List<String> String ArrayList containing comma separated entries.
   */
  private ArrayList<String> split(String ln) {
    ArrayList<String> res = new ArrayList<>();
    if (ln == null) {
      return res;
    }
    for ( ; ; ) {
      // Empty fields between commas are kept, but a trailing empty one is dropped: "a,,b" gives
      // [a, "", b] and "a," gives [a]. Null gives an empty list.
      int inx = ln.indexOf(",");
      if (inx < 0) {
        if (ln.length() > 0) {
          res.add(ln);
        }
        return res;
      }
      res.add(ln.substring(0, inx));
      ln = ln.substring(inx + 1);
    }
  }

  public NodeDataContainer readGame(SGFTokenizer tt, String charSet,
                                    boolean preview, int previewLimit) throws IOException {
    // Sections are keyed by their full bracketed line, such as "[Header]"; a repeated section
    // merges into the same map and list.
    HashMap<String, HashMap<String, String>> keys = new HashMap<>();
    HashMap<String, String> ckeys = null;
    HashMap<String, ArrayList<String>> streamSet = new HashMap<>();
    ArrayList<String> stream = null;
    HashMap<String, NodeDataContainer> numberMap = new HashMap<>();
    for ( ; ; ) {
      String line = tt.readLine();
      if (line == null) {
        break;
      }
      line = line.trim();
      if (line.length() == 0) {
        continue;
      }
      if (line.charAt(0) == '[' && line.charAt(line.length() - 1) == ']') {
        ckeys = keys.get(line);
        if (ckeys == null) {
          ckeys = new HashMap<>();
          keys.put(line, ckeys);
        }
        stream = streamSet.get(line);
        if (stream == null) {
          stream = new ArrayList<>();
          streamSet.put(line, stream);
        }
        continue;
      }
      // Key and value split at the first '=' and are not trimmed. Every line, key=value or not, is
      // also kept in the section's stream. ckeys and stream stay null until the first section
      // line, so content must follow one.
      if (line.indexOf("=") > 0) {
        int inx = line.indexOf("=");
        String key = line.substring(0, inx);
        String val = line.substring(inx + 1);
        ckeys.put(key, val);
      }
      stream.add(line);
    }
    // Fill game record information
    // Now extract useful information: Header, Data,
    // Figure enumerating NodeDataContainer for variations,
    // node comment or markup information.
    ckeys = keys.get("[Header]");
    NodeDataContainer root = new NodeDataContainer(0);
    NodeDataContainer last = root;
    String size = ckeys.get("Size");
    // A [Header] section with a numeric Size is required; boardSize must be set before addMove
    // converts coordinates.
    boardSize = Integer.parseInt(size);
    addPropertyInt(root, "SZ", size);
    addPropertyLine(root, "CA", ckeys.get("Lang"));
    List<String> pb = split(ckeys.get("PlayerB"));
    addPropertyLine(root, "PB", pb.get(0));
    addPropertyLine(root, "BR", pb.size() > 1 ? pb.get(1) : null);
    List<String> pw = split(ckeys.get("PlayerW"));
    addPropertyLine(root, "PW", pw.get(0));
    addPropertyLine(root, "WR", pw.size() > 1 ? pw.get(1) : null);
    addPropertyLine(root, "PC", ckeys.get("Place"));
    addPropertyLine(root, "EV", ckeys.get("Title"));
    addPropertyLine(root, "CP", ckeys.get("Copyright"));
    List<String> date = split(ckeys.get("Date"));
    if (date.size() > 0) {
      addPropertyLine(root, "DT", date.get(0).replace("/", "-"));
    }
    // Hdcp holds handicap and komi: "2,0.5" gives HA 2 and KM 0.5. Only HA is written; no handicap
    // stones are placed.
    List<String> komi = split(ckeys.get("Hdcp"));
    if (komi.size() > 0) {
      String hc = komi.get(0);
      if (!hc.equals("0")) {
        addPropertyLine(root, "HA", hc);
      }
      if (komi.size() > 1) {
        addPropertyLine(root, "KM", komi.get(1));
      }
    }
    List<String> winner = split(ckeys.get("Winner"));
    if (winner.size() > 0) {
      // "B,R" gives "B+R"; a single field "B" gives "B+".
      addPropertyLine(root, "RE", winner.get(0) + "+" + (winner.size() > 1 ? winner.get(1) : ""));
    }
    // Fill the main line with all moves
    stream = streamSet.get("[Data]");
    if (stream != null) {
      int moveNro = 0;
      for (String stones : stream) {
        NodeDataContainer moveCont = new NodeDataContainer(0);
        last.setNextContainer(moveCont);
        last = moveCont;
        String ref = addMove(moveCont, split(stones));
        // Only numbered [Data] moves enter numberMap, keyed by their number text; .Fig and .Text
        // refer to these.
        if (ref != null) {
          numberMap.put(ref, moveCont);
        }
        ++moveNro;
        // The count includes setup lines and is checked after the node is added, so a limit of 10
        // keeps 11 nodes.
        if (preview && moveNro > previewLimit) {
          break;
        }
      }
    }
    if (preview) {
      // No text and figure analysis required.
      return root;
    }
    // Figures and comments...
    NodeDataContainer figCont = null; // Connection node
    NodeDataContainer varCont = null;
    boolean text = false;
    StringBuilder comment = new StringBuilder();
    stream = streamSet.get("[Figure]");
    if (stream != null) {
      for (String fln : stream) {
        // This is taken before the line is handled. Inside a figure it is the variation's current
        // node, otherwise the node set by .Text, so .EndText still writes to that node before
        // figCont is cleared.
        NodeDataContainer currCont = (varCont != null ? varCont : figCont);
        if (fln.startsWith(".Fig")) {
          // .Fig $(Ref)
          // New variation found, connect it to referenced node
          List<String> var = split(fln);
          // Fields are comma-separated, so the reference is the field after the first comma.
          figCont = numberMap.get(var.get(1));
          // Append figure to matching container property list
          varCont = new NodeDataContainer(0);
          // The variation is attached as first child of the referenced [Data] node.
          figCont.setFirstChild(varCont);
          addPropertyLine(varCont, "FG", "");
        } else if (fln.startsWith(".EndFig")) {
          // Close figure element search below Ref
          varCont = null;
        } else if (fln.startsWith(".Text")) {
          // .Text [$(Ref)] enter commentair state mode
          List<String> st = split(fln);
          if (st.size() > 1) {
            figCont = numberMap.get(st.get(1));
          }
          text = true;
        } else if (fln.startsWith(".EndText")) {
          // Close text state
          if (comment.length() > 0) {
            // Add comment and reset buffer
            addPropertyString(currCont, "C", comment.toString());
            comment.setLength(0);
          }
          figCont = null;
          text = false;
        } else if (fln.startsWith(".#")) {
          // .# n m Label for current entry
          List<String> lb = split(fln);
          // Label coordinates are 1-based: ".#,1,1,A" gives x 0, y 18 on 19x19.
          int x = Integer.parseInt(lb.get(1)) - 1;
          int y = boardSize - 1 - (Integer.parseInt(lb.get(2)) - 1);
          String txt = lb.get(3);
          BoardPosition pos = BoardPosition.getPosition(x, y);
          // This one label text becomes a triangle mark; all other texts become LB labels.
          if (txt.equals("\uff81\uffa2")) {
            // Add mark to node
            addPropertyPos(currCont, "TR", pos);
          } else {
            // Add label to node
            addPropertyLabel(currCont, "LB", pos, txt);
          }
        } else {
          // Unrecognised dot lines are only logged.
          if (!fln.startsWith(".")) {
            if (text) {
              if (comment.length() > 0) {
                comment.append("\n");
              }
              comment.append(fln);
            } else {
              // continuation of figure
              ArrayList<String> fmv = split(fln);
              // A setup stone (number "0") goes onto the current figure node, such as the one made
              // at .Fig; a numbered move gets a new chained node. Figure moves never enter
              // numberMap.
              boolean setup = fmv.get(2).equals("0");
              NodeDataContainer moveCont = varCont;
              if (!setup) {
                // Setup stones go to the already created node
                moveCont = new NodeDataContainer(0);
                varCont.setNextContainer(moveCont);
                varCont = moveCont;
              }
              addMove(moveCont, fmv);
            }
          } else {
            // Unknown property encountered ?
            SGFUtil.logInfo("UGI unknown line in figure: " + fln);
          }
        }
      }
    }
    return root;
  }

}
