/*
 * Shows the games of one collection file as a list and lets the user make one of them current,
 * reorder them, add new, opened or pasted games, save chosen games to their own files, and delete
 * games. The dialog reads its file and current game from a FileView and does its file dialogs and
 * I/O through a FileOperations object, so setFileView and setFileOperations must both be called
 * before the buttons are used. Two property listeners rebuild the list whenever the view's current
 * game or file changes or the file reports a "game" change. Every button handler works on the
 * list's selected indices, which match game indices in the file.
 */
package alromex.gui;

import alromex.gui.editor.BaseDialog;
import alromex.gui.fileio.FileOpenInfo;
import alromex.gui.preview.GamePreview;
import alromex.gui.view.SgfText;
import alromex.sgf.Game;
import alromex.sgf.SGFFile;
import alromex.sgf.SGFUtil;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Listens to its own list's selection so that button enablement and the preview follow each
 * selection change.
 */
public class CollectionDialog extends JDialog implements ListSelectionListener
{
    /**
     * Supplies the file and current game; handlers dereference it without a null check.
     */
    private FileView fileView;
    /**
     * Used by the paste, read, create and save handlers, none of which checks it for null.
     */
    private FileOperations fileOperations;
    /**
     * Kept equal to fileView.getFile() by the "file" branch of FileViewListener; FileProxy and the
     * save handler read games from here.
     */
    private SGFFile file;
    
    /**
     * Single instances, so the very object that was registered can be removed again when the view
     * or file is replaced.
     */
    private FileViewListener fileViewListener = new FileViewListener();
    private FileListener fileListener = new FileListener();
    
    //**************************************************************************
    //********************* local classes **************************************
    //**************************************************************************
    class FileListener implements PropertyChangeListener
    {
        public void propertyChange(PropertyChangeEvent evt)
        {
            // Only the "game" property triggers a full rebuild of the list; any other property of
            // the file is ignored.
            if(evt.getPropertyName().equals("game"))
                loadGames();
        }
        
    }
    
    class FileViewListener implements PropertyChangeListener
    {
        public void propertyChange(PropertyChangeEvent evt)
        {
            // A new current game needs a rebuild so that the "*" marker and the selection move to
            // that game.
            if(evt.getPropertyName().equals("currentGame"))
                loadGames();
            else if(evt.getPropertyName().equals("file"))
            {
                // setFile moves the "game" listener to the new file and then reloads the list.
                setFile(fileView.getFile());
            }
        }
        
    }
    
    /**
     * A list element holding only a game index; its text is built in toString each time the list
     * renders it, so it shows the current state of the file.
     */
    class FileProxy
    {
            int ginx;
            /**
             * The pattern gets three arguments: the current-game marker, the one-based game number
             * and a short summary.
             */
            MessageFormat format = new MessageFormat(Utilities.getString("COLLECTION_INFOLINE"));
            
            FileProxy(int inx)
            {
                ginx = inx;
            }
            
            public String toString()
            {
                Game g = file.getGame(ginx);
                Object arg[] = new Object[3];
                arg[0] = "";
                // Identity comparison; only the exact current Game object gets the "*", otherwise
                // the marker is an empty string.
                if(g == fileView.getCurrentGame())
                    arg[0] = "*";
                // Converts to one-based numbering, so index 0 is shown as game 1.
                arg[1] = new Integer(ginx+1);
                arg[2] = SgfText.getGameSummaryShort(g);
                return format.format(arg);
            }
    
    }

    public CollectionDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        BaseDialog.configureButtons(getRootPane(),
                okButton, helpButton);
        // loadGames casts the model to DefaultListModel, so this model type must stay.
        gameList.setModel(new DefaultListModel());
        gameList.addListSelectionListener(this);		
    }

    public void valueChanged(ListSelectionEvent e)
    {
        updateButtonStatus();	
    }
	
    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {
        buttonPanel = new javax.swing.JPanel();
        okButton = new javax.swing.JButton();
        helpButton = new javax.swing.JButton();
        jPanel1 = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        gameList = new javax.swing.JList();
        selectButton = new javax.swing.JButton();
        moveUpButton = new javax.swing.JButton();
        moveDownButton = new javax.swing.JButton();
        createGameButton = new javax.swing.JButton();
        readFileButton = new javax.swing.JButton();
        pasteGameButton = new javax.swing.JButton();
        saveFileButton = new javax.swing.JButton();
        DeleteGameButton = new javax.swing.JButton();
        preview = new GamePreview();

        FormListener formListener = new FormListener();

        setTitle(Utilities.getString("COLLECTION_CAP"));
        addWindowListener(formListener);

        buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        okButton.setText(Utilities.getString("DIALOG_CLOSE"));
        okButton.addActionListener(formListener);

        buttonPanel.add(okButton);

        helpButton.setText(Utilities.getString("DIALOG_HELP"));
        helpButton.addActionListener(formListener);

        buttonPanel.add(helpButton);

        getContentPane().add(buttonPanel, java.awt.BorderLayout.SOUTH);

        // Contiguous ranges can be selected for delete and save, while show and move are enabled
        // only for exactly one selected game.
        gameList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        gameList.setMinimumSize(new java.awt.Dimension(100, 100));
        gameList.addMouseListener(formListener);

        jScrollPane1.setViewportView(gameList);

        selectButton.setText(Utilities.getString("COLLECTION_SHOW"));
        selectButton.addActionListener(formListener);

        moveUpButton.setText(Utilities.getString("alromex/text/GuiText", "COLLECTION_MOVE_UP"));
        moveUpButton.addActionListener(formListener);

        moveDownButton.setText(Utilities.getString("alromex/text/GuiText", "COLLECTION_MOVE_DOWN"));
        moveDownButton.addActionListener(formListener);

        createGameButton.setText(Utilities.getString("alromex/text/GuiText", "COLLECTION_CREATE_NEW"));
        createGameButton.addActionListener(formListener);

        readFileButton.setText(Utilities.getString("alromex/text/GuiText", "COLLECTION_INCLUDE_FILE"));
        readFileButton.addActionListener(formListener);

        pasteGameButton.setText(Utilities.getString("alromex/text/GuiText", "COLLECTION_PASTE_GAME"));
        pasteGameButton.addActionListener(formListener);

        saveFileButton.setText(Utilities.getString("alromex/text/GuiText", "COLLECTION_SAVE_SEPARATELY"));
        saveFileButton.addActionListener(formListener);

        DeleteGameButton.setText(Utilities.getString("alromex/text/GuiText", "COLLECTION_DELETE_GAME"));
        DeleteGameButton.addActionListener(formListener);

        org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 326, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(jPanel1Layout.createSequentialGroup()
                        .add(preview, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                            .add(selectButton, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(moveUpButton, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(moveDownButton, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(createGameButton, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(readFileButton, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(pasteGameButton, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(saveFileButton, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                    .add(DeleteGameButton))
                .addContainerGap())
        );

        // Gives the side buttons one common width.
        jPanel1Layout.linkSize(new java.awt.Component[] {DeleteGameButton, createGameButton, moveDownButton, moveUpButton, pasteGameButton, readFileButton, selectButton}, org.jdesktop.layout.GroupLayout.HORIZONTAL);

        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 405, Short.MAX_VALUE)
                    .add(preview, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jPanel1Layout.createSequentialGroup()
                        .add(selectButton)
                        .add(16, 16, 16)
                        .add(moveUpButton)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(moveDownButton)
                        .add(16, 16, 16)
                        .add(createGameButton)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(readFileButton)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(pasteGameButton)
                        .add(18, 18, 18)
                        .add(saveFileButton)
                        .add(18, 18, 18)
                        .add(DeleteGameButton)))
                .addContainerGap())
        );

        getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Routes every event by its source to the matching handler method of the dialog.
     */
    private class FormListener implements java.awt.event.ActionListener, java.awt.event.MouseListener, java.awt.event.WindowListener {
        FormListener() {}
        public void actionPerformed(java.awt.event.ActionEvent evt) {
            if (evt.getSource() == okButton) {
                CollectionDialog.this.okButtonActionPerformed(evt);
            }
            else if (evt.getSource() == helpButton) {
                CollectionDialog.this.helpButtonActionPerformed(evt);
            }
            else if (evt.getSource() == selectButton) {
                CollectionDialog.this.selectButtonActionPerformed(evt);
            }
            else if (evt.getSource() == moveUpButton) {
                CollectionDialog.this.moveUpButtonActionPerformed(evt);
            }
            else if (evt.getSource() == moveDownButton) {
                CollectionDialog.this.moveDownButtonActionPerformed(evt);
            }
            else if (evt.getSource() == createGameButton) {
                CollectionDialog.this.createGameButtonActionPerformed(evt);
            }
            else if (evt.getSource() == readFileButton) {
                CollectionDialog.this.readFileButtonActionPerformed(evt);
            }
            else if (evt.getSource() == pasteGameButton) {
                CollectionDialog.this.pasteGameButtonActionPerformed(evt);
            }
            else if (evt.getSource() == saveFileButton) {
                CollectionDialog.this.saveFileButtonActionPerformed(evt);
            }
            else if (evt.getSource() == DeleteGameButton) {
                CollectionDialog.this.DeleteGameButtonActionPerformed(evt);
            }
        }

        /**
         * Only clicks on the game list are forwarded; the other mouse callbacks do nothing.
         */
        public void mouseClicked(java.awt.event.MouseEvent evt) {
            if (evt.getSource() == gameList) {
                CollectionDialog.this.gameListMouseClicked(evt);
            }
        }

        public void mouseEntered(java.awt.event.MouseEvent evt) {
        }

        public void mouseExited(java.awt.event.MouseEvent evt) {
        }

        public void mousePressed(java.awt.event.MouseEvent evt) {
        }

        public void mouseReleased(java.awt.event.MouseEvent evt) {
        }

        public void windowActivated(java.awt.event.WindowEvent evt) {
        }

        public void windowClosed(java.awt.event.WindowEvent evt) {
        }

        /**
         * Closing the window through its frame takes the same path as the close button.
         */
        public void windowClosing(java.awt.event.WindowEvent evt) {
            if (evt.getSource() == CollectionDialog.this) {
                CollectionDialog.this.closeDialog(evt);
            }
        }

        public void windowDeactivated(java.awt.event.WindowEvent evt) {
        }

        public void windowDeiconified(java.awt.event.WindowEvent evt) {
        }

        public void windowIconified(java.awt.event.WindowEvent evt) {
        }

        public void windowOpened(java.awt.event.WindowEvent evt) {
        }
    }

    /**
     * Deletes the selected games only while at least one game would remain in the file.
     */
    private void DeleteGameButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_DeleteGameButtonActionPerformed
        int []sel = gameList.getSelectedIndices();
        SGFFile f = fileView.getFile();
        // Example: with 5 games and selection {1,2}, 2 < 5 lets the delete run; selecting all 5
        // does nothing.
        if(sel != null && sel.length > 0 && sel.length < f.getGameCount())
        {
            f.editDeleteGames(sel);
            // A negative index means the current game was among those deleted. In the example 3
            // games remain, so min(1, 2) = 1 makes the game that followed the deleted range
            // current.
            if(f.getGameIndex(fileView.getCurrentGame()) < 0)
                fileView.setCurrentGame(f.getGame(Math.min(sel[0], f.getGameCount() - 1)));
        }
    }//GEN-LAST:event_DeleteGameButtonActionPerformed

    /**
     * Reads the clipboard as a file; a null reader ends here, and a null result from open is
     * dropped by addGames(SGFFile).
     */
    private void pasteGameButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_pasteGameButtonActionPerformed
        Reader rdr = Utilities.getClipboardReader();
        if(rdr == null) return;
        addGames(fileOperations.open(rdr));
    }//GEN-LAST:event_pasteGameButtonActionPerformed

    private void readFileButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_readFileButtonActionPerformed
        // The open dialog may return several files; those that open returns as null are skipped,
        // and only the rest are inserted.
        List<FileOpenInfo> f = fileOperations.askOpenFileUtil(true, true);
        if(f.isEmpty()) return;
        ArrayList<SGFFile> files = new ArrayList<SGFFile>();
        for(FileOpenInfo info : f) {
            SGFFile sf = fileOperations.open(info);
            if(sf != null) files.add(sf);
        }
        addGames(files);
    }//GEN-LAST:event_readFileButtonActionPerformed

    /**
     * addGames(SGFFile) ignores a null result, so a cancelled dialog changes nothing.
     */
    private void createGameButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_createGameButtonActionPerformed
        addGames(fileOperations.askNewFileUtil());
    }//GEN-LAST:event_createGameButtonActionPerformed

    private void moveDownButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_moveDownButtonActionPerformed
        int inx = gameList.getSelectedIndex();
        // moveGame returns false when the target lies outside the file, for example past the last
        // game, and the selection then stays as it was.
        if(moveGame(inx, inx+1))
            gameList.setSelectedIndex(inx+1);
    }//GEN-LAST:event_moveDownButtonActionPerformed

    private void moveUpButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_moveUpButtonActionPerformed
        int inx = gameList.getSelectedIndex();
        // Moving up from index 0 gives target -1, which moveGame rejects.
        if(moveGame(inx, inx-1))
            gameList.setSelectedIndex(inx-1);
    }//GEN-LAST:event_moveUpButtonActionPerformed

    private void gameListMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_gameListMouseClicked
        // A double click runs the show button's handler through doClick, so both paths share one
        // action.
        if(evt.getClickCount() == 2)
            selectButton.doClick();
    }//GEN-LAST:event_gameListMouseClicked

    private void selectButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_selectButtonActionPerformed
        int inx = gameList.getSelectedIndex();
        if(inx >= 0)
        {
            // Makes the selected game current in the view; nothing happens without a selection.
            fileView.setCurrentGame(fileView.getFile().getGame(inx));
        }
    }//GEN-LAST:event_selectButtonActionPerformed

    private void helpButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_helpButtonActionPerformed
            HelpViewer hv = HelpViewer.getHelpViewer();
            hv.showHelp(this,"alromex.dialogs.collection");
    }//GEN-LAST:event_helpButtonActionPerformed

    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_okButtonActionPerformed
        doClose();
    }//GEN-LAST:event_okButtonActionPerformed

    /** Closes the dialog */
    private void closeDialog(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_closeDialog
        doClose();
    }//GEN-LAST:event_closeDialog

    /**
     * When more than one game is selected, each is written to a numbered file derived from the
     * chosen name.
     */
    private void saveFileButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_saveFileButtonActionPerformed
        boolean multiple = gameList.getSelectedValues().length > 1;
        // The second argument tells the dialog whether a single game is being saved.
        File f = fileOperations.askSaveFileUtil(null, !multiple);
        if(f == null) return;
        // Process all selected games
        int []all = gameList.getSelectedIndices();
        // 1: ask for each file, 2: overwrite all, 0: cancel
        int askStat = 1;
        File ff = f; // the file being written
        try {
            for(int inx : all) {
                // Each game is wrapped in its own SGFFile so that it is written alone.
                SGFFile saveFile = new SGFFile(file.getGame(inx));
                ff = f;
                if(multiple) {
                    String ext = SGFUtil.getExtension(f);
                    // Example: a chosen name games.sgf and index 2 give games-3.sgf in the same
                    // folder; a name without extension gives games-3.
                    ff = new File(f.getParent(), SGFUtil.getBaseName(f) +
                            "-" + (inx+1) + ((ext != null) ? ("."+ext) : ""));

                    // Once the user picks overwrite-all (2) no further prompt appears; a cancel
                    // (0) stops the loop, and files written before it stay on disk.
                    if(askStat != 2 &&
                            ff.exists()) {// confirm overwriting
                        askStat = FileOperations.askOverwriteAll(this, ff);
                        if(askStat == 0) return;
                    }
                }
                // A single game goes to the chosen file with no overwrite prompt in this loop.
                fileOperations.writeFileUtil(saveFile, ff);
            }
        } catch(IOException ex) {
            // Reports the file that failed, and the games after it are not written.
            FileOperations.showFileWriteError(getParent(), ff, ex);
            return;
        }
    }//GEN-LAST:event_saveFileButtonActionPerformed

    /**
     * Hides and then disposes the window; both the close button and the window's close box end
     * here.
     */
    private void doClose()
    {
        setVisible(false);
        dispose();
    }
        
    
    //******************************************************************
    // GUI Objects
    
    public FileView getFileView()
    {
        return fileView;
    }
    
    /**
     * Moves the view listener from the old view to the new one and then adopts the new view's
     * file, which reloads the list; passing null leaves an empty list.
     */
    public void setFileView(FileView newFileView)
    {
        FileView oldFileView = fileView;
        fileView = newFileView;
        
        // Deregister from old view
        if(oldFileView != null)
            oldFileView.removePropertyChangeListener(fileViewListener);
        
        // Register with new view
        if(fileView != null)
            fileView.addPropertyChangeListener(fileViewListener);
            
        setFile((fileView != null) ? fileView.getFile() : null);
    }
    
    /**
     * Swaps two games by passing editReorderGames a permutation of all indices. Example: 4 games,
     * from 1 to 2 gives [0,2,1,3]. A swap is its own inverse, so the result is the same whichever
     * way the array is read. Returns false, leaving the file unchanged, when either index is
     * outside 0..count-1.
     */
    private boolean moveGame(int from, int to)
    {
        SGFFile f = fileView.getFile();
        int inx;
        inx = f.getGameCount();
        if(from >= 0 && to >= 0 && from < inx && to < inx)
        {
            int index[] = new int[inx];
            for(int ct = 0; ct < inx; ct++)
                index[ct] = ct;
            index[from] = to;
            index[to] = from;
            f.editReorderGames(index);
            return true;
        }
        return false;
    }
    
    /**
     * Inserts all games of the given files, keeping their order, after the selected game, or at
     * the end when nothing is selected. Example: 3 games with index 0 selected and files holding 2
     * and 1 games insert at 1 and then at 3, and the game at index 1 becomes selected and current.
     */
    private void addGames(ArrayList<SGFFile> nf) {
        if(nf.isEmpty()) return;
        SGFFile f = fileView.getFile();
        
        int inx = gameList.getSelectedIndex();
        if(inx >= 0 && inx < f.getGameCount()) {
            inx++;
        } else {
            inx = f.getGameCount();
        }
        int first = inx;
        for(SGFFile newFile : nf) {
            Game g[] = newFile.getGame();
            f.editInsertGames(inx, g);
            inx += g.length;
        }
        // Selects and then makes current the first inserted game.
        gameList.setSelectedIndex(first);
        fileView.setCurrentGame(f.getGame(first));
    }
    
    /**
     * Wraps one file in a list for the list-based addGames; null means nothing to add.
     */
    private void addGames(SGFFile nf)
    {
        if(nf == null) return;
        ArrayList<SGFFile> files = new ArrayList<SGFFile>();
        files.add(nf);
        addGames(files);
    }
    
    /**
     * Applies the selection rules: show needs exactly one game, move down needs one game that is
     * not last, move up needs one that is not first, save needs any selection, and delete needs a
     * selection that leaves at least one game. Example: with 3 games and index 2 selected, down is
     * off and up is on.
     */
    private void updateButtonStatus()
    {
        int []sel = gameList.getSelectedIndices();
        int selLen = (sel != null) ? sel.length : 0;
        int cnt = gameList.getModel().getSize();
        
        selectButton.setEnabled(selLen == 1);
        moveDownButton.setEnabled(cnt > 1 && selLen == 1 && sel[selLen-1] < cnt-1);
        moveUpButton.setEnabled(cnt > 1 && selLen == 1 && sel[0] > 0);
        saveFileButton.setEnabled(selLen > 0);
        DeleteGameButton.setEnabled(cnt > 1 && selLen >= 1 && selLen < cnt);
        // The preview shows a game only when exactly one is selected and is cleared otherwise.
        if(sel.length != 1) {
            preview.setPreview(null);
        } else {
            preview.setPreview(file.getGame(sel[0]));
        }
    }
    
    /**
     * Rebuilds the list from scratch, one FileProxy per game, and reselects the current game; it
     * runs on every view or file change reported to the listeners.
     */
    void loadGames()
    {
        DefaultListModel lm = (DefaultListModel)gameList.getModel();
        if(lm.getSize() > 0) lm.clear();
        // With no view or no file the list stays empty.
        if(fileView == null) return;
        SGFFile f = fileView.getFile();
        if(f == null) return;
        int selected = -1;
        for(int ct = 0; ct < f.getGameCount(); ct++)
        {
            lm.addElement(new FileProxy(ct));
            if(f.getGame(ct) == fileView.getCurrentGame())
                selected = ct;
        }

        // No selection is set when the current game is not found in the file.
        if(selected >= 0)
            gameList.setSelectedIndex(selected);
    }
    
    public void show()
    {
        // Lays out only before the window's first display, so a size the user has set is not reset
        // when it is shown again.
        if(!isDisplayable())
            pack();
        JRootPane rp = getRootPane();
        // Enter in the dialog then shows the selected game.
        rp.setDefaultButton(selectButton);
        // Sets the button states before the dialog becomes visible, since no selection event may
        // have come yet.
        updateButtonStatus();
        super.show();
    }

    public FileOperations getFileOperations() {
        return fileOperations;
    }

    public void setFileOperations(FileOperations fileOp) {
        this.fileOperations = fileOp;
    }

    public SGFFile getFile() {
        return file;
    }

    /**
     * Moves the "game" listener from the old file to the new one and then reloads the list; null
     * leaves the list empty.
     */
    public void setFile(SGFFile f) {
        SGFFile oldFile = file;
        this.file = f;
        
        // Deregister from old file
        if(oldFile != null)
            oldFile.removePropertyChangeListener(fileListener);
        
        // Register with new file
        if(file != null)
            file.addPropertyChangeListener(fileListener);
                    
        loadGames();
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton DeleteGameButton;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton createGameButton;
    /**
     * The model is the DefaultListModel set in the constructor; its indices are game indices in
     * the file.
     */
    private javax.swing.JList gameList;
    private javax.swing.JButton helpButton;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JButton moveDownButton;
    private javax.swing.JButton moveUpButton;
    private javax.swing.JButton okButton;
    private javax.swing.JButton pasteGameButton;
    /**
     * Shows the single selected game, or nothing.
     */
    private GamePreview preview;
    private javax.swing.JButton readFileButton;
    private javax.swing.JButton saveFileButton;
    private javax.swing.JButton selectButton;
    // End of variables declaration//GEN-END:variables

}
