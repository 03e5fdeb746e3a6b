package alromex.gui.print;

import alromex.gui.Utilities;

import java.awt.FlowLayout;
import java.text.MessageFormat;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Choice of the previewed page. Fires the property "page" when the page
 * changes.
 */
public class PageSelector extends JPanel {

    private SpinnerNumberModel model = new SpinnerNumberModel(1, 1, 1, 1);
    private JLabel countLabel = new JLabel();

    /** Create the choice of one page. */
    public PageSelector() {
        super(new FlowLayout(FlowLayout.LEFT, 2, 0));
        add(new JLabel(Utilities.getString("PRINT_PAGE")));
        add(new JSpinner(model));
        add(countLabel);
        setMaxPage(1);
        model.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                firePropertyChange("page", null, getPage());
            }
        });
    }

    /** @return chosen page, 1 based */
    public int getPage() {
        return model.getNumber().intValue();
    }

    /** @param max number of pages; a later page is set back to the last one */
    public void setMaxPage(int max) {
        max = Math.max(max, 1);
        model.setMaximum(max);
        countLabel.setText(MessageFormat.format(Utilities.getString("PRINT_PAGE_OF"), max));
        if (getPage() > max) {
            model.setValue(max);
        }
    }
}
