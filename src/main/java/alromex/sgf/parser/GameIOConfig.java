package alromex.sgf.parser;

import alromex.sgf.SGFUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;

/**
 * Configuration parameters and defaults used by importers and exporters for
 * shared options, shared format properties and so on.
 */
public class GameIOConfig implements Serializable {

    private String characterSet = "UTF-8";
    private transient Charset charset;
    private transient CharsetEncoder encoder;
    private transient CharsetDecoder decoder;

    public GameIOConfig() {
        updateCharset();
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        updateCharset();
    }

    /**
     * If possible translate characterSet to Charset and set up encoder. On
     * failure a message is logged and the fields are left unchanged.
     */
    private void updateCharset() {
        if (characterSet == null || characterSet.length() == 0) {
            return;
        }
        try {
            charset = Charset.forName(characterSet);
            if (charset != null) {
                encoder = charset.newEncoder();
            }
        } catch (IllegalCharsetNameException e) {
            SGFUtil.printLog("Cannot interpret character set name: " + characterSet);
        } catch (UnsupportedCharsetException e) {
            SGFUtil.printLog("Unsupported character set: " + characterSet);
        }
    }

    public void setCharacterSet(String cSet) {
        characterSet = cSet;
        charset = null;
        encoder = null;
        decoder = null;
        updateCharset();
    }

    public boolean isValidCharacterSet() {
        return charset != null;
    }

    public boolean canEncode() {
        return charset != null && encoder != null;
    }

    public boolean canDecode() {
        return charset != null;
    }

    /** For buffer turns 16 bit unicode characters to the 8 bit bytes for saving
     * in character set encoding.
     */
    private String encodeInternal(String val) {
        ByteBuffer bb = charset.encode(val);
        StringBuilder sb = new StringBuilder(bb.limit());
        for (int ct = 0; ct < bb.limit(); ++ct) {
            sb.append((char) (0xff & bb.get(ct)));
        }
        return sb.toString();
    }

    public String getCharacterSet() {
        return characterSet;
    }

    public String decode(String val) {
        return decode(val, false);
    }

    /**
     * Converts @param val, which is encoded as 8bit bytes, into 16bit Unicode
     * characters using the character set from current configuration if the
     * Charset has been successfully initialized.
     *
     * If failCheck is false and bytes cannot be interpreted in character set,
     * the charset's replacement characters are used. If failCheck is
     * true, error will cause method to return null.
     *
     * @param val the byte characters to decode
     * @param failCheck if true a decoding error returns null
     * @return the resulting string
     */
    public String decode(String val, boolean failCheck) {
        if (charset == null) {
            return val;
        }
        // The input is prefixed with a space which is stripped from the result
        ByteBuffer bb = ByteBuffer.allocate(val.length() + 1);
        bb.put((byte) ' ');
        for (int ct = 0; ct < val.length(); ++ct) {
            bb.put((byte) val.charAt(ct));
        }
        bb.rewind();
        if (!failCheck) {
            String res = charset.decode(bb).toString();
            if (res.length() > 1) {
                return res.substring(1);
            } else {
                return "";
            }
        }
        if (decoder == null) {
            decoder = charset.newDecoder();
            decoder.onUnmappableCharacter(CodingErrorAction.REPORT);
            decoder.onMalformedInput(CodingErrorAction.REPORT);
        }
        try {
            String res = decoder.decode(bb).toString();
            if (res.length() > 1) {
                return res.substring(1);
            } else {
                return "";
            }
        } catch (CharacterCodingException e) {
            return null;
        }
    }

    /**
     * Encodes @val into a string of 8bit bytes if the character set has been
     * successfully set up.
     *
     * Otherwise the text is returned with all characters of 0x100 and above
     * removed.
     */
    public String encode(String val) {
        if (canEncode()) {
            return encodeInternal(val);
        }
        boolean needsQuoting = false;
        for (int ct = 0; ct < val.length(); ++ct) {
            if (val.charAt(ct) >= 0x100) {
                needsQuoting = true;
                break;
            }
        }
        if (!needsQuoting) { // quick return for base latin case
            return val;
        }
        StringBuilder rval = new StringBuilder(val.length() + 20);
        for (int ct = 0; ct < val.length(); ++ct) {
            char ch = val.charAt(ct);
            if (ch < 0x100) {
                rval.append(ch);
            }
        }

        return rval.toString();
    }
}
