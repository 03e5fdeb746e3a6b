package alromex.util;

import java.io.Serializable;
import java.util.UUID;

/** Globally unique identifier. A Guid made with the constructor is
 *  undefined; defined values are made with {@link #getNewRandom()} or
 *  {@link #parse(String)}.
 */
public final class Guid implements Serializable {
  private static final long serialVersionUID = 1L;

  private final UUID id;

  /** Create an undefined identifier. */
  public Guid() {
    id = null;
  }

  private Guid(UUID id) {
    this.id = id;
  }

  /** Create a new random identifier. */
  public static Guid getNewRandom() {
    return new Guid(UUID.randomUUID());
  }

  /** Parse the text created by {@link #toString()}; an empty text gives an undefined Guid. */
  public static Guid parse(String txt) {
    if (txt == null || txt.length() == 0) {
      return new Guid();
    }
    return new Guid(UUID.fromString(txt.trim()));
  }

  /** Test whether this identifier has a value. */
  public boolean isDefined() {
    return id != null;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof Guid)) {
      return false;
    }
    UUID other = ((Guid)o).id;
    return id == null ? other == null : id.equals(other);
  }

  @Override
  public int hashCode() {
    return id == null ? 0 : id.hashCode();
  }

  @Override
  public String toString() {
    return id == null ? "" : id.toString();
  }
}
