/*
 * Command-line checks and exports for translation string tables, reporting to standard error. With
 * no arguments it compares every shown locale after the first against the first. With -checkused
 * it loads every .java and .form file under a folder into memory and reports default-locale keys
 * that appear in none of them. export and exportAll turn Install* property files into a
 * Windows-style list and a desktop-entry style list.
 */
package alromex.tools;

import alromex.gui.Utilities;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

public class CheckTranslations {
	/**
	 * Returns every entry whose name passes nameFilter, then recurses into each subdirectory
	 * whatever its name, with no sorting. A null listing means the path is not a readable
	 * directory and becomes a FileNotFoundException carrying that path.
	 */
	private static List<File> getFileListingNoSort(
	  File aStartingDir, FilenameFilter nameFilter) throws FileNotFoundException {
	    List<File> result = new ArrayList<File>();
	    File[] files = aStartingDir.listFiles(nameFilter);
	    if (files == null) {
	      throw new FileNotFoundException(aStartingDir.getPath());
	    }
	    result.addAll(Arrays.asList(files));
	    File[] dirs = aStartingDir.listFiles(
	      new FileFilter(){
	        public boolean accept(File pathname)  {
	          return pathname.isDirectory();
	        }
	      }
	    );
	    for (File file : Arrays.asList(dirs)){
	      List<File> deeperList = getFileListingNoSort(file, nameFilter);
	      result.addAll(deeperList);
	    }
	    return result;
	}	
	
	private static String readFileAsString(File file) throws IOException{
        // The buffer is sized from the file length and a single read must fill it, so a short read
        // fails instead of returning truncated text. The bytes are decoded with the platform
        // default charset.
        byte[] buffer = new byte[(int) file.length()];
        BufferedInputStream f = null;
        try {
            f = new BufferedInputStream(new FileInputStream(file));
            int read = f.read(buffer);
            if (read != buffer.length) {
            	System.err.println("Partial read!");
            	throw new IOException("Partial read!");
            }
        } finally {
            if (f != null) try { f.close(); } catch (IOException ignored) { }
        }
        return new String(buffer);
	}
	
	/**
	 * The first shown locale is the reference. For each other locale and each reference entry, it
	 * prints the keys present in the locale's map but absent from the reference's map.
	 */
	public static void listOldTranslations() {
		ArrayList<Locale> locList = Utilities.shownLocales();
		HashMap<String, HashMap<String, String>> defaultStrings = Utilities.getDistributedStrings(locList.get(0));
		for (int ct = 1; ct < locList.size(); ++ct) {
			Locale loc = locList.get(ct);
			HashMap<String, HashMap<String, String>> locStrings = Utilities.getDistributedStrings(loc);
			System.err.println("---------------------------------------------------------------------------------------");
			System.err.println("Check: " + loc);
			for (String b : defaultStrings.keySet()) {
				System.err.println("Check: " + loc + " "  + b);
				HashMap<String, String> defaultBundle = defaultStrings.get(b);
				HashMap<String, String> localeBundle = locStrings.get(b);
				for (String skey : localeBundle.keySet()) {
					if (! defaultBundle.containsKey(skey)) {
						System.err.println("mis-match " + skey);
					}
				}
			}
		}
	}

	/**
	 * Any plain substring match counts, including a match inside a longer identifier or a comment.
	 */
	private static boolean checkString(String key, HashMap<File, String> txtMap) {
		for (String txtEntry : txtMap.values()) {
			if (txtEntry.contains(key)) {
				return true;
			}
		}
		return false;
	}
	public static void checkSource(String path) {
		try {
			List<File> source = getFileListingNoSort(new File(path), new FilenameFilter() {
											public boolean accept(File dir, String name) {
												String n = name.toLowerCase();
												return n.endsWith(".java") || n.endsWith(".form");
											}
			});
			System.err.println("files: " + source.size());
			HashMap<File, String> txtMap = new HashMap<File, String>();
			for (File s : source) {
				txtMap.put(s, readFileAsString(s));
			}
			ArrayList<Locale> locList = Utilities.shownLocales();
			HashMap<String, HashMap<String, String>> locStrings = Utilities.getDistributedStrings(locList.get(0));
			for (String b : locStrings.keySet()) {
				System.err.println("Check: " + b);
				HashMap<String, String> locb = locStrings.get(b);
				// Each key gets up to three searches. For example, ACTION_OPEN_TT is searched as
				// is, then as OPEN_TT with the prefix dropped, then as OPEN with the suffix
				// dropped, and only a miss on the last search prints the original key. STYLES_ is
				// tested before STYLE_, so the longer prefix is the one removed.
				for (String origKey : locb.keySet()) {
					String key = origKey;
					if (!checkString(key, txtMap)) {
						if (key.startsWith("ACTION_")) {
							key = key.substring(7);
						} else if (key.startsWith("STYLES_")) {
							key = key.substring(7);
						} else if (key.startsWith("STYLE_")) {
							key = key.substring(6);
						}
						if (!checkString(key, txtMap)) {
							if (key.endsWith("_TT")) {
								key = key.substring(0, key.length()-3);
							} else if (key.endsWith("_MN")) {
								key = key.substring(0, key.length()-3);
							} else if (key.endsWith("_NAME")) {
								key = key.substring(0, key.length()-5);
							} else if (key.endsWith("_TITLE")) {
								key = key.substring(0, key.length()-6);
							} else if (key.endsWith("_ICON")) {
								key = key.substring(0, key.length()-5);
							}
							if (!checkString(key, txtMap)) {
								System.err.println("Not found: " + origKey);
							}
						}
					}
				}
			}
			
		} catch (IOException ex) {
			// A folder that cannot be listed or a file that is not fully read ends the whole check
			// at that point.
			System.err.println(ex);
		}
	}
	
	
	/**
	 * Keys starting with Alromex, including AlromexCode itself, go to winOut as the AlromexCode
	 * value, a dot and the key, ending in CRLF. DESKTOP_ keys lose that prefix and get the
	 * INSTALL_LANG value in brackets, so DESKTOP_Comment with language x becomes Comment[x]=...,
	 * ending in LF. Other keys are skipped, and the output order follows Properties hashing.
	 */
	public static void export(File f, OutputStreamWriter winOut, OutputStreamWriter linuxOut) throws IOException {
		Properties p = new Properties();
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(f);
			p.load(fis);
			String winPrefix = p.getProperty("AlromexCode");
			String linuxPrefix = "[" + p.getProperty("INSTALL_LANG") + "]";
			for (Iterator iter = p.keySet().iterator(); iter.hasNext();) {
				String key = iter.next().toString();
				if (key.startsWith("Alromex")) {
					winOut.write(winPrefix + "." + key + "=" + p.getProperty(key));
					winOut.write("\r\n");
				} else
				if (key.startsWith("DESKTOP_")) {
					String lkey = key.substring(8);
					linuxOut.write(lkey + linuxPrefix + "=" + p.getProperty(key));
					linuxOut.write("\n");
				}
			}
		} finally {
			if (fis != null) {
				fis.close();
			}
		}
	}
	
	public static void exportAll(String dirName, String outName, String outLinux) throws IOException {
		File dir = new File(dirName);
		File outFile = new File(outName);
		FileOutputStream fos = new FileOutputStream(outFile);
		FileOutputStream los = null;
		try {
			// These three raw bytes are the UTF-8 byte order mark, written before the writer wraps
			// the stream. The Linux file gets a comment header instead.
			fos.write(0xef);
			fos.write(0xbb);
			fos.write(0xbf);
			OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
			File linuxFile = new File(outLinux);
			los = new FileOutputStream(linuxFile);
			OutputStreamWriter losw = new OutputStreamWriter(los, "UTF-8");
			losw.write("# Translations\n");
			File[] installFiles = dir.listFiles(new FilenameFilter() { public boolean accept(File dir, String name)  {
					return name.startsWith("Install");
			}});
			for (File pFile : installFiles) {
				export(pFile, osw, losw);
			}
			// Closing the writers flushes them and closes the streams beneath. The finally block
			// closes the streams again in case an export throws.
			osw.flush();
			osw.close();
			losw.flush();
			losw.close();
		} finally {
			fos.close();
			if (los != null) {
				los.close();
			}
		}
	}
	public static void main(String[] args) {
		if (args.length == 0) {
			// List translated keys that are missing from the default strings
			listOldTranslations();
			return;
		}
		// -checkused takes the source folder as the next argument, and any other first argument
		// does nothing.
		if (args[0].equalsIgnoreCase("-checkused")) {
			// Check that translation list does not contain unused entries
			checkSource(args[1]);
		}
	}
	
}
