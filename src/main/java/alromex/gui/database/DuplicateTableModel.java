package alromex.gui.database;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * Table of the places holding copies of games, one row a place.
 * @param <T> row type
 */
public abstract class DuplicateTableModel<T> extends AbstractTableModel
{
    private ArrayList<T> data = new ArrayList<T>();

    /** Column names. */
    private final String[] columns;

    /**
     * @param columns column names
     */
    protected DuplicateTableModel(String... columns)
    {
        this.columns = columns;
    }

    /** Remove all rows. */
    public void clear()
    {
        data.clear();
        fireTableDataChanged();
    }

    /** Add a row. */
    public void add(T row)
    {
        data.add(row);
        fireTableRowsInserted(data.size()-1, data.size()-1);
    }

    /** Return a row. */
    protected T getRow(int rowIndex)
    {
        return data.get(rowIndex);
    }

    public int getRowCount()
    {
        return data.size();
    }

    public int getColumnCount()
    {
        return columns.length;
    }

    @Override
    public String getColumnName(int column)
    {
        return columns[column];
    }
}
