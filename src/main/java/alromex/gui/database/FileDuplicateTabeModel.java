package alromex.gui.database;

import alromex.sgf.database.DbFile;

/**
 * Table of the files holding copies of the games of a file.
 */
public class FileDuplicateTabeModel extends DuplicateTableModel<FileDuplicateTabeModel.DupFile>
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

    public FileDuplicateTabeModel()
    {
        super("Name", "Folder");
    }

    public Object getValueAt(int rowIndex, int columnIndex)
    {
        DbFile f = getRow(rowIndex).file;
        return columnIndex == 0 ? f.name : f.dirName;
    }
}
