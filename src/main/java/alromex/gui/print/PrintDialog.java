/*
 * Dialog that collects print options (which diagrams, column count, header and footer), holds the
 * PrinterJob and its request attributes, and on OK sets a PrintContext as the job's Printable. A
 * caller sets the game view, calls initPrintJob, then shows the dialog and reads getReturnStatus
 * and getJob once it closes. initPrintJob restores the saved State and printer, then fills in
 * media size and printable area from the service and the typography margins. Option changes
 * rebuild the one shared PrintContext and feed it to a lazily created preview. Only the OK path
 * writes the state, printer name, attributes and margins back to settings.
 */
package alromex.gui.print;

import alromex.gui.ActionBase;
import alromex.gui.GameView;
import alromex.gui.HelpViewer;
import alromex.gui.UserSettings;
import alromex.gui.Utilities;
import alromex.gui.editor.BaseDialog;
import alromex.gui.editor.BaseState;
import alromex.gui.setting.Margins;
import alromex.gui.setting.TypoPageSettings;
import alromex.gui.setting.Typography;
import alromex.gui.setting.TypographyCollection;
import alromex.gui.view.BoardMetrics;
import alromex.gui.view.GraphicStyle;
import alromex.sgf.SGFUtil;

import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.print.PrintService;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;
import javax.print.attribute.standard.PageRanges;
import javax.swing.JDialog;
import javax.swing.JRootPane;

/**
 * Configure and initiate the print dialog
 *
 */
public class PrintDialog extends JDialog {
    /**
     * Returned by getReturnStatus; on cancel doClose only hides and disposes the dialog, with
     * nothing saved and no Printable set.
     */
    public static final int RET_CANCEL = 0;
    /**
     * Set by the OK button; on this status doClose saves settings and installs the Printable
     * before closing.
     */
    public static final int RET_OK = 1;
    /** Return status - see RET_OK, RET_CANCEL for values.
     */
    private int returnStatus = RET_CANCEL;
    /**
     * Must be set through setGameView before initPrintJob, the style button or any preview,
     * because those read the game, its actions and its diagrams from it.
     */
    private GameView gameView;
    /**
     * Null until initPrintJob creates it, then kept across later calls; every dialog button that
     * touches the printer dereferences it.
     */
    private PrinterJob job;
    /** Image generation context for this diagram
     */
    private PrintContext printGen;
    /** Print parameters		
     */
    private PrintRequestAttributeSet requestAttributes;
    /** Panel used to show the preview
     */
    protected PrintPreview preview;
    /**
     * Non-modal child dialog holding the preview, created together with preview on the first
     * showPreview and reused afterwards.
     */
    protected JDialog previewDialog;
    /**
     * Defaults until initPrintJob swaps in a loaded State; doClose copies the controls into it and
     * saves it under "Dialog" on OK.
     */
    protected State state = new State();

    /**
     * Persisted dialog options: initPrintJob pushes them into the controls and doClose reads them
     * back, with columns stored as the combo box index plus one.
     */
    public static class State extends BaseState {
        /** Number of print columns, 1 based
         */
        int columns = 1;
        boolean footer = true;
        boolean header = true;
        /**
         * Replaced on OK by the selection state taken from the diagram selection panel.
         */
        ExportSelectionState selection = new ExportSelectionState();

        @Override
        protected String getStorageName() {
            // Returned as this state's storage name to BaseState, which uses it when loading and
            // saving.
            return "Print";
        }

        public int getColumns() {
            return columns;
        }

        /**
         * No range check here; initPrintJob applies only values from 1 to the combo box item count
         * and ignores others.
         */
        public void setColumns(int columns) {
            this.columns = columns;
        }

        public boolean isFooter() {
            return footer;
        }

        public void setFooter(boolean footer) {
            this.footer = footer;
        }

        public boolean isHeader() {
            return header;
        }

        public void setHeader(boolean header) {
            this.header = header;
        }

        public ExportSelectionState getSelection() {
            return selection;
        }

        public void setSelection(ExportSelectionState selection) {
            this.selection = selection;
        }
    }

    /** Listen for option changes and regenerate the preview panel
     */
    PropertyChangeListener listener = new PropertyChangeListener() {
        // Only property names ending in "SelectionState" trigger a rebuild; refreshPreview returns
        // at once while no preview exists.
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getPropertyName().endsWith("SelectionState")) {
                refreshPreview();
            }
        }
    };


    /**
     * initComponents must run first because it creates the buttons, combo box and selection panel
     * used below.
     */
    public PrintDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        this.initComponents();
        BaseDialog.configureButtons(this.getRootPane(), this.cancelButton, this.helpButton);
        // Items go in one, two, three columns order, so selected index i always means i+1 columns
        // in buildPrintContext and doClose.
        this.printStyleComboBox.addItem(Utilities.getString("alromex/text/GuiText", "PR_COL_NORMAL"));
        this.printStyleComboBox.addItem(Utilities.getString("alromex/text/GuiText", "PR_COL_2"));
        this.printStyleComboBox.addItem(Utilities.getString("alromex/text/GuiText", "PR_COL_3"));
        // One column is shown until initPrintJob restores a saved value.
        this.printStyleComboBox.setSelectedIndex(0);
        // Registered after the panel exists; later selection changes refresh the preview through
        // the listener.
        this.exportSelection.addPropertyChangeListener(listener);
    }

    /** Get the job object used by this dialog. Created by initPrintJob.
     *@return the job object
     */
    public PrinterJob getJob() {
        return job;
    }

    /** Get return status of this dialog - one of RET_OK or RET_CANCEL
     * @return return status of this dialog
     */
    public int getReturnStatus() {
        return returnStatus;
    }

    /** Set the printer to the service specified in options
     */
    void setPrintService() {
        // Picks the first installed service whose name equals the saved one exactly; with no match
        // or no saved name the job keeps its current service.
        try {
            PrintSettings printSet = PrintSettings.getPrintSettings();
            String name = printSet.getService();
            if (name != null && name.length() > 0) {
                PrintService[] all = PrinterJob.lookupPrintServices();

                for (int ct = 0; ct < all.length; ct++) {
                    if (all[ct].getName().equals(name)) {
                        this.getJob().setPrintService(all[ct]);
                        break;
                    }
                }
            }
            // Replaces the attribute set with the saved one, so anything set earlier through
            // setRequestAttributes is lost; a PrinterException from setPrintService skips this
            // assignment.
            this.requestAttributes = printSet.getPrinterSettings();
        } catch (PrinterException e) {
           SGFUtil.printLog("Printer exception");
        }
    }

    /** Save the print service in options
     */
    void savePrintService() {
        // Stores the name only when the job has a service with a non-null name, otherwise the
        // previously saved name is left alone.
        PrintSettings printSet = PrintSettings.getPrintSettings();
        PrintService serv = this.getJob().getPrintService();
        String name = null;
        if (serv != null) {
            name = serv.getName();
            if (name != null)
                printSet.setService(name);
        }
        printSet.setPrinterSettings(this.requestAttributes);

        MediaSize mSize = this.findMediaSize(requestAttributes);
        MediaPrintableArea mArea = this.findMediaPrintableArea(requestAttributes);
        // Margins are derived in millimetres from page size and printable area; for an A4 sheet of
        // 210 by 297 with area x 10, y 10, width 190, height 277, right is 210-190-10 = 10 and
        // bottom is 297-277-10 = 10.
        if (mSize != null && mArea != null) {
            TypoPageSettings pSet = TypographyCollection.getDefault().getPageSettings();
            // The array holds x, y, width and height, in that order.
            float[] area = mArea.getPrintableArea(MediaPrintableArea.MM);
            pSet.setSettingValue("MARGIN_LEFT", (double)area[0]);
            pSet.setSettingValue("MARGIN_TOP", (double)area[1]);
            pSet.setSettingValue("MARGIN_RIGHT", (double)mSize.getX(MediaPrintableArea.MM) - area[2] - area[0]);
            pSet.setSettingValue("MARGIN_BOTTOM", (double)mSize.getY(MediaPrintableArea.MM) - area[3] - area[1]);
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        this.optionPanel = new javax.swing.JPanel();
        this.jLabel1 = new javax.swing.JLabel();
        this.exportSelection = new alromex.gui.print.ExportDiagramSelection();
        this.jLabel2 = new javax.swing.JLabel();
        this.printStyleComboBox = new javax.swing.JComboBox();
        this.headerCheckBox = new javax.swing.JCheckBox();
        this.footerCheckBox = new javax.swing.JCheckBox();
        this.jPanel1 = new javax.swing.JPanel();
        this.SetPaperButton = new javax.swing.JButton();
        this.ConfigurePrinterButton = new javax.swing.JButton();
        this.printOptionButton = new javax.swing.JButton();
        this.buttonPanel = new javax.swing.JPanel();
        this.previewButton = new javax.swing.JButton();
        this.okButton = new javax.swing.JButton();
        this.cancelButton = new javax.swing.JButton();
        this.helpButton = new javax.swing.JButton();

        FormListener formListener = new FormListener();

        // Closing the window is left to formListener, whose windowClosing runs doClose with
        // RET_CANCEL so the status is set and the dialog disposed.
        this.setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        this.setTitle(Utilities.getString("PR_CAP"));
        this.addWindowListener(formListener);
        // Column 0 holds the selection label and the selection panel spanning four rows; column 1
        // the style label, combo box and two check boxes; column 2 the stack of printer buttons
        // spanning five rows.
        this.optionPanel.setLayout(new java.awt.GridBagLayout());
        this.jLabel1.setText(Utilities.getString("alromex/text/GuiText", "PRINT_SELECT_ITEMS"));
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 0);
        this.optionPanel.add(this.jLabel1, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridheight = 4;
        this.optionPanel.add(this.exportSelection, gridBagConstraints);

        this.jLabel2.setText(Utilities.getString("alromex/text/EditText", "PR_PRINT_STYLE"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 0);
        this.optionPanel.add(this.jLabel2, gridBagConstraints);

        this.printStyleComboBox.addActionListener(formListener);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 0);
        this.optionPanel.add(this.printStyleComboBox, gridBagConstraints);

        // Starts selected, matching the State default; initPrintJob overwrites it from saved
        // state.
        this.headerCheckBox.setSelected(true);
        this.headerCheckBox.setText(Utilities.getString("alromex/text/EditText", "PR_PRINT_HEADER"));
        this.headerCheckBox.addActionListener(formListener);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        this.optionPanel.add(this.headerCheckBox, gridBagConstraints);

        this.footerCheckBox.setSelected(true);
        this.footerCheckBox.setText(Utilities.getString("alromex/text/EditText", "PR_PRINT_FOOTER"));
        this.footerCheckBox.addActionListener(formListener);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        this.optionPanel.add(this.footerCheckBox, gridBagConstraints);

        // Zero rows means a single column that grows by one row per button.
        this.jPanel1.setLayout(new java.awt.GridLayout(0, 1, 5, 5));
        this.SetPaperButton.setText(Utilities.getString("PR_SET_PAPER"));
        this.SetPaperButton.addActionListener(formListener);
        this.jPanel1.add(this.SetPaperButton);

        this.ConfigurePrinterButton.setText(Utilities.getString("PR_CONFIGURE_PRINTER"));
        this.ConfigurePrinterButton.addActionListener(formListener);
        this.jPanel1.add(this.ConfigurePrinterButton);

        this.printOptionButton.setText(Utilities.getString("PR_ADJUST_PRINTING"));
        this.printOptionButton.addActionListener(formListener);
        this.jPanel1.add(this.printOptionButton);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 5;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 50, 5, 5);
        this.optionPanel.add(this.jPanel1, gridBagConstraints);

        this.getContentPane().add(this.optionPanel, java.awt.BorderLayout.CENTER);

        this.buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));
        this.previewButton.setText(Utilities.getString("alromex/text/EditText", "PR_PREVIEW"));
        this.previewButton.addActionListener(formListener);
        this.buttonPanel.add(this.previewButton);

        this.okButton.setText(Utilities.getString("PR_PRINT"));
        this.okButton.addActionListener(formListener);
        this.buttonPanel.add(this.okButton);

        this.cancelButton.setText(Utilities.getString("DIALOG_CANCEL"));
        this.cancelButton.addActionListener(formListener);
        this.buttonPanel.add(this.cancelButton);

        this.helpButton.setText(Utilities.getString("DIALOG_HELP"));
        this.helpButton.addActionListener(formListener);
        this.buttonPanel.add(this.helpButton);

        this.getContentPane().add(this.buttonPanel, java.awt.BorderLayout.SOUTH);

    }//GEN-END:initComponents

     /**
      * Routes each event by comparing its source with the dialog's own components, so a component
      * not listed here gets no handler.
      */
     private class FormListener implements java.awt.event.ActionListener, java.awt.event.WindowListener {
    FormListener() {}
    public void actionPerformed(java.awt.event.ActionEvent evt) {
      if (evt.getSource() == PrintDialog.this.SetPaperButton) {
        PrintDialog.this.SetPaperButtonActionPerformed(evt);
      }
      else if (evt.getSource() == PrintDialog.this.ConfigurePrinterButton) {
        PrintDialog.this.ConfigurePrinterButtonActionPerformed(evt);
      }
      else if (evt.getSource() == PrintDialog.this.printOptionButton) {
        PrintDialog.this.printOptionButtonActionPerformed(evt);
      }
      else if (evt.getSource() == PrintDialog.this.previewButton) {
        PrintDialog.this.previewButtonActionPerformed(evt);
      }
      else if (evt.getSource() == PrintDialog.this.okButton) {
        PrintDialog.this.okButtonActionPerformed(evt);
      }
      else if (evt.getSource() == PrintDialog.this.cancelButton) {
        PrintDialog.this.cancelButtonActionPerformed(evt);
      }
      else if (evt.getSource() == PrintDialog.this.helpButton) {
        PrintDialog.this.helpButtonActionPerformed(evt);
      }
      else if (evt.getSource() == PrintDialog.this.printStyleComboBox) {
        PrintDialog.this.printStyleComboBoxActionPerformed(evt);
      }
      else if (evt.getSource() == PrintDialog.this.headerCheckBox) {
        PrintDialog.this.headerCheckBoxActionPerformed(evt);
      }
      else if (evt.getSource() == PrintDialog.this.footerCheckBox) {
        PrintDialog.this.footerCheckBoxActionPerformed(evt);
      }
    }

    public void windowActivated(java.awt.event.WindowEvent evt) {
    }

    public void windowClosed(java.awt.event.WindowEvent evt) {
    }

    public void windowClosing(java.awt.event.WindowEvent evt) {
      // Reacts only to this dialog's own window, not to the preview dialog.
      if (evt.getSource() == PrintDialog.this) {
        PrintDialog.this.closeDialog(evt);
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

private void helpButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_helpButtonActionPerformed
      HelpViewer hv = HelpViewer.getHelpViewer();
    hv.showHelp(this, "alromex.dialogs.print");
}//GEN-LAST:event_helpButtonActionPerformed

private void printOptionButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_printOptionButtonActionPerformed
    // Runs the view's print style action with no event, then rebuilds the preview so the new style
    // shows; gameView must already be set.
    ActionBase ab = this.gameView.getActions().getAction("SET_STYLE_PRINT");
    ab.actionPerformed(null);
    refreshPreview();
}//GEN-LAST:event_printOptionButtonActionPerformed

private void SetPaperButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_SetPaperButtonActionPerformed
    // The standard page dialog writes accepted changes into requestAttributes in place; its
    // returned PageFormat is ignored, so the preview picks the change up only through
    // getPageFormat.
    this.getJob().pageDialog(this.requestAttributes);
    this.refreshPreview();
}//GEN-LAST:event_SetPaperButtonActionPerformed

private void ConfigurePrinterButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_ConfigurePrinterButtonActionPerformed
    // Call the dialog, need to create some printable to do that
    PrintContext context = this.buildPrintContext();
    PrinterJob pjob = this.getJob();
    // Before the dialog opens, the job gets the shared context as its Printable.
    pjob.setPrintable(context);

    // Accepted changes to copies, media or printer land in requestAttributes and the job's
    // service; the boolean result is ignored.
    pjob.printDialog(this.requestAttributes);
    this.refreshPreview();
}//GEN-LAST:event_ConfigurePrinterButtonActionPerformed

private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_okButtonActionPerformed
    this.doClose(RET_OK);
}//GEN-LAST:event_okButtonActionPerformed

private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
    this.doClose(RET_CANCEL);
}//GEN-LAST:event_cancelButtonActionPerformed

private void closeDialog(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_closeDialog
    this.doClose(RET_CANCEL);
}//GEN-LAST:event_closeDialog

private void previewButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_previewButtonActionPerformed
    this.showPreview();
}//GEN-LAST:event_previewButtonActionPerformed

private void printStyleComboBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_printStyleComboBoxActionPerformed
    this.refreshPreview();
}//GEN-LAST:event_printStyleComboBoxActionPerformed

    private void headerCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_headerCheckBoxActionPerformed
        this.refreshPreview();
    }//GEN-LAST:event_headerCheckBoxActionPerformed

    private void footerCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_footerCheckBoxActionPerformed
        this.refreshPreview();
    }//GEN-LAST:event_footerCheckBoxActionPerformed

    /** Pull the paper size out of the print attributes
     * @param atrib attributes to extract from
     * @return pulls MediaSize or MediaSizeName out as MediaSize
     */
    private MediaSize findMediaSize(AttributeSet atrib) {
        // Tries a MediaSize attribute first, then a Media value that is a MediaSizeName mapped to
        // its standard size; other Media kinds such as trays give null.
        MediaSize mSize = (MediaSize)atrib.get(MediaSize.class);
        if (mSize != null)
            return mSize;
        Media med = (Media)atrib.get(Media.class);
        if ((med != null && med instanceof MediaSizeName)) {
            MediaSizeName mName = (MediaSizeName)med;
            return MediaSize.getMediaSizeForName(mName);
        }
        return null;
    }

    /**
     * Without an explicit area, assumes 10 mm margins on every side; a Letter sheet of 215.9 by
     * 279.4 mm yields x 10, y 10, width 195.9, height 259.4.
     */
    private MediaPrintableArea findMediaPrintableArea(AttributeSet atrib) {
        MediaPrintableArea mArea = (MediaPrintableArea)atrib.get(MediaPrintableArea.class);
        if (mArea != null)
            return mArea;
        MediaSize mSize = this.findMediaSize(atrib);
        if (mSize == null)
            return null;
        return new MediaPrintableArea(10.0f, 10.0f, mSize.getX(MediaPrintableArea.MM) -20.0f, mSize.getY(MediaPrintableArea.MM)-20.0f, MediaPrintableArea.MM);
    }

    /**
     * Starts from the job's default page and returns it unvalidated when no media, printable area
     * or orientation is requested; otherwise each supported attribute is applied in turn and the
     * printer validates the result.
     */
    private PageFormat getPageFormat(PrinterJob job, PrintRequestAttributeSet attributes) {
        PrintService service = job.getPrintService();
        PageFormat pf = job.defaultPage();
        Media media = (Media) attributes.get(Media.class);
        MediaPrintableArea mpa = (MediaPrintableArea) attributes.get(MediaPrintableArea.class);
        OrientationRequested orientReq = (OrientationRequested) attributes.get(OrientationRequested.class);
        if (media == null && mpa == null && orientReq == null)
            return pf;

        Paper paper = pf.getPaper();
        // No printable area given, take the first one the service supports
        if (mpa == null && media != null && service.isAttributeCategorySupported(MediaPrintableArea.class)) {
            // The result is typed Object and may be null or another kind, hence the array check
            // before taking the first entry.
            Object mpaVals = service.getSupportedAttributeValues(MediaPrintableArea.class,
                null, attributes);
            if (mpaVals instanceof MediaPrintableArea[] && ((MediaPrintableArea[]) mpaVals).length > 0) {
                mpa = ((MediaPrintableArea[]) mpaVals)[0];
            }
        }
        if (media != null && service.isAttributeValueSupported(media, null, attributes)
            && media instanceof MediaSizeName) {
            MediaSizeName msn = (MediaSizeName) media;
            MediaSize  msz = MediaSize.getMediaSizeForName(msn);
            if (msz != null) {
                // Paper dimensions are in points; A4 at 8.27 by 11.69 inches becomes about 595 by
                // 842.
                double inch = 72.0; // maps points to inches
                double paperWid = msz.getX(MediaSize.INCH) * inch;
                double paperHgt = msz.getY(MediaSize.INCH) * inch;
                paper.setSize(paperWid, paperHgt);
                // still need to set the imageable area, use the
                // page margins from the typography settings
                if (mpa == null) {
                    Typography typo = TypographyCollection.getDefault();
                    TypoPageSettings pSet = typo.getPageSettings();
                    Margins marg = pSet.getMargins();
                    paper.setImageableArea(marg.left, marg.top, marg.getWidth(paperWid), marg.getHeight(paperHgt));
                }
            }
        }
        if (mpa != null && service.isAttributeValueSupported(mpa, null, attributes)) {
            float []printableArea = mpa.getPrintableArea(MediaPrintableArea.INCH);
            // Inches to points; an area starting at 0.5 inch becomes 36 points.
            for (int i = 0; i < printableArea.length; i++) {
                printableArea[i] = printableArea[i] * 72.0f;
            }
            paper.setImageableArea(printableArea[0],printableArea[1],printableArea[2],printableArea[3]);
        }

        if (orientReq != null && service.isAttributeValueSupported(orientReq, null, attributes)) {
            int orient;
            // Any other value, including reverse portrait, maps to portrait.
            if (orientReq.equals(OrientationRequested.REVERSE_LANDSCAPE))
                orient = PageFormat.REVERSE_LANDSCAPE;
            else if (orientReq.equals(OrientationRequested.LANDSCAPE))
                orient = PageFormat.LANDSCAPE;
            else
                orient = PageFormat.PORTRAIT;
            pf.setOrientation(orient);
        }

        // getPaper returned a copy, so size and imageable area take effect only through this call.
        pf.setPaper(paper);

        // The job may shrink the page to what the printer can really print, and returns a possibly
        // new PageFormat.
        pf =  job.validatePage(pf);
        return pf;
    }
    /** Set the page format as appropriate
     */
    public void refreshPreview() {
        // A no-op until showPreview has created the panel; afterwards each call rebuilds the
        // context, clearing and refilling the shared printGen, and recomputes the page format.
        if (this.preview == null)
            return;
        PrintContext context = buildPrintContext();
        this.preview.setPreviewContext(context);
        this.preview.setPageFormat(getPageFormat(job, requestAttributes));
    }

    /**
     * Creates the panel and its dialog once, then refreshes and shows the same dialog each time;
     * it is non-modal so the options can still be changed while it is open.
     */
    public void showPreview() {
        if (this.preview == null) {
            this.preview = new PrintPreview();
            this.preview.setPageFormatSelectorVisible(false);
            this.previewDialog = new JDialog(this);
            this.previewDialog.add(this.preview);
            this.previewDialog.pack();
            this.previewDialog.setModal(false);
        }
        this.refreshPreview();
        this.previewDialog.setVisible(true);
    }

    /**
     * Must run after setGameView and before showing the dialog; the restored controls and
     * attributes feed every later preview and the final Printable.
     */
    public void initPrintJob() {
        BaseState bs = this.state.loadNewState("Dialog");
        if (bs instanceof State) {
            this.state = (State)bs;
            // A saved value of 3 with three items selects index 2; 0 or 4 leaves the current
            // choice.
            if (this.state.columns > 0 && this.state.columns <= this.printStyleComboBox.getItemCount())
                this.printStyleComboBox.setSelectedIndex(this.state.columns-1); // 0 based
            this.headerCheckBox.setSelected(this.state.header);
            this.footerCheckBox.setSelected(this.state.footer);
            this.exportSelection.setSelectionState(this.state.selection);
        }

        if (this.job == null)
            this.job = PrinterJob.getPrinterJob();
        // Replaces requestAttributes with the saved printer settings, hence the null check that
        // follows.
        this.setPrintService();

        if (this.requestAttributes == null)
            this.requestAttributes = new HashPrintRequestAttributeSet();

        // With no service the media and area steps are skipped and the set stays as loaded.
        PrintService serv =  job.getPrintService();
        if (serv != null) {
            MediaSize mSize = this.findMediaSize(this.requestAttributes);
            // Only when the attributes name no size are the service defaults added; each fallback
            // below runs only if the one before gave nothing.
            if (mSize == null) {
                Media med = (Media)serv.getDefaultAttributeValue(Media.class);
                mSize = (MediaSize)serv.getDefaultAttributeValue(MediaSize.class);
                if (med != null)
                    this.requestAttributes.add(med);
                if (mSize != null)
                    this.requestAttributes.add(mSize);
                // Still no media size, get it from the service attributes
                if (mSize == null) {
                    mSize = findMediaSize(serv.getAttributes());
                }
                // still no size, take it from the default page
                if (mSize == null) {
                    PageFormat pf =  job.defaultPage();
                    Paper p = pf.getPaper();
                    // The default Paper is in points, so 612 by 792 becomes 8.5 by 11 inches.
                    mSize = new MediaSize((float)(p.getWidth()/72.0), (float)(p.getHeight()/72.0), MediaSize.INCH);
                }
            }
            if (mSize != null) {
                Typography typo = TypographyCollection.getDefault();
                TypoPageSettings pSet = typo.getPageSettings();
                Margins marg = pSet.getMargins();
                // Margins are divided by 72 to give inches; with 36 on each side on Letter paper
                // the area is x 0.5, y 0.5, width 8.5-1.0 = 7.5, height 11-1.0 = 10.
                MediaPrintableArea mArea = new MediaPrintableArea((float)(marg.left/72.0), (float)(marg.top/72.0),
                    (float)(mSize.getX(MediaPrintableArea.INCH) - (marg.left + marg.right)/72.0), (float)(mSize.getY(MediaPrintableArea.INCH) - (marg.bottom+marg.top)/72.0), MediaPrintableArea.INCH);

                MediaSizeName name = mSize.getMediaSizeName();
                // Prefer the named media, otherwise the plain size
                if (name != null && serv.isAttributeCategorySupported(name.getCategory()))
                    this.requestAttributes.add(name);
                else if (mSize != null && serv.isAttributeCategorySupported(mSize.getCategory()))
                    this.requestAttributes.add(mSize);

                if (mArea != null && serv.isAttributeCategorySupported(mArea.getCategory()))
                    this.requestAttributes.add(mArea);
            }
        }
        // Drops any page range kept in the saved attributes, so a new job starts without one.
        this.requestAttributes.remove(new PageRanges(1,1).getCategory());
        // A fresh context per init; buildPrintContext clears and refills this same object rather
        // than creating new ones.
        this.setPrintGen(new PrintContext());
        // Requires the view to hold a game with an SGF file to offer diagrams from.
        this.exportSelection.setSelectionOptions(this.gameView, this.gameView.getGame().getSGFFile());
        this.pack();
    }

    /** Convert options to a print context
     */
    private PrintContext buildPrintContext() {
        // Preview, printer configuration and the final Printable all receive this one printGen
        // instance, so each call resets what an earlier caller holds; printGen must have been set,
        // as initPrintJob does.
        UserSettings set = UserSettings.getSettings();
        // Diagrams are laid out with the user's graphic style at index 1.
        GraphicStyle style = set.getGraphicStyle(1);

        BoardMetrics met = new BoardMetrics();
        met.setStyle(style);

        this.printGen.clear();
        ExportSelectionState sel = this.exportSelection.getSelectionState();
        // The selection state adds each chosen diagram, measured with these metrics, into the
        // context.
        sel.addSelected(met, this.printGen, this.gameView);

        int styleInx = this.printStyleComboBox.getSelectedIndex();
        // Index 0 gives one column, index 2 three.
        this.printGen.setColumnCount(styleInx+1);
        this.printGen.setHeaders(this.headerCheckBox.isSelected(), this.footerCheckBox.isSelected());
        return this.printGen;
    }

    /** Set the printable for the print job
     */
    private void createPrintable() {
        // Called only on the OK path, after settings are saved, so the job prints the final
        // options.
        PrintContext context = buildPrintContext();
        PrinterJob pjob = this.getJob();
        pjob.setPrintable(context);
    }

    /** Closes the dialog
     */
    private void doClose(int retStatus) {
        returnStatus = retStatus;
        if (RET_CANCEL == returnStatus) {
            setVisible(false);
            dispose();
            return;
        }
        this.savePrintService();
        // Stored 1 based so initPrintJob subtracts one to get the index.
        this.state.columns = this.printStyleComboBox.getSelectedIndex()+1; // 1 based
        this.state.header = this.headerCheckBox.isSelected();
        this.state.footer = this.footerCheckBox.isSelected();
        this.state.selection = this.exportSelection.getSelectionState();
        this.state.saveState("Dialog");

        this.createPrintable();

        setVisible(false);
        dispose();
    }

    @Override
    public void show() {
        // Packs only before the window is displayable, keeping any size it already has.
        if (!this.isDisplayable()) {
            pack();
        }
        JRootPane rp = this.getRootPane();
        // Enter triggers the print button.
        rp.setDefaultButton(this.okButton);
        super.show();
    }

    private javax.swing.JButton ConfigurePrinterButton;
    private javax.swing.JButton SetPaperButton;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton cancelButton;
    private alromex.gui.print.ExportDiagramSelection exportSelection;
    private javax.swing.JCheckBox footerCheckBox;
    private javax.swing.JCheckBox headerCheckBox;
    private javax.swing.JButton helpButton;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JButton okButton;
    private javax.swing.JPanel optionPanel;
    private javax.swing.JButton previewButton;
    private javax.swing.JButton printOptionButton;
    /**
     * The selected index plus one is the column count.
     */
    private javax.swing.JComboBox printStyleComboBox;

    public GameView getGameView() {
        return gameView;
    }

    /**
     * Must be called before initPrintJob; several handlers and buildPrintContext read the view
     * without checking for null.
     */
    public void setGameView(GameView gameView) {
        this.gameView = gameView;
    }

    public PrintContext getPrintGen() {
        return printGen;
    }

    /**
     * initPrintJob replaces this with a new context each time it runs.
     */
    public void setPrintGen(PrintContext printGen) {
        this.printGen = printGen;
    }

    public PrintRequestAttributeSet getRequestAttributes() {
        return requestAttributes;
    }

    /**
     * A set given here is overwritten when initPrintJob calls setPrintService, unless that call
     * fails with a PrinterException.
     */
    public void setRequestAttributes(PrintRequestAttributeSet requestAttributes) {
        this.requestAttributes = requestAttributes;
    }

}
