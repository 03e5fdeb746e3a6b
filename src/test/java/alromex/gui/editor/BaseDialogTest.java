/*
 * Builds BaseDialog with a content panel that records its calls, checks which constructors give a
 * modal dialog, then presses the OK button found by its name. With OK set to save the default, the
 * default value must reach applyToValue exactly once and the return status must be 1.
 */
package alromex.gui.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JPanel;

import org.junit.Assume;
import org.junit.Test;

/**
 * The modality and the OK button of {@link BaseDialog}.
 * Needs a display (run under Xvfb); skipped when headless.
 */
public class BaseDialogTest {

    /** Content that records the values written by the dialog. */
    static class Content extends JPanel implements BaseDialogContent {
        /**
         * Every value passed to applyToValue, in order; the test expects one entry, the default.
         */
        final List<Object> applied = new ArrayList<Object>();

        public String getDialogTitle() {
            return "test";
        }

        public String getDialogHelpID() {
            return null;
        }

        /**
         * Returns the value unchanged, so the dialog gets back what it passed in.
         */
        public Object applyToValue(Object val) {
            applied.add(val);
            return val;
        }

        public void putNewValue(Object val) {
        }

        public void resetValue() {
        }
    }

    @Test
    public void modalityKeptAndOkSavesDefault() {
        // Checked before any dialog is made, because creating one without a display throws
        // HeadlessException.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        assertFalse(new BaseDialog((Frame) null, false, new Content()).isModal());
        assertTrue(new BaseDialog((Frame) null, new Content()).isModal());

        Content c = new Content();
        BaseDialog d = new BaseDialog((Frame) null, c);
        Object def = new Object();
        d.setDefaultValue(def);
        d.setOkSavesDefault(true);
        // Takes the n-th AbstractButton of the content pane until one is named "OK", so the test
        // does not depend on the order of the buttons.
        for (int n = 0;; n++) {
            AbstractButton b = EditTestUtil.find(d.getContentPane(), AbstractButton.class, n);
            if ("OK".equals(b.getName())) {
                b.doClick();
                break;
            }
        }
        // 1 is the status the dialog returns after OK was pressed.
        assertEquals(1, d.getReturnStatus());
        assertEquals(1, c.applied.size());
        assertEquals(def, c.applied.get(0));
    }
}
