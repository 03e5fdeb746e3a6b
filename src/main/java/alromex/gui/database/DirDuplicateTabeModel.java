package alromex.gui.database;

import alromex.sgf.database.DbDirectory;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * Table of the folders holding copies of the games of a folder.
 */
public class DirDuplicateTabeModel extends AbstractTableModel
{
    /** A folder and the number of games copied there. */
    public static class DupDir
    {
        DbDirectory dir;
        int count;

        public DupDir(DbDirectory dir, int count)
        {
            this.dir = dir;
            this.count = count;
        }
    }

    private ArrayList<DupDir> data = new ArrayList<DupDir>();

    /** Remove all rows. */
    public void clear()
    {
        data.clear();
        fireTableDataChanged();
    }

    /** Add a row. */
    public void add(DupDir d)
    {
        data.add(d);
        fireTableRowsInserted(data.size()-1, data.size()-1);
    }

    public int getRowCount()
    {
        return data.size();
    }

    public int getColumnCount()
    {
        return 2;
    }

    @Override
    public String getColumnName(int column)
    {
        return column == 0 ? "Path" : "Duplicates";
    }

    @Override
    public Class<?> getColumnClass(int columnIndex)
    {
        return columnIndex == 0 ? String.class : Integer.class;
    }

    public Object getValueAt(int rowIndex, int columnIndex)
    {
        DupDir d = data.get(rowIndex);
        return columnIndex == 0 ? d.dir.getPath() : (Object)d.count;
    }
}
