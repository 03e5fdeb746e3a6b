/*
 * Provides a Swing window for translating the program's string resources into one locale, and a
 * command-line entry point for exporting languages. Choosing an open menu item stores that item's
 * resource name in storage. readPropertyFile then fills the parallel names, refs and olds lists
 * and fetches the edit map, and copydataToTable installs a fresh TModel that reads those lists and
 * writes cell edits into translation. Saving, closing and exiting hand the edits to Utilities for
 * the editing locale, while the export items write a .properties file per storage under the export
 * subfolder of the translation directory. The locale is fixed when the frame is built.
 */
package alromex.tools;

import alromex.gui.HelpViewer;
import alromex.gui.Utilities;
import alromex.sgf.SGFUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.TreeMap;

import javax.swing.JOptionPane;

/**
 * Editor for the translated strings of the program.
 */
public class Translator extends javax.swing.JFrame {

    /**
     * Keys of the open storage in display order; names, refs and olds are parallel, so index i in
     * each describes the same table row, and only names sets the row count.
     */
    ArrayList<String> names = new ArrayList<String>();
    ArrayList<String> refs = new ArrayList<String>();
    /**
     * Value of each key in the editing locale's own bundle, or an empty string when that bundle
     * lacks the key or is of another language.
     */
    ArrayList<String> olds = new ArrayList<String>();
    /**
     * Edited values keyed by resource key, as handed out by Utilities for the open storage and
     * locale; null until a storage is first opened, which is harmless because an empty table never
     * reads it.
     */
    HashMap<String, String> translation;
    String storage; // The resource name of the current storage
    String editFileName;
    
    /**
     * Read once in the constructor and used for every bundle lookup, the language column header
     * and every export file name.
     */
    Locale editingLocale;

    static class EmptyEnum implements Enumeration<String> {
        /**
         * Tests if this enumeration contains more elements.
         */
        @Override
        public boolean hasMoreElements() {
            return false;
        }

        /**
         * Returns the next element of this enumeration
         */
        @Override
        public String nextElement() {
            return null;
        }
    }

    /**
     * Shows the parallel lists as four columns: key, default text, current text in the editing
     * language, and the edited value. Rows come from names, so clearing names alone empties the
     * table.
     */
    class TModel extends javax.swing.table.AbstractTableModel {

        @Override
        public Object getValueAt(int row, int col) {
            if (col == 0) {
                return names.get(row);
            }
            if (col == 1) {
                return refs.get(row);
            }
            if (col == 2) {
                // A language value identical to the default is shown blank so only real
                // translations stand out; e.g. default "Open" with old "Open" shows an empty cell,
                // while old "Öffnen" shows as is.
                if (refs.get(row).equals(olds.get(row))) {
                    return "";
                } else {
                    return olds.get(row);
                }
            }
            if (col == 3) {
                // Null for keys not yet edited, which the table draws as an empty cell.
                return translation.get(names.get(row));
            }
            return null;
        }

        @Override
        public int getRowCount() {
            return names.size();
        }

        @Override
        public int getColumnCount() {
            return 4;
        }

        /**
         * Sets the value in the cell at columnIndex and rowIndex to aValue.
         */
        @Override
        public void setValueAt(Object value, int row, int col) {
            // Edits typed into the default or language column are redirected to the new-value
            // column, so neither bundle is changed; the key column is ignored. The reassignment of
            // col has no further effect because the map is written by key.
            if (col != 2 && col != 1) {
                if (col != 3) {
                    return;
                }
            } else {
                col = 3;
            }
            // Storing replaces any earlier edit for the key, and the update event repaints just
            // this row so the new value appears in the last column.
            translation.put(names.get(row), value.toString());
            this.fireTableRowsUpdated(row, row);
        }

        /**
         * Returns true if the cell at rowIndex and columnIndex is editable.
         */
        @Override
        public boolean isCellEditable(int row, int col) {
            return col == 3 || col == 2 || col == 1;
        }

        /**
         * Returns a name to display in the column header
         */
        @Override
        public String getColumnName(int col) {
            if (col == 0) {
                return "String name";
            }
            if (col == 1) {
                return "Default value";
            }
            if (col == 2) {
                // The header names the locale, e.g. "Language de_DE value" for German as used in
                // Germany; with no locale it reads just "Language ".
                return "Language " + (editingLocale != null
                        ? editingLocale.toString() + " value" : "");
            }
            if (col == 3) {
                return "New value";
            }
            return "";
        }
    }

    /**
     * Rebuilds the three lists for the current storage from the union of keys in the default
     * bundle, the editing-language bundle and the edit map, so keys that exist only as edits still
     * get a row. Needs storage and editingLocale to be set.
     */
    void readPropertyFile() {
        // Sorted by a display form of each key, with the real key as value, so rows come out in a
        // fixed order.
        TreeMap<String, String> map = new TreeMap<String, String>();
        names.clear();
        refs.clear();
        olds.clear();

        // The set drops keys found in more than one of the three sources.
        java.util.HashSet<String> uname = new java.util.HashSet<String>();
        ResourceBundle defaultBundle = Utilities.getDefaultBundle(storage);
        ResourceBundle oldBundle = Utilities.getBundle(storage, editingLocale);
        translation = Utilities.getTranslatedStorage(storage, editingLocale);
        // When the bundle found is of another language, its texts are not translations. It is
        // swapped for an empty bundle whose every lookup fails, which leaves the language column
        // blank.
        if (!oldBundle.getLocale().getLanguage().equals(editingLocale.getLanguage())) {
            oldBundle = new ResourceBundle() {
                @Override
                protected Object handleGetObject(String key) {
                    // Throwing MissingResourceException for any key makes every getString below
                    // land in its catch block.
                    throw new MissingResourceException("missing", String.class.getName(), key);
                }

                @Override
                public Enumeration<String> getKeys() {
                    return new EmptyEnum();
                }
            };
        }
        Enumeration<String> eiter = defaultBundle.getKeys();

        while (eiter.hasMoreElements()) {
            uname.add(eiter.nextElement());
        }
        eiter = oldBundle.getKeys();
        while (eiter.hasMoreElements()) {
            uname.add(eiter.nextElement());
        }
        java.util.Iterator<String> iter = translation.keySet().iterator();
        while (iter.hasNext()) {
            uname.add(iter.next());
        }
        iter = uname.iterator();
        while (iter.hasNext()) {
            String nxt = iter.next();
            // The last underscore becomes a space, for sorting only. A space sorts before digits
            // and letters while an underscore sorts after digits and upper-case letters, so "a_b"
            // now precedes "aB" ("a b" < "aB") instead of following it; an underscore at index 0
            // is left as is.
            int lus = nxt.lastIndexOf('_');

            String val = nxt;
            if (lus > 0) {
                nxt = nxt.substring(0, lus) + " " + nxt.substring(lus + 1);
            }
            map.put(nxt, val);
        }

        for (java.util.Map.Entry<String, String> ent : map.entrySet()) {
            // The map value is the unaltered key, so bundle lookups and the names list use the
            // real resource key.
            String nxt = ent.getValue();
            names.add(nxt);
            try {
                // An empty string stands for a key absent from the default bundle, keeping the
                // three lists the same length.
                refs.add(defaultBundle.getString(nxt));
            } catch (MissingResourceException e) {
                refs.add("");
            }
            try {
                olds.add(oldBundle.getString(nxt));
            } catch (MissingResourceException e) {
                olds.add("");
            }
        }
    }

    /**
     * Installing a new model makes the table rebuild its rows and headers from the current lists
     * and locale.
     */
    void copydataToTable() {
        textTable.setModel(new TModel());
    }

    /**
     * Saving is delegated to Utilities, which is given only the locale; the open storage is not
     * passed along.
     */
    void writeTranslation() {
        Utilities.saveTranslatedStrings(editingLocale);
    }

    /**
     * Write the property file of the current storage
     */
    void writePropertyFile(boolean all) {
        // Exports the open storage without skipping, so a file is written even when there are no
        // edits.
        writePropertyFile(storage, all, false);
    }

    /**
     * Writes one storage's translation as a .properties file. With all set, the file starts from
     * every entry of the editing-language bundle, and edits override those entries because they
     * are put afterwards; without it, only edits are written. With skipIfnotModified set, a
     * storage with no edits writes nothing.
     */
    void writePropertyFile(String saveStorage, boolean all, boolean skipIfnotModified) {
        Properties prop = new Properties();
        if (all) {
            ResourceBundle oldBundle = Utilities.getBundle(saveStorage,editingLocale);
            // a bundle of another language is the base bundle: it holds no translations
            Enumeration<String> ienum = oldBundle.getLocale().getLanguage().equals(editingLocale.getLanguage())
                ? oldBundle.getKeys() : java.util.Collections.emptyEnumeration();
            while (ienum.hasMoreElements()) {
                String key = ienum.nextElement();
                prop.put(key, oldBundle.getObject(key));
            }
        }
        HashMap<String, String> saveTranslation = Utilities.getTranslatedStorage(saveStorage, editingLocale);
        // For the open storage the table's in-memory map is used, so edits export even before they
        // are saved; the name match ignores case.
        if (storage != null && storage.equalsIgnoreCase(saveStorage)) {
            saveTranslation = translation;
        }
        // Checked after the map is chosen, so for the open storage it is the table's edits that
        // decide whether the file is skipped.
        if (skipIfnotModified && saveTranslation.isEmpty()) {
            return;
        }
        for (java.util.Map.Entry<String, String> ent : saveTranslation.entrySet()) {
            prop.put(ent.getKey(), ent.getValue());
        }

        // Apart from the saved edits, which are read back at start
        File dir = new File(Utilities.getTranslationDir(), "export");
        // The mkdirs result is not checked; if the directory cannot be made, opening the stream
        // fails and the error dialog reports it.
        dir.mkdirs();
        // The file name is the storage's base name, an underscore and the locale string, e.g.
        // locale de_DE gives a name ending in "_de_DE.properties"; an existing file is
        // overwritten.
        File file = new File(dir, SGFUtil.getBaseName(saveStorage) + "_" + editingLocale + ".properties");
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            // Properties.store escapes keys and values for the properties format and writes the
            // given comment line and a timestamp line before the entries.
            prop.store(os, "Translation " + saveStorage + " " + editingLocale);
            os.close();
        } catch (FileNotFoundException e) {
            // Failures are reported in a dialog and do not stop writeAllPropertyFiles from trying
            // the next storage.
            JOptionPane.showMessageDialog(this,
                    "File Not Found:\n" + e.getMessage(),
                    "Save failed",
                    JOptionPane.ERROR_MESSAGE);
        } catch (IOException e) {
            JOptionPane.showMessageDialog(this,
                    "IO Exception:\n" + e.getMessage(),
                    "Save failed",
                    JOptionPane.ERROR_MESSAGE);
        } finally {
            // Closes the stream when store threw before the close above; closing a
            // FileOutputStream a second time does nothing.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ex) {
                    /*Do nothing*/ }
            }
        }
    }

    /**
     * Exports every storage Utilities lists and skips those without edits, so even with all set a
     * storage with no edits gets no file.
     */
    void writeAllPropertyFiles(boolean all) {
        java.util.Set<String> storageNames = Utilities.getStorages();
        for (String name : storageNames) {
            writePropertyFile(name, all, true);
        }

    }

    /**
     * Creates new form Translator
     */
    public Translator() {
        // Components must exist before the label and the table below are touched.
        initComponents();

        // Language being translated
        editingLocale = DebugSettings.getDebugSettings().getTranslationLanguage();
        ActiveLangLabel.setText(editingLocale.getDisplayName());

        // Start with an empty table
        textTable.setModel(new TModel());
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        listPanel = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        textTable = new javax.swing.JTable();
        jPanel1 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        ActiveLangLabel = new javax.swing.JLabel();
        menu = new javax.swing.JMenuBar();
        fileMenu = new javax.swing.JMenu();
        open1MenuItem = new javax.swing.JMenuItem();
        open2MenuItem = new javax.swing.JMenuItem();
        open3MenuItem = new javax.swing.JMenuItem();
        open4MenuItem = new javax.swing.JMenuItem();
        open5MenuItem = new javax.swing.JMenuItem();
        open6MenuItem = new javax.swing.JMenuItem();
        open7MenuItem = new javax.swing.JMenuItem();
        open8MenuItem = new javax.swing.JMenuItem();
        jSeparator3 = new javax.swing.JSeparator();
        saveMenuItem = new javax.swing.JMenuItem();
        savePropertyMenuItem = new javax.swing.JMenuItem();
        savePropertyChangesMenuItem = new javax.swing.JMenuItem();
        jSeparator4 = new javax.swing.JSeparator();
        closeMenuItem = new javax.swing.JMenuItem();
        exitMenuItem = new javax.swing.JMenuItem();
        HelpMenu = new javax.swing.JMenu();
        TranslationHelpMenuItem = new javax.swing.JMenuItem();

        FormListener formListener = new FormListener();

        addWindowListener(formListener);

        listPanel.setLayout(new java.awt.BorderLayout());

        jScrollPane1.setViewportView(textTable);

        listPanel.add(jScrollPane1, java.awt.BorderLayout.CENTER);

        getContentPane().add(listPanel, java.awt.BorderLayout.CENTER);

        jPanel1.setLayout(new java.awt.BorderLayout());

        jLabel1.setText("Active language:");
        jPanel1.add(jLabel1, java.awt.BorderLayout.WEST);

        jPanel1.add(ActiveLangLabel, java.awt.BorderLayout.CENTER);

        getContentPane().add(jPanel1, java.awt.BorderLayout.NORTH);

        fileMenu.setMnemonic('F');
        fileMenu.setText("File");
        open1MenuItem.setMnemonic('G');
        open1MenuItem.setText("Open GUI Text");
        // The action command is the storage's resource name, which openMenuItemActionPerformed
        // uses directly as storage. A new storage item therefore needs its name here and a branch
        // in FormListener.
        open1MenuItem.setActionCommand("alromex/text/GuiText");
        open1MenuItem.addActionListener(formListener);

        fileMenu.add(open1MenuItem);

        open2MenuItem.setMnemonic('P');
        open2MenuItem.setText("Open SGF Text");
        open2MenuItem.setActionCommand("alromex/text/SgfText");
        open2MenuItem.addActionListener(formListener);

        fileMenu.add(open2MenuItem);

        open3MenuItem.setMnemonic('A');
        open3MenuItem.setText("Open Action Text");
        open3MenuItem.setActionCommand("alromex/text/ActionText");
        open3MenuItem.addActionListener(formListener);

        fileMenu.add(open3MenuItem);

        open4MenuItem.setMnemonic('E');
        open4MenuItem.setText("Open Edit Text");
        open4MenuItem.setActionCommand("alromex/text/EditText");
        open4MenuItem.addActionListener(formListener);

        fileMenu.add(open4MenuItem);

        open5MenuItem.setMnemonic('F');
        open5MenuItem.setText("Open Format Text");
        open5MenuItem.setActionCommand("alromex/text/FormatText");
        open5MenuItem.addActionListener(formListener);

        fileMenu.add(open5MenuItem);

        open6MenuItem.setMnemonic('r');
        open6MenuItem.setText("Open Error Text");
        open6MenuItem.setActionCommand("alromex/text/ErrorMessages");
        open6MenuItem.addActionListener(formListener);

        fileMenu.add(open6MenuItem);

        open7MenuItem.setMnemonic('w');
        open7MenuItem.setText("Open Wizard Text");
        open7MenuItem.setActionCommand("alromex/text/WizardText");
        open7MenuItem.addActionListener(formListener);

        fileMenu.add(open7MenuItem);

        open8MenuItem.setMnemonic('w');
        open8MenuItem.setText("Open Installation Text");
        open8MenuItem.setActionCommand("alromex/text/Install");
        open8MenuItem.addActionListener(formListener);

        fileMenu.add(open8MenuItem);

        fileMenu.add(jSeparator3);

        saveMenuItem.setMnemonic('S');
        saveMenuItem.setText("Save New Values");
        saveMenuItem.addActionListener(formListener);

        fileMenu.add(saveMenuItem);

        savePropertyMenuItem.setText("Export New & Old Values to Property File");
        savePropertyMenuItem.addActionListener(formListener);

        fileMenu.add(savePropertyMenuItem);

        savePropertyChangesMenuItem.setText("Export New Values to Property File");
        savePropertyChangesMenuItem.addActionListener(formListener);

        fileMenu.add(savePropertyChangesMenuItem);

        fileMenu.add(jSeparator4);

        closeMenuItem.setText("Close");
        closeMenuItem.addActionListener(formListener);

        fileMenu.add(closeMenuItem);

        // Alt+F4 on this item saves before closing, the same as the window's close button.
        exitMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F4, java.awt.event.InputEvent.ALT_MASK));
        exitMenuItem.setMnemonic('x');
        exitMenuItem.setText("Exit");
        exitMenuItem.addActionListener(formListener);

        fileMenu.add(exitMenuItem);

        menu.add(fileMenu);

        HelpMenu.setMnemonic('H');
        HelpMenu.setText("Help");
        HelpMenu.addActionListener(formListener);

        // F1 opens the translation help topic.
        TranslationHelpMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F1, 0));
        TranslationHelpMenuItem.setText("Translation Help");
        TranslationHelpMenuItem.addActionListener(formListener);
        HelpMenu.add(TranslationHelpMenuItem);

        menu.add(HelpMenu);

        setJMenuBar(menu);

        pack();
    }//GEN-END:initComponents
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel ActiveLangLabel;
    private javax.swing.JMenu HelpMenu;
    private javax.swing.JMenuItem TranslationHelpMenuItem;
    private javax.swing.JMenuItem closeMenuItem;
    private javax.swing.JMenuItem exitMenuItem;
    private javax.swing.JMenu fileMenu;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JSeparator jSeparator3;
    private javax.swing.JSeparator jSeparator4;
    private javax.swing.JPanel listPanel;
    private javax.swing.JMenuBar menu;
    private javax.swing.JMenuItem open1MenuItem;
    private javax.swing.JMenuItem open2MenuItem;
    private javax.swing.JMenuItem open3MenuItem;
    private javax.swing.JMenuItem open4MenuItem;
    private javax.swing.JMenuItem open5MenuItem;
    private javax.swing.JMenuItem open6MenuItem;
    private javax.swing.JMenuItem open7MenuItem;
    private javax.swing.JMenuItem open8MenuItem;
    private javax.swing.JMenuItem saveMenuItem;
    private javax.swing.JMenuItem savePropertyChangesMenuItem;
    private javax.swing.JMenuItem savePropertyMenuItem;
    private javax.swing.JTable textTable;
    // End of variables declaration//GEN-END:variables

    /**
     * FormListener class receives the menu actions and the window events of
     * this frame
     */
    private class FormListener implements java.awt.event.ActionListener,
            java.awt.event.WindowListener {

        FormListener() {
        }

        @Override
        public void actionPerformed(java.awt.event.ActionEvent evt) {
            // Dispatches by event source; every open item leads to the same handler, which tells
            // the storages apart by action command.
            if (evt.getSource() == open1MenuItem) {
                openMenuItemActionPerformed(evt);
            } else if (evt.getSource() == open2MenuItem) {
                openMenuItemActionPerformed(evt);
            } else if (evt.getSource() == open3MenuItem) {
                openMenuItemActionPerformed(evt);
            } else if (evt.getSource() == open4MenuItem) {
                openMenuItemActionPerformed(evt);
            } else if (evt.getSource() == open5MenuItem) {
                openMenuItemActionPerformed(evt);
            } else if (evt.getSource() == open6MenuItem) {
                openMenuItemActionPerformed(evt);
            } else if (evt.getSource() == open7MenuItem) {
                openMenuItemActionPerformed(evt);
            } else if (evt.getSource() == saveMenuItem) {
                saveMenuItemActionPerformed(evt);
            } else if (evt.getSource() == savePropertyMenuItem) {
                savePropertyMenuItemActionPerformed(evt);
            } else if (evt.getSource() == savePropertyChangesMenuItem) {
                savePropertyChangesMenuItemActionPerformed(evt);
            } else if (evt.getSource() == closeMenuItem) {
                closeMenuItemActionPerformed(evt);
            } else if (evt.getSource() == exitMenuItem) {
                exitMenuItemActionPerformed(evt);
            } else if (evt.getSource() == HelpMenu || evt.getSource() == TranslationHelpMenuItem) {
                HelpMenuActionPerformed(evt);
            } else if (evt.getSource() == open8MenuItem) {
                openMenuItemActionPerformed(evt);
            }
        }

        @Override
        public void windowActivated(java.awt.event.WindowEvent evt) {
        }

        @Override
        public void windowClosed(java.awt.event.WindowEvent evt) {
        }

        @Override
        public void windowClosing(java.awt.event.WindowEvent evt) {
            // Closing the window saves the edits through exitForm before disposing of the frame.
            if (evt.getSource() == Translator.this) {
                exitForm(evt);
            }
        }

        @Override
        public void windowDeactivated(java.awt.event.WindowEvent evt) {
        }

        @Override
        public void windowDeiconified(java.awt.event.WindowEvent evt) {
        }

        @Override
        public void windowIconified(java.awt.event.WindowEvent evt) {
        }

        @Override
        public void windowOpened(java.awt.event.WindowEvent evt) {
        }
    }

    private void HelpMenuActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_HelpMenuActionPerformed
        HelpViewer hv = HelpViewer.getHelpViewer();
        // Opens the help viewer at the translation topic, with this frame as owner.
        hv.showHelp(this, "alromex.translate.top");
    }//GEN-LAST:event_HelpMenuActionPerformed

    private void exitMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_exitMenuItemActionPerformed
        // Saves before the frame is hidden and disposed, so edits are written on exit.
        writeTranslation();
        setVisible(false);
        dispose();
    }//GEN-LAST:event_exitMenuItemActionPerformed

    private void closeMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_closeMenuItemActionPerformed
        // Saves before clearing. Setting storage to null and emptying names drops the table to
        // zero rows, even though refs, olds and translation keep their data until the next open.
        writeTranslation();
        /*
         * Clear table
         */
        storage = null;
        names.clear();
        copydataToTable();

    }//GEN-LAST:event_closeMenuItemActionPerformed

    private void savePropertyChangesMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_savePropertyChangesMenuItemActionPerformed
        /*
         * write only the changed property items
         */
        writeAllPropertyFiles(false);
    }//GEN-LAST:event_savePropertyChangesMenuItemActionPerformed

    private void savePropertyMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_savePropertyMenuItemActionPerformed
        /*
         * write complete items, update the old items with the changes
         */
        writeAllPropertyFiles(true);
    }//GEN-LAST:event_savePropertyMenuItemActionPerformed

    private void saveMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_saveMenuItemActionPerformed
        writeTranslation();
    }//GEN-LAST:event_saveMenuItemActionPerformed

    /*
     * Open menu item activated, read a file into memory and display the data
     */
    private void openMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_openMenuItemActionPerformed
        // Opening replaces storage, then rebuilds the lists and the model; writeTranslation is not
        // called first.
        storage = evt.getActionCommand();
        readPropertyFile();
        copydataToTable();
    }//GEN-LAST:event_openMenuItemActionPerformed

    /**
     * Close the window
     */
    private void exitForm(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_exitForm
        writeTranslation();
        setVisible(false);
        dispose();
    }//GEN-LAST:event_exitForm

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {

        // Fewer than four arguments prints the usage line; four or more with a first argument
        // other than -expLang does nothing.
        if (args.length < 4) {
            System.err.println("Usage: Translator -expLang <dir> <winOut> <linuxOut>");
        } else if (args[0].equals("-expLang")) {
            try {
                // Passes the directory and the two output names in order; any arguments after the
                // fourth are ignored.
                CheckTranslations.exportAll(args[1], args[2], args[3]);
            } catch (IOException ex) {
                // Only IOException is caught here; its message goes to standard error.
                System.err.println("Error in export " + ex.getLocalizedMessage());
            }
        }
    }

}
