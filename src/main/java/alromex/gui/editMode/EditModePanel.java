/*
 * Shows the next move of a GameView as a stone icon and lets the user pick the next edit label and
 * its auto increment. setGameView registers a property listener and this panel as a stop-edit
 * listener. GameView property changes flow in through GameViewListener to updateStatus,
 * syncAutoinc and syncNextLabel. User actions on the label, combo box, check box and buttons flow
 * out through FormListener to GameView calls. Most handlers use gameView without a null check, so
 * setGameView must be called with a non-null view before the user can click anything.
 */
package alromex.gui.editMode;

import alromex.gui.GameView;
import alromex.gui.Utilities;
import alromex.gui.view.BoardCharSequence;
import alromex.gui.view.CachedBoardMetrics;
import alromex.sgf.StopEditEvent;
import alromex.sgf.StopEditListener;
import alromex.sgf.board.BoardMove;
import alromex.sgf.view.Diagram;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.layout.GroupLayout;

/**
* Edit mode status panel: shows the color and number of the next move and
* controls the next label and its auto increment.
*/
public class EditModePanel extends JPanel implements StopEditListener
{
	// Model
	private GameView gameView;
	/**
	 * Fetched lazily in updateStatus and kept once found; while it stays null, no icon is set.
	 */
	private CachedBoardMetrics boardGraphic;
	
	/**
	 * A single instance, so that setGameView can remove exactly the listener it added to the
	 * previous view.
	 */
	private GameViewListener gameViewListener = new GameViewListener();
	
	// Sequence char index for none sequence/auto inc
	private int sequenceNone = -1;
	
	/**
	 * Dispatches on property name. Node and colour changes refresh the icon with settingChange
	 * false and board option changes with true. The two label properties copy GameView state into
	 * the check box or combo box.
	 */
	class GameViewListener implements PropertyChangeListener 
	{
		public void propertyChange(PropertyChangeEvent evt) {
			if( evt.getPropertyName().equals( "currentNode" ) ) {
			    updateStatus( false );
			} else if( evt.getPropertyName().equals( "nextMoveColor" ) ) {
				updateStatus( false );
			} else if( evt.getPropertyName().equals("boardOptions") ) {
				updateStatus( true );
			} else if( evt.getPropertyName().equals("labelEditModeAutoInc") ) {
				syncAutoinc();
			} else if( evt.getPropertyName().equals("labelEditModeNext") ) {
				syncNextLabel();
			}
		}		
	}
	
	/**
	* Creates and initializes new form EditModePanel
	*/
	public EditModePanel()
	{
	    // Each addItem runs before gameView is set. Adding the first item to an empty combo box
	    // selects it and fires an action event, so seqComboBoxActionPerformed runs here and relies
	    // on its gameView null check.
	    initComponents();
	    for( int ct = 0; ct < 3; ct++ ) {
	    	seqComboBox.addItem( BoardCharSequence.characterSequenceFirst( ct ) );
	    }
	    // Equals the number of built-in entries, here 3. That is the index an extra entry after
	    // the three sequences would occupy, and the handlers compare the selected index against
	    // it.
	    sequenceNone = seqComboBox.getItemCount();
	}
	
    //**********************************************************
    // StopEditListener
    //**********************************************************
	
	public void editingStopped( StopEditEvent evt )
	{

		// Reads the text typed into the editable combo box when editing stops. Null or empty text
		// is ignored. Text equal to the current selection changes nothing. Other text is selected,
		// which fires an action event and forwards the label to GameView.
		Object item = seqComboBox.getEditor().getItem();
		if( item != null && item.toString().length() > 0 ) {
			if( item.equals( seqComboBox.getSelectedItem() ) ) {
				
			} else {
				seqComboBox.setSelectedItem( item );
			}
		}
	}
	
	/**
	* This method is called from within the constructor to
	* initialize the form.
	*/
	private void initComponents()//GEN-BEGIN:initComponents
	{
	    jLabel1 = new JLabel();
	    nextMove = new JLabel();
	    jLabel2 = new JLabel();
	    seqComboBox = new JComboBox<>();
	    autoIncCheckBox = new JCheckBox();
	    startButton = new JButton();
	    backButton = new JButton();
	    nextButton = new JButton();

	    // One listener serves every component and routes each event by its source.
	    FormListener formListener = new FormListener();

	    jLabel1.setLabelFor(nextMove);
	    jLabel1.setText(Utilities.getString("alromex/text/EditText", "STATUS_ADD_NEXT"));

	    nextMove.setText("    ");
	    nextMove.setToolTipText(Utilities.getString("alromex/text/EditText", "STATUS_NEXTMOVE_TT"));
	    nextMove.addMouseListener(formListener);

	    jLabel2.setLabelFor(seqComboBox);
	    jLabel2.setText(Utilities.getString("alromex/text/EditText", "STATUS_ADD_LABEL"));

	    seqComboBox.setEditable(true);
	    seqComboBox.setToolTipText(Utilities.getString("alromex/text/EditText", "STATUS_NEXT_LABEL_TT"));
	    seqComboBox.addActionListener(formListener);

	    autoIncCheckBox.setSelected(true);
	    autoIncCheckBox.setText(Utilities.getString("alromex/text/EditText", "STATUS_ADD_LABEL_AUTOINC"));
	    autoIncCheckBox.setToolTipText(Utilities.getString("alromex/text/EditText", "STATUS_INC_LABEL_TT"));
	    autoIncCheckBox.addActionListener(formListener);

	    // The three navigation buttons use a font two points smaller than the default.
	    startButton.setFont(startButton.getFont().deriveFont(startButton.getFont().getSize() - 2.0F));
	    startButton.setText("<<");
	    startButton.addActionListener(formListener);

	    backButton.setFont(backButton.getFont().deriveFont(backButton.getFont().getSize() - 2.0F));
	    backButton.setText("<");
	    backButton.addActionListener(formListener);

	    nextButton.setFont(nextButton.getFont().deriveFont(nextButton.getFont().getSize() - 2.0F));
	    nextButton.setText(">");
	    nextButton.addActionListener(formListener);

	    // The layout has two rows of label plus value, then one row holding the check box and the
	    // three buttons. The combo box has a fixed preferred width of 73.
	    GroupLayout layout = new GroupLayout(this);
	    setLayout(layout);
	    layout.setHorizontalGroup(
	        layout.createParallelGroup(GroupLayout.LEADING)
	        .add(layout.createSequentialGroup()
	            .addContainerGap()
	            .add(layout.createParallelGroup(GroupLayout.LEADING)
	                .add(layout.createSequentialGroup()
	                    .add(12, 12, 12)
	                    .add(autoIncCheckBox)
	                    .add(2, 2, 2)
	                    .add(startButton)
	                    .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
	                    .add(backButton)
	                    .add(6, 6, 6)
	                    .add(nextButton))
	                .add(layout.createSequentialGroup()
	                    .add(layout.createParallelGroup(GroupLayout.LEADING)
	                        .add(jLabel1)
	                        .add(jLabel2))
	                    .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
	                    .add(layout.createParallelGroup(GroupLayout.LEADING)
	                        .add(seqComboBox, GroupLayout.PREFERRED_SIZE, 73, GroupLayout.PREFERRED_SIZE)
	                        .add(nextMove))))
	            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
	    );

	    layout.setVerticalGroup(
	        layout.createParallelGroup(GroupLayout.LEADING)
	        .add(layout.createSequentialGroup()
	            .addContainerGap()
	            .add(layout.createParallelGroup(GroupLayout.BASELINE)
	                .add(jLabel1)
	                .add(nextMove))
	            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
	            .add(layout.createParallelGroup(GroupLayout.BASELINE)
	                .add(jLabel2)
	                .add(seqComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
	            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
	            .add(layout.createParallelGroup(GroupLayout.BASELINE)
	                .add(autoIncCheckBox)
	                .add(startButton)
	                .add(backButton)
	                .add(nextButton))
	            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
	    );
	}

	// Code for dispatching events from components to event handlers.

	private class FormListener implements ActionListener, MouseListener {
	    FormListener() {}
	    /**
	     * Sources are compared by identity, so only the components created above are routed.
	     */
	    public void actionPerformed(ActionEvent evt) {
	        if (evt.getSource() == seqComboBox) {
	            EditModePanel.this.seqComboBoxActionPerformed(evt);
	        }
	        else if (evt.getSource() == autoIncCheckBox) {
	            EditModePanel.this.autoIncCheckBoxActionPerformed(evt);
	        }
	        else if (evt.getSource() == startButton) {
	            EditModePanel.this.startButtonActionPerformed(evt);
	        }
	        else if (evt.getSource() == backButton) {
	            EditModePanel.this.backButtonActionPerformed(evt);
	        }
	        else if (evt.getSource() == nextButton) {
	            EditModePanel.this.nextButtonActionPerformed(evt);
	        }
	    }

	    public void mouseClicked(MouseEvent evt) {
	        if (evt.getSource() == nextMove) {
	            EditModePanel.this.nextMoveMouseClicked(evt);
	        }
	    }

	    public void mouseEntered(MouseEvent evt) {}
	    public void mouseExited(MouseEvent evt) {}
	    public void mousePressed(MouseEvent evt) {}
	    public void mouseReleased(MouseEvent evt) {}
	}// </editor-fold>//GEN-END:initComponents

	private void nextMoveMouseClicked(MouseEvent evt) {//GEN-FIRST:event_nextMoveMouseClicked
		// Clicking the next-move icon runs the GameView action registered as "ALTER_ADD_COLOR",
		// passing a null event.
		gameView.getActions().getAction( "ALTER_ADD_COLOR" ).actionPerformed(null);

	}//GEN-LAST:event_nextMoveMouseClicked

	private void autoIncCheckBoxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_autoIncCheckBoxActionPerformed
		// Pushes the check box state into GameView. syncAutoinc handles the opposite direction.
		gameView.setEditLabelAutoinc( autoIncCheckBox.isSelected() );
	}//GEN-LAST:event_autoIncCheckBoxActionPerformed

	private void seqComboBoxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_seqComboBoxActionPerformed
		// An item typed in that is not in the list gives index -1, so auto increment stays enabled
		// for it.
		int inx = seqComboBox.getSelectedIndex();
		autoIncCheckBox.setEnabled( inx != sequenceNone );
		String sel = (String)seqComboBox.getSelectedItem();
		// Only a non-empty selection is forwarded, and only once a view is attached.
		if( sel != null && sel.length() > 0 && gameView != null ) {
			gameView.setEditLabelNext( sel );
		}

	}//GEN-LAST:event_seqComboBoxActionPerformed

	private void startButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_startButtonActionPerformed
		// Moves the label sequence back to its start.
		gameView.restartEditLabel();
	}//GEN-LAST:event_startButtonActionPerformed

	private void backButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_backButtonActionPerformed
		gameView.decrementEditLabel();
	}//GEN-LAST:event_backButtonActionPerformed

	private void nextButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_nextButtonActionPerformed
		gameView.incrementEditLabel();
	}//GEN-LAST:event_nextButtonActionPerformed

	/**
	 * GameView autoinc to checkbox.
	 */
	void syncAutoinc()
	{
		// Setting the selection programmatically fires no ActionEvent, so this does not call back
		// into GameView.
		autoIncCheckBox.setSelected( gameView.isEditLabelAutoinc() );
	}

	void syncNextLabel()
	{
		String lbl = gameView.getEditLabelNext();
		// A label that is not in the list is still shown, because the combo box is editable.
		// Selecting it fires an action event, which passes the same label back to GameView.
		if( lbl != null && lbl.length() > 0 ) seqComboBox.setSelectedItem( lbl );
		else {
			// Runs only if an entry exists at sequenceNone. With only the three built-in entries,
			// 3 < 3 fails and the selection stays as it was.
			if( sequenceNone < seqComboBox.getItemCount() ) seqComboBox.setSelectedIndex( sequenceNone );
		}
	}
	
    
    public GameView getGameView() {
		return gameView;
	}

	public void setGameView(GameView gv)
	{
		GameView oldGameView = gameView;
		gameView = gv;
		// The old view is detached before the new one is attached, so events from the old view no
		// longer reach the panel. Passing null just detaches.
		if( oldGameView != null ) {
			oldGameView.removePropertyChangeListener( gameViewListener );
			oldGameView.removeStopEditListener( this );
		}
		if( gameView != null ) {
			gameView.addPropertyChangeListener( gameViewListener );
			gameView.addStopEditListener( this );
			// Pulls the view's current label and auto increment state into the widgets, because no
			// property event reports the initial values.
			syncNextLabel();
			syncAutoinc();
		}
	}
	
	void updateStatus( boolean settingChange )
	{
		Diagram d = gameView.getCurrentDiagram();
		int color = gameView.getNextMoveColor();
		// The number is looked up for the raw colour, before colour 0 is mapped to 1. For example,
		// colour 0 is drawn as colour 1 but numbered by getNextMoveNumberForColor(0).
		int nro = d.getNextMoveNumberForColor( color );
		// No color given: show the next move as color 1
		if( color == 0 ) color = 1;
		// Numbers below 1 are clamped, so a result of 0 or -1 is shown as 1.
		if( nro < 1 ) nro = 1;
		d.getLastMove();
		d.getPreviousMove();
		
		// Retried on every update until the metrics become available.
		if( boardGraphic == null ) {
			boardGraphic = CachedBoardMetrics.getIconRenderMetrics( this );
			if( boardGraphic != null ) {
			}
		}
		if( boardGraphic != null ) {
			// A temporary move that carries only the colour and number, built solely to render its
			// icon.
			BoardMove bm = new BoardMove();
			bm.setColor( color );
			bm.setCachedNumber( nro );
			nextMove.setIcon( boardGraphic.getObjectIcon( bm, 0 ) );
		}
	}
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JCheckBox autoIncCheckBox;
    private JButton backButton;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JButton nextButton;
    private JLabel nextMove;
    /**
     * Raw type holding String entries; seqComboBoxActionPerformed casts the selected item to
     * String.
     */
    private JComboBox seqComboBox;
    private JButton startButton;
    // End of variables declaration//GEN-END:variables
}
