package alromex.sgf.database;

import alromex.sgf.SGFFile;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

public class AbstractDirectory implements FilenameFilter {
	/** Directory (or ZIP file) this object refers to. */
	protected final File file;
	/** Cached canonical path. */
	private String canonicalName;
	private boolean indexZip=false;

	public AbstractDirectory(File file, boolean indexZip) {
		this.file=file;
		this.indexZip=indexZip;
	}
	public AbstractDirectory(File file) {
		this.file=file;
	}

	public boolean isIndexZip() {
		return indexZip;
	}

	protected boolean isChild(File child) {
		try {
			return child.getCanonicalFile().getParent().equals(getCanonicalPath());
		} catch (IOException e) {
			return false;
		}
	}
	public String getPath() {
		return file.getPath();
	}
	/** Return cachonical path of directory.
	 * May be null on system error.
	 * @see java.io.File#getCanonicalPath
	 * @return Canonical path
	 */
	public String getCanonicalPath() {
		try {
			if(canonicalName==null)
				canonicalName=file.getCanonicalPath();
			return canonicalName;
		} catch (IOException e) {
			return null;
		}
	}
	protected boolean acceptSGFName(String name) {
		return SGFFile.getFileType(name)!=-1;
	}
	protected boolean acceptZIPName(String name) {
		return indexZip && name.toLowerCase().endsWith(".zip");
	}
	public boolean accept(File parent, String name) {
		File candidate=new File(parent,name);
		if(candidate.isHidden())
			return false;
		if(candidate.isDirectory()) {
			return isChild(candidate);
		}
		if(!candidate.isFile())
			return false;
		if(acceptZIPName(name))
			return true;
		return acceptSGFName(name);
	}

	/** Get list of possible SGF children of either files or SGF children of ZIP files.
	 * Not all children are necessary SGF files, better to use the getType to check children.
	 * @return List of files (null if can not read).
	 */
	public String[] getChildFile() {
		try {
			return file.list(this);
		} catch(SecurityException se) {
			return null;
		}
	}
}
