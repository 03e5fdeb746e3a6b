package alromex.gui.print;

import alromex.gui.Utilities;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Choice of the preview zoom in percent. Fires the property "zoom" when it
 * changes.
 */
public class ZoomSelector extends JPanel {

    /** Offered zoom levels in percent. */
    private static final Integer[] ZOOMS = { 25, 50, 75, 100, 150, 200, 300 };

    private JComboBox<Integer> zoomBox = new JComboBox<Integer>(ZOOMS);

    /** Create the choice with 100%. */
    public ZoomSelector() {
        super(new FlowLayout(FlowLayout.LEFT, 2, 0));
        add(new JLabel(Utilities.getString("PRINT_ZOOM")));
        add(zoomBox);
        add(new JLabel("%"));
        zoomBox.setSelectedItem(100);
        zoomBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                firePropertyChange("zoom", null, getZoom());
            }
        });
    }

    /** @return zoom in percent */
    public int getZoom() {
        return (Integer) zoomBox.getSelectedItem();
    }
}
