package alromex.sgf;

import alromex.sgf.parser.GenericPropertyFamily;

import java.io.Serializable;

/** An object placed on a board point by a property value: a stone, a
 *  mark, a label, territory, ... It points back to the value owning it.
 */
public abstract class BoardObject implements Cloneable, Serializable {
  private static final long serialVersionUID = 1L;

  /** Types edited in move mode. */
  public static final String[] FILTER_MOVE = {"Move"};

  /** Types edited in setup mode. */
  public static final String[] FILTER_SETUP = {"Setup"};

  /** Types edited in mark mode. */
  public static final String[] FILTER_MARK = {"Markup", "Label", "Dimming", "Arrow"};

  /** Types edited in territory mode. */
  public static final String[] FILTER_TERRITORY = {"Territory"};

  /** Types that decide the interesting part of a board. */
  public static final String[] FILTER_SHOWCRIT = {"Move", "Setup", "Markup", "Label", "Arrow", "Territory"};

  private BoardPosition position;

  private FamilyValue familyValue;

  /** Shallow copy; the copy keeps the owner until it is reset. */
  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new InternalError(e.toString());
    }
  }

  public BoardPosition getPosition() {
    return position;
  }

  public void setPosition(BoardPosition position) {
    this.position = position;
  }

  /** Get the end point of a line-like object.
   *  @return null for objects of one point
   */
  public BoardPosition getEndPosition() {
    return null;
  }

  public FamilyValue getFamilyValue() {
    return familyValue;
  }

  public void setFamilyValue(FamilyValue value) {
    familyValue = value;
  }

  /** Get the node of the owning value, null when detached. */
  public Node getNode() {
    if (familyValue == null) {
      return null;
    }
    return familyValue.getNode();
  }

  /** Get the property family owning objects of this kind; it is a BoardObjectSource. */
  public abstract GenericPropertyFamily getFamily();

  /** Get the kind of the object, e.g. "Move" or "Markup". */
  public abstract String getType();

  /** Get the SGF property id the object is written with. */
  public abstract String getTypeCode();

  /** Test that the object is written with the given SGF property id. */
  public boolean includeThis(String sgfId) {
    return getTypeCode().equals(sgfId);
  }

  /** Test that the type or the type code is one of the given names. */
  public boolean isOneOfTypes(String[] types) {
    for (int ct = 0; ct < types.length; ct++) {
      if (types[ct].equals(getType()) || types[ct].equals(getTypeCode())) {
        return true;
      }
    }
    return false;
  }

  /** Test that the object lies in the area. */
  public boolean isSelectedWith(BoardArea area) {
    if (area == null) {
      return false;
    }
    if (isInArea(area, position)) {
      return true;
    }
    return isInArea(area, getEndPosition());
  }

  private static boolean isInArea(BoardArea area, BoardPosition pos) {
    return pos != null && pos.isBoard() && area.isIncluded(pos.getX(), pos.getY());
  }

  /** Test that the object can be moved with the transform. */
  public boolean canTransform(PositionTransform trans) {
    return trans.canTransform(position);
  }

  /** Move the object with the transform. */
  public void transform(PositionTransform trans) {
    position = trans.transform(position);
  }
}
