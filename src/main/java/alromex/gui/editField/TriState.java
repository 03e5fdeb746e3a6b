package alromex.gui.editField;

/**
 * The three states of a tri-state button: selected, not selected and "don't care".
 */
public enum TriState
{
  TRI_SELECTED,
  TRI_NOT_SELECTED,
  TRI_DONT_CARE
}
