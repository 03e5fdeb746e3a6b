package alromex.sgf.database;

import alromex.sgf.SGFFile;
import alromex.sgf.parser.SGFReadError;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** One SGF file of the database, normal file or ZIP entry.
 */
public class DbFile {
	/** Database id, 0 if none. */
	public int fileId;
	/** Modification time when the file was read. */
	public long lastModified;
	/** File name, or name of the entry in a ZIP file. */
	public String name;
	/** Directory, or path of the ZIP file. */
	public String dirName;
	/** Type of the directory, see DbDirectory.DIR_NORMAL and DIR_ZIP. */
	public int dirType;

	public DbFile() {
	}
	/** @return The file, or null for an entry of a ZIP file. */
	public File getFile() {
		if(dirType==DbDirectory.DIR_ZIP)
			return null;
		return new File(dirName, name);
	}
	/** Open the content of the file; closing the stream closes the ZIP file.
	 * @return Stream of the file content.
	 */
	public InputStream getStream() throws IOException {
		if(dirType!=DbDirectory.DIR_ZIP)
			return new java.io.FileInputStream(getFile());
		final ZipFile zip=new ZipFile(dirName);
		ZipEntry entry=zip.getEntry(name);
		if(entry==null) {
			zip.close();
			throw new IOException("No entry "+name+" in "+dirName);
		}
		return new FilterInputStream(zip.getInputStream(entry)) {
			@Override
			public void close() throws IOException {
				super.close();
				zip.close();
			}
		};
	}
	/** Read the SGF file. */
	public SGFFile readSGFFile() throws IOException, SGFReadError {
		SGFFile gameFile=new SGFFile();
		if(dirType!=DbDirectory.DIR_ZIP) {
			gameFile.readFile(getFile(), null, DbDirectory.NODES_MAX);
			return gameFile;
		}
		InputStream in=getStream();
		try {
			gameFile.readFile(null, in, null, SGFFile.getFileType(name), DbDirectory.NODES_MAX);
		} finally {
			in.close();
		}
		return gameFile;
	}
}
