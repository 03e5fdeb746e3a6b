package alromex.gui.editField;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Tri-state model cycle and number field checking.
 */
public class TristateTest {

    /** The cycle includes "don't care" only when enabled, and every step fires an action. */
    @Test
    public void cycleAndActions() {
        // True turns the third state on; setEnableTriState(false) later turns it off.
        TristateCheckBox box = new TristateCheckBox(true);
        final int[] fired = {0};
        box.addActionListener(e -> fired[0]++);
        TristateModel m = (TristateModel) box.getModel();
        // Starting from selected gives the cycle selected, not selected, don't care, selected.
        box.setSelected(true);
        m.nextState();
        assertEquals(TriState.TRI_NOT_SELECTED, box.getState());
        m.nextState();
        assertEquals(TriState.TRI_DONT_CARE, box.getState());
        m.nextState();
        assertEquals(TriState.TRI_SELECTED, box.getState());
        assertTrue(box.isSelected());
        // Three steps fire three actions.
        assertEquals(3, fired[0]);
        box.setEnableTriState(false);
        // Without don't care, two steps return to selected.
        m.nextState();
        m.nextState();
        assertEquals(TriState.TRI_SELECTED, box.getState());
    }

    /** With a value set, the number field rejects text that is not a number. */
    @Test
    public void formatFieldRejectsText() throws Exception {
        FormatField f = new FormatField();
        f.setIntValueOnly(true);
        f.setLongValue(5);
        // Offset 1 is right after "5". The letter is refused and "2" is then accepted, giving 52.
        f.getDocument().insertString(1, "x", null);
        assertEquals("5", f.getText());
        f.getDocument().insertString(1, "2", null);
        assertEquals(52, f.getLongValue());
        f.setText("abc");
        // Setting non-numeric text does not empty the field.
        assertFalse(f.getText().isEmpty());
    }
}
