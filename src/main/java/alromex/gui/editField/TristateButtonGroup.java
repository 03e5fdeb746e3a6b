package alromex.gui.editField;

import java.util.HashSet;

import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;

/**
 * Button group whose buttons may show the "don't care" state together:
 * when several values with different choices are edited at once, every
 * choice present is marked as a multi value until the user selects one.
 */
public class TristateButtonGroup extends ButtonGroup
{
  private final HashSet<ButtonModel> multiValue = new HashSet<ButtonModel>();
  private boolean enableTristate = false;

  /**
   * Enable or disable multi values.
   */
  public void setEnableTristate( final boolean enable )
  {
        enableTristate = enable;
  }

  /**
   * Mark or unmark a button model as one of several present values.
   * @param m model of a button of this group
   * @param multi true to mark it
   */
  public void setMultiValue( final ButtonModel m, final boolean multi )
  {
        if( multi && enableTristate ) multiValue.add( m );
        else multiValue.remove( m );
  }

  /**
   * Remove all multi value marks, clearing their "don't care" state.
   */
  public void clearMultiValue()
  {
        for( ButtonModel m : multiValue ) {
            if( m instanceof TristateModel && ((TristateModel)m).getState() == TriState.TRI_DONT_CARE )
                ((TristateModel)m).setState( TriState.TRI_NOT_SELECTED );
        }
        multiValue.clear();
  }

  /**
   * Select a button; a real selection ends the multi value display.
   */
  public void setSelected( final ButtonModel m, final boolean b )
  {
        if( b && !multiValue.isEmpty() && !multiValue.contains( m ) ) {
            clearMultiValue();
        }
        super.setSelected( m, b );
  }
}
