package alromex.gui.editField;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;
import javax.swing.plaf.ActionMapUIResource;

/**
 * Check box that cycles through three states.
 */
public class TristateCheckBox extends JCheckBox
{
  // Private data
  private final TristateModel triModel;

  // Changes the default behavior of the check box without writing an entire
  // UI.  The model keeps track of the state; mouse presses and the "pressed"
  // action cycle it to the next state.
  //
  // Override JCheckBox's addMouseListener() to do nothing.  This will keep
  // the UI from getting the mouse listener and changing the state of the
  // button.
  //
  // Change the action map.  The "pressed" action is replaced by one that
  // cycles the state of the button and the "released" action is removed.

  private void initTristate()
  {
        super.addMouseListener( new MouseAdapter()
        {
            public void mousePressed( final MouseEvent e )
            {
                grabFocus();
                triModel.nextState();
            }
        } );

        final ActionMap map = new ActionMapUIResource();
        map.put( "pressed", new AbstractAction() {
                        public void actionPerformed( final ActionEvent e )
                        {
                                grabFocus();
                                triModel.nextState();
                        }
        } );
        map.put( "released", null );
        SwingUtilities.replaceUIActionMap( this, map );
  }

  /**
   * Constructor.
   *
   * @param text    Text to display on the check box.
   * @param icon    Icon to display instead of a check box.
   * @param initial Initial state.
   */
  public TristateCheckBox( final String text
                         , final Icon icon
                         , final TriState initial )
  {
        super( text, icon );

        initTristate();

        // Set the model and the initial state
        triModel = new TristateModel();
        setModel( triModel );
        setState( initial );
  }

  /**
   * No args constructor.
   */
  public TristateCheckBox()
  {
        this( null, null, TriState.TRI_DONT_CARE );
  }

  public TristateCheckBox( final boolean enableTristate )
  {
        this( null, null, TriState.TRI_DONT_CARE );
        triModel.setEnableTristate( enableTristate );
  }

  // Override the parent's method to do nothing, the real addMouseListener()
  // method will be called by initTristate().
  public void addMouseListener( final MouseListener l )
  {
  }

  /**
   * Set the new state to either TRI_SELECTED, TRI_NOT_SELECTED or TRI_DONT_CARE.
   *
   * @param state New state of the check box.
   */
  public void setState( final TriState state )
  {
        triModel.setState( state );
  }

  /**
   * Return the current state, which is determined by the model.
   */
  public TriState getState()
  {
        return triModel.getState();
  }

  /**
   * Get the 3-state property of the state cycle. If true the button will 
   * cycle "select -> cleared -> grey", else just "select -> cleared".
   */
  public boolean getEnableTriState()
  {
        return triModel.getEnableTristate();
  }

  /**
   * Set the 3-state property of the state cycle. If true the button will 
   * cycle "select -> cleared -> grey", else just "select -> cleared".
   *
   * @param allow If true will cycle all states, else only select and cleared.
   */
  public void setEnableTriState( final boolean allow )
  {
        triModel.setEnableTristate( allow );
  }

  /**
   * Set the selected value of the check box.  If the given boolean is true,
   * the value is set to TRI_SELECTED.  If false, the state is set to
   * TRI_NOT_SELECTED (not TRI_DONT_CARE).
   *
   * @param b true to select, false to clear
   */
  public void setSelected( final boolean b )
  {
        if( b )
            setState( TriState.TRI_SELECTED );
        else
            setState( TriState.TRI_NOT_SELECTED );
  }
}
