package alromex.gui.print;

import alromex.gui.Utilities;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.awt.print.Paper;

import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Choice of the paper size and orientation of a preview. Fires the
 * property "pageFormat" when the choice changes.
 */
public class PaperSelector extends JPanel {

    /** Offered paper sizes. */
    private static final MediaSizeName[] SIZES = { MediaSizeName.ISO_A3, MediaSizeName.ISO_A4, MediaSizeName.ISO_A5,
        MediaSizeName.ISO_B5, MediaSizeName.NA_LETTER, MediaSizeName.NA_LEGAL };

    /** Names shown for {@link #SIZES}. */
    private static final String[] NAMES = { "A3", "A4", "A5", "B5", "Letter", "Legal" };

    private JComboBox<String> sizeBox = new JComboBox<String>(NAMES);
    private JComboBox<String> orientationBox = new JComboBox<String>(new String[] {
        Utilities.getString("PRINT_PORTRAIT"), Utilities.getString("PRINT_LANDSCAPE") });

    /** Create the choice with A4 portrait. */
    public PaperSelector() {
        super(new FlowLayout(FlowLayout.LEFT, 2, 0));
        add(new JLabel(Utilities.getString("PRINT_PAPER")));
        add(sizeBox);
        add(orientationBox);
        sizeBox.setSelectedIndex(1);
        ActionListener l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                firePropertyChange("pageFormat", null, getPageFormat());
            }
        };
        sizeBox.addActionListener(l);
        orientationBox.addActionListener(l);
    }

    /** @return page of the chosen paper and orientation, the whole paper printable */
    public PageFormat getPageFormat() {
        MediaSize ms = MediaSize.getMediaSizeForName(SIZES[sizeBox.getSelectedIndex()]);
        Paper p = new Paper();
        double w = ms.getX(MediaSize.INCH) * 72;
        double h = ms.getY(MediaSize.INCH) * 72;
        p.setSize(w, h);
        p.setImageableArea(0, 0, w, h);
        PageFormat pf = new PageFormat();
        pf.setPaper(p);
        pf.setOrientation(orientationBox.getSelectedIndex() == 0 ? PageFormat.PORTRAIT : PageFormat.LANDSCAPE);
        return pf;
    }

    /**
     * Choose a paper.
     * @param msn media size name, e.g. "iso-a5"; an unknown name keeps the paper
     * @param portrait true for portrait, false for landscape
     */
    public void selectFormat(String msn, boolean portrait) {
        for (int ct = 0; ct < SIZES.length; ct++) {
            if (SIZES[ct].toString().equals(msn)) {
                sizeBox.setSelectedIndex(ct);
            }
        }
        orientationBox.setSelectedIndex(portrait ? 0 : 1);
    }
}
