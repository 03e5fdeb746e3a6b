/*
 * Shows a setup panel for the game database inside a BaseDialog: a DatabaseStatus view of the
 * configured path, a selector for the background update period, and a list that mirrors the
 * database error log. A Swing Timer with this panel as its listener fires every three seconds and
 * makes the panel refresh the status and rebuild the log list. putNewValue and doShow start that
 * timer, while applyToValue and doClose stop it. Button and combo box actions go through one
 * FormListener to handlers that open further dialogs, save the log, start an update or write a
 * tab-separated content report. The update period is read from and written to the shared
 * DatabaseSettings instance.
 */
package alromex.gui.database;

import alromex.gui.GuiUtil;
import alromex.gui.Utilities;
import alromex.gui.editor.BaseDialog;
import alromex.gui.editor.BaseDialogContent;
import alromex.gui.editor.BaseDialogContentVisibility;
import alromex.sgf.SGFUtil;
import alromex.sgf.database.DbReport;
import alromex.sgf.database.GameDatabaseError;
import alromex.sgf.database.Indexer;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.logging.LogRecord;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.Timer;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Panel to display status of the Database.
 */
public class DatabaseSetupPanel extends JPanel implements BaseDialogContent, ActionListener, BaseDialogContentVisibility
{
    /** Timer which drives regular updates of the display. */
    private Timer update = new Timer(3000, this);

    /** Current version of the log. */
    private int logVersion = -1;

    /** Contents of the log monitor. */
    private DefaultListModel logModel = new DefaultListModel();

    /** False while the configuration dialog is open; suppresses log updates. */
    private boolean updateStatus = true;

    /** Create and initialize the panel. */
    public DatabaseSetupPanel()
    {
        initComponents();
        // Hidden by default; only the assert below can make it visible again.
        monitorButton.setVisible(false);

        logList.setModel(logModel);

        // The assert expression runs only when assertions are enabled (java -ea). showMonitor
        // always returns true, so the assert never fails and only makes the monitor button visible
        // in that mode.
        assert showMonitor();
        // The order of these three labels is the contract for the selected index: 0 never, 1
        // daily, 2 weekly. The switch in updatePeriodComboBoxActionPerformed and the mapping in
        // putNewValue both rely on it.
        updatePeriodComboBox.setModel(new DefaultComboBoxModel(
            Utilities.getString("alromex/text/EditText", new String[]{
                "DBSETUP_UPDATE_NEVER",
                "DBSETUP_UPDATE_DAILY",
                "DBSETUP_UPDATE_WEEKLY",
            })));
    }

    /**
     * Returns true so that it can sit inside an assert statement as a side effect.
     */
    private boolean showMonitor()
    {
        monitorButton.setVisible(true);
        return true;
    }

    /**
     * The panel holds no value of its own to reset; a period change goes straight to
     * DatabaseSettings when the combo box fires.
     */
    public void resetValue()
    {
    }

    public String getDialogTitle()
    {
        return Utilities.getString("alromex/text/EditText", "DBSETUP_CAP");
    }

    public String getDialogHelpID()
    {
        return "alromex.dialogs.databasesetup";
    }

    /**
     * Only the Timer is registered with this listener, since every widget reports to FormListener,
     * so each tick refreshes the status first and then the log.
     */
    public void actionPerformed(ActionEvent evt)
    {
        if (evt.getSource() == update)
        {
            updateCurrentStat();
            updateLog();
        }
    }


/**
 * Creates the widgets and registers one shared FormListener on every button and the combo box. It
 * then lays everything out top to bottom: the status, the period row, the configuration button,
 * the log list and finally the row of action buttons.
 */
@SuppressWarnings("unchecked")
// <editor-fold defaultstate="collapsed" desc="Generated Code">
private void initComponents() {

modifyButton = new JButton();
jLabel1 = new JLabel();
jLabel2 = new JLabel();
jScrollPane1 = new JScrollPane();
logList = new JList();
saveButton = new JButton();
monitorButton = new JButton();
statusPanel = new DatabaseStatus();
updatePeriodComboBox = new JComboBox();
jLabel3 = new JLabel();
updateNowButton = new JButton();
contentListButton = new JButton();
contentButton = new JButton();

FormListener formListener = new FormListener();

setMinimumSize(new Dimension(100, 100));

modifyButton.setText(Utilities.getString("alromex/text/EditText", "DBSETUP_WIZARD_START"));
modifyButton.addActionListener(formListener);

jLabel1.setText(Utilities.getString("alromex/text/EditText", "DBSETUP_CURRENT_DB"));

jLabel2.setText(Utilities.getString("alromex/text/EditText", "DBSETUP_LOG_TITLE"));

// Both scroll bars stay visible, so long log lines with exception text can be scrolled sideways
// instead of being cut off.
jScrollPane1.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
jScrollPane1.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);


jScrollPane1.setViewportView(logList);

saveButton.setText(Utilities.getString("alromex/text/EditText", "DBSETUP_SAVE"));
saveButton.addActionListener(formListener);

monitorButton.setText("monitor");
monitorButton.addActionListener(formListener);

updatePeriodComboBox.addActionListener(formListener);

jLabel3.setText(Utilities.getString("alromex/text/EditText", "DBSETUP_AUTOUPDATE"));

updateNowButton.setText(Utilities.getString("alromex/text/EditText", "DBSETUP_UPDATE_NOW"));
updateNowButton.addActionListener(formListener);

contentListButton.setText(Utilities.getString("alromex/text/EditText", "DBSETUP_REPORT"));
contentListButton.addActionListener(formListener);

contentButton.setText(Utilities.getString("alromex/text/EditText", "DBSETUP_SHOW_CONTENT"));
contentButton.addActionListener(formListener);


GroupLayout layout = new GroupLayout(this);
this.setLayout(layout);
// The status panel and log list prefer 509 pixels but may grow without limit. The 121-to-unbounded
// gap pushes the update-now button to the right edge as the panel widens.
layout.setHorizontalGroup(
    layout.createParallelGroup(GroupLayout.LEADING)
        .add(layout.createSequentialGroup()
            .add(layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                    .addContainerGap()
                    .add(jLabel1)
                    .add(237, 237, 237))
                .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                    .add(monitorButton)
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(contentButton)
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(contentListButton)
                    .add(18, 18, 18)
                    .add(saveButton))
                .add(layout.createSequentialGroup()
                    .add(24, 24, 24)
                    .add(layout.createParallelGroup(GroupLayout.LEADING)
                        .add(statusPanel, GroupLayout.DEFAULT_SIZE, 509, Short.MAX_VALUE)
                        .add(layout.createSequentialGroup()
                            .add(jLabel3)
                            .addPreferredGap(LayoutStyle.RELATED)
                            .add(updatePeriodComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.RELATED, 121, Short.MAX_VALUE)
                            .add(updateNowButton))))
                .add(layout.createSequentialGroup()
                    .add(24, 24, 24)
                    .add(layout.createParallelGroup(GroupLayout.LEADING)
                        .add(jLabel2)
                        .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 509, Short.MAX_VALUE)))
                .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                    .addContainerGap()
                    .add(modifyButton)))
            .addContainerGap())
);
// The log scroll pane is the only vertical part that can grow past its preferred 123 pixels, so
// extra dialog height goes to the log.
layout.setVerticalGroup(
    layout.createParallelGroup(GroupLayout.LEADING)
        .add(layout.createSequentialGroup()
            .addContainerGap()
            .add(jLabel1)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(statusPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .add(16, 16, 16)
            .add(layout.createParallelGroup(GroupLayout.BASELINE)
                .add(jLabel3)
                .add(updatePeriodComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(updateNowButton))
            .add(18, 18, 18)
            .add(modifyButton)
            .add(11, 11, 11)
            .add(jLabel2)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 123, Short.MAX_VALUE)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(layout.createParallelGroup(GroupLayout.BASELINE)
                .add(saveButton)
                .add(contentListButton)
                .add(monitorButton)
                .add(contentButton))
            .addContainerGap())
);
}

/**
 * Dispatches by comparing the event source with each widget by identity; a source that matches no
 * widget is ignored.
 */
private class FormListener implements ActionListener {
FormListener() {}
public void actionPerformed(ActionEvent evt) {
if (evt.getSource() == modifyButton) {
    DatabaseSetupPanel.this.modifyButtonActionPerformed(evt);
}
else if (evt.getSource() == saveButton) {
    DatabaseSetupPanel.this.saveButtonActionPerformed(evt);
}
else if (evt.getSource() == monitorButton) {
    DatabaseSetupPanel.this.monitorButtonActionPerformed(evt);
}
else if (evt.getSource() == updatePeriodComboBox) {
    DatabaseSetupPanel.this.updatePeriodComboBoxActionPerformed(evt);
}
else if (evt.getSource() == updateNowButton) {
    DatabaseSetupPanel.this.updateNowButtonActionPerformed(evt);
}
else if (evt.getSource() == contentListButton) {
    DatabaseSetupPanel.this.contentListButtonActionPerformed(evt);
}
else if (evt.getSource() == contentButton) {
    DatabaseSetupPanel.this.contentButtonActionPerformed(evt);
}
}
}

// </editor-fold>

private void saveButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_saveButtonActionPerformed
    {//GEN-HEADEREND:event_saveButtonActionPerformed
        // Lets the user pick a target file and writes the complete database error log there;
        // cancelling or closing the chooser does nothing.
        JFileChooser chooser = new JFileChooser();

        int res = chooser.showSaveDialog(this);
        if (res != JFileChooser.APPROVE_OPTION)
        {
            return;
        }

        File selected = chooser.getSelectedFile();


        try
        {
            GameDatabaseError.getLog().saveFull(selected);
        }
        catch (IOException e)
        {
            // Write failures are reported in a modal error box showing the exception text, and the
            // panel stays open.
            JOptionPane.showMessageDialog(this, "Error: "+e,
                Utilities.getString("alromex/text/EditText", "DBSETUP_LOG_SAVE_ERROR"),
                JOptionPane.ERROR_MESSAGE);
        }
    }//GEN-LAST:event_saveButtonActionPerformed

    private void monitorButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_monitorButtonActionPerformed
    {//GEN-HEADEREND:event_monitorButtonActionPerformed
        // Opens a TextSearchPanel in its own dialog, using the frame that contains this panel as
        // owner. It calls putNewValue(null) on that panel after setVisible returns.
        TextSearchPanel text = new TextSearchPanel();

        BaseDialog dialog = new BaseDialog(JOptionPane.getFrameForComponent(this),
            text);
        GuiUtil.setSearchIcon(dialog);
        dialog.setVisible(true);

        text.putNewValue(null);
    }//GEN-LAST:event_monitorButtonActionPerformed

    /** Show the database configuration dialog. */
    private void modifyButtonActionPerformed(
            ActionEvent evt)//GEN-FIRST:event_modifyButtonActionPerformed
    {//GEN-HEADEREND:event_modifyButtonActionPerformed
        try
        {
            // While false, updateLog returns early for any timer tick handled before
            // showConfigurationDialog returns. The finally block restores it even if the dialog
            // throws.
            updateStatus = false;
            SearchManager.getSearchManager().showConfigurationDialog(this);
        }
        finally
        {
            updateStatus = true;
        }
    }//GEN-LAST:event_modifyButtonActionPerformed

    /** Start a database update right away. */
    private void updateNowButtonActionPerformed(
        ActionEvent evt)//GEN-FIRST:event_updateNowButtonActionPerformed
    {//GEN-HEADEREND:event_updateNowButtonActionPerformed
        SearchManager.getSearchManager().startManualUpdate();
    }//GEN-LAST:event_updateNowButtonActionPerformed

    /**
     * Assign the user selected update frequency to the database settings.
     * @param evt contains information about the change.
     */
    private void updatePeriodComboBoxActionPerformed(
        ActionEvent evt)//GEN-FIRST:event_updatePeriodComboBoxActionPerformed
    {//GEN-HEADEREND:event_updatePeriodComboBoxActionPerformed
        // Maps the combo index to hours: 0 gives 0, 1 gives 24 and 2 gives 168. Any other index,
        // such as -1 when nothing is selected, falls back to no updates.
        DatabaseSettings dbSet = DatabaseSettings.getDatabaseSettings();

        int inx = updatePeriodComboBox.getSelectedIndex();
        int updateFreq;

        switch (inx)
        {
            case 0:
                updateFreq = DatabaseSettings.UPDATE_NONE;
                break;
            case 1:
                updateFreq = DatabaseSettings.UPDATE_DAILY;
                break;
            case 2:
                updateFreq = DatabaseSettings.UPDATE_WEEKLY;
                break;
            default:
                updateFreq = DatabaseSettings.UPDATE_NONE;
        }

        // The value is stored through the singleton, whose change listener writes the settings
        // file.
        dbSet.setBackgroundUpdate(updateFreq);
    }//GEN-LAST:event_updatePeriodComboBoxActionPerformed

    /** Execute the report and write its contents to disk. */
    static class Report implements Runnable
    {
        /**
         * The target file and the indexer whose UI read connection supplies the report rows.
         */
        File file;
        Indexer indexer;
        Report(File f, Indexer inx)
        {
            file = f;
            indexer = inx;
        }

        @Override
        public void run()
        {
            // try-with-resources closes the writer even if the report throws. FileOutputStream
            // truncates an existing file, and OutputStreamWriter uses the platform default
            // charset.
            try (BufferedWriter osw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file))))
            {
                // Builds one line per directory or game, with fields separated by tabs and lines
                // ending in a newline.
                DbReport report = new DbReport()
                {
                    /** Write the indicated value, taking care of escaping it. */
                    private void write(String val)
                            throws IOException
                    {
                        // A null or empty value becomes an empty field. Embedded tabs turn into
                        // spaces so a value cannot shift the columns, for example "a\tb" is
                        // written as "a b". A tab always follows the value, so every line ends
                        // with a tab before the newline.
                        if (val != null && val.length() > 0)
                        {
                            osw.write(val.replace('\t', ' '));
                        }

                        osw.write("\t");
                    }


                    /** Add directory information to output. */
                    @Override
                    public void addDirectory(DbAttributes attrib)
                            throws IOException
                    {
                        // Writes the directory attributes in the iteration order of attrib's key
                        // set.
                        for (String vName: attrib.keySet())
                        {
                            write(attrib.get(vName));
                        }

                        osw.write("\n");
                    }


                    /** Add game information to output. */
                    @Override
                    public void addGameinfo(DbAttributes game, DbAttributes info)
                            throws IOException
                    {
                        // gameFields and infoFields are inherited from DbReport and fix the column
                        // order. When info is null, only the game columns appear, so such lines
                        // are shorter.
                        for (String vName: gameFields)
                        {
                            write(game.get(vName));
                        }

                        if (info != null)
                        {
                            for (String vName: infoFields)
                            {
                                write(info.get(vName));
                            }
                        }

                        osw.write("\n");
                    }
                };

                // The report object is passed to the indexer's UI read connection, which drives
                // the callbacks above.
                indexer.getUiReadConnection().dbReport(report, false, true);
            }
            catch (IOException e)
            {
                // Failures go to the database error log and are not rethrown, so the caller gets
                // no exception.
                GameDatabaseError.storeToLog("Content report failed", e);
            }
        }
    }

    /** Initiate a report of the database and its contents.  Only save the
     * bare essentials - meant as an easy way to check if all the right games
     * found their way into the database.
     */
    private void contentListButtonActionPerformed(
        ActionEvent evt)//GEN-FIRST:event_contentListButtonActionPerformed
    {//GEN-HEADEREND:event_contentListButtonActionPerformed
        // Does nothing when no index is available, for example before a database has been opened.
        SearchManager sm = SearchManager.getSearchManager();
        Indexer indexer = sm.getIndex();

        if (indexer == null)
        {
            return;
        }

        JFileChooser fc = new JFileChooser();

        File f;

        // Asks again until the chosen file does not exist yet or the user agrees to overwrite it.
        // YES_OPTION has the same value as OK_OPTION, so Yes accepts, while No or Cancel reopens
        // the chooser. Cancelling the chooser leaves the method.
        while (true)
        {
            int res = fc.showSaveDialog(this);

            if (res != JFileChooser.APPROVE_OPTION)
            {
                return;
            }

            f = fc.getSelectedFile();

            if (!f.exists())
            {
                break;
            }

            res = JOptionPane.showConfirmDialog(this, "File exists, overwrite?");

            if (res == JOptionPane.OK_OPTION)
            {
                break;
            }
        }

        // The report runs through GuiUtil.executeBlocking with this panel as the parent component.
        Report exec = new Report(f, indexer);
        GuiUtil.executeBlocking(this, exec);
    }//GEN-LAST:event_contentListButtonActionPerformed

    /** Show the dialog with detailed root folder information. */
    private void contentButtonActionPerformed(
        ActionEvent evt)//GEN-FIRST:event_contentButtonActionPerformed
    {//GEN-HEADEREND:event_contentButtonActionPerformed
        // Uses the frame that contains this panel as the dialog owner, so the dialog sits over the
        // setup dialog.
        BaseDialog dialog = new BaseDialog(JOptionPane
            .getFrameForComponent(DatabaseSetupPanel.this), new RootDetailPane());
        GuiUtil.setSearchIcon(dialog);
        dialog.setVisible(true);
    }//GEN-LAST:event_contentButtonActionPerformed

    /** Update the contents of the log. */
    private void updateLog()
    {
        // Skipped while the configuration dialog is open, see modifyButtonActionPerformed.
        if (!updateStatus)
        {
            return;
        }

        SGFUtil.Log log = GameDatabaseError.getLog();

        if (log.getVersion() == logVersion)
        {
            return;
        }

        // Saves the selected line so it can be selected again after the model is rebuilt. The
        // match is by string equality, and the timestamp in each line makes it find the same
        // entry. If the entry is gone, setSelectedValue clears the selection.
        Object sel = logList.getSelectedValue();

        logModel.clear();
        List<LogRecord> events = log.getEvents();
        ArrayList<LogRecord> all = new ArrayList<LogRecord>();

        // Copies the records while holding the list's own lock, so formatting and adding to the
        // model happen outside that lock.
        synchronized (events)
        {
            all.addAll(events);
        }

        // Each timestamp shows a two-digit year, month and day, a dash, then the 24-hour time with
        // milliseconds.
        SimpleDateFormat format = new SimpleDateFormat("yyMMdd-HH:mm:ss.SSS");
        Iterator<LogRecord> iter = all.iterator();

        while (iter.hasNext())
        {
            LogRecord lr = iter.next();
            // Each line reads "time: message". When a throwable is attached, ": " and its toString
            // are appended.
            logModel.addElement(format.format(new Date(lr.getMillis())) + ": " +
                lr.getMessage() + ((lr.getThrown() != null) ? ": " +
                lr.getThrown() : ""));
        }

        logList.setSelectedValue(sel, true);
    }

    /**
     * Update the database status:
     * Number of games, path to the database.
     * TODO
     * Age of the database
     * Number of duplicates.
     */
    private void updateCurrentStat()
    {
        // retrieve database information
        String path = DatabaseSettings.getDatabaseSettings().getDatabasePath();
        // Only the configured database path is passed on; DatabaseStatus decides what to show for
        // it.
        statusPanel.updateStatus(path);
    }


    /** Notifies the database panel of any additional data that might be
     * available.  val should be null.
     */
    public void putNewValue(Object val)
    {
        // Refreshes at once instead of waiting for the first timer tick three seconds later, and
        // then starts the timer.
        updateCurrentStat();
        updateLog();
        update.start();

        DatabaseSettings dbSet = DatabaseSettings.getDatabaseSettings();
        int updateFreq = dbSet.getBackgroundUpdate();

        // Snaps the stored hours to a combo entry: 0 or less means never, 168 or more means
        // weekly, and anything between means daily. setSelectedIndex fires the combo box's action
        // event, so the handler writes the snapped value back. For example, the default of 2 from
        // DatabaseSettings or a stored 48 both become 24.
        if (updateFreq <= DatabaseSettings.UPDATE_NONE)
        {
            updatePeriodComboBox.setSelectedIndex(0);
        }
        else if (updateFreq >= DatabaseSettings.UPDATE_WEEKLY)
        {
            updatePeriodComboBox.setSelectedIndex(2);
        }
        else
        {
            updatePeriodComboBox.setSelectedIndex(1);
        }
    }


    /** Stop the update timer; the value is returned unchanged. */
    public Object applyToValue(Object val)
    {
        // Stops the timer when the dialog applies its result and returns the value it was given.
        update.stop();
        return val;
    }


    /** Stop the update timer. */
    public void doClose(int retStatus)
    {
        // Stops the timer so no refresh runs while the dialog is closed.
        update.stop();
    }


    /** Start the update timer when the dialog shows again. */
    public void doShow()
    {
        // Restarts the timer that applyToValue or doClose stopped.
        update.start();
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
private JButton contentButton;
private JButton contentListButton;
private JLabel jLabel1;
private JLabel jLabel2;
private JLabel jLabel3;
private JScrollPane jScrollPane1;
private JList logList;
private JButton modifyButton;
private JButton monitorButton;
private JButton saveButton;
private DatabaseStatus statusPanel;
private JButton updateNowButton;
private JComboBox updatePeriodComboBox;
// End of variables declaration//GEN-END:variables
}
