package alromex.gui.database;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * Panel showing the status of the database: dates, update state and size.
 */
public class DatabaseStatus extends JPanel
{
    private JTextArea text = new JTextArea(4, 40);

    public DatabaseStatus()
    {
        super(new BorderLayout());
        text.setEditable(false);
        text.setOpaque(false);
        add(text, BorderLayout.CENTER);
    }

    /** Show the status of the database in the directory.
     * @param dbPath database directory.
     */
    public void updateStatus(String dbPath)
    {
        String msg = SearchManager.getSearchManager().databaseStatus(dbPath);
        if (!msg.equals(text.getText()))
        {
            text.setText(msg);
        }
    }
}
