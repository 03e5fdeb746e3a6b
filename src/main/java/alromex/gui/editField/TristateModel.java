package alromex.gui.editField;

import java.awt.event.ActionEvent;

import javax.swing.JToggleButton;

/**
 * Button model with a third "don't care" state. The "don't care" state is
 * shown as a selected, armed and pressed button (greyed check mark).
 */
public class TristateModel extends JToggleButton.ToggleButtonModel
{
  private TriState state = TriState.TRI_NOT_SELECTED;
  private boolean enableTristate = true;

  /**
   * Advance to the next state: selected, not selected, "don't care"
   * (the last only if the tri-state cycle is enabled), and notify the
   * action listeners.
   */
  public void nextState()
  {
        TriState next;
        if( state == TriState.TRI_SELECTED )
            next = TriState.TRI_NOT_SELECTED;
        else if( state == TriState.TRI_NOT_SELECTED && enableTristate )
            next = TriState.TRI_DONT_CARE;
        else
            next = TriState.TRI_SELECTED;
        setState( next );
        fireActionPerformed( new ActionEvent( this, ActionEvent.ACTION_PERFORMED, getActionCommand() ) );
  }

  /**
   * Set the state.
   * @param newState new state, null is taken as "don't care"
   */
  public void setState( final TriState newState )
  {
        TriState s = newState == null ? TriState.TRI_DONT_CARE : newState;
        // disarm first: releasing an armed button would toggle and fire
        super.setArmed( false );
        super.setPressed( false );
        super.setSelected( s != TriState.TRI_NOT_SELECTED );
        state = s;
        if( s == TriState.TRI_DONT_CARE ) {
            super.setArmed( true );
            super.setPressed( true );
        }
        fireStateChanged();
  }

  /**
   * Current state.
   */
  public TriState getState()
  {
        return state;
  }

  /**
   * Whether the cycle includes the "don't care" state.
   */
  public boolean getEnableTristate()
  {
        return enableTristate;
  }

  /**
   * Enable or disable the "don't care" state. Disabling it turns a
   * "don't care" state into "not selected".
   */
  public void setEnableTristate( final boolean enable )
  {
        enableTristate = enable;
        if( !enable && state == TriState.TRI_DONT_CARE )
            setState( TriState.TRI_NOT_SELECTED );
  }

  /**
   * Select or clear the button, leaving the "don't care" state.
   */
  public void setSelected( final boolean b )
  {
        if( state == TriState.TRI_DONT_CARE ) {
            super.setArmed( false );
            super.setPressed( false );
        }
        super.setSelected( b );
        state = isSelected() ? TriState.TRI_SELECTED : TriState.TRI_NOT_SELECTED;
  }

  /**
   * Arming is ignored while in the "don't care" state, which keeps its look.
   */
  public void setArmed( final boolean b )
  {
        if( state != TriState.TRI_DONT_CARE ) super.setArmed( b );
  }

  /**
   * Pressing keeps the "don't care" look; the release selects the button.
   */
  public void setPressed( final boolean b )
  {
        if( state != TriState.TRI_DONT_CARE ) super.setPressed( b );
        else if( !b ) {
            setSelected( true );
            fireActionPerformed( new ActionEvent( this, ActionEvent.ACTION_PERFORMED, getActionCommand() ) );
        }
  }
}
