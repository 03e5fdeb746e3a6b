package alromex.gui.database;

import alromex.sgf.database.DbFile;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * Table of the files holding copies of the games of a file.
 */
public class FileDuplicateTabeModel extends AbstractTableModel
{
    /** A file holding copies. */
    public static class DupFile
    {
        DbFile file;

        public DupFile(DbFile file)
        {
            this.file = file;
        }
    }

    private ArrayList<DupFile> data = new ArrayList<DupFile>();

    /** Remove all rows. */
    public void clear()
    {
        data.clear();
        fireTableDataChanged();
    }

    /** Add a row. */
    public void add(DupFile f)
    {
        data.add(f);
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
        return column == 0 ? "Name" : "Folder";
    }

    public Object getValueAt(int rowIndex, int columnIndex)
    {
        DbFile f = data.get(rowIndex).file;
        return columnIndex == 0 ? f.name : f.dirName;
    }
}
