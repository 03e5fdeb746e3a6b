package alromex.util;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream filter for command loops that read until the stream ends.
 * Instead of returning -1 at the end of the input, an {@link EOFException}
 * is thrown, so a reading loop ends without testing for -1.
 */
public class PollFilter extends FilterInputStream
{
    /** Create filter.
      * @param in The stream to read from.
      */
    public PollFilter(InputStream in)
    { super(in);
    }

    /** Read one byte.
      * @return The byte read.
      * @throws IOException On error or at the end of the input.
      */
    @Override
    public int read() throws IOException
    { int ch = super.read();
      if (ch < 0)
      { throw new EOFException("End of input");
      }
      return ch;
    }

    /** Read bytes into a buffer.
      * @return The number of bytes read (at least one if len is positive).
      * @throws IOException On error or at the end of the input.
      */
    @Override
    public int read(byte[] b, int off, int len) throws IOException
    { int cnt = super.read(b, off, len);
      if (cnt < 0)
      { throw new EOFException("End of input");
      }
      return cnt;
    }
}
