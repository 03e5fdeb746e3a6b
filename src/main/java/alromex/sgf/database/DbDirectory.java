package alromex.sgf.database;

import alromex.sgf.SGFFile;
import alromex.sgf.parser.SGFReadError;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class DbDirectory extends AbstractDirectory {
	/** Initialize DbDirectory that accepts directories and SGF files. */
	public static final int DIR_NORMAL=0;
	/** Initialize DbDirectory as zip directory for ZIP files. */
	public static final int DIR_ZIP=1;

	/** File that is neighter an SGF file or a Directory, such a file should be ignored. */
	public static final int FILE_UNKNOWN=0;
	/** File that is a Directory. */
	public static final int FILE_DIR=1;
	/** File that is an SGF file or inside of an SGF file (zip directory case). */
	public static final int FILE_SGF=2;
	/** Normal directory file that is an ZIP file (zip indexing turned on). */
	public static final int FILE_ZIP=3;

 	/** Limit passed to the SGF reader when reading one file. */
	static final int NODES_MAX=300000;

	/** Database id. */
	public int id;
	/** True if database root. */
	public boolean root;
    /** Search on this database has this priority. */
    public int priority;
    /** Depth since nearest root. */
    public int depth;

	public long updateDone;
	DbDirectory(File file, boolean indexZip) {
		super(file,indexZip);
	}
	/** Type of directory, see constants.
	 * Default is DIR_NORMAL.
	 * Set this as soon as possible after creation.
	 */
	public int dirType=DIR_NORMAL;

	/**
	 * In DIR_ZIP mode the names are zip entry names that pass acceptSGFName. On a zip or IO error
	 * the error is logged and the names collected so far are returned. The result may be empty but
	 * is never null.
	 */
	public String [] getChildFile()  {
		if(dirType==DIR_NORMAL)
			return super.getChildFile();
		ArrayList<String> entryList=new ArrayList<String>();
		try (ZipFile zipFile=new ZipFile(file)) {
			Enumeration<? extends ZipEntry> iter=zipFile.entries();
			while(iter.hasMoreElements()) {
				ZipEntry entry=iter.nextElement();
				String name=entry.getName();
				if(acceptSGFName(name))
					entryList.add(name);
			}
		} catch (ZipException e) {
			GameDatabaseError.storeToLog("ZIP file exception in \""+file+"\"",e);
		} catch (IOException e) {
			GameDatabaseError.storeToLog("ZIP file reading \""+file+"\"",e);
		}
		String [] names=new String[entryList.size()];
		entryList.toArray(names);
		return names;
	}
	/**
	 * The directory test comes first. A file whose name passes acceptZIPName is FILE_ZIP even if
	 * it would also pass acceptSGFName. A child that does not exist gives FILE_UNKNOWN.
	 */
	public int getType(String child) {
		if(dirType==DIR_NORMAL) {
			File childFile=new File(file,child);
			if(childFile.isDirectory()) {
				return FILE_DIR;
			}
			if(childFile.isFile()) {
				if(acceptZIPName(child))
					return FILE_ZIP;
				if(acceptSGFName(child)) {
					return FILE_SGF;
				}
			}
			return FILE_UNKNOWN;
		}
		/** In DIR_ZIP type all files are by definition SGF files. */
		return FILE_SGF;
	}

	/** Read Game File either from a zip file or normal file.
	 */
	public SGFFile readSGFFile(String child) throws IOException, SGFReadError {
		if(dirType==DIR_NORMAL) {
			SGFFile gameFile=new SGFFile();
			gameFile.readFile(new File(file,child),null,NODES_MAX);
			return gameFile;
		}
		// The zip is reopened for each read and closed when this block exits. The entry stream
		// must therefore be fully read inside readFile.
		try (ZipFile zipFile=new ZipFile(file)) {
			ZipEntry zipEntry=zipFile.getEntry(child);
			SGFFile gameFile=new SGFFile();
			gameFile.readFile(null, zipFile.getInputStream(zipEntry),null, SGFFile.getFileType(child), NODES_MAX);
			return gameFile;
		}
	}

	/** Return a File object for the given child.
	 * @param name Name of child.
	 * @return File pointing at Requested Child.
	 */
	public File getChild(String name) {
		return new File(file,name);
	}

	public long getLastModified(String name) {
		if(dirType==DIR_NORMAL)
			return new File(file,name).lastModified();
		// Every entry shares the zip's own modification time, so any change to the zip makes all
		// its entries stale at once.
		return file.lastModified();
	}

	/**
	 * A file with no database record is never ok. Times are compared for equality, so an older
	 * timestamp on disk also forces a reread.
	 */
	public boolean fileOk(DbFile fileData, String name) {
		if(fileData==null)
			return false;
		if(dirType==DIR_NORMAL) {
			File childFile=new File(file,name);
			return (fileData.lastModified==childFile.lastModified());
		}
		return (fileData.lastModified==file.lastModified());
	}
}
