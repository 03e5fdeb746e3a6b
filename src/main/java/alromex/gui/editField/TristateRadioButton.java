package alromex.gui.editField;

import javax.swing.JRadioButton;

/**
 * Radio button that can also show the "don't care" state of a
 * {@link TristateModel}, used when several values are edited at once.
 */
public class TristateRadioButton extends JRadioButton
{
  private final TristateModel triModel;

  /**
   * Create an unselected radio button.
   */
  public TristateRadioButton()
  {
        super();
        triModel = new TristateModel();
        triModel.setEnableTristate( false );
        setModel( triModel );
  }

  /**
   * Set the state of the button.
   * @param state new state
   */
  public void setState( final TriState state )
  {
        triModel.setState( state );
  }

  /**
   * Allow the "don't care" state.
   * @param allow true to allow it
   */
  public void setEnableTriState( final boolean allow )
  {
        triModel.setEnableTristate( allow );
  }
}
