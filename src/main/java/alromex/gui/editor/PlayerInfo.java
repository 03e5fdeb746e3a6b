package alromex.gui.editor;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * One player line of the status panel: stone icon, name and time left.
 */
public class PlayerInfo extends JPanel {

    private final JLabel iconLabel = new JLabel();
    private final JLabel nameLabel = new JLabel(" ");
    private final JLabel timeLabel = new JLabel(" ");

    /**
     * Create the empty player line.
     */
    public PlayerInfo() {
        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(1, 2, 1, 2);
        c.anchor = GridBagConstraints.WEST;
        add(iconLabel, c);
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        add(nameLabel, c);
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        add(timeLabel, c);
    }

    /**
     * Label with the player's name.
     */
    public JLabel getNameLabel() {
        return nameLabel;
    }

    /**
     * Label with the player's time left.
     */
    public JLabel getTimeLabel() {
        return timeLabel;
    }

    /**
     * Label with the player's stone icon.
     */
    public JLabel getIconLabel() {
        return iconLabel;
    }
}
