package alromex.gui.database;

import alromex.gui.editor.BaseDialogContent;
import alromex.sgf.database.Indexer;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Panel listing the game information of the database (players and ranks).
 */
public class TextSearchPanel extends JPanel implements BaseDialogContent
{
    private TextTableModel model = new TextTableModel();

    /** Create the panel and start loading the game information. */
    public TextSearchPanel()
    {
        super(new BorderLayout());
        JTable table = new JTable(model);
        table.setAutoCreateRowSorter(true);
        add(new JScrollPane(table), BorderLayout.CENTER);
        Indexer inx = SearchManager.getSearchManager().getIndex();
        if (inx != null)
        {
            model.setIndexer(inx);
        }
    }

    public String getDialogTitle()
    {
        return "Game information";
    }

    public String getDialogHelpID()
    {
        return null;
    }

    public Object applyToValue(Object val)
    {
        return val;
    }

    /** Nothing to do: the panel loads itself. */
    public void putNewValue(Object val)
    {
    }

    public void resetValue()
    {
    }
}
