/*
 * Checks the style manager: a style cloned from the table, changed through PropertyModel as the
 * table's cells would, saved as .gex and read back must equal the clone in every setting; also
 * rows per visibility level, when reset is offered, and clearing ItemProperty. It uses the shared
 * default TypographyCollection, from which restore() deletes the styles listed after each test.
 */
package alromex.gui.setting.graphic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import alromex.gui.setting.SettingDescription;
import alromex.gui.setting.SettingsGroup;
import alromex.gui.setting.Typography;
import alromex.gui.setting.TypographyCollection;
import alromex.gui.view.PaintArea;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTable;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Styles are cloned in the manager, edited in the style table, exported and imported. */
public class StyleManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Shared collection; the test expects one style before the clone and two after.
     */
    private final TypographyCollection tc = TypographyCollection.getDefaultCollection();

    @After
    public void restore() {
        // list() returns a copy, so deleting does not change the list being walked.
        for (Typography t : list()) {
            tc.deleteTypography(t);
        }
    }

    private List<Typography> list() {
        return new ArrayList<Typography>(tc.getTypographyCollection());
    }

    /**
     * With text null the first component of the class is returned; otherwise it is cast to
     * JButton, so text is only for buttons.
     */
    private static <T> T find(Container c, Class<T> cl, String text) {
        for (Component x : c.getComponents()) {
            if (cl.isInstance(x) && (text == null || text.equals(((JButton) x).getText()))) {
                return cl.cast(x);
            }
            if (x instanceof Container) {
                T t = find((Container) x, cl, text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** View row of a setting in the model. */
    private static int row(PropertyModel m, String name) {
        // Searches only the rows visible at the model's level; a hidden setting ends in an
        // AssertionError naming it.
        for (int r = 0; r < m.getRowCount(); r++) {
            if (m.getSettingDesc(r).getName().equals(name)) {
                return r;
            }
        }
        throw new AssertionError(name);
    }

    /** A clone changed in the style table, exported as .gex and imported again equals the exported style. */
    @Test
    public void clonedChangedExportedImported() throws Exception {
        StyleManagerPanel manager = new StyleManagerPanel();
        // The first style must be selected for Clone to have a source.
        find(manager, JTable.class, null).setRowSelectionInterval(0, 0);
        find(manager, JButton.class, "Clone").doClick();
        assertEquals(2, list().size());
        Typography clone = list().get(1);

        PropertyModel m = new PropertyModel();
        // The advanced level shows every row, including extra line spacing.
        m.setVisibility(SettingDescription.V_ADV);
        m.setSettingSet(clone.getTitleAreaSettings());
        // Rows are looked up again for each setting set, as they change with it.
        m.setValueAt("1.5", row(m, Typography.TYPO_EXTRA_LINESPACING), 1); // as the cell editor gives it
        m.setValueAt(new Font(Font.SERIF, Font.PLAIN, 12), row(m, Typography.TYPO_FONT_CAPTION), 2);
        m.setSettingSet(clone.getBoardAreaSettings());
        m.setValueAt(Color.GREEN, row(m, Typography.TYPO_BOARD_COLOR), 2);
        m.setValueAt(Boolean.FALSE, row(m, Typography.TYPO_WHITE_CIRCLE), 1);
        assertEquals(1.5, clone.getTitleAreaSettings().getExtraLineSpacing(), 1e-9);
        // The original keeps 0.2, so the clone does not share its values.
        assertEquals(0.2, list().get(0).getTitleAreaSettings().getExtraLineSpacing(), 1e-9);

        File f = tmp.newFile("mine" + StyleManagerPanel.EXPORT_EXTENSION);
        clone.save(f);
        Typography imported = new Typography();
        imported.read(f);
        tc.addTypography(imported);
        assertEquals(3, list().size());
        // Every non-group setting of every area is compared through valueToArray.
        for (String area : PaintArea.areas) {
            SettingsGroup a = clone.getAreaSettings(area);
            SettingsGroup b = imported.getAreaSettings(area);
            SettingDescription[] desc = a.getSettingDescription();
            for (int ct = 0; ct < desc.length; ct++) {
                if (!desc[ct].isGroup()) {
                    assertEquals(area + " " + desc[ct].getName(), desc[ct].valueToArray(a.getSettingValue(ct)),
                            desc[ct].valueToArray(b.getSettingValue(ct)));
                }
            }
        }
        assertEquals(clone.getName(), imported.getName());
    }

    /** Rows follow the chosen level; a group's reset is offered when one of its values differs. */
    @Test
    public void levelsAndReset() {
        Typography t = new Typography();
        PropertyModel m = new PropertyModel();
        m.setSettingSet(t.getTitleAreaSettings());
        // basic: both groups, the top margin and the caption font
        assertEquals(4, m.getRowCount());
        // The normal level adds two rows to the four of the basic level.
        m.setVisibility(SettingDescription.V_NORM);
        assertEquals(6, m.getRowCount());
        // Nothing changed yet, so the first group row offers no reset and its fourth column cannot
        // be edited.
        assertFalse(m.enableReset(0));
        assertFalse(m.isCellEditable(0, 3));
        m.setValueAt("9", row(m, Typography.TYPO_EXTRA_LINESPACING), 1);
        // clamped to the maximum
        assertEquals(5.0, t.getTitleAreaSettings().getExtraLineSpacing(), 1e-9);
        // After the change the group offers reset, while the unchanged caption font row does not.
        assertTrue(m.enableReset(0));
        assertFalse(m.enableReset(row(m, Typography.TYPO_FONT_CAPTION)));
        // A group row shows noButton in its third column.
        assertEquals(PropertyModel.noButton, m.getValueAt(0, 2));
    }

    /** Showing no group after a group leaves no rows of the old group in the table. */
    @Test
    public void noGroupClearsTable() {
        ItemProperty p = new ItemProperty();
        p.setTypoSettingSet(new Typography().getTitleAreaSettings());
        assertEquals(4, p.model.getRowCount());
        // null must clear the four rows of the title area group.
        p.setTypoSettingSet(null);
        assertEquals(0, p.model.getRowCount());
    }
}
