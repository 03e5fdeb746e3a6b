package alromex.gui.fileio;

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

    /** Create open information.
      * @param file The file.
      * @param characterSet Character set, or null for the default.
      */
    public FileOpenInfo(File file, String characterSet)
    { this.file = file;
      this.characterSet = characterSet;
    }

    /** Create open information with default options; the format follows the file name.
      * @param file The file.
      * @return The open information.
      */
    public static FileOpenInfo create(File file)
    { return new FileOpenInfo(file, null);
    }

    /** @return The file to open. */
    public File getFile()
    { return file;
    }

    /** @return Character set, or null for the default. */
    public String getCharacterSet()
    { return characterSet;
    }
}
