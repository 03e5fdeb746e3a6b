package alromex.gui.editor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Panel to choose a font by its face name and a size. The size is
 * either absolute (points) or relative (percent of a size given by the
 * user of the font, kept as a tenth in the font's size).
 */
public class FontChooser extends JPanel implements BaseDialogContent {
    /** All font face names, computed once. */
    private static String[] fontNames;

    private final JList<String> nameList;
    private final JSpinner sizeSpinner;
    private final JLabel sizeLabel;
    private final JLabel preview;
    /** Size given in points if true, in percent if false. */
    private boolean absoluteSize = true;
    /** Font given by {@link #putNewValue}, used by reset. */
    private Font initialFont;

    /** Create the panel. */
    public FontChooser() {
        super(new BorderLayout(6, 6));
        setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        nameList = new JList<String>(getFontNames());
        nameList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        nameList.setVisibleRowCount(12);
        JScrollPane scroll = new JScrollPane(nameList);
        scroll.setPreferredSize(new Dimension(260, 220));
        add(scroll, BorderLayout.CENTER);

        JPanel sizePanel = new JPanel(new BorderLayout(6, 0));
        sizeLabel = new JLabel();
        sizeSpinner = new JSpinner(new SpinnerNumberModel(10.0, 1.0, 1000.0, 1.0));
        sizeLabel.setLabelFor(sizeSpinner);
        sizePanel.add(sizeLabel, BorderLayout.WEST);
        sizePanel.add(sizeSpinner, BorderLayout.CENTER);

        preview = new JLabel(EditUtil.getString("FONT_PREVIEW_TEXT"), SwingConstants.CENTER);
        preview.setPreferredSize(new Dimension(260, 60));
        preview.setBorder(BorderFactory.createEtchedBorder());
        JPanel south = new JPanel(new BorderLayout(6, 6));
        south.add(sizePanel, BorderLayout.NORTH);
        south.add(preview, BorderLayout.CENTER);
        add(south, BorderLayout.SOUTH);

        nameList.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                updatePreview();
            }
        });
        sizeSpinner.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                updatePreview();
            }
        });
        setAbsoluteSize(true);
    }

    private static synchronized String[] getFontNames() {
        if (fontNames == null) {
            TreeSet<String> names = new TreeSet<String>();
            for (Font f : GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts()) {
                names.add(f.getFontName());
            }
            fontNames = names.toArray(new String[names.size()]);
        }
        return fontNames;
    }

    /**
     * Choose whether the size is shown in points or in percent.
     * @param abs true for points, false for percent
     */
    public void setAbsoluteSize(boolean abs) {
        Font f = getFontSelection();
        absoluteSize = abs;
        sizeLabel.setText(EditUtil.getString(abs ? "FONT_SIZE_ABSOLUTE" : "FONT_SIZE_RELATIVE"));
        if (f != null) {
            showFont(f);
        }
    }

    /**
     * The font chosen in the panel.
     * @return font, or null if no font name is selected
     */
    public Font getFontSelection() {
        String name = nameList.getSelectedValue();
        if (name == null) {
            return null;
        }
        double size = ((Number) sizeSpinner.getValue()).doubleValue();
        if (!absoluteSize) {
            size = size / 10;
        }
        return new Font(name, Font.PLAIN, 10).deriveFont((float) size);
    }

    private void showFont(Font f) {
        nameList.setSelectedValue(f.getFontName(), true);
        double size = f.getSize2D() * (absoluteSize ? 1 : 10);
        sizeSpinner.setValue(Math.rint(size * 10) / 10);
    }

    private void updatePreview() {
        Font f = getFontSelection();
        if (f == null) {
            return;
        }
        // a relative size is shown at the percentage of a 12 point font
        float shown = absoluteSize ? f.getSize2D() : f.getSize2D() * 1.2f;
        preview.setFont(f.deriveFont(Math.max(4f, Math.min(shown, 48f))));
    }

    @Override
    public String getDialogTitle() {
        return EditUtil.getString("FONT_CHOOSER_TITLE");
    }

    @Override
    public String getDialogHelpID() {
        return null;
    }

    /** Returns the chosen font; <code>val</code> is not changed. */
    @Override
    public Object applyToValue(Object val) {
        return getFontSelection();
    }

    /** Show the font <code>val</code> (a <code>Font</code>). */
    @Override
    public void putNewValue(Object val) {
        if (val instanceof Font) {
            initialFont = (Font) val;
            showFont(initialFont);
        }
    }

    /** Show again the font given to {@link #putNewValue}. */
    @Override
    public void resetValue() {
        if (initialFont != null) {
            showFont(initialFont);
        }
    }
}
