package alromex.gui.editField;

import java.awt.Toolkit;
import java.text.Format;
import java.text.ParsePosition;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Document that accepts only text its format can parse completely
 * (or an empty text), while the format check is on.
 * Rejected edits beep.
 */
public class FormattedDocument extends PlainDocument
{
    private final Format format;
    private boolean useFormat = true;

    /**
     * Create a document checked against the given format.
     * @param f format of the text
     */
    public FormattedDocument( final Format f )
    {
        format = f;
    }

    /**
     * Switch the format check on or off.
     * @param use true to reject text that does not parse
     */
    public void setUseFormat( final boolean use )
    {
        useFormat = use;
    }

    public void insertString( final int offs, final String str, final AttributeSet a ) throws BadLocationException
    {
        if( str == null ) return;
        String current = getText( 0, getLength() );
        if( accept( current.substring( 0, offs ) + str + current.substring( offs ) ) )
            super.insertString( offs, str, a );
    }

    public void remove( final int offs, final int len ) throws BadLocationException
    {
        String current = getText( 0, getLength() );
        if( accept( current.substring( 0, offs ) + current.substring( offs + len ) ) )
            super.remove( offs, len );
    }

    private boolean accept( final String proposed )
    {
        if( !useFormat || format == null || proposed.length() == 0 ) return true;
        ParsePosition pos = new ParsePosition( 0 );
        if( format.parseObject( proposed, pos ) != null && pos.getIndex() == proposed.length() ) return true;
        Toolkit.getDefaultToolkit().beep();
        return false;
    }
}
