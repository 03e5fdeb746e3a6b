/*
 * Reads packed game records from a game database and exposes them as a four-column table of player
 * names and ranks. setIndexer opens a connection on a new worker thread, reads all records, and
 * passes them to the event thread in batches. Each batch fires a row-insert event, so a bound
 * table grows while loading goes on. In the shown code, the row list changes only inside the
 * event-thread callback, which is also where the table reads it.
 */
package alromex.gui.database;

import alromex.sgf.database.DbConnection;
import alromex.sgf.database.DbInstance;
import alromex.sgf.database.GameDatabaseError;
import alromex.sgf.database.Indexer;
import alromex.sgf.database.PackedGameInfo;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class TextTableModel extends AbstractTableModel
{
	ArrayList<PackedGameInfo> data=new ArrayList<PackedGameInfo>();
	protected DbInstance db;
	static final int COL_WNAME=0;
	static final int COL_BNAME=1;
	static final int COL_WRANK=2;
	static final int COL_BRANK=3;
	static final int COL_COUNT=4;

	public void setIndexer(Indexer inx)
	{
		db=inx.getDbInstance();
		// setIndexer returns at once. Rows appear later, as batches arrive.
		Thread t=new Thread(new Runnable() { 
			public void run() { 
				DbConnection conn=null;
				try
				{
					conn=db.createDbConnection();
					conn.autoCommit(true);
					final ArrayList<PackedGameInfo> gi=conn.readPackedGameInfo();
					int lastSize=0;
					for (int ct=0;ct<gi.size(); ct++)
					{
						// Flushes at every hundredth record and at the last one. For example, 250
						// records flush rows 0, then 1–100, 101–200 and 201–249. An empty result
						// adds no rows.
						if (ct%100==0 || ct==gi.size()-1)
						{
							final int last=lastSize;
							final int next=ct+1;
							// rows are added on the event thread, where the table reads them
							SwingUtilities.invokeAndWait(new Runnable() { 
									public void run() { 
										data.addAll(gi.subList(last,next));
										// The inserted range runs from the batch start to the new
										// last row.
										fireTableRowsInserted(last,data.size()-1);
									} } );
							lastSize=next;
						}
					}
				} catch (GameDatabaseError ex) {
					ex.store("Reading game information failed");
				} catch (InterruptedException ex) {
					GameDatabaseError.storeToLog("Reading game information interrupted", ex);
				} catch (InvocationTargetException ex) {
					GameDatabaseError.storeToLog("Showing game information failed", ex.getCause());
				}
				finally
				{
					// The connection is closed on success and on every caught failure.
					if (conn!=null)
						conn.close();
				}
			} 
		});
		t.start();
	}
	
	@Override
	public String getColumnName(int column) {
		switch (column)
		{
		case COL_WNAME: return "White";
		case COL_BNAME: return "Black";
		case COL_WRANK: return "W Rank";
		case COL_BRANK: return "B Rank";
		default: return "c"+column;
		}
	}
	
	@Override
	public Class<?> getColumnClass(int columnIndex) {
		return String.class;
	}
	
	public int getRowCount() 
	{
		return data.size();
	}
	
	public int getColumnCount() 
	{
		return COL_COUNT;	
	}
	
	public Object getValueAt(int rowIndex, int column) 
	{
		PackedGameInfo info=data.get(rowIndex);
		switch (column)
		{
		case COL_WNAME: return info.getWhite();
		case COL_BNAME: return info.getBlack();
		case COL_WRANK: return info.getWhiteRank();
		case COL_BRANK: return info.getBlackRank();
		default: return "c"+column;
		}
	}
}
