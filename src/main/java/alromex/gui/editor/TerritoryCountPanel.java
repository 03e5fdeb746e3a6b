/*
 * Counts the territory points of each colour in the current node's territory value and shows the
 * two counts as TB and TW rows, in place of the inherited generic rows, with the edit button
 * hidden.
 */
package alromex.gui.editor;

import alromex.gui.view.FormattedProperty;
import alromex.sgf.BoardObject;
import alromex.sgf.FamilyValue;
import alromex.sgf.board.BoardTerritory;
import alromex.sgf.property.ValueTerritory;

import java.util.TreeMap;

/**
 * Side panel part counting the territory points of each colour marked in
 * the current node.
 */
public class TerritoryCountPanel extends GenericInfoPanel {

    /**
     * Create the panel.
     */
    public TerritoryCountPanel() {
        super();
        editButton.setVisible(false);
    }

    void updateInfo() {
        FamilyValue val = getCurrentValue();
        setVisible(val instanceof ValueTerritory);
        // The panel is visible for any territory value, but a null territory leaves the previously
        // built rows in place.
        if (!(val instanceof ValueTerritory) || ((ValueTerritory) val).getTerritory() == null) {
            return;
        }
        int black = 0;
        int white = 0;
        for (BoardObject o : ((ValueTerritory) val).getTerritory()) {
            // Colour 1 counts as black; every other colour counts as white.
            if (((BoardTerritory) o).getColor() == 1) {
                black++;
            } else {
                white++;
            }
        }
        // One map holds both counts, keyed by the same ids passed to addProperty below.
        TreeMap<String, String> count = new TreeMap<String, String>();
        count.put("TB", String.valueOf(black));
        count.put("TW", String.valueOf(white));
        FormattedProperty fp = new FormattedProperty(null, null);
        fp.addProperty("TB", count);
        fp.addProperty("TW", count);
        showRows(fp);
    }
}
