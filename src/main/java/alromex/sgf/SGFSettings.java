package alromex.sgf;

import alromex.sgf.property.ValueFigure;
import alromex.sgf.view.DiagramElements;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** Settings for reading and writing SGF data, shared by all games.
 */
public class SGFSettings {
  private static SGFSettings settings;

  private String characterSet = "UTF-8";

  private boolean forceCharacterSet = false;

  private boolean ignoreCGobanCircle = true;

  private Set<String> ignorePropertySet = null;

  /** Private text values of the figures (title, export name), never printed. */
  private final Set<String> noPrintPropertySet =
          Collections.unmodifiableSet(new HashSet<String>(Arrays.asList("FGt", "EXid")));

  private ValueFigure defaultFigure;

  /** Get the shared settings. */
  public static synchronized SGFSettings getSGFSettings() {
    if (settings == null) {
      settings = new SGFSettings();
    }
    return settings;
  }

  /** Get the character set of new games and of files without a CA property. */
  public String getCharacterSet() {
    return characterSet;
  }

  /** Test whether the character set is used even if the file names another one. */
  public boolean isForceCharacterSet() {
    return forceCharacterSet;
  }

  /** Get the option to drop the circle CGoban marks each move with. */
  public boolean getIgnoreCGobanCircle() {
    return ignoreCGobanCircle;
  }

  /** Get the ids of properties dropped when reading, may be <code>null</code>. */
  public Set<String> getIgnorePropertySet() {
    return ignorePropertySet;
  }

  /** Get the ids of text properties which are not printed. */
  public Set<String> getNoPrintPropertySet() {
    return noPrintPropertySet;
  }

  /** Get the default figure (diagram start) settings. */
  public synchronized ValueFigure getDefaultFigure() {
    if (defaultFigure == null) {
      defaultFigure = new ValueFigure(true);
    }
    return defaultFigure;
  }

  /** Get a new copy of the default figure. */
  public ValueFigure getDefaultFigureCopy() {
    return (ValueFigure)getDefaultFigure().clone();
  }

  /** Get a new copy of the diagram elements of the default figure. */
  public DiagramElements getDefaultFigureElementsCopy() {
    return (DiagramElements)getDefaultFigure().getElements().clone();
  }
}
