package alromex.sgf.sgfimport;

import alromex.sgf.BoardPosition;
import alromex.sgf.GenericProperty;
import alromex.sgf.PropertyFactory;
import alromex.sgf.parser.ElementaryValue;
import alromex.sgf.parser.NodeDataContainer;
import alromex.sgf.parser.PropertyValue;
import alromex.sgf.parser.type.BoardValue;
import alromex.sgf.parser.type.CharValue;
import alromex.sgf.parser.type.IntValue;
import alromex.sgf.parser.type.StringValue;

/**
 * Import basic implementations.
 */
public class Import {
  // featured board size in a game record.
  protected int boardSize = 19;

  /**
   * @param node node to save property.
   * @param id id to save property to.
   * @param val single value for property.
   *  Convert single parameter to PropertyValue and attach to passed in node.
   */
  protected void addProperty(NodeDataContainer node, String id,
                             ElementaryValue val) {
    GenericProperty gp = PropertyFactory.getProperty(id);
    node.addProperty(gp, PropertyValue.getPropertyValue(val));
  }

  /**
   * @param node node to save property.
   * @param id id to save property to.
   * @param val1 first ElementaryValue
   * @param val2 second ElementaryValue
   *  Convert two parameters to PropertyValue and attach to passed in node.
   */
  protected void addProperty(NodeDataContainer node, String id,
                             ElementaryValue val1, ElementaryValue val2) {
    GenericProperty gp = PropertyFactory.getProperty(id);
    node.addProperty(gp, PropertyValue.getPropertyValue(val1, val2));
  }

  /**
   * @param node node to save property.
   * @param id id to save property to.
   * @param ln single string value for property.
   *  Convert single text string to StringValue property and attach to node.
   */
  protected void addPropertyString(NodeDataContainer node,
                                   String id, String ln) {
    if (ln != null && ln.length() > 0) {
      addProperty(node, id, new StringValue(ln));
    }
  }

  /**
   * @param node node to save property.
   * @param id id to save property to.
   * @param ln single line value for property.
   *  Convert single text string to CharValue property and attach to node.
   */
  protected void addPropertyLine(NodeDataContainer node,
                                 String id, String ln) {
    // Null or empty text adds nothing, so callers may pass absent map values straight in, and an
    // empty value is never stored.
    if (ln != null && ln.length() > 0) {
      addProperty(node, id, new CharValue(ln));
    }
  }

  /**
   * @param node node to save property.
   * @param id id to save property to.
   * @param ln single line value for property.
   * Convert single text string to IntValue property and attach to node.
   */
  protected void addPropertyInt(NodeDataContainer node,
                                String id, String ln) {
    if (ln != null && ln.length() > 0) {
      addProperty(node, id, new IntValue(ln));
    }
  }

  /**
   * @param node node to save property.
   * @param id id to save property to.
   * @param pos position to save in BoardValue property.
   * Convert single position to BoardValue property and attach to node.
   */
  protected void addPropertyPos(NodeDataContainer node,
                                String id, BoardPosition pos) {
    addProperty(node, id, new BoardValue(pos));
  }

  /**
   * @param node node to save property.
   * @param id id to save property to.
   * @param pos position to attach label
   * @param lbl label (text)
   * Convert single position item and text item to BoardValue:CharValue
   * and store this as property value.
   */
  protected void addPropertyLabel(NodeDataContainer node, String id,
                                  BoardPosition pos, String lbl) {
    addProperty(node, id,
        new BoardValue(pos),
        new CharValue(lbl)
    );
  }

  /**
   * @param root node to save handicap stones
   * @param x handicap position x
   * @param y handicap position y
   *  Add a black stone at the given point
   *  to the AB property
   */
  protected void addPropertyH(NodeDataContainer root, int x, int y) {
    addPropertyPos(root, "AB", BoardPosition.getPosition(x, y));
  }

  /**
   * @param root root node to save handicap stones
   * @param h number of handicap stones to place
   * @param lo lowest or 1st line index for stone placement
   * @param mid 3rd line or center for stone placement
   * @param hi highest or last line index for stone placement
   */
  protected void addHandicap(NodeDataContainer root, int h, int lo, int mid, int hi) {
    // A count of 1 records HA but places no stone; 0 or less adds nothing.
    if (h > 0) {
      addPropertyInt(root, "HA", Integer.toString(h));
    }
    // With lo 3, mid 9, hi 15 on 19x19: 2 stones go to (3,15) and (15,3), 3 adds (15,15), 4 adds
    // (3,3), 6 adds (3,9) and (15,9), 8 adds (9,3) and (9,15).
    if (h >= 2) {
      addPropertyH(root, lo, hi);
      addPropertyH(root, hi, lo);
      if (h >= 3) {
        addPropertyH(root, hi, hi);
      }
      if (h >= 4) {
        addPropertyH(root, lo, lo);
      }
      if (h >= 6) {
        addPropertyH(root, lo, mid);
        addPropertyH(root, hi, mid);
      }
      if (h >= 8) {
        addPropertyH(root, mid, lo);
        addPropertyH(root, mid, hi);
      }
      // Only 5, 7 and 9 add the centre, so 6 leaves it empty and any count above 9 places the same
      // 8 stones as 8.
      if (h == 5 || h == 7 || h == 9) {
        addPropertyH(root, mid, mid);
      }
    }
  }
  /**
   * @param charSet default charset
   * @return given or default charset, if not given.
   */
  protected String getCharset(String charSet) {
    // An absent or empty charset falls back to the JVM's file.encoding system property.
    return (charSet == null || charSet.length() <= 0
        ? System.getProperty("file.encoding")
        : charSet
    );

  }
}
