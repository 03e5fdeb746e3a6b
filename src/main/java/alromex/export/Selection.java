package alromex.export;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.LinkedHashMap;

/**
 * Clipboard content collected from media contexts: one value per data
 * flavour, offered in the order added.
 */
public class Selection implements Transferable {

	private LinkedHashMap<DataFlavor, Object> data = new LinkedHashMap<DataFlavor, Object>();

	/**
	 * Add the data of a flavour, replacing earlier data of the flavour.
	 * 
	 * @param flavor data flavour.
	 * @param value data in the representation of the flavour.
	 */
	public void addFlavor(DataFlavor flavor, Object value) {
		data.put(flavor, value);
	}

	public DataFlavor[] getTransferDataFlavors() {
		return data.keySet().toArray(new DataFlavor[data.size()]);
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return data.containsKey(flavor);
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		if (!data.containsKey(flavor)) {
			throw new UnsupportedFlavorException(flavor);
		}
		return data.get(flavor);
	}
}
