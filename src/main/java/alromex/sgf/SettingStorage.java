package alromex.sgf;

/** Key-value storage for options. A getter returns the default when the key is missing.
 */
public interface SettingStorage {
  /** Get a text value. */
  String getString(String key, String def);

  /** Get a boolean value. */
  boolean isBoolean(String key, boolean def);

  /** Get an integer value. */
  Integer getInteger(String key, Integer def);

  /** Store a text value. */
  void setString(String key, String value);

  /** Store a boolean value. */
  void setBoolean(String key, boolean value);

  /** Store an integer value. */
  void setInteger(String key, Integer value);

  /** Remove all keys starting with the given prefix. */
  void removeAll(String prefix);
}
