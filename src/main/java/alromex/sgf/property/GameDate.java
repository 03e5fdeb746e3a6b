package alromex.sgf.property;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The date of a game from the DT property. A single full date
 * (YYYY-MM-DD) is shown in the local format, anything else as written.
 */
public class GameDate {

    private static final Pattern FULL = Pattern.compile("(\\d{4})-(\\d{2})-(\\d{2})");

    private final String text;

    /** @param text the DT value */
    public GameDate(String text) {
        this.text = text.trim();
    }

    @Override
    public String toString() {
        Matcher m = FULL.matcher(text);
        if (m.matches()) {
            Calendar cal = new GregorianCalendar(Integer.parseInt(m.group(1)),
                    Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)));
            return DateFormat.getDateInstance(DateFormat.MEDIUM).format(cal.getTime());
        }
        return text;
    }
}
