package alromex.gui.fileio;

import alromex.sgf.SGFFile;

import java.io.File;

/**
 * A file to open together with its read options.
 */
public class FileOpenInfo
{
    /** The file to open. */
    private File file;
    /** Character set for reading; null means the default. */
    private String characterSet;
    /** File format for the parser (see {@link SGFFile#getFileType(String)}). */
    private int format;

    /** Create open information.
      * @param file The file.
      * @param characterSet Character set, or null for the default.
      * @param format File format.
      */
    public FileOpenInfo(File file, String characterSet, int format)
    { this.file = file;
      this.characterSet = characterSet;
      this.format = format;
    }

    /** Create open information with default options; the format follows the file name.
      * @param file The file.
      * @return The open information.
      */
    public static FileOpenInfo create(File file)
    { return new FileOpenInfo(file, null, SGFFile.getFileType(file.getName()));
    }

    /** @return The file to open. */
    public File getFile()
    { return file;
    }

    /** @return Character set, or null for the default. */
    public String getCharacterSet()
    { return characterSet;
    }

    /** @return File format for the parser. */
    public int getFormat()
    { return format;
    }
}
