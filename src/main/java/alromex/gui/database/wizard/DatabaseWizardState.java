/*
 * Builds a two-page wizard for the game database and moves values between its widgets and the
 * shared DatabaseSettings. The first page holds a path field with a folder chooser; the second
 * holds a table of indexed folders with a ZIP flag, plus an update-period box. start copies the
 * stored path, folders and period into the widgets, and finish validates them and writes them
 * back. finish then has the SearchManager switch databases if the path changed, and either rebuild
 * or reload the folders. createAllPages must run first, because it creates pathPage, which
 * chooseDir and finish use as the parent component.
 */
package alromex.gui.database.wizard;

import alromex.gui.Utilities;
import alromex.gui.database.DatabaseSettings;
import alromex.gui.database.SearchManager;
import alromex.gui.editor.BaseWizardException;
import alromex.gui.editor.BaseWizardPage;
import alromex.gui.editor.BaseWizardState;
import alromex.sgf.database.DbInstance;
import alromex.sgf.database.SearchRoot;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

/**
 * Wizard setting up the game database: its folder, the folders of games
 * indexed (with or without their ZIP files) and the update period.
 */
public class DatabaseWizardState extends BaseWizardState
{
    private static final String BUNDLE = "alromex/text/WizardText";
    /**
     * Maps the period combo index to an update constant, so its order must match the three combo
     * strings: index 0 never, 1 daily, 2 weekly.
     */
    private static final int[] PERIODS = {DatabaseSettings.UPDATE_NONE,
        DatabaseSettings.UPDATE_DAILY, DatabaseSettings.UPDATE_WEEKLY};

    private DatabaseSettings settings = DatabaseSettings.getDatabaseSettings();
    private JTextField pathField = new JTextField(30);
    private DefaultTableModel rootModel = new DefaultTableModel(new Object[] {
            Utilities.getString(BUNDLE, "DBWIZARD_FOLDER"),
            Utilities.getString(BUNDLE, "DBWIZARD_ZIP")}, 0)
    {
        @Override
        public Class<?> getColumnClass(int c)
        {
            // Reporting Boolean for column 1 makes JTable render and edit the ZIP flag as a check
            // box; the folder column stays plain text.
            return c == 1 ? Boolean.class : String.class;
        }

        @Override
        public boolean isCellEditable(int row, int c)
        {
            // Only the ZIP flag is editable; folder paths change only through the add and remove
            // buttons.
            return c == 1;
        }
    };
    private JTable rootTable = new JTable(rootModel);
    private JComboBox periodBox = new JComboBox(Utilities.getString("alromex/text/EditText",
            new String[] {"DBSETUP_UPDATE_NEVER", "DBSETUP_UPDATE_DAILY", "DBSETUP_UPDATE_WEEKLY"}));
    private BaseWizardPage pathPage;

    public BaseWizardPage[] createAllPages()
    {
        pathPage = new BaseWizardPage();
        pathPage.setLayout(new BorderLayout());
        pathPage.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        pathPage.add(new JLabel(Utilities.getString(BUNDLE, "DBWIZARD_PATH")), BorderLayout.NORTH);
        JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT));
        row.add(pathField);
        row.add(button("DBWIZARD_BROWSE", new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                File f = chooseDir(pathField.getText());
                if (f != null)
                    pathField.setText(f.getPath());
            }
        }));
        pathPage.add(row, BorderLayout.CENTER);

        BaseWizardPage rootPage = new BaseWizardPage();
        rootPage.setLayout(new BorderLayout());
        rootPage.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        rootPage.add(new JLabel(Utilities.getString(BUNDLE, "DBWIZARD_ROOTS")), BorderLayout.NORTH);
        rootTable.getColumnModel().getColumn(0).setPreferredWidth(300);
        rootPage.add(new JScrollPane(rootTable), BorderLayout.CENTER);
        JPanel south = new JPanel(new FlowLayout(FlowLayout.LEFT));
        south.add(button("DBWIZARD_ADD", new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                File f = chooseDir(null);
                if (f != null)
                    rootModel.addRow(new Object[] {f.getPath(), Boolean.FALSE});
            }
        }));
        south.add(button("DBWIZARD_REMOVE", new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                int[] sel = rootTable.getSelectedRows();
                // Rows are removed from the highest selected index down, so each removal leaves
                // the rows still to be removed in place. For example, with rows 1 and 3 selected,
                // removing 3 and then 1 is correct, while removing 1 first would move the old row
                // 3 to index 2.
                for (int ct = sel.length-1; ct >= 0; ct--)
                    rootModel.removeRow(sel[ct]);
            }
        }));
        south.add(new JLabel(Utilities.getString("alromex/text/EditText", "DBSETUP_AUTOUPDATE")));
        south.add(periodBox);
        rootPage.add(south, BorderLayout.SOUTH);
        return new BaseWizardPage[] {pathPage, rootPage};
    }

    private JButton button(String key, ActionListener l)
    {
        JButton b = new JButton(Utilities.getString(BUNDLE, key));
        b.addActionListener(l);
        return b;
    }

    private File chooseDir(String start)
    {
        JFileChooser fc = new JFileChooser(start);
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // Cancelling the dialog returns null, and both callers then leave the field or table
        // unchanged.
        if (fc.showOpenDialog(pathPage) != JFileChooser.APPROVE_OPTION)
            return null;
        return fc.getSelectedFile();
    }

    public String getTitle()
    {
        return Utilities.getString(BUNDLE, "DBWIZARD_CAP");
    }

    @Override
    public String getDialogHelpId()
    {
        return "alromex.dialogs.databasesetup";
    }

    /** Show the current settings; the default database folder if none is set. */
    @Override
    public void start()
    {
        String path = settings.getDatabasePath();
        // An unset or empty stored path shows the default database folder instead.
        pathField.setText(path == null || path.length() == 0 ? settings.getDefaultDbPath().getPath() : path);
        for (SearchRoot r: settings.getSearchPath())
            rootModel.addRow(new Object[] {r.getPath(), r.isIndexZip()});
        int freq = settings.getBackgroundUpdate();
        // Folds any stored frequency into the three combo entries: at or below UPDATE_NONE picks
        // never, at or above UPDATE_WEEKLY picks weekly, and anything between picks daily.
        periodBox.setSelectedIndex(freq <= DatabaseSettings.UPDATE_NONE ? 0
                : (freq >= DatabaseSettings.UPDATE_WEEKLY ? 2 : 1));
    }

    /** Save the settings, then open or create the database and index the folders. */
    public void finish() throws BaseWizardException
    {
        // A path of only blanks counts as empty and stops the wizard with a message.
        String path = pathField.getText().trim();
        if (path.length() == 0)
            throw new BaseWizardException(Utilities.getString(BUNDLE, "DBWIZARD_NO_PATH"));
        List<SearchRoot> roots = new ArrayList<SearchRoot>();
        for (int ct = 0; ct < rootModel.getRowCount(); ct++)
            roots.add(new SearchRoot((String)rootModel.getValueAt(ct, 0),
                    Boolean.TRUE.equals(rootModel.getValueAt(ct, 1))));
        // Compared before setDatabasePath stores the new value, since afterwards the two would
        // always be equal.
        boolean newPath = !path.equals(settings.getDatabasePath());
        settings.setDatabasePath(path);
        settings.setSearchPath(roots);
        settings.setBackgroundUpdate(PERIODS[periodBox.getSelectedIndex()]);

        SearchManager sm = SearchManager.getSearchManager();
        if (newPath)
            sm.changeDatabase(pathPage);
        // The existence check runs after any database switch and decides between a full rebuild
        // for a new, empty location and a reload of the changed folder list for an existing
        // database.
        if (!DbInstance.getDbInstance(new File(path)).exists())
            sm.rebuildDatabase();
        else
            sm.reloadRoots(pathPage);
    }
}
