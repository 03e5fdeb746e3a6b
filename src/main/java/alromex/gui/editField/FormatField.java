package alromex.gui.editField;

import alromex.sgf.SGFUtil;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Locale;

import javax.swing.JTextField;
import javax.swing.text.Document;

/**
 * <p>An extension of JTextField that can
 * use an arbitrary NumberFormat.
 */
public class FormatField extends JTextField
{
    // Fields
    private NumberFormat format;
    private NumberFormat ioFormat;
    boolean intOnly = false;
    private int fieldWidth = 0;
    private String sizeModel;
    
    private boolean useFormat = true;
    
    /**
     * Initialize the FormatField with a specific number
     * of columns.
     * @param numOfColumns int The number of columns in the field.
     */    
    public FormatField(final int numOfColumns, final NumberFormat f)
    {
        super( numOfColumns );
        setDocument( new FormattedDocument( f ) );
        format = f;
    }

    /**
     * Initialize the FormatField with default settings.
     */    
    public FormatField()
    {
        super();
    }

    /**
     * Change format mode on/off.
     * @param use If true use format on display. Otherwise use plain text.
     */
    protected void setUseFormat( boolean use )
    {
    	useFormat = use;
    	Document doc = getDocument();
    	if( doc instanceof FormattedDocument ) ((FormattedDocument)doc).setUseFormat( use );
    }
    
    //**********************************************************
    // Accessing the value of a number field.
    //**********************************************************
    /**
     * Get the numerical value represented by the <code>FormatField</code>.
     * @return Numberic value currently in the <code>FormatField</code>.
     */
    public Number getValue()
    {
        try {
            if( format != null ) {
            	String txt = getText();
            	if( txt.length() > 0 ) return format.parse( getText() );
            }
            if( intOnly ) return new Integer( 0 );
            else return new Double( 0 );
        } catch( ParseException e ) {
            SGFUtil.printLog( "getValue internal error: could not parse: \""+getText()+"\"", e);
            return null;
        }
    }


    /**
     * Set the numerical value represented by the <code>FormatField</code>.
     * @param newValue Numberic value to set in field
     */
    public void setValue( final Number newValue )
    {
        if( intOnly ) setLongValue( newValue.longValue() );
        else setDoubleValue( newValue.doubleValue() );
    }

    public long getLongValue()
    {
        Number n = getValue();
        if( n == null ) return 0;
        return n.longValue();
    }

    public void setLongValue( final long newValue )
    {
        try {
            if( format != null ) {
            	setText( format.format( newValue ) );
            	setUseFormat( true );
            }
        } catch(Exception e) { SGFUtil.printLog( "FormatField.setValue(long) exception" ); }
     }

    public double getDoubleValue()
    {
        Number n = getValue();
        if( n == null ) return 0;
        return ( getValue().doubleValue() );
    }

    public void setDoubleValue( final double newValue )
    {
        try {
            if( format != null ) {
            	setText( format.format( newValue ) );
            	setUseFormat( true );
            }
        } catch(Exception e) { SGFUtil.printLog( "FormatField.setValue(double) exception" ); }
    }

    protected Document createDefaultModel()
    {
    	if( format == null ) {
    		format = NumberFormat.getNumberInstance( Locale.getDefault() );
    		format.setGroupingUsed( false );
    		ioFormat = NumberFormat.getNumberInstance();
    	}
        final FormattedDocument doc = new FormattedDocument( format );
        doc.setUseFormat( useFormat );
        return doc;
    }
    //**********************************************************
    // Displaying numbers in the <code>FormatField</code>.
    //**********************************************************
    /**
     * Get the NumberFormat used for displaying text in the <code>FormatField</code>.
     * @return  The format for displying numbers.
     * @see java.text.NumberFormat
     */
    public NumberFormat getFormat()
    {
        return format;
    }


    /**
     * Set the NumberFormat used for displaying text in the <code>FormatField</code>.
     * @param newFormat The NumberFormat to use for formatting in the <code>FormatField</code>.
     * @see java.text.NumberFormat
     */
    public void setFormat( final NumberFormat newFormat )
    {
        if( newFormat != null ) {
            this.format = newFormat;
            this.setDocument( new FormattedDocument( format ) );
        } else {
        	format = null;
        	setUseFormat( false );
        }

    }
    
    public void createDefaultFormat()
    {
		format = NumberFormat.getNumberInstance( Locale.getDefault() );
		format.setGroupingUsed( false );
		ioFormat = NumberFormat.getNumberInstance();
		setFormat( format );
    }

    /**
     * Is this field an integer value field only?
     * @return true if the field only accepts integer values
     */
    public boolean isIntValueOnly()
    {
        return intOnly;
    }

    /**
     * Set whether the field values can only be integers. 
     * Sets parseIntegerOnly in current number format and IO format.
     * @param intValueOnly boolean
     */
    public void setIntValueOnly( final boolean intValueOnly )
    {
        intOnly = intValueOnly;
        if( format  != null ) format.setParseIntegerOnly( intValueOnly );
        if( ioFormat != null ) ioFormat.setParseIntegerOnly( intValueOnly );
    }

	public void setText( String text )
	{
		setUseFormat( false );
		super.setText( text );
		super.setCaretPosition( 0 );
	}
	
	public NumberFormat getIoFormat() {	return ioFormat; }

	public void setIoFormat(NumberFormat ioFormat) { this.ioFormat = ioFormat; }
	
	public String getIoText()
	{
		if( useFormat ) {
			if( intOnly ) return ioFormat.format( getLongValue() );
			else return ioFormat.format( getDoubleValue() );
		} else return getText();
	}
	
	public void setIoText( String ioText )
	{
		if( ioText == null || ioText.length() == 0 ) setText( "" );
		else {
			ParsePosition pos = new ParsePosition( 0 );
	    	Number res = ioFormat.parse( ioText, pos );
	    	if( res != null && pos.getIndex() == ioText.length() ) {
	    		setValue( res );
	    	} else setText( ioText );
		}
	}

	protected void updateSize()
	{
		if( fieldWidth == 0 && sizeModel != null ) {
			Graphics2D g = (Graphics2D)getGraphics();
			if( g != null ) {
				String txt = sizeModel;
				FontMetrics fm = g.getFontMetrics();
				if( fm != null ) {
					fieldWidth = (int)Math.round( 1.5 + fm.getStringBounds ( txt, g ).getWidth() );
				}
				g.dispose();
			}
		}
	}
	
	public Dimension getMinimumSize()
	{
		Dimension retValue = super.getMinimumSize();
		if( retValue != null && sizeModel != null ) {
			if( fieldWidth == 0 ) updateSize();
			if( fieldWidth > 0 ) retValue.setSize( fieldWidth, retValue.getHeight() );
		}
		return retValue;
	}
	
	public Dimension getPreferredSize()
	{
		Dimension retValue = super.getPreferredSize();
		if( retValue != null && sizeModel != null ) {
			if( fieldWidth == 0 ) updateSize();
			if( fieldWidth > 0 ) retValue.setSize( fieldWidth, retValue.getHeight() );
		}
		return retValue;
	}

	public String getSizeModel() { return sizeModel; }

	public void setSizeModel(String sizeModel) { this.sizeModel = sizeModel; }

}
