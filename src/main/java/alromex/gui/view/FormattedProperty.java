package alromex.gui.view;

import alromex.gui.Utilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * A list of property values formatted for display: pairs of localized
 * property name and value, in the order of a named property list.
 * Names come from FormatText, key <code>PROP_&lt;id&gt;</code>.
 */
public class FormattedProperty {

    /** Game information shown in the status panel. */
    public static final String STATUS_ID = "status";

    /** Full list of game information. */
    public static final String LIST_LONG_ID = "listLong";

    /** Properties of the status list, in display order. */
    private static final String[] statusInfo = new String[] {
        "EV", "RO", "DT", "PC", "KM", "HA", "RE", "TM"
    };

    /** Properties of the full list, in display order. */
    public static final String[] listLongInfo = new String[] {
        "GN", "EV", "RO", "DT", "PC", "PB", "BR", "BT", "PW", "WR", "WT",
        "KM", "HA", "RE", "TM", "OT", "RU", "SO", "US", "AN", "CP", "ON"
    };

    private static final HashMap<String, String[]> lists = new HashMap<String, String[]>();

    static {
        lists.put(STATUS_ID, statusInfo);
        lists.put(LIST_LONG_ID, listLongInfo);
    }

    private final ArrayList<String[]> entries = new ArrayList<String[]>();

    private final HashSet<String> added = new HashSet<String>();

    /**
     * Format the properties of a named list present in values.
     * @param listId list id, e.g. {@link #STATUS_ID}
     * @param values property id to value
     */
    public FormattedProperty(String listId, Map<String, String> values) {
        String[] ids = lists.get(listId);
        if (ids != null) {
            for (String id : ids) {
                addProperty(id, values);
            }
        }
    }

    /**
     * Add all properties of values that are not excluded, in key order.
     * @param exclude property ids to leave out
     * @param values property id to value, may be null
     */
    public void addExcluding(String[] exclude, Map<String, String> values) {
        if (values == null) {
            return;
        }
        HashSet<String> ex = new HashSet<String>(Arrays.asList(exclude));
        for (String id : values.keySet()) {
            if (!ex.contains(id)) {
                addProperty(id, values);
            }
        }
    }

    /**
     * Add one property if it has a non-empty value and was not added yet.
     * @param id property id
     * @param values property id to value, may be null
     */
    public void addProperty(String id, Map<String, String> values) {
        if (values == null || added.contains(id)) {
            return;
        }
        String val = values.get(id);
        if (val == null || val.trim().length() == 0) {
            return;
        }
        added.add(id);
        entries.add(new String[] {getPropertyName(id), val});
    }

    /**
     * Number of entries.
     */
    public int size() {
        return entries.size();
    }

    /**
     * Entry ct: localized name and value.
     * @param ct index
     * @return {name, value}
     */
    public String[] get(int ct) {
        return entries.get(ct);
    }

    /**
     * Localized name of a property; the id itself if none is known.
     * @param id property id
     * @return display name
     */
    public static String getPropertyName(String id) {
        String name = Utilities.getString("alromex/text/FormatText", "PROP_" + id);
        return name != null ? name : id;
    }
}
