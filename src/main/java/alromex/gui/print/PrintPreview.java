package alromex.gui.print;

import alromex.gui.setting.Margins;
import alromex.gui.setting.Typography;
import alromex.gui.setting.TypographyCollection;
import alromex.gui.util.FillLinesLayout;
import alromex.gui.util.SettingChangeEvent;
import alromex.gui.util.SettingChangeListener;
import alromex.gui.view.GraphicStyle;
import alromex.sgf.SGFFile;

import java.awt.Color;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * view to preview pages. has some controls for page selection and zoom.
 */
public class PrintPreview extends JPanel {

    /** format of the page. */
    protected PageFormat format;

    /** the typography used for the preview. */
    protected Typography typography;

    /** last size of the view port. */
    int lastx = -1;

    /** last size of the view port. */
    int lasty = -1;

    public PrintPreview() {
        initComponents();
        pagePreview.addPropertyChangeListener(propertyListener);
        zoomSelector.addPropertyChangeListener(propertyListener);
        pageSelector.addPropertyChangeListener(propertyListener);
        paperSelector.addPropertyChangeListener(propertyListener);

        pageScrollPane.getViewport().addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent e) {
                JViewport vp = pageScrollPane.getViewport();
                if (vp.getWidth() != lastx || vp.getHeight() != lasty) {
                    lastx = vp.getWidth();
                    lasty = vp.getHeight();
                    if (format == null) {
                        setPageFormat(null);
                    }
                }
            }
        });
        pageScrollPane.getViewport().setBackground(Color.GRAY);

        setTypography(TypographyCollection.getDefault());
    }

    /**
     * listens on changes.
     */
    protected PropertyChangeListener propertyListener = new PropertyChangeListener() {

        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getPropertyName().equals("Selection")) {
                firePropertyChange("Selection", evt.getOldValue(), evt.getNewValue());
            } else if (evt.getPropertyName().equals("zoom")) {
                pagePreview.setZoom(zoomSelector.getZoom());
            } else if (evt.getPropertyName().equals(PrintPagePreview.PROPERTY_MAXPAGE)) {
                pageSelector.setMaxPage(pagePreview.getMaxPage());
            } else if (evt.getPropertyName().equals("pageFormat")) {
                setPageFormat(paperSelector.getPageFormat());
            } else if (evt.getPropertyName().equals("page")) {
                pagePreview.setPage(pageSelector.getPage());
            }
        }
    };

    /** reapplies the page format when the typography changes. */
    protected SettingChangeListener changeListener = new SettingChangeListener() {

        public void settingChanged(SettingChangeEvent e) {
            setPageFormat(format);
        }
    };

    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {//GEN-BEGIN:initComponents
        pageScrollPane = new javax.swing.JScrollPane();
        pagePreview = new alromex.gui.print.PrintPagePreview();
        jPanel1 = new javax.swing.JPanel();
        paperSelector = new alromex.gui.print.PaperSelector();
        pageSelector = new alromex.gui.print.PageSelector();
        zoomSelector = new alromex.gui.print.ZoomSelector();

        setLayout(new java.awt.BorderLayout());

        pageScrollPane.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        pageScrollPane.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        org.jdesktop.layout.GroupLayout pagePreviewLayout = new org.jdesktop.layout.GroupLayout(pagePreview);
        pagePreview.setLayout(pagePreviewLayout);
        pagePreviewLayout.setHorizontalGroup(
            pagePreviewLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 481, Short.MAX_VALUE)
        );
        pagePreviewLayout.setVerticalGroup(
            pagePreviewLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 405, Short.MAX_VALUE)
        );
        pageScrollPane.setViewportView(pagePreview);

        add(pageScrollPane, java.awt.BorderLayout.CENTER);

        jPanel1.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 2));

        jPanel1.setLayout(new FillLinesLayout(2, 2, false));
        jPanel1.add(paperSelector);

        jPanel1.add(pageSelector);

        jPanel1.add(zoomSelector);

        add(jPanel1, java.awt.BorderLayout.NORTH);

    }//GEN-END:initComponents


    /**
     * set the name of the selected printarea.
     * @param id selected id. see GraphicStyle.AREA_ constants.
     */
    public void setSelectedAreaType(String id) {
        pagePreview.setSelectedAreaType(id);
    }

    /**
     * Sets the file to preview.
     * @param f the file. First game is used as preview.
     */
    public void setPreviewFile(SGFFile f, GraphicStyle style) {
        pagePreview.setPreviewGame(f.getGame(0), style);
    }

    /**
     * sets the print context used for creating the areas.
     * @param c printing of the context. (eg. when you have already modified it and
     * don't want to creat a new context.
     */
    public void setPreviewContext(PrintContext c) {
        pagePreview.setPrintContext(c);
        setTypography(c.getTypography());
    }

    /**
     * set the typography.
     */
    public void setTypography(Typography typo) {
        if (typography != null) {
            typography.removeSettingChangeListener(changeListener);
        }
        typography = typo;
        pagePreview.setTypography(typo);
        if (typography != null) {
            typography.addSettingChangeListener(changeListener);
        }
    }

    /**
     * set a new (part of the) page format to preview.
     * @param f format. if null is passed the format is autodetected.
     */
    public void setPageFormat(PageFormat f) {
        format = f;
        double s = 1;
        double w;
        double h;
        Paper p;
        if (f == null) {
            f = new PageFormat();

            JViewport vp = pageScrollPane.getViewport();

            s = pagePreview.getScreenScaling();
            w = vp.getWidth() / s;
            h = vp.getHeight() /s;
            p = new Paper();
            p.setSize(w, h);
        } else {
            p = format.getPaper();
            w = p.getWidth();
            h = p.getHeight();
        }
        Margins pMargin = typography.getPageSettings().getMargins();
        p.setImageableArea(pMargin.left / s,
                pMargin.top / s,
                w - (pMargin.right + pMargin.left) / s,
                h - (pMargin.bottom + pMargin.top) / s);
        f.setPaper(p);
        pagePreview.setPageFormat(f);
    }

    /**
     * Is the page selector visible? (default true).
     * @return true if visible
     */
    public boolean isPageSelectorVisible() {
        return pageSelector.isVisible();
    }

    /**
     * sets if the page selector is visible.
     * @param v true to show the selector for page seletion.
     */
    public void setPageSelectorVisible(boolean v) {
        pageSelector.setVisible(v);
    }

    /**
     * Is the format selector visible? (default true).
     * @return true if visible
     */
    public boolean isPageFormatSelectorVisible() {
        return paperSelector.isVisible();
    }

    /**
     * sets if the format selector is visible.
     * @param v true to show the selector for format selection.
     */
    public void setPageFormatSelectorVisible(boolean v) {
        paperSelector.setVisible(v);
    }

    /**
     * show additional the printing selection?.
     */
    public boolean isSelectionPreview() {
        return pagePreview.isSelectionPreview();
    }

    /**
     * show additional the printing selection?.
     */
    public void setSelectionPreview(boolean selectionPreview) {
        pagePreview.setSelectionPreview(selectionPreview);
    }
    
    
    /**
     * select a pages size.
     */
    public void selectPageSizeName(String name, boolean port) {
        paperSelector.selectFormat(name, port);
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel jPanel1;
    private alromex.gui.print.PrintPagePreview pagePreview;
    private javax.swing.JScrollPane pageScrollPane;
    private alromex.gui.print.PageSelector pageSelector;
    private alromex.gui.print.PaperSelector paperSelector;
    private alromex.gui.print.ZoomSelector zoomSelector;
    // End of variables declaration//GEN-END:variables

}
