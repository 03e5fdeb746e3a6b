package alromex.gui.database;

import alromex.sgf.database.DbDirectory;

/**
 * Table of the folders holding copies of the games of a folder.
 */
public class DirDuplicateTabeModel extends DuplicateTableModel<DirDuplicateTabeModel.DupDir>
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

    public DirDuplicateTabeModel()
    {
        super("Path", "Duplicates");
    }

    @Override
    public Class<?> getColumnClass(int columnIndex)
    {
        // Column 0 holds the path and column 1 the count; Integer lets the row sorter order the
        // counts as numbers.
        return columnIndex == 0 ? String.class : Integer.class;
    }

    public Object getValueAt(int rowIndex, int columnIndex)
    {
        DupDir d = getRow(rowIndex);
        // getValueAt returns the path for column 0 and the count for any other column.
        return columnIndex == 0 ? d.dir.getPath() : d.count;
    }
}
