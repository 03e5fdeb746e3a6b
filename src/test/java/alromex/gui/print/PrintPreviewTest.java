package alromex.gui.print;

import static org.junit.Assert.assertEquals;

import alromex.gui.setting.Typography;
import alromex.gui.setting.TypographyCollection;

import java.awt.GraphicsEnvironment;
import java.awt.print.PageFormat;

import org.junit.Assume;
import org.junit.Test;

/**
 * Page format of the print preview. Needs a display (run under Xvfb);
 * skipped when headless.
 */
public class PrintPreviewTest {

    /** The preview takes the page margins from its own typography. */
    @Test
    public void usesItsTypographyMargins() {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        // Works on a clone so the style returned by TypographyCollection.getDefault() keeps its
        // own left margin for the other tests.
        Typography typo = (Typography) TypographyCollection.getDefault().clone();
        typo.getPageSettings().setSettingValue(Typography.TYPO_MARGIN_LEFT, 40.0);
        PrintPreview preview = new PrintPreview();
        preview.setTypography(typo);
        PageFormat pf = new PageFormat();
        preview.setPageFormat(pf);
        // The left margin set as 40.0 comes back in the page format multiplied by MM2PNT; the 0.01
        // tolerance absorbs rounding.
        assertEquals(40.0 * Typography.MM2PNT, pf.getImageableX(), 0.01);
    }
}
