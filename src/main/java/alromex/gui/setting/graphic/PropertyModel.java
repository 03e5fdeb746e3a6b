package alromex.gui.setting.graphic;

import alromex.gui.Utilities;
import alromex.gui.setting.SettingDescription;
import alromex.gui.setting.SettingsGroup;
import alromex.gui.util.SettingChangeEvent;
import alromex.gui.util.SettingChangeListener;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * Table model over the settings of one {@link SettingsGroup}. Columns:
 * 0 name, 1 value, 2 edit button (settings edited in a dialog),
 * 3 reset button. Only settings up to the chosen visibility level are rows.
 */
public class PropertyModel extends AbstractTableModel {

    /** Cell value of a cell that has no button. */
    public static final Object noButton = new Object() {
        @Override
        public String toString() {
            return "";
        }
    };

    private static final String[] COLUMN_KEYS = {
        "STYLES_COLUMN_NAME", "STYLES_COLUMN_VALUE", "STYLES_COLUMN_EDIT", "STYLES_COLUMN_RESET"
    };

    private SettingsGroup set;
    /** Visibility level: 0 basic, 1 normal, 2 advanced. */
    private int visibility = SettingDescription.V_BASIC;
    /** Model rows (index in the description array) of the view rows. */
    private ArrayList<Integer> rows = new ArrayList<Integer>();

    private final SettingChangeListener listener = new SettingChangeListener() {
        @Override
        public void settingChanged(SettingChangeEvent e) {
            if (!rows.isEmpty()) {
                fireTableRowsUpdated(0, rows.size() - 1);
            }
        }
    };

    /**
     * Show the settings of a group.
     * @param s the group
     */
    public void setSettingSet(SettingsGroup s) {
        if (set != null) {
            set.removeSettingChangeListener(listener);
        }
        set = s;
        if (set != null) {
            set.addSettingChangeListener(listener);
        }
        updateRows();
    }

    /**
     * Choose which settings are shown.
     * @param level 0 basic, 1 normal, 2 advanced
     */
    public void setVisibility(int level) {
        visibility = level;
        updateRows();
    }

    /** Rebuild the rows: visible settings, and groups that have one. */
    private void updateRows() {
        rows = new ArrayList<Integer>();
        if (set != null) {
            SettingDescription[] desc = set.getSettingDescription();
            int group = -1;
            for (int ct = 0; ct < desc.length; ct++) {
                if (desc[ct].isGroup()) {
                    group = ct;
                } else if (desc[ct].getVisibility() <= visibility) {
                    if (group >= 0) {
                        rows.add(group);
                        group = -1;
                    }
                    rows.add(ct);
                }
            }
        }
        fireTableDataChanged();
    }

    /**
     * Map a view row to the index of its setting in the group.
     * @param row view row
     * @return index in the description array
     */
    public int view2modelRow(int row) {
        return rows.get(row);
    }

    /**
     * Description of the setting of a row.
     * @param row view row
     * @return the description
     */
    public SettingDescription getSettingDesc(int row) {
        return set.getSettingDescription(view2modelRow(row));
    }

    /**
     * Whether the reset button of a row does something: the value differs
     * from the default, or for a group row, a value of the group does.
     * @param row view row
     * @return true if a value differs from its default
     */
    public boolean enableReset(int row) {
        int inx = view2modelRow(row);
        SettingDescription[] desc = set.getSettingDescription();
        if (!desc[inx].isGroup()) {
            return differs(desc[inx], set.getSettingValue(inx));
        }
        for (int ct = inx + 1; ct < desc.length && !desc[ct].isGroup(); ct++) {
            if (differs(desc[ct], set.getSettingValue(ct))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether a value differs from the default, also as shown: a font read
     * from a file has another name than the equal default font.
     */
    private static boolean differs(SettingDescription desc, Object val) {
        if (desc.isDefaultValue(val)) {
            return false;
        }
        Object def = desc.getDefValue();
        return val == null || def == null || !desc.tableValue(val).equals(desc.tableValue(def));
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public int getColumnCount() {
        return COLUMN_KEYS.length;
    }

    @Override
    public String getColumnName(int column) {
        String s = Utilities.getString("alromex/text/EditText", COLUMN_KEYS[column]);
        return s == null ? "" : s;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        SettingDescription desc = getSettingDesc(row);
        switch (column) {
            case 1:
                return desc.isEditable() && !desc.isEditingDialog();
            case 2:
                return desc.isEditingDialog();
            case 3:
                return (desc.isEditable() || desc.isGroup()) && enableReset(row);
            default:
                return false;
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        SettingDescription desc = getSettingDesc(row);
        if (column == 0) {
            String name = desc.getLocalizedName();
            return name == null ? desc.getName() : name;
        }
        if (desc.isGroup()) {
            return column == 2 ? noButton : "";
        }
        Object val = set.getSettingValue(view2modelRow(row));
        switch (column) {
            case 1:
                if (val == null) {
                    return "";
                }
                if (val instanceof Boolean || val instanceof Color) {
                    return val;
                }
                return desc.tableValue(val);
            case 2:
                return desc.isEditingDialog() ? val : noButton;
            default:
                return val == null ? "" : val;
        }
    }

    /**
     * Store an edited value. Column 1 gets the editor's text (or Boolean),
     * column 2 the value given by the editing dialog.
     */
    @Override
    public void setValueAt(Object value, int row, int column) {
        int inx = view2modelRow(row);
        if (column == 1 && value != null) {
            set.setSettingValue(inx, getSettingDesc(row).toValue(value.toString()));
        } else if (column == 2 && value != null) {
            set.setSettingValue(inx, value);
        }
    }
}
