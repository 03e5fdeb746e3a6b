package alromex.gui.print;

import alromex.export.ExportContext;
import alromex.export.ExportGeneration;
import alromex.export.MediaConfiguration;
import alromex.export.MediaContext;
import alromex.export.MediaFactory;
import alromex.export.WrappedText;
import alromex.gui.setting.TypoCommentSettings;
import alromex.gui.setting.TypoPageSettings;
import alromex.gui.setting.Typography;
import alromex.gui.setting.TypographyCollection;
import alromex.gui.util.FontFallbackCharIterator;
import alromex.gui.view.BoardMetrics;
import alromex.gui.view.Graphics2DMedia;
import alromex.gui.view.GraphicsBase;
import alromex.gui.view.GuiDiagram;
import alromex.gui.view.SgfText;
import alromex.sgf.BoardItem;
import alromex.sgf.BoardObject;
import alromex.sgf.FamilyValue;
import alromex.sgf.Game;
import alromex.sgf.Node;
import alromex.sgf.SGFSettings;
import alromex.sgf.board.BoardMove;
import alromex.sgf.property.GameDate;
import alromex.sgf.property.ValueInfo;
import alromex.sgf.view.BoardItemImpl;
import alromex.sgf.view.Diagram;
import alromex.sgf.view.TextComment;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextLayout;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;

/**
 * Creates a list of printable objects that represents all content added to it.
 * The content fits in a specified page width and height.
 *
 * Application must ensure that context knows about all diagrams and comments
 * added to it.
 *
 * The built list of printable objects is used to both paginate (by specifying
 * context as Printable) and for generating print content individually on each
 * page.
 *
 */
public class PrintContext extends ExportContext implements Printable {

  /** Typography used in print operation. */
  private Typography typography = TypographyCollection.getDefault();
  // State for building content pages.
  /** Default render context. */
  protected FontRenderContext renderContext = GraphicsBase.neutralVectorFRC;
  /** Width of the header and footer separator line. */
  protected float headerLineWidth = 1f;
  /** Minimum printing area area width for a comment. */
  protected float minTextWidth = 100f;
  /** Horizontal indentation of long comments. */
  protected double commentIndent = 80;
  /** Space between columns. */
  protected double columnSpace = 15;
  /** Number of columns printed on each page. */
  protected int columns = 1;
  /** Font used for comment text. */
  protected Font commentFont;
  /** Flag to specify whether a header with game info is printed on each page. */
  protected boolean printHeader = true;
  /** Flag to specify whether a footer with page number is printed on each page. */
  protected boolean printFooter = true;
  /** List of all added nodes. */
  protected ArrayList<Node> nodes = new ArrayList<>();
  /** Content of each node added. The content (diagram + comments). */
  protected HashMap<Node, NodeComments> nodeContent = new HashMap<>();
  /** Dimensions of each diagram. */
  protected HashMap<Diagram, BoardMetrics> diagramMetrics = new HashMap<>();
  // Page division from content.
  /** Flag whether page division needs update (changes in added content). */
  protected boolean paginationNeeded = true;
  /** List of pages. */
  protected ArrayList<Page> pages = new ArrayList<Page>();
  /** State: target rectangular area of every printed item. */
  protected HashMap<Object, Rectangle2D> areas = new HashMap<Object, Rectangle2D>();
  /** State: mapping of board items (can differ from father item) to diagram. */
  protected HashMap<BoardItem, Diagram> boDiagrams = new HashMap<BoardItem, Diagram>();
  
  /** Header printed at top or bottom of a page. */
  protected static class Header {
    // Texts are left and right aligned
    Header(boolean isHeader) {
      header = isHeader;
    }
    final boolean header;
    String leftText;
    String rightText;
  }
  
  protected static class Page {
    // All printable object in contents area in print order.
    ArrayList<Object> all = new ArrayList<Object>();
    Header header;
    Header footer;
    // Set once the header text has been filled from game info.
    boolean gameInfoSet = false;
    
    void add(Object obj) {
      all.add(obj);
    }
  }

  /** State variables of paginator. */
  protected class DrawStatus{
    /** Page coordinate to current page X start (includes page margins) */
    double pageXStart;
    /** Page coordinate to current page Y start (includes top header). */ 
    double pageYStart;
    /** Page coordinate to current page X end (includes page margins). */ 
    double pageXEnd;
    /** Page coordinate to current page Y end (includes bottom footer). */ 
    double pageYEnd;
    /** Current page. */
    Page page;
    /** Current page header height (0 if not defined). */
    double headerHeight;
    /** Current page footer height (0 if not defined). */
    double footerHeight;
    /** Current column, -1 when no pages defined yet. */
    int column;
    
    /** Page coordinate to current column left X. */
    double xStart;
    /** Page coordinate to current column top Y (below header). */
    double yStart;
    /** Page coordinate to current column right X. */
    double xEnd;
    /** Page coordinate to current column bottom Y (above footer). */
    double yEnd;
    /** X indent for comment values. */
    double xIndent;
    
    /** Write position X. */
    double xLoLimit;
    /** Write position Y. */
    double yCurrent;
    
    /** X limit for floated objects and long value ranges. */
    double xHiLimit;
    /** Y end for comments starting floating index X. */ 
    double yLoLimit;
    
    /** Last diagram rendered. */
    Diagram lastDiagram;
    
    /** Comments rendered since last diagram. Used to check whether diagram divides comment floats. */
    int commentsSinceDiagram;
    
    /** Latest info node found during rendering or null if none */
    ValueInfo lastInfo;
    

    void init(PageFormat pageFormat, double indent) {
      // -1 makes the first newPage choose column 0 on a new page.
      column = -1;
      pageXStart = pageFormat.getImageableX();
      pageYStart = pageFormat.getImageableY();
      pageXEnd = pageXStart + pageFormat.getImageableWidth();
      pageYEnd = pageYStart + pageFormat.getImageableHeight();
      xIndent = indent;
      xLoLimit = xStart;
    }

    /** Check whether comment limit area is now active.
     * @return Limit active? */
    boolean isLimitActive() {
      // A float is active while the write position is above the bottom of the last floated
      // diagram.
      return yLoLimit > yCurrent;
    }
    /** Sets current write and float limit positions to lo limit, if exists. */
    void toLimitEnd() {
      if(isLimitActive()) {
        yCurrent = yLoLimit;
      }
      xHiLimit = xEnd;
      xLoLimit = xStart;
    }

    /** Check whether comment limit area is now active,
     *  and if not, clears float values. */
    void checkLimit() {
      if(!isLimitActive()) {
        xHiLimit = xEnd;
        xLoLimit = xStart;
      }
    }

    /** Sets current column.
     * @param col New column. */
    void setColumn(int col) {
      column = col;
      xStart = pageXStart;
      // If print header, current line is right below it.
      yStart = pageYStart + headerHeight;
      xEnd = pageXEnd;
      // Ensure space for footer, if any was requested.
      yEnd = pageYEnd - footerHeight;
      if(columns > 1) {
        // Column width (includes indent)
        double width = (xEnd - xStart - (columns - 1) * columnSpace)/columns;
        xStart = pageXStart + column * (width + columnSpace);
        xEnd = xStart + width;
      }
      // A zero limit clears any float carried over from the previous column.
      yLoLimit = 0;
      yCurrent = yStart;
      xHiLimit = xEnd;
      xLoLimit = xStart;
    }
    
    /** Update header text. Called every time node with metadata was encountered or
     * when a page ends.
     * 
     * If meta data results still in empty data, no header text will be updated.
     * @param info Game info node.
     */
    protected void updateHeaderText(ValueInfo info) {
      lastInfo = info;
      // The header takes the first game info met on the page. lastInfo is still updated so pages
      // without game info are filled from the latest one at endPage.
      if(page.gameInfoSet)
        return;
      
      if(page.header != null && page.header.leftText == null) {
        if(info != null) {
          page.header.leftText = info.getWhitePlayer() + " - " + info.getBlackPlayer();
          GameDate gd = info.getDate();
          page.header.rightText = gd == null ? null : gd.toString();
        }
      }
      // Marked as set even when info is null or there is no header, so later info on this page is
      // ignored.
      page.gameInfoSet = true;
    }
    
    void endPage(DrawStatus ds) {
      if(ds.page == null)
        return;
      // Write header data.
      if(!page.gameInfoSet)
        updateHeaderText(lastInfo);
      ds.page = null;
    }

  }

  /** Get print generation instance. */
  @Override
  public ExportGeneration getGeneration() {
    return PrintGeneration.getPrintGeneration();
  }
          
  /** Removes all objects added using add methods.
   * No structural settings are cleared.
   */
  public void clear() {
    nodes.clear();
    nodeContent.clear();
    diagramMetrics.clear();
    boDiagrams.clear();
    paginationNeeded = true;
    pages.clear();
    areas.clear();
  }
  

  /**
   * Get used typography.
   *
   * @return Typography used for rendering
   */
  public Typography getTypography() {
    return typography;
  }

  /**
   * Set typography used in rendering.
   *
   * @param typo Typography
   */
  public void setTypography(Typography typo) {
    typography = typo;
  }

  /** Forces pagination in next print operation.
   * A pagination is implicitly forced, when content changes  (nodes, comments or diagrams added).
   * This method allows to force pagination if for example typography changes.
   */
  public void paginationNeeded() {
    paginationNeeded = true;
  }
  /** Adds node to the list of printed nodes, in print order.
   * @param n Node. */
  @Override
  public void addNode(Node n) {
    paginationNeeded = true;
    nodes.add(n);
  }
  
  /**
   * Add diagram to context and ensure diagram noted responding to node(s).
   *
   * @param g Diagram parent game.
   * @param n Diagram parent node.
   * @param d Diagram.
   * @param met Board metrics used for printing the diagram.
   */
  @Override
  public void addDiagram(Game g, Node n, GuiDiagram d, BoardMetrics met) {
    paginationNeeded = true;
    NodeComments content = nodeContent.get(n);
    if(content == null) {
      // The entry is created on first use and shared by the node's diagram and comments.
      content = new NodeComments(g, n);
      nodeContent.put(n, content);
    }
    content.setDiagram(d);
    diagramMetrics.put(d, met);
  }

  /**
   * Add comment to context and ensure that context knows the diagram referenced
   * by it in iteration.
   *
   * @param g Game owning comment text.
   * @param txt Comment.
   */
  @Override
  public void addComment(Game g, TextComment txt) {
    paginationNeeded = true;
    Node n = txt.getNode();
    NodeComments content = nodeContent.get(n);
    if(content == null) {
      content = new NodeComments(g, n);
      nodeContent.put(n, content);
    }
    content.setReferenceDiagram(txt.getDiagram());
    content.getComments().add(txt);
  }

  /** Get number of columns in printed text. */
  public int getColumnCount() {
    return columns;
  }

  /** Set number of columns printed on each page.
   * @param cnt Column count. */
  public void setColumnCount(int cnt) {
    columns = cnt;
    paginationNeeded = true;
  }
  
  /** Specify whether header (game info) and footer (page number) are printed
   * on every page.
   * @param head Print header?
   * @param foot Print footer?
   */
  public void setHeaders(boolean head, boolean foot) {
    printHeader = head;
    printFooter = foot;
    paginationNeeded = true;
  }

  /** Create new page. This updates column and creates header and footers (if defined) */
  private void newPage(DrawStatus ds) {
    // See if next column still possible
    if(ds.column + 1 >= columns) {
      ds.setColumn(0);
      ds.endPage(ds);
    }
    else
      ds.setColumn(ds.column + 1); // Column is on current page
    
    if(ds.page == null) {
      ds.page = new Page();
      pages.add(ds.page);
    }
    // Create header and footer elements.
    if(printHeader) {
      Header header = new Header(true);
      ds.page.add(header);
      ds.page.header = header;
      areas.put(header, new Rectangle2D.Double(ds.pageXStart,ds.pageYStart, ds.pageXEnd - ds.pageXStart, ds.headerHeight));
    }
    if(printFooter) {
      Header footer = new Header(false);
      // The page number is 1-based, because the page was already added to pages.
      footer.rightText = Integer.toString(pages.size());
      ds.page.add(footer);
      ds.page.footer = footer;
      areas.put(footer, new Rectangle2D.Double(ds.pageXStart,ds.pageYEnd -ds.footerHeight, ds.pageXEnd - ds.pageXStart, ds.footerHeight));      
    }      
  }

  protected MediaConfiguration getGraphicsMediaConfiguration() {
    MediaFactory factory = MediaFactory.getFactory();
    return factory.getPrintConfiguration();
  }
  
  protected MediaContext getMediaContext() {
    MediaFactory factory = MediaFactory.getFactory();
    return factory.getGraphicsMedia().createContext(getGraphicsMediaConfiguration());
  }
  
  /** Update diagram metrics to current size.
   * Updates returned metrics to current diagram parameters:
   * View to maximum available width and height, Node to current node (diagram parent).
   * @param ds State holding current rendering size.
   * @param diag Diagram 
   * @return Updated metrics. */
  private BoardMetrics updateDiagramMetrics(DrawStatus ds, Diagram diag) {
    BoardMetrics metrics = diagramMetrics.get(diag);
    metrics.setDiagram(diag);
    // The diagram is limited to the current column's width and height.
    metrics.setLimitXSize(ds.xEnd - ds.xStart);
    metrics.setLimitYSize(ds.yEnd - ds.yStart);
    metrics.updateDerived(getMediaContext());
    return metrics;
  }
  
  /** Update diagram dimensions.
   * @param ds Status holding current rendering width.
   * @param nc Node content holding the diagram. 
   * @return X (width) and Y (height) of diagram at diagram metrics. */
  private Point2D updateDiagramSize(DrawStatus ds, NodeComments nc) {
    BoardMetrics metrics = updateDiagramMetrics(ds, nc.getDiagram());
    return new Point2D.Double(metrics.getTotalX(), metrics.getTotalY());
  }
  
  /** Render text on current page using LineMeasurer.
   * 
   * @param ds Config and state.
   * @param lMargin Space on left margin (indent or metric offset for referended BoardItem).
   * @param measurer Line measurer with iterator to process from current position.
   * @return Whether a new page was started. */
  private boolean addText(DrawStatus ds, double lMargin, LineBreakMeasurer measurer) {
    boolean pageBreak = false;

    for(;;) {
      // Measure the characters.
      int pos = measurer.getPosition();
      TextLayout layout = measurer.nextLayout((float)(ds.xHiLimit - (ds.xLoLimit + lMargin)));
      if(layout == null)
        break;
      // All measurements are for horizontal layouts.
      float total = layout.getAscent() + layout.getDescent() + layout.getLeading();
      // Start a new page if current one failed.
      if(ds.yCurrent + total >= ds.yEnd) {
        newPage(ds);
        // Created new page - render calculation is different.
        pageBreak = true;
        // Rewind to the start of the rejected line, because its break was measured for the
        // narrower width beside a float. The new column starts at xStart, so the same text can
        // take a longer line there.
        measurer.setPosition(pos);
        layout = measurer.nextLayout((float)(ds.xHiLimit - (ds.xStart + lMargin)));
      }
      ds.yCurrent += layout.getAscent(); // to baseline X, Y
      ds.page.add(layout);
      // The rectangle's Y is the baseline, not the top. printText draws the layout at r.getY() as
      // its baseline.
      areas.put(layout, new Rectangle2D.Double(ds.xLoLimit + lMargin, ds.yCurrent, ds.xHiLimit, total));
      ds.yCurrent += layout.getDescent(); // Bottom left X, Y
      ds.yCurrent += layout.getLeading(); // Next line left X, Y
    }
    // True if any line caused a page or column break. addShortValue then ignores the key's end
    // position, since it was measured on the previous column.
    return pageBreak;
  }
  
  /** Adds long value text to page. Creates new page if necessary.
   * Handles linebreaks.
   * 
   * Only focus is adding correctly text to page. Before this is called, check
   * what limits apply and do page and limit creation in order.
   * 
   * @param ds Configuration and state; column and page where value is written.
   * @param met Board metrics.
   * @param indent Left margin.
   * @param value Long value text.
   */
  private void addLongValue(DrawStatus ds, BoardMetrics met, float indent, String value) {
    String atxt;
    
    while(true) {
      if(value == null || value.length() == 0)
        return;
      // Checked for each paragraph, so text returns to full column width once it passes below a
      // float.
      ds.checkLimit();
      // Each paragraph gets its own measurer. Empty paragraphs produce no line, so "a\n\nb" prints
      // two lines with no blank line between them.
      int breakPos = value.indexOf('\n');
      if(breakPos >= 0) {
        atxt = value.substring(0, breakPos);
        value = value.substring(breakPos + 1);
      }
      else {
        atxt = value;
        value = null;
      }
      if(atxt.length() > 0) {
        FontFallbackCharIterator iter = new FontFallbackCharIterator(atxt, commentFont);
        LineBreakMeasurer measurer = new LineBreakMeasurer(iter, renderContext);
        addText(ds, indent, measurer);
      }
    }
  }

  /** Adds short value text to page. Creates new page if necessary.
   * 
   * Only focus is adding correctly text to page. Before this is called, check
   * what limits apply and do page and limit creation in order.
   * 
   * @param ds Config and state; column and page where value is written.
   * @param met Board metrics.
   * @param key Comment key ("C"). Not language localized.
   * @param value Text to write.
   */
  private void addShortValue(DrawStatus ds, BoardMetrics met, String key, String value) {
    String ktxt = getValueText(key);
    // Starts at the current Y, so an empty key does not move the write position.
    double kEnd = ds.yCurrent;

    // Process key label in the indent column.
    if(key.length() > 0) {
      WrappedText karr = new WrappedText(renderContext, ktxt, commentFont, ds.xIndent);
      // Create new page early, if space is not enough.
      if(ds.yCurrent + karr.getHeight() >= ds.yEnd) {
        newPage(ds);
      }

      kEnd = ds.yCurrent;
      // Render key and record its final location to KEND.
      List<TextLayout> layouts = karr.getLayouts();
      // First line baseline location is current Y.
      for(int cl = 0; cl < layouts.size(); cl++) {
        TextLayout layout = layouts.get(cl);
        float total = layout.getAscent() + layout.getDescent() + layout.getLeading();
        // current Y is baseline, and key may need to float below referenced item.
        kEnd += layout.getAscent() + layout.getLeading() / 2; 
        ds.page.add(layout);
        areas.put(layout, new Rectangle2D.Double(ds.xLoLimit, kEnd, ds.xIndent, total));
        kEnd += layout.getDescent(); // Bottom left X, Y
        kEnd += layout.getLeading() / 2; // Next line left X, Y
      }      
    }
    
    // Add the textual information area on right column. Uses new linebreak information.
    FontFallbackCharIterator iter = new FontFallbackCharIterator(value, commentFont);
    LineBreakMeasurer measurer = new LineBreakMeasurer(iter, renderContext);
    // Value text starts at xIndent, to the right of the key column.
    if(!addText(ds, ds.xIndent, measurer)) {
      // No page break: key content can be taller than value, ensure room.
      if(kEnd > ds.yCurrent) {
        ds.yCurrent = kEnd;
      }
    }
  }
    
  /** Add referenced board move on page.
   * 
   * Only board moves are added; other board objects are ignored.
   * 
   * @param ds Configuration, column and page state.
   * @param d Parent diagram
   * @param bobj Referenced move with position information
   * @return Drawing area if BoardItem added, otherwise null. 
  */
  private Rectangle2D addReference(DrawStatus ds, Diagram d, BoardObject bobj) {
    // Only moves whose diagram has metrics are drawn. Otherwise null is returned and callers add
    // no indent or spacing.
    if(bobj instanceof BoardMove && diagramMetrics.get(d) != null) {
      BoardMove bm = (BoardMove)bobj;
      BoardItem bi = new BoardItemImpl();
      // Becomes move item by default.
      bi.setStone(bm);
      bi.setViewStoneNumber(true);
      // Since all metric and display settings belong to metrics config,
      // ensure they match referenced state.
      BoardMetrics metrics = updateDiagramMetrics(ds, d);
      double sx = metrics.getMoveXSize();
      double sy = metrics.getMoveYSize();

      // The move image must fit above the column bottom, or a new column or page is started first.
      if(sy + ds.yCurrent > ds.yEnd) {
        newPage(ds);
      }
      // Location of stone is center of rectangle.
      Rectangle2D rec = new Rectangle2D.Double(ds.xLoLimit, ds.yCurrent, sx, sy);
      areas.put(bi, rec);
      ds.page.add(bi);
      boDiagrams.put(bi, d);
      return rec;
    }
    return null;
  }
  
  /** Add comment on current page.
   * 
   * If object bobj is referenced, it is printed before the first printed value.
   * 
   * @param ds Configuration and output state.
   * @param met Font and board metrics.
   * @param bobj Possible referenced item or null.
   * @param txt Comment to add.
   * @return Whether any value was added. */
  private boolean addPageComment(DrawStatus ds, BoardMetrics met, BoardObject bobj, TextComment txt) {
    String key, value;
    boolean hasContent = false;
    
    FamilyValue val = txt.getValue();
    SortedMap<String, String> longVal;
    SortedMap<String, String> shortVal;
    float indent;
    // A title is printed only when both diagrams are known and differ. It is printed once, before
    // the first value of this comment.
    boolean diagramChange = ds.lastDiagram != null && txt.getDiagram() != null && ds.lastDiagram != txt.getDiagram();
    
    SGFSettings set = SGFSettings.getSGFSettings();
    indent = 0;
    longVal = val.getLongValues();
    if(longVal != null && !longVal.isEmpty()) {
      for(Iterator<String> iter = longVal.keySet().iterator();iter.hasNext();) {
        key = iter.next();
        // Don't show private printing properties.
        if(set.getNoPrintPropertySet().contains(key))
          continue;
        value = SgfText.getPropertyValue(key, longVal);
        ds.checkLimit();
        if(value == null || value.length() == 0)
          continue;
        // May write reference first, long values begin then on the right.
        if(bobj != null) {
          // Ensures correct latest board item size.
          Rectangle2D rec = addReference(ds, txt.getDiagram(), bobj);
          // Indent long values past the board item.
          if(rec != null)
            indent = (float)rec.getWidth() + 10;
        }
        if(diagramChange) {
          String title = txt.getDiagram().getDiagramTitle();
          if(title != null && title.length() > 0) {
            addLongValue(ds, met, indent, "(" + title + ")");
          }
          diagramChange = false;
          ds.lastDiagram = txt.getDiagram();
        }
        addLongValue(ds, met, indent, value);
        // The reference is drawn only before the first printed value.
        bobj = null;
        hasContent = true;
      }
    }

    shortVal = val.getTextValues();
    if(shortVal != null && !shortVal.isEmpty()) {
      // Short values need at least xIndent for the key column. If the gap beside a floated diagram
      // is narrower, writing moves below the float.
      if(ds.isLimitActive() && ds.xHiLimit - ds.xLoLimit < ds.xIndent) {
        ds.toLimitEnd();
      }
      for(Iterator<String> iter = shortVal.keySet().iterator();iter.hasNext();) {
        // Labelled comment starts on new line
        key = iter.next();
        if(set.getNoPrintPropertySet().contains(key))
          continue;
        value = SgfText.getPropertyValue(key, shortVal);
        if(value == null)
          continue;
        ds.checkLimit();
        // Short values are trimmed; long values keep their whitespace.
        value = value.trim();
        if(value.length() == 0)
          continue;
        // Reference is placed above the first short value.
        if(bobj != null) {
          // Ensures correct latest board item size.
          Rectangle2D rec = addReference(ds, txt.getDiagram(), bobj);
          if(rec != null)
            ds.yCurrent += rec.getHeight();
          if(ds.yCurrent > ds.yEnd)
            newPage(ds);
        }
        if(diagramChange) {
          String title = txt.getDiagram().getDiagramTitle();
          if(title != null && title.length() > 0) {
            addLongValue(ds, met, indent, "(" + title + ")");
          }
          diagramChange = false;
          ds.lastDiagram = txt.getDiagram();
        }
        addShortValue(ds, met, key, value);
        bobj = null;
        hasContent = true;
      }      
    }    
    return hasContent;
  }

  /** Add all content from single node.
   * 
   * Contents includes diagram (if present) and all comment strings.
   * Game info comments are placed before the diagram, other comments after it.
   * @param ds State to update.
   * @param nc Content from single node.
   */
  private void addPageNode(DrawStatus ds, NodeComments nc) {
    Diagram d = nc.getDiagram();
    ArrayList<TextComment> cmt = nc.getComments();
    ds.checkLimit();
    
    // Whether node has game info comments.
    boolean gameinfo = false;

    if(cmt != null) {
      // Scan only for game info.
      for(int cc = 0; cc < cmt.size();cc++) {
        TextComment txt = cmt.get(cc);
        // Game info starts below any active float.
        if(txt.getValue() instanceof ValueInfo) {
          gameinfo = true;
          ds.toLimitEnd();
          break;
        }
      }
    }
    
    // Ensure there is room for item, if not, create new page.
    Point2D dSize = null;
    if(d != null) {
      // A diagram that follows comments starts below the previous float, so diagrams are never
      // placed side by side.
      if(ds.commentsSinceDiagram > 0) {
        ds.toLimitEnd();
      }

      dSize = updateDiagramSize(ds, nc);
      // A diagram wider than the space left beside a float is placed below the float instead.
      if(ds.isLimitActive() && dSize.getX() > ds.xHiLimit - ds.xLoLimit)
        ds.toLimitEnd();
      // Reserve extra space when game info starts below the top of the column.
      boolean addSpace = gameinfo & ds.yCurrent > ds.yStart;
      if(ds.yCurrent + dSize.getY() + (addSpace ? (ds.yEnd - ds.yStart)/4 : 0) > ds.yEnd) {
        newPage(ds);
      }
      else if(addSpace && ds.yCurrent - ds.yStart > (ds.yEnd - ds.yStart)/ 2) {
        newPage(ds);
      }
      ds.lastDiagram = d;
      ds.commentsSinceDiagram = 0;
    }

    // Game info is added before the diagram.
    if(gameinfo && cmt != null) {
      for(int cc = 0; cc < cmt.size();cc++) {
        TextComment txt = cmt.get(cc);
        if(txt.getValue() instanceof ValueInfo) {
          ds.updateHeaderText((ValueInfo)txt.getValue());
          // A gap beside the float narrower than minTextWidth is not used for text; writing moves
          // below the float.
          if(ds.xHiLimit - ds.xLoLimit < minTextWidth) {
            ds.toLimitEnd();
          }
          ds.checkLimit();
          BoardMetrics met = diagramMetrics.get(txt.getDiagram());
          addPageComment(ds, met, null, txt);
          ds.commentsSinceDiagram++;
        }
      }
    }
    
    // The fit check is repeated because game info printed above may have moved the write position.
    if(d != null) {
      if(ds.commentsSinceDiagram > 0) {
        ds.toLimitEnd();
      }
      if(ds.yCurrent + dSize.getY() > ds.yEnd) {
        newPage(ds);
      }
      double dWidth = dSize.getX();
      double dHeight = dSize.getY();
      ds.page.add(d);
      areas.put(d, new Rectangle2D.Double(ds.xLoLimit, ds.yCurrent, dWidth, dHeight));
      // The diagram floats at the left. Following comments are written to its right until
      // yLoLimit, the lowest float bottom, is passed.
      ds.xLoLimit += dWidth;
      ds.yLoLimit = Math.max(ds.yLoLimit, ds.yCurrent + dHeight);
      ds.commentsSinceDiagram = 0;
    }
    if(cmt != null) {
      BoardObject bobj = nc.getReadingReference();
      for(int cc = 0; cc < cmt.size();cc++) {
        TextComment txt = cmt.get(cc);
        if(txt.getValue() instanceof ValueInfo)
          continue; // Already added above diagram
        if(ds.xHiLimit - ds.xLoLimit < minTextWidth) {
          ds.toLimitEnd();
        }
        ds.checkLimit();
        BoardMetrics met = diagramMetrics.get(txt.getDiagram());
        if(addPageComment(ds, met, bobj, txt)) {
          bobj = null; // Only the first printed comment gets the reference
        }
        ds.commentsSinceDiagram++;
      }
    }
    // The header shows the game info even when it is not printed.
    ds.lastInfo = nc.getGame().getFirstGameinfo();
  }
  
  /** Divide rendering queue to multiple pages. */
  protected void dividePages(PageFormat pageFormat) {
    // Layout state is rebuilt from scratch on each pagination.
    pages.clear();
    areas.clear();
    boDiagrams.clear();
    DrawStatus ds = new DrawStatus();
    ds.init(pageFormat, this.commentIndent);
    
    // Add header / footer.
    float fSize = commentFont.getSize2D();
    // Header and footer each take two font heights plus 5; a 10pt font gives 25.
    ds.headerHeight = printHeader ? 2 * fSize + 5 : 0;
    ds.footerHeight = printFooter ? 2 * fSize + 5 : 0;

    // Opens the first page. Every node is placed after a page exists.
    newPage(ds);
    for(int ct = 0;ct < nodes.size();ct++) {
      NodeComments nc = nodeContent.get(nodes.get(ct));
      if(nc == null)
        continue;
      addPageNode(ds, nc);
    }
    // Closes the last page so its header text gets filled in.
    ds.endPage(ds);
  }

  /** Create or update page division for current page format. */
  private void paginate(PageFormat pageFormat) {
    TypoCommentSettings cmSet = typography.getCommentSettings();
    // Typography is read again on each pagination, so its changes apply after paginationNeeded().
    commentIndent = cmSet.getCommentIndent();
    commentFont = cmSet.getCommentFont().getFont();

    TypoPageSettings pgSet = typography.getPageSettings();
    columnSpace = pgSet.getColumnMargin();

    dividePages(pageFormat);
    
    paginationNeeded = false;
  }
  
  /** Get number of pages. */
  @Override
  public int getPageCount(PageFormat pageFormat) {
    // Pages are rebuilt only when flagged. A different PageFormat alone does not rebuild them;
    // call paginationNeeded().
    if(paginationNeeded)
      paginate(pageFormat);
    return pages.size();
  }

  /** Print current page header.
   *
   * @param g Target.
   * @param header Build header instance.
   */
  protected void printHeader(Graphics2D g, Header header) {
    g.setColor(Color.black);
    Stroke s = g.getStroke();
    g.setStroke(new java.awt.BasicStroke(this.headerLineWidth));
    // Area rectangle has coordinates from outermost area.
    Rectangle2D rect = areas.get(header);
    double w = header.header ? 0.25 : 0.75; // Line position weight between top and bottom of the area
    // Weight 0.25 puts the header line three quarters of the way down its area, next to the
    // content. Weight 0.75 puts the footer line a quarter of the way down.
    double lineY = w * rect.getMinY() + (1 - w) * rect.getMaxY();
    g.draw(new Line2D.Double(rect.getMinX(), lineY, rect.getMaxX(), lineY));
    g.setStroke(s);

    // Text baseline between the line and the outer edge of the area.
    float textY = (float)(lineY + commentFont.getSize2D() + (header.header ? rect.getMinY() : rect.getMaxY()))/2;

    if(header.leftText != null && header.leftText.length() > 0) {
      String txt = header.leftText;
      FontFallbackCharIterator iter = new FontFallbackCharIterator(txt, commentFont);
      TextLayout tl = new TextLayout(iter, this.renderContext);
      tl.draw(g, (float)rect.getMinX(), textY);
    }
    if(header.rightText != null && header.rightText.length() > 0) {
      String txt = header.rightText;
      FontFallbackCharIterator iter = new FontFallbackCharIterator(txt, commentFont);
      TextLayout tl = new TextLayout(iter, renderContext);
      // Align right edge of text with right edge of area
      float textX = (float)(rect.getMaxX() - tl.getAdvance());
      tl.draw(g, textX, textY);
    }      
  }  
  
  /** Print diagram for graphics.
   *
   * @param metrics Board metrics instance with proper loaded state.
   * @param mc Graphics wrapper for target device.
   * @param r Target area (same as diagram).
   */
  protected void printDiagram(BoardMetrics metrics, MediaContext mc, Rectangle2D r) {
    metrics.paintBoard(mc, null, null, null, null);
  }

  /** Print diagram for graphics.
   *
   * @param g Target.
   * @param diag Diagram to print.
   */
  protected void printDiagram(Graphics2D g, Diagram diag) {
    Rectangle2D r = areas.get(diag);
    // Always crop to diagram area.
    Graphics2D g2 = (Graphics2D)g.create((int)r.getX(), (int)r.getY(), (int)r.getWidth() + 1, (int)r.getHeight() + 1);
    MediaContext mc = Graphics2DMedia.createContext(getGraphicsMediaConfiguration(), g2);
    BoardMetrics metrics = diagramMetrics.get(diag);
    metrics.setDiagram(diag);
    metrics.updateDerived(mc);
    printDiagram(metrics, mc, r);
    g2.dispose();
  }
  /** Paint text layout to page. Override to use any media.
   * 
   * @param g Media destination.
   * @param txt text to render.
   * @param r target area. */
  protected void printText(Graphics2D g, TextLayout txt, Rectangle2D r) {
    g.setColor(Color.BLACK);
    // Draw left baseline begin at Y
    txt.draw(g, (float)r.getX(), (float)r.getY());
  }
  
  /** Paint text layout to page. Override to use any media.
   * 
   * @param g Media destination.
   * @param txt text to render. */
  protected void printText(Graphics2D g, TextLayout txt) {
    printText(g, txt, areas.get(txt));
  }
  /** Print board item (referenced move). */
  protected void printBoardItem(Graphics2D g, BoardItem bi) {
    Rectangle2D r = areas.get(bi);
    Diagram diag = boDiagrams.get(bi);
    // Painting uses a copy of the graphics, so metric settings do not change the caller's graphics
    // state.
    Graphics2D g2 = (Graphics2D)g.create();
    MediaContext mc = Graphics2DMedia.createContext(MediaFactory.PRINTING, g2);
    BoardMetrics metrics = diagramMetrics.get(diag);
    // Must set diagram for derived values (what board to use for drawing).
    metrics.setDiagram(diag);
    metrics.updateDerived(mc);
    metrics.paintItem(bi, diag.getNumberOffset(), null, mc, (float)r.getCenterX(), (float)r.getCenterY());
    g2.dispose();
  }
  /**
   * Implementation of Printable.
   */
  @Override
  public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
    Graphics2D g = (Graphics2D)graphics;

    // Paginates if needed. Indexes past the last page return NO_SUCH_PAGE, which ends the print
    // job.
    if(pageIndex >= getPageCount(pageFormat))
      return Printable.NO_SUCH_PAGE;

    Page p = pages.get(pageIndex);
    // Objects are painted in the order the paginator added them.
    for(int ct = 0; ct < p.all.size(); ct++) {
      Object obj = p.all.get(ct);
      if(obj instanceof Diagram) { 
        printDiagram(g, (Diagram)obj);
      }
      else if(obj instanceof TextLayout){
        printText(g, (TextLayout)obj);
      }
      else if(obj instanceof BoardItem){
        printBoardItem(g, (BoardItem)obj);
      }
      else if(obj instanceof Header) {
        printHeader(g, (Header)obj);
      }
    }
    
    return Printable.PAGE_EXISTS;
  }

  public Pageable getPageable(final PageFormat f) {
    return new Pageable() {
      PageFormat format = f;
      @Override
      public int getNumberOfPages() {
        return getPageCount(format);
      }
      @Override
      public PageFormat getPageFormat(int pageIndex) {
        return format;
      }
      @Override
      public Printable getPrintable(int pageIndex) {
        // Makes sure pages exist before the printable is used.
        getPageCount(format); // Paginate if needed.
        return PrintContext.this;
      }
    };
  }

  /** Informs that a new game has been found.
   * @param mc Optional context
   * @param g New game or null when final position reached 
   * @param gameIndex Game index for context for the new game
   * @param nc Node containing the shape and comments to be printed for the new game state.
   * @param gOld Game object for last printed position
   */
  protected void iterateGameChange(MediaContext mc, Game g, int gameIndex, NodeComments nc, Game gOld) throws IOException {
    // NOP
  }
  
  /** Iterates single node.
   * @param mc Media used for creating diagrams
   * @param nc Node content (comments and diagram). 
   */
  protected void iterateNode(MediaContext mc, NodeComments nc) throws IOException {
  }
  
  /** Iterates all added nodes, reporting game changes and each node. */
  protected void iterate(MediaContext mc) throws IOException {
    pages.clear();
    areas.clear();
    boDiagrams.clear();
    
    Game currentGame = null;
    int gameIndex = 0;
    for(int ct = 0; ct < nodes.size(); ct++) {
      NodeComments nc = nodeContent.get(nodes.get(ct));
      if(nc == null)
        continue;
      // Games are compared by reference. A change is reported only when the new game is non-null.
      if(currentGame != nc.getGame()) {
        Game oldGame = currentGame;
        currentGame = nc.getGame();
        // Nodes without a game do not start a new game.
        if(currentGame != null) {
          iterateGameChange(mc, currentGame, gameIndex, nc, oldGame);
          gameIndex++;
        }
      }
      GuiDiagram d = nc.getDiagram();
      if(d != null) {
        diagramNro++;
      }
      iterateNode(mc, nc);
    }
    // A final call with a null game marks the end of the iteration.
    iterateGameChange(mc, null, gameIndex, null, currentGame);
  }
}
