package alromex.sgf;

import alromex.sgf.parser.GameIOConfig;
import alromex.sgf.parser.GenericPropertyFamily;
import alromex.sgf.parser.NodeDataContainer;
import alromex.sgf.parser.SGFParser;
import alromex.sgf.parser.SGFReadError;
import alromex.sgf.parser.SGFReadWarning;
import alromex.sgf.parser.SGFTokenizer;
import alromex.sgf.parser.SGFWriter;
import alromex.sgf.property.FamilyFigure;
import alromex.sgf.property.FamilyInfo;
import alromex.sgf.property.FamilyMove;
import alromex.sgf.property.FamilyRoot;
import alromex.sgf.property.ValueFigure;
import alromex.sgf.property.ValueInfo;
import alromex.sgf.property.ValueMove;
import alromex.sgf.view.Diagram;
import alromex.sgf.view.DiagramElements;
import alromex.sgf.view.DiagramFileCounters;
import alromex.sgf.view.DiagramGeneration;
import alromex.sgf.view.State;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.event.EventListenerList;

/** Class containing all data concerning a single Go game. There is one
 *  root node, and a sequence of nodes and variations.
 */
public final class Game implements GameConf, Serializable {
  public static final String PROPERTY_MODIFIED = "modified";

  public static final String PROPERTY_ROOT = "root";

  public static final String PROPERTY_VERSION = "version";

  public static final String PROPERTY_VARIATION_STYLE = "variationStyle";

  /** Field determine (approximately) the maximal number of warnings being collected.
   *  This value should ensure reasonable impact on the load time (for broken files).
   */
  public static final int WARNING_COLLECT_LIMIT = 50;

  /** Maximal length of the undo history.
   */
  public static final int UNDO_HISTORY = 40;

  /** Default display style for variations. */
  public static final int STYLE_DEFAULT = 0;

  /** Variations are displayed similar to siblings. */
  public static final int STYLE_SIBLING = 1;

  /** Numbered labels are not used to indicate variations. */
  public static final int STYLE_HIDE_LABEL = 2;

  // ---- Fields in the Game data class -----------------------------

  /** Top variation in the game tree. */
  private Variation fieldRoot;

  private GameIOConfig fieldConfig;

  /** Game style constant containing bit flags which
   *  determine how variations are to be displayed. Currently there
   *  are two bits used:
   *  <ul>
   *  <li> Bit 1 (bit pattern 1) determines variation order:<br>
   *    When this bit is set, the order of variations is linears system, i.e.
   *    a better variation is defined *before* the original variation. <br>
   *    When the bit is not set, the order of variations follows SGF game
   *    tree style, i.e. a "better variation" begins in the game sequence
   *    where it branches off.
   *  <li> (Bit 2) This bit is set to indicate that variations should
   *    be indicated on the board with sibling numbers instead of blind
   *    variation labels (as prescribed by the SGF standard).
   *  </ul>
   */
  private int variationStyle;

  private int fieldVersion;

  private boolean fieldModified;

  private SGFConfig readConfig;

  /** List collecting all errors on the game. */
  private ArrayList<SGFReadError> errors;

  // ---- Management objects for the game data class -----------------

  private transient EventListenerList listenerList;
  
  private transient GameChangeEvent nextEvent;
  
  private transient GamePreChangeEvent nextPreEvent;

  private transient GameTreeChangeEvent nextTreeEvent;
  
  private transient HashSet<Location> modifiedParents;

  /** List containing all undo actions for the current edit mode. */
  private transient ArrayList<UndoRecord> changeList;

  private transient HashSet<Node> undoSaveSet;

  private transient ArrayList<Object[]> delayedAddList;
  
  private transient ArrayList<ArrayList<UndoRecord>> undoList;

  private transient ArrayList<ArrayList<UndoRecord>> redoList;

  private transient SGFFile file;
    
  private SortedNodeList gameinfos;
  
  private DiagramList diagrams;
    
  protected transient PropertyChangeSupport propertyChange;

  private final int sx;
  
  private final int sy;

  /**
   * Shared diagram used only to refresh cached data. It is configured once as generation 1, empty
   * elements, cache update on.
   */
  private static final Diagram updateDiagram;

  static {
    updateDiagram = new Diagram();
    updateDiagram.setGeneration(new DiagramGeneration(1));
    updateDiagram.setElements(new DiagramElements(0));
    updateDiagram.getState().setCacheUpdate(true);
  }

  /**
   * A new game holds a top Variation with one empty root node. Variations are drawn with numbered
   * siblings instead of labels by default.
   */
  public Game(int x, int y, SGFConfig ioConf) {
    fieldRoot = new Variation(this);
    fieldModified = false;
    variationStyle = STYLE_HIDE_LABEL;
    fieldConfig = new GameIOConfig();
    fieldVersion = 0;
    errors = new ArrayList<SGFReadError>();
    listenerList = new EventListenerList();
    modifiedParents = new HashSet<Location>();
    changeList = new ArrayList<UndoRecord>();
    undoSaveSet = new HashSet<Node>();
    delayedAddList = null;
    gameinfos = new SortedNodeList(new LocationOrderComparator());
    diagrams = new DiagramList(new LocationOrderComparator());
    sx = x;
    sy = y;

    Node child = new Node();
    getRoot().setChilds(new Node[] {child});
    child.setParent(this, getRoot());

    readConfig = ioConf;
    if (readConfig == null) {
      readConfig = new SGFConfig();
    }
    configureConfig(SGFSettings.getSGFSettings());
  }

  public Game(int x, int y) {
    this(x, y, null);
  }

  /**
   * Deep copy through serialization. Transient state such as listeners, undo history and the SGF
   * file is not copied. Returns null if serialization fails.
   */
  @Override
  public Object clone() {
    try {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      ObjectOutputStream oos = new ObjectOutputStream(baos);
      oos.writeObject(this);
      oos.flush();
      ObjectInputStream ois = new ObjectInputStream(
              new ByteArrayInputStream(baos.toByteArray()));
      return ois.readObject();
    } catch (ClassNotFoundException e) {
      SGFUtil.printLog("game copy ", e);
    } catch (IOException e) {
      SGFUtil.printLog("game image ", e);
    }
    return null;
  }

  /**
   * Restores the transient collections that edit methods use without null checks. The undo and
   * redo lists and the property support are created lazily.
   */
  private void readObject(ObjectInputStream in)
  throws IOException, ClassNotFoundException {
    in.defaultReadObject();

    changeList = new ArrayList<UndoRecord>();
    modifiedParents = new HashSet<Location>();
    undoSaveSet = new HashSet<Node>();
    listenerList = new EventListenerList();
  }
  
  public int getXSize() {
    return sx;
  }

  public int getYSize() {
    return sy;
  }

  public SGFFile getSGFFile() {
    return file;
  }

  public void setSGFFile(SGFFile file) {
    this.file = file;
  }

  public Variation getRoot() {
    return fieldRoot;
  }

  private void setRoot(Variation root) {
    Variation oldValue = fieldRoot;
    this.fieldRoot = root;

    firePropertyChange(PROPERTY_ROOT, oldValue, root);
  }

  public DiagramFileCounters getDiagramCounter() {
    return file.getDiagramCounter(file.getGameIndex(this));
  }


  public GameIOConfig getConfig() {
    return fieldConfig;
  }

  public SGFConfig getReadConfig() {
    return readConfig;
  }

  private void setReadConfig(SGFConfig config) {
    readConfig = config;
  }

  /** Get the variation style bit flags for this game. */
  public int getVariationStyle() {
    return variationStyle;
  }

  /** Set the variation style bit flags and re-sort the node lists. */
  public void setVariationStyle(int style) {
    int oldStyle = variationStyle;
    variationStyle = style;
    gameinfos.resort();
    diagrams.resort();
    firePropertyChange(PROPERTY_VARIATION_STYLE, oldStyle, variationStyle);
  }

  /** Get the variation order to be either Game tree (past moves
   *  stay in place) or Linear (future moves follow as further
   *  sub-variations of the current move) style. See also the
   *  definition of the variation style bit flags.
   *
   *  @return the variation order, either 0 (game tree order) or
   *  1 (linear order)
   */
  public int getVariationOrder() {
    // Returns 0 for game tree order and 1 for linear order.
    return variationStyle & STYLE_SIBLING;
  }

  /** Test whether to indicate variations with labels, or numbers.
   *  Returns <code>true</code> if labels are displayed, false if
   *  siblings are numbered. If there are no variations, this info is
   *  ignored.
   */
  public boolean getShowVariationLabel() {
    return (variationStyle & STYLE_HIDE_LABEL) == 0;
  }

  /** List of all warnings or errors qualifing a simple warning which occured when
   *  the game was loaded. */
  public ArrayList<SGFReadError> getErrors() {
    return errors;
  }

  /**
   * Warnings stop being collected once WARNING_COLLECT_LIMIT entries exist; other errors are
   * always kept. The list is recreated if clearErrors set it to null.
   */
  public void addError(SGFReadError err) {
    if (errors == null) {
      errors = new ArrayList<SGFReadError>();
    }
    if (errors.size() < WARNING_COLLECT_LIMIT || !(err instanceof SGFReadWarning)) {
      errors.add(err);
    }
  }

  public void clearErrors() {
    errors = null;
  }

  public void configureConfig(SGFSettings defs) {
    getConfig().setCharacterSet(defs.getCharacterSet());
    getReadConfig().setIgnoreCGobanCircle(defs.getIgnoreCGobanCircle());
  }

  public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
    getPropertyChange().addPropertyChangeListener(listener);
  }

  public synchronized void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
    getPropertyChange().addPropertyChangeListener(propertyName, listener);
  }

  public void firePropertyChange(PropertyChangeEvent evt) {
    getPropertyChange().firePropertyChange(evt);
  }

  public void firePropertyChange(String propertyName, int oldValue, int newValue) {
    getPropertyChange().firePropertyChange(propertyName, oldValue, newValue);
  }

  public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
    getPropertyChange().firePropertyChange(propertyName, oldValue, newValue);
  }

  public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
    getPropertyChange().firePropertyChange(propertyName, oldValue, newValue);
  }

  private ArrayList<ArrayList<UndoRecord>> getRedoList() {
    if (redoList == null) {
      redoList = new ArrayList<ArrayList<UndoRecord>>();
    }
    return redoList;
  }

  private ArrayList<ArrayList<UndoRecord>> getUndoList() {
    if (undoList == null) {
      undoList = new ArrayList<ArrayList<UndoRecord>>();
    }
    return undoList;
  }

  /**
   * end is exclusive.
   */
  public ArrayList<Location> getNodeRange(Location parent, int start, int end) {
    ArrayList<Location> all = new ArrayList<Location>();
    for (int ct = start; ct < end; ct++) {
      all.add(parent.getChildAt(ct));
    }
    return all;
  }

  /**
   * Returns the siblings from includeFirst to includeLast inclusive, in either order. A null
   * includeLast gives includeFirst alone.
   */
  public ArrayList<Location> getNodeRange(Location includeFirst,
          Location includeLast) {
    Location parent = includeFirst.getParent();
    int sp = parent.getIndex(includeFirst);
    int ep = sp;
    if (includeLast != null) {
      ep = parent.getIndex(includeLast);
    }
    if (ep < sp) {
      int t = ep;
      ep  = sp;
      sp = t;
    }
    return getNodeRange(parent, sp, ep + 1);
  }

  public boolean isFigureStart(Node n) {
    FamilyValue val = n.getFamilyValue(FamilyFigure.getFamilyFigure());
    if (val != null) {
      ValueFigure fv = (ValueFigure)val;
      return fv.isStartFigure();
    }
    return false;
  }
  
  Node findFigureStart(List nodeSeq) {
    return findFigureStart(nodeSeq, null);
  }
  
  /**
   * Returns the last figure start in nodeSeq. With excludeAfter, only nodes before the last
   * occurrence of excludeAfter are searched; if excludeAfter is absent, the whole list is
   * searched.
   */
  Node findFigureStart(List nodeSeq, Node excludeAfter) {
    int ePos = nodeSeq.size();
    if (excludeAfter != null) {
      for (int ct = ePos - 1; ct >= 0; ct--) {
        if (nodeSeq.get(ct) == excludeAfter) {
          ePos = ct;
          break;
        }
      }
    }
    for (int ct = ePos - 1; ct >= 0; ct--) {
      Node cur = (Node)nodeSeq.get(ct);
      if (isFigureStart(cur)) {
        return cur;
      }
    }
    return null;
  }
    
  /** Find the node which starts a figure the given node is in.
   *  @return null if the node is not in a figure, else the starting node
   */
  public Node findFigureStart(Node n) {
    return findFigureStart(getLinearSequence(n, n));
  }
  
  public boolean isInFigure(Node n) {
    List<Node> lin = getLinearSequence(n, n);
    Node startNode = findFigureStart(lin);
    if (startNode == null || !isFigureStart(startNode)) {
      return false;
    }
    lin = getLinearSequence(startNode, null);
    return lin.contains(n);
  }

  /**
   * Returns the last node before the next figure start on the line through includeNode, or the
   * last node of that line. Returns null if includeNode does not belong to the figure found.
   */
  public Node findFigureEnd(Node includeNode) {
    GenericPropertyFamily fig = FamilyFigure.getFamilyFigure();
    List lin = getLinearSequence(includeNode, includeNode);
    Node startNode = findFigureStart(lin);
    lin = getLinearSequence(startNode, null);
    if (!lin.contains(includeNode)) {
      return null;
    }
    Node inFigure = startNode;
    int pos = lin.indexOf(startNode);
    for (int ct = pos + 1; ct < lin.size(); ct++) {
      Node cur = (Node)lin.get(ct);
      FamilyValue val = cur.getFamilyValue(fig);
      if (val != null) {
        ValueFigure fv = (ValueFigure)val;
        if (fv.isStartFigure()) {
          return inFigure;
        }
      }
      inFigure = cur;
    }
    return inFigure;
  }

  public SortedSet<Node> getDiagramNodes() {
    return diagrams.getView();
  }

  public SortedSet<Node> getDiagramMainNodes() {
    return diagrams.getMainView();
  }

  public SortedSet<Node> getDiagramVarNodes() {
    return diagrams.getVarView();
  }

  public SortedSet<Node> getDiagramSetupNodes() {
    return diagrams.getSetupView();
  }
  
  public SortedSet<Node> getGameinfoNodes() {
    return gameinfos.getView();
  }

  public ValueInfo getFirstGameinfo() {
    SortedSet<Node> infoNodes = getGameinfoNodes();
    if (infoNodes == null || infoNodes.size() == 0) {
      return null;
    }
    Node n = infoNodes.first();
    return (ValueInfo)n.getFamilyValue(FamilyInfo.getFamilyInfo());
  }

  /**
   * A game info may be added only if n is not on the line of any existing game info node.
   */
  public boolean canInsertGameinfo(Node n) {
    SortedSet<Node> infoNodes = getGameinfoNodes();
    for (Node nn : infoNodes) {
      List<Node> ln = getLinearSequence(nn);
      if (ln.contains(n)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Builds a diagram for the node sequence lin, using the closest figure start at or before the
   * end of lin.
   */
  public void generateDiagram(
             Diagram d, List<Node> lin, 
             boolean figElements, boolean collectComment, 
             BoardArea includeArea) {
    Node figureStart = findFigureStart(lin);
    ValueFigure fval = null;
    if (figureStart != null) {
      fval = (ValueFigure)figureStart.getFamilyValue(
             FamilyFigure.getFamilyFigure());
    }
    generateDiagram(d, lin, figureStart, fval,
             figElements, collectComment, includeArea);
  }


  public void generateDiagram(
             Diagram d, List<Node> lin, Node figureStart, ValueFigure fval,
             boolean figElements, boolean collectComment,
             BoardArea includeArea) {
    d.clearContent();
    if (d.getGameConf() != this) {
      d.setGameConf(this);
    }
    State stat = d.getState();
    stat.clear();
    // Moves are collected from the figure start unless the figure asks for earlier moves.
    Node moveCollectStart = figureStart;
    if (figureStart != null) {
      stat.setInDiagram(false);
      stat.setIncludeMoves(false);
      stat.setFigure(fval);
      if (figElements) {
        DiagramElements elem = fval.getElements();
        if (elem != null) {
          d.setElements(elem);
        }
      }
      if (fval != null && fval.isIncludePastToDiagram()) {
        // Collect all moves to this figure!
        moveCollectStart = findFigureStart(lin, figureStart);
        if (moveCollectStart == null) {
          moveCollectStart = lin.get(0);
        }
      } else if (fval != null && fval.getIncludePastMoves() != null) {
        // Walks backwards from the figure start until incPast nodes with a move have been passed;
        // nodes without moves are passed as well. For example, 2 past moves over node, move,
        // empty, move starts at the second move before the figure.
        int incPast = fval.getIncludePastMoves().intValue();
        for (int ct = lin.size() - 1; ct >= 0; ct--) {
          if (lin.get(ct) == figureStart) {
            while (incPast > 0 && ct > 0) {
              ct--;
              Node cstart = lin.get(ct);
              if (cstart.getFamilyValue(FamilyMove.getFamilyMove()) != null) {
                incPast--;
              }
              moveCollectStart = cstart;
            }
          }
        }
      }
    } else {
      stat.setInDiagram(true);
      stat.setIncludeMoves(true);
      if (includeArea != null) {
        d.setPrintBounds(includeArea);
        d.applyPrintBounds(true);
        d.setPrintAreaApplied(true);
      }
    }
    if (stat.getGeneration() == null) {
      stat.setGeneration(d.getGeneration());
    }
    if (lin.size() > 0) {
      d.setLastNode(lin.get(lin.size() - 1));
    }
    boolean finalNode = false;
    for (int ct = 0; ct < lin.size(); ct++) {
      Node cur = lin.get(ct);
      finalNode = ct == lin.size() - 1;
      
      if (moveCollectStart == cur) {
        stat.setIncludeMoves(true);
      }

      HashMap<GenericPropertyFamily, FamilyValue> reassign = null;
      if (figureStart == cur) {
        stat.setInDiagram(true);
        stat.setCollectComment(collectComment);
        if (fval != null) {
          reassign = new HashMap<GenericPropertyFamily, FamilyValue>();
          reassign.put(fval.getFamily(), fval);
        }
      }
      // Tells the node how many nodes follow it in lin; 0 for the final node.
      d.getState().setNodesLeft(lin.size() - 1 - ct);
      cur.applyNode(this, d, reassign);
      if (figureStart == cur && includeArea != null) {
        d.setPrintBounds(includeArea);
        d.applyPrintBounds(true);
        d.setPrintAreaApplied(true);
      }
      // The final node is not cleared, so its node-local markup stays in the diagram.
      if (finalNode) {
        break;
      }
      cur.clearNode(this, d);
    }

    if (d.getLabelSequence() != null) {
      d.generateAutoLabels();
    }

    d.processMoveNumbers();
  }

  /**
   * Applies all nodes of lin to the shared cache diagram without collecting moves and without
   * clearing between nodes.
   */
  private void updateCacheDiagram(
      Diagram d, List<Node> lin) {
    d.clearContent();
    if (d.getGameConf() != this) {
      d.setGameConf(this);
    }
    State stat = d.getState();
    stat.clear();
    stat.setInDiagram(true);
    stat.setIncludeMoves(false);
    if (stat.getGeneration() == null) {
      stat.setGeneration(d.getGeneration());
    }
    if (lin.size() > 0) {
      d.setLastNode(lin.get(lin.size() - 1));
    }
    for (int ct = 0; ct < lin.size(); ct++) {
      Node cur = lin.get(ct);
      cur.applyNode(this, d, null);
    }
  }


  /**
   * Counts loc and all its ancestors. A node in the top Variation has depth 2.
   */
  public static int getPathDepth(Location loc) {
    int pathDepth = 0;
    for (Location wrk = loc; wrk != null; wrk = wrk.getParent()) {
      pathDepth++;
    }
    return pathDepth;
  }

  /**
   * Returns the path with the top Variation at index 0 and loc last.
   */
  public static Location[] getPath(Location loc) {
    int pathDepth = getPathDepth(loc);
    Location[] path = new Location[pathDepth];
    for (Location wrk = loc; wrk != null; wrk = wrk.getParent()) {
      pathDepth--;
      path[pathDepth] = wrk;
    }
    return path;
  }

  /**
   * Orders two tree locations for the sorted node lists. Both paths are first lifted to equal
   * depth. If one location is then an ancestor of the other, the shallower one sorts first.
   * Otherwise the paths are lifted until they share a parent, and the result depends on the
   * children's indexes under that common parent. The result is 0 only when both arguments are the
   * same object.
   */
  public static int comparePath(int order, Location loc1, Location loc2) {
    if (loc1 == loc2) {
      return 0;
    }
    int d1 = getPathDepth(loc1);
    int d2 = getPathDepth(loc2);

    // For variations with different style the comparison is different.
    // Therefore ensure that there is valid path panning the parents.
    Location par1 = loc1.getParent();
    Location par2 = loc2.getParent();
    // Lifts the deeper location until both have the same depth. For example, depths 5 and 3 lift
    // loc1 twice. par1 and par2 always stay the parents of loc1 and loc2.
    for (int ct = 0; ct < d1 - d2; ct++) {
      loc1 = par1;
      par1 = loc1.getParent();
    }
    for (int ct = 0; ct < d2 - d1; ct++) {
      loc2 = par2;
      par2 = loc2.getParent();
    }
    assert (getPathDepth(loc1) == getPathDepth(loc2)) : "path depth mismatch";
    // One location lies on the other's path to the root, so the one with the shorter original path
    // comes first.
    if (loc1 == loc2) {
      if (d1 < d2) {
        return -1;
      } else {
        return 1;
      }
    }
    // Search common father
    while (par1 != par2) {
      loc1 = par1;
      par1 = loc1.getParent();
      loc2 = par2;
      par2 = loc2.getParent();
      // Assertion:
      assert(par1 != null && par2 != null) : "different roots in path " + d1 + " " + d2;
    }
    // Game tree order: only the child indexes under the common parent decide the result. Equal
    // indexes cannot occur here because loc1 and loc2 are different children of par1.
    if (order == 0) {
      // One location is not allowed to "overlap" the other.
      if (par1.getIndex(loc1) < par1.getIndex(loc2)) {
        return -1;
      } else {
        return 1;
      }
    }
    // Adjust order: Location with "shorter" path following tree position becomes "bigger"
    // than a location with longer path. This allows properly decide whether a
    // location can follow a previous location in case of linear order.
    int adj1 = (getPathDepth(loc1) == d1)? 0: 1;
    int adj2 = (getPathDepth(loc2) == d2)? 0: 1;
    if (par1.getIndex(loc1) + adj1 < par1.getIndex(loc2) + adj2) {
      return -1;
    } else {
      return 1;
    }
  }


  public static List<Node> getLinearSequence(Node loc, Node term) {
    return new LinearSequence(getPath(loc), term);
  }

  public static List<Node> getLinearSequence(Variation loc) {
    return new LinearSequence(getPath(loc.getNodeAt(0)), null);
  }

  public static List<Node> getLinearSequence(Node loc) {
    return new LinearSequence(getPath(loc), null);
  }

  /** Get the linear sequence applying all editing on the sequence.
   */
  public List<Node> getLinearSequence(Node loc, Node term, BatchEdit edit) {
    // The path alternates Variation and Node, starting with the top Variation, so stepping by 2
    // visits each Variation together with the Node that follows it.
    Location[] path = getPath(loc);
    ArrayList<Node> list = new ArrayList<Node>(64);
    for (int ct = 0; ct < path.length; ct += 2) {
      Variation par = (Variation)path[ct];
      // A deleted subtree ends the sequence; nothing below it is reachable.
      if (edit.getDeleteLocationTrees().contains(par)) {
        break;
      }
      // add all additional new nodes after parent
      Node ins = edit.getAddedNode(par);
      while (ins != null) {
        list.add(ins);
        ins = edit.getAddedNode(ins);
      }
      for (int ce = 0; ce < par.getChildCount(); ce++) {
        Node ch = par.getNodeAt(ce);
        if (!edit.getDeleteLocationTrees().contains(ch)) {
          list.add(ch);
        }
        if (ch == term) {
          return list;
        }
        // In every variation except the last on the path, collection stops at the path node and
        // continues in its child variation. In the last variation, collection runs to term or to
        // the end.
        if (ch == path[ct + 1] && ct < path.length - 2) {
          break;
        }
        // add all additional new nodes after parent
        ins = edit.getAddedNode(ch);
        while (ins != null) {
          list.add(ins);
          ins = edit.getAddedNode(ins);
        }
      }
    }

    // Perform modifications of nodes
    Set modSet = edit.getEditNodes();
    for (int ct = 0; ct < list.size(); ct++) {
      Node n = list.get(ct);

      // Edited nodes are replaced by new nodes built from a data clone, so the edits show only in
      // this list and leave the tree nodes unchanged.
      if (modSet.contains(n)) {
        Map edits = edit.getEditNodeProperty(n);
        n = new Node(n.getDataClone());
        for (Iterator iter = edits.entrySet().iterator(); iter.hasNext(); ) {
          Map.Entry ent = (Map.Entry)iter.next();
          editProperty(n, (FamilyDef)ent.getKey(), (FamilyValue)ent.getValue());
        }
        list.set(ct, n);
      }
    }

    return list;
  }

  /** Create a list containing a dynamic iteration through all nodes on
   *  the current path. This list will automatically react on
   *  modifications in the variation tree.
   */
  public List<Node> getDynamicSequence(Variation v) {
    return new DynamicSequence(v, this);
  }

  protected PropertyChangeSupport getPropertyChange() {
    if (propertyChange == null) {
      propertyChange = new PropertyChangeSupport(this);
    }

    return propertyChange;
  }

  public Node getRootNode() {
    return fieldRoot.getNodeAt(0);
  }

  public int getVersion() {
    return fieldVersion;
  }

  public synchronized boolean hasListeners(String propertyName) {
    return getPropertyChange().hasListeners(propertyName);
  }

  public boolean isModified() {
    return fieldModified;
  }

  /** Parse the raw property data in a game tree or part of the tree.
   *  @param var root path of the tree to parse
   */
  public void parseVariation(Variation var, boolean root) {
    int childs = var.getChildCount();
    for (int ct = 0; ct < childs; ct++) {
      Node n = var.getNodeAt(ct);
      n.parseRawData(this, root && ct == 0);
    }
    for (int ct = 0; ct < childs; ct++) {
      Node n = var.getNodeAt(ct);
      int vc = n.getChildCount();
      for (int ck = 0; ck < vc; ck++) {
        parseVariation(n.getVariationAt(ck), false);
      }
    }
  }

  /** Parse the raw property data in a list of nodes.
   *  @param locs list of nodes
   *  @param root ignore this node for comments, assuming it is the root node.
   */
  public void parseVariation(ArrayList<Node> locs, Node root) {
    int childs = locs.size();
    for (int ct = 0; ct < childs; ct++) {
      Node n = locs.get(ct);
      n.parseRawData(this, n == root);
    }
  }

  /**
   * Adds the default figure to the root node when the game has no diagram.
   */
  private void createAutomaticDiagram() {
    if (getDiagramNodes().size() == 0) {
      ValueFigure f =
              SGFSettings.getSGFSettings().getDefaultFigureCopy();
      updatePropertyValue(getRootNode(), FamilyFigure.getFamilyFigure(), f);
    }
  }

  /** Parse a raw data tree into a game. Perform parsing and conversion
   *  steps in the game.
   *  @return a properly initialized game object
   */
  static Game readGame(NodeDataContainer data, String defCharset) {
    Game game = FamilyRoot.getFamilyRoot().getGame(data, defCharset);
    Variation root = new Variation(game);
    game.setRoot(root);

    game.readTree(root, 0, data, null);
    game.parseVariation(root, true);
    SGFSettings set = SGFSettings.getSGFSettings();
    if (set.isForceCharacterSet()) {
      game.getConfig().setCharacterSet(set.getCharacterSet());
    }
    game.updateCachedVariation(root);
    game.updateLists(); // Initialize lists containing game infos and diagrams.
    game.createAutomaticDiagram();
    return game;
  }

  /** Read the game tree into the sub-variation denoted by <tt>parent</tt>
   *  and <tt>startPos</tt>.
   *  The actual tree data will not be parsed; use {@link
   *  #parseVariation(alromex.sgf.Variation, boolean) parseVariation} after
   *  all editing operations.
   *  @param newNodes if not null, collects all generated nodes
   */
  public void readTree(Variation parent, int startPos, NodeDataContainer data,
      ArrayList<Node> newNodes) {

    // The containers are counted first so that all nodes of this sequence can be inserted with a
    // single delayedAddLocation call.
    int dcount = 0;
    NodeDataContainer d;
    for (d = data; d != null; d = d.getNextContainer()) {
      dcount++;
    }

    Node[] nodes = new Node[dcount];

    d = data;
    for (int ct = 0; ct < nodes.length; ct++) {
      Node cNode = new Node();
      nodes[ct] = cNode;
      cNode.setRawData(d);
      if (newNodes != null) {
        newNodes.add(cNode);
      }
      // Input conversion runs on each container before any child containers are read.
      d.doInputConversion(this);
      d = d.getNextContainer();
    }
    delayedAddLocation(parent, nodes, startPos);

    // Read the variations and convert the data.
    d = data;
    for (int ct = 0; ct < nodes.length; ct++) {
      // The nodes now sit at startPos onward in parent, so they are fetched there before their
      // child variations are attached.
      Node cNode = parent.getNodeAt(startPos + ct);
      
      int childCount = d.getChildCount();
      if (childCount > 0) {
        Variation[] ch = new Variation[childCount];
        for (int cv = 0; cv < ch.length; cv++) {
          ch[cv] = new Variation(this);
        }
        delayedAddLocation(cNode, ch, 0);

        NodeDataContainer child = d.getFirstChild();
        for (int cv = 0; cv < ch.length; cv++) {
          readTree(ch[cv], 0, child, newNodes);
          child = child.getSibling();
        }
      }
      d = d.getNextContainer();
    }
  }

  /** Return the whole game as NodeDataContainer tree. */
  public NodeDataContainer writeGame() {
    return writeVariation(getRoot(), true, null, null);
  }

  /** Return a fragment of this game as NodeDataContainer tree.
   *  startNode and lastNode must be neighbors of the same location.
   *  @param firstNode first node of the fragment, may also be a variation.
   */
  public NodeDataContainer writeFragment(Location firstNode, Location lastNode) {
    assert (firstNode != null);
    assert (lastNode == null || firstNode.getParent() == lastNode.getParent());
    
    boolean normalRoot = (firstNode == getRootNode());
    if (firstNode instanceof Variation) {
      // Write a whole game variation
      NodeDataContainer root = new NodeDataContainer(0);
      NodeDataContainer child = null;
      getRootNode().generateRootRawData(this, root);
      ArrayList<Location> lst = getNodeRange(firstNode, lastNode);
      for (int ct = 0; ct < lst.size(); ct++) {
        Variation var = (Variation)lst.get(ct);
        NodeDataContainer data = writeVariation(var, false, null, null);
        if (ct == 0) {
          root.setFirstChild(data);
          child = data;
        } else {
          child.setSibling(data);
          child = data;
        }
      }
      return root;
    } else {
      Node n = (Node)firstNode;
      NodeDataContainer data = writeVariation(n.getParentVariation(),
              normalRoot, n, (Node)lastNode);
      if (!normalRoot) {
        getRootNode().generateRootRawData(this, data);
      }
      return data;
    }
  }

  /** Write one location sequence into the raw data tree.
   */
  NodeDataContainer writeVariation(Variation var, boolean isRoot,
          Node firstNode, Node lastNode) {
    NodeDataContainer root = null;
    NodeDataContainer last = null;
    int cc = var.getChildCount();
    int ci = 0;
    // If firstNode or lastNode is not in var, the range falls back to the start or end of var.
    if (firstNode != null) {
      int inx = var.getIndex(firstNode);
      if (inx >= 0) {
        ci = inx;
      }
    }
    if (lastNode != null) {
      int inx = var.getIndex(lastNode);
      if (inx >= 0) {
        cc = inx + 1;
      }
    }
    for (int ct = ci; ct < cc; ct++) {
      Node n = var.getNodeAt(ct);
      // Only the first node of the top Variation is written as the root node.
      n.generateRawData(this, ct == 0 && isRoot);
      NodeDataContainer nxt = n.getRawData();
      if (root == null) {
        root = nxt;
      } else {
        last.setNextContainer(nxt);
      }
      last = nxt;
      int vcnt = n.getChildCount();
      NodeDataContainer child = null;
      for (int cv = 0; cv < vcnt; cv++) {
        Variation v = n.getVariationAt(cv);
        NodeDataContainer cd = writeVariation(v, false, null, null);
        if (child == null) {
          last.setFirstChild(cd);
        } else {
          child.setSibling(cd);
        }
        child = cd;
      }
    }
    return root;
  }

  public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
    getPropertyChange().removePropertyChangeListener(listener);
  }

  public synchronized void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
    getPropertyChange().removePropertyChangeListener(propertyName, listener);
  }

  public void setModified(boolean modified) {
    boolean oldValue = fieldModified;
    this.fieldModified = modified;
    
    firePropertyChange(PROPERTY_MODIFIED, Boolean.valueOf(oldValue), Boolean.valueOf(modified));
  }

  public void nextVersion() {
    this.fieldVersion += 1;
  }

  public void findObjectsInArea(Node n, Node startNode, BoardArea area,
          boolean variationHeads, Collection<BoardObject> target) {
    List<Node> value = getLinearSequence(n, null);
    ArrayList<BoardObject> wrk = new ArrayList<BoardObject>();
    boolean collect = startNode == null;

    for (int ct = 0; ct < value.size(); ct++) {
      Node tn = value.get(ct);
      if (collect) {
        tn.getBoardObjects(this, wrk, null);
      }
      if (!collect && startNode == tn) {
        collect = true;
      }
      if (collect && variationHeads) {
        for (int cv = 0; cv < tn.getChildCount(); cv++) {
          Variation v = tn.getVariationAt(cv);
          Node cnode = v.getNodeAt(0);
          cnode.getBoardObjects(this, wrk, null);
        }
      }
    }
    for (int ct = 0; ct < wrk.size(); ct++) {
      BoardObject v = wrk.get(ct);
      if (v.isSelectedWith(area)) {
	target.add(v);
      }
    }
  }

  /** Find all objects contained in the path starting with n.
   */
  public void findObjectsInArea(Node n, BoardArea a, Collection<BoardObject> target) {
    List<Node> value = getLinearSequence(n, n);
    ArrayList<BoardObject> wrk = new ArrayList<BoardObject>();
    for (int ct = 0; ct < value.size(); ct++) {
      Node tn = value.get(ct);
      tn.getBoardObjects(this, wrk, null);
    }
    for (int ct = 0; ct < wrk.size(); ct++) {
      BoardObject v = wrk.get(ct);
      if (v.isSelectedWith(a)) {
	target.add(v);
      }
    }
  }

  private void removeFromLists(Node n) {
    diagrams.removeNode(n);
    gameinfos.removeNode(n);
  }

  /**
   * Only a figure that starts a new figure puts the node in the diagram list. A game info value
   * puts it in the game info list.
   */
  private void updateToLists(Node n) {
    ValueFigure fig = (ValueFigure)n.getFamilyValue(FamilyFigure.getFamilyFigure());
    if (fig != null && !fig.isStartFigure()) {
      fig = null;
    }
    diagrams.updatePresent(n, fig != null);

    ValueInfo info = (ValueInfo)n.getFamilyValue(FamilyInfo.getFamilyInfo());
    gameinfos.updatePresent(n, info != null);
  }

  private void addToLists(Node n) {
    updateToLists(n);
  }
  
  private void updateLists(Node n) {
    updateToLists(n);
  }
  
  void updateLists(Variation var) {
    int cnt = var.getChildCount();
    for (int ct = 0; ct < cnt; ct++) {
      Node n = var.getNodeAt(ct);
      updateLists(n);
      for (int cc = 0; cc < n.getChildCount(); cc++) { 
        updateLists(n.getVariationAt(cc));
      }
    }
  }
  
  void updateLists() {
    updateLists(getRoot());
  }

  void updateCachedVariation(Variation var) {
    // updateDiagram is static and shared by every game, so its use is serialized on the diagram
    // itself.
    synchronized (updateDiagram) {
      updateCacheDiagram(updateDiagram, getLinearSequence(var));
    }
  }

  public void addGamePreChangeListener(GamePreChangeListener listener) {
    listenerList.add(GamePreChangeListener.class, listener);
  }

  public void removeGamePreChangeListener(GamePreChangeListener listener) {
    listenerList.remove(GamePreChangeListener.class, listener);
  }

  private void fireGamePreModification(GamePreChangeEvent event) {
    Object[] listeners = listenerList.getListenerList();
    // EventListenerList stores class/listener pairs; walking backwards notifies the most recently
    // added listener first.
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == GamePreChangeListener.class) {
        ((GamePreChangeListener)listeners[i+1]).gamePreModification(event);
      }
    }
  }
  
  public void addGameChangeListener(GameChangeListener listener) {
    listenerList.add(GameChangeListener.class, listener);
  }

  public void removeGameChangeListener(GameChangeListener listener) {
    listenerList.remove(GameChangeListener.class, listener);
  }

  public void addGameTreeChangeListener(GameTreeChangeListener listener) {
    listenerList.add(GameTreeChangeListener.class, listener);
  }

  public void removeGameTreeChangeListener(GameTreeChangeListener listener) {
    listenerList.remove(GameTreeChangeListener.class, listener);
  }

  public void addStopEditListener(StopEditListener listener) {
    listenerList.add(StopEditListener.class, listener);
  }

  public void removeStopEditListener(StopEditListener listener) {
    listenerList.remove(StopEditListener.class, listener);
  }

  private void fireStopEditEvent() {
    StopEditEvent event = new StopEditEvent(this);
    Object[] listeners = listenerList.getListenerList();
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == StopEditListener.class) {
        ((StopEditListener)listeners[i + 1]).editingStopped(event);
      }
    }
  }

  /**
   * Listeners are always notified at the end of an edit, even when nothing changed. Resetting
   * nextEvent ends editing mode.
   */
  private void fireGameChanged() {
    if (nextEvent == null) {
      // Empty edit means nothing was changed
      nextEvent = new GameChangeEvent(this);
    }
    Object[] listeners = listenerList.getListenerList();
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == GameChangeListener.class) {
        ((GameChangeListener)listeners[i + 1]).gameModified(nextEvent);
      }
    }
    nextEvent = null;
  }

  private void fireGameTreeChanged() {
    if (nextTreeEvent == null) {
      return;
    }
    // Remembers the affected parent for fixEditingArtifacts at the end of the edit.
    modifiedParents.add(nextTreeEvent.getParent());
    Object[] listeners = listenerList.getListenerList();
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == GameTreeChangeListener.class) {
        ((GameTreeChangeListener)listeners[i + 1]).gameTreeModified(nextTreeEvent);
      }
    }
    nextTreeEvent = null;
  }

  /**
   * Stores a snapshot of the node once per edit session; undoSaveSet prevents a second snapshot
   * after further changes. nextEvent must be set, so this may only be called in editing mode.
   */
  private void saveUndoData(Node node) {
    nextEvent.addModifiedLocation(node);
    if (!undoSaveSet.contains(node)) {
      changeList.add(new UndoRecord(this, 3,
              node, null));
      undoSaveSet.add(node);
    }
  }

  /** Update a property value in a node in a way reflecting all edit
   *  operations.
   */
  private void updatePropertyValue(Node node, GenericPropertyFamily fam,
          FamilyValue val) {
    assert(node.getParent() != null);
    node.setFamilyValue(fam, val);
    // Families marked with treeDataChanges set the flag so tree views redraw, not only the board.
    if (fam.treeDataChanges()) {
      nextEvent.setTreeDataChanged(true);
    }
    updateLists(node);
  }

  private Location[] getLocations(Location parent, int[] pos) {
    Location[] l = new Location[pos.length];
    for (int ct = 0; ct < pos.length; ct++) {
      l[ct] = parent.getChildAt(pos[ct]);
    }
    return l;
  }

  /** Perform the undo of a edit action which was used to modify
   *  node data.
   */
  void performRestoreValue(Location[] loc, Node.NodeDataCopy[] value) {
    if (loc.length == 0) {
      return;
    }
    for (int ct = 0; ct < loc.length; ct++) {
      if (loc[ct] instanceof Node) {
        Node node = (Node)loc[ct];
        node.setData(value[ct]);
        nextEvent.addModifiedLocation(node);
        nextEvent.setTreeDataChanged(true);
      }
    }
    nextEvent.setBoardChanged(true);
  }

  void performDeleteLocation(Location parent, Location[] loc,
          int[] pos, Location newLoc) {
    assert(loc.length == pos.length);
    if (loc.length == 0) {
      return;
    }
    nextTreeEvent = new GameTreeChangeEvent(this,
                      false, parent, loc, pos);
    // Removes from the highest position down so the remaining positions stay valid. For example,
    // pos {1, 3} removes index 3 first and then index 1.
    for (int ct = pos.length - 1; ct >= 0; ct--) {
      if (loc[ct] instanceof Node) {
        removeFromLists((Node)loc[ct]);
      }
      parent.removeAt(pos[ct]);
      loc[ct].setParent(null, null);
    }
    
    // Listeners receive the root node instead of the top Variation as the location to continue
    // with.
    if (newLoc == fieldRoot) {
      newLoc = newLoc.getChildAt(0);
    }
    fireGameTreeChanged();

    if (nextPreEvent == null) {
      nextPreEvent = new GamePreChangeEvent(this);
    }
    nextPreEvent.addDeletedLocation(loc, newLoc);
    nextEvent.setBoardChanged(true);
    nextEvent.setTreeDataChanged(true);
  }

  void performDeleteLocation(Location parent,
          int[] pos, Location newLoc) {
    if (pos.length == 0) {
      return;
    }
    performDeleteLocation(parent, getLocations(parent, pos), pos, newLoc);
  }

  void performDeleteLocation(Location parent,
          int pos, Location newLoc) {
    performDeleteLocation(parent, new Location[] {parent.getChildAt(pos)}, 
            new int[] {pos}, newLoc);
  }

  private void undoDeleteLocation(Location loc, Location newLoc) {
    Location parent = loc.getParent();
    int pos = parent.getIndex(loc);
    // When the first child of the top Variation is deleted, the location to select becomes child
    // 1, which moves to the front afterwards.
    if (newLoc == getRoot() && pos == 0) {
      newLoc = parent.getChildAt(1);
    }
    changeList.add(new UndoRecord(this, UndoRecord.DELETED, loc, 
            newLoc, pos));
    performDeleteLocation(parent, pos, newLoc);
  }

  private void undoDeleteLocation(Location parent, int[] pos, Location newLoc) {
    if (pos.length == 0) {
      return;
    }
    Location[] loc = getLocations(parent, pos);
    // With the top Variation as selection, the first child index that is not deleted is chosen.
    // For example, pos {0, 1, 3} selects child 2. If the positions are exactly 0..n-1, the
    // selection stays at the top Variation.
    if (newLoc == getRoot()) {
        for (int ct = 0; ct < pos.length; ct++) {
            if (pos[ct] != ct) {
                newLoc = parent.getChildAt(ct);
                break;
            }
        }
    }
    changeList.add(new UndoRecord(this, UndoRecord.DELETED, 
            parent, loc, newLoc, pos));
    performDeleteLocation(parent, pos, newLoc);
  }

  void performAddLocation(Location parent, Location[] loc, int[] pos) {
    assert(loc.length == pos.length);
    if (loc.length == 0) {
      return;
    }
    // Positions are final indexes and are inserted in ascending order. For example, pos {2, 3}
    // puts loc[0] at index 2 and then loc[1] at index 3.
    for (int ct = 0; ct < loc.length; ct++) {
      parent.insertAt(pos[ct], loc[ct]);
      loc[ct].setParent(this, parent);
      if (loc[ct] instanceof Node) {
        addToLists((Node)loc[ct]);
      }
    }
    nextTreeEvent = new GameTreeChangeEvent(this,
                      true, parent, loc, pos);
    fireGameTreeChanged();
    nextEvent.setBoardChanged(true);
    nextEvent.setTreeDataChanged(true);
  }

  void performAddLocation(Location parent, int[] pos) {
    if (pos.length == 0) {
      return;
    }
    performAddLocation(parent, getLocations(parent, pos), pos);
  }

  void performAddLocation(Location parent, Location loc, int pos) {
    performAddLocation(parent, new Location[] {loc}, new int[] {pos});
  }

  /**
   * The location is inserted before its undo record is added, so the record always describes a
   * change that has already been applied.
   */
  private void undoAddLocation(Location parent, Location newLoc,
          int pos, Location oldLoc) {
    performAddLocation(parent, newLoc, pos);
    changeList.add(new UndoRecord(this, UndoRecord.ADDED,
            newLoc, oldLoc));
  }

  private void undoAddLocation(Location parent, Location[] newLoc,
          int startPos, Location oldLoc) {
    if (newLoc.length == 0) {
      return;
    }
    // Positions are consecutive: startPos, startPos+1, and so on.
    int[] pos = new int[newLoc.length];
    for (int ct = 0; ct < pos.length; ct++) {
      pos[ct] = ct + startPos;
    }
    performAddLocation(parent, newLoc, pos);
    changeList.add(new UndoRecord(this, UndoRecord.ADDED,
            parent, newLoc, oldLoc, pos));
  }

  /**
   * Inserts locations into the tree. Undo data and tree events are produced only while
   * delayedAddList is set, as it is during editPasteSGF. While a game is loaded, nodes are
   * attached silently.
   */
  private void delayedAddLocation(Location parent, 
          Location[] l, int startPos) {
    if (l.length == 0) {
      return;
    }
    // An empty parent receives the whole array at once. Otherwise the elements are inserted one by
    // one at consecutive positions starting at startPos.
    if (parent.getChildCount() == 0) {
      parent.setChilds(l);
    } else {
      for (int ct = 0; ct < l.length; ct++) {
        parent.insertAt(ct + startPos, l[ct]);
      }
    }

    for (int ct = 0; ct < l.length; ct++) {
        l[ct].setParent(this, parent);
      if (l[ct] instanceof Node) {
        addToLists((Node)l[ct]);
      }
    }
    if (delayedAddList != null) {
      int[] pos = new int[l.length];
      for (int ct = 0; ct < l.length; ct++) {
        pos[ct] = startPos + ct;
      }
      nextTreeEvent = new GameTreeChangeEvent(this, true, parent, l, pos);
      fireGameTreeChanged();
      // Each entry is {parent, locations, positions}; createAddLocationUndoInfo turns these
      // entries into ADDED undo records.
      delayedAddList.add(new Object[] {parent, l, pos});
      nextEvent.setBoardChanged(true);
    }
  }

  /**
   * Converts the recorded insertions into undo records that all share undoCurrent as the location
   * to select, then leaves delayed mode.
   */
  private void createAddLocationUndoInfo(Location undoCurrent) {
    if (delayedAddList == null) {
      // Indicates no request to create undo info
      return;
    }
    for (int ct = 0; ct < delayedAddList.size(); ct++) {
      Object[] c = delayedAddList.get(ct);
      
      Location parent = (Location)c[0];
      Location[] loc = (Location[])c[1];
      int[] pos = (int[])c[2];
      changeList.add(new UndoRecord(this, UndoRecord.ADDED,
              parent, loc, undoCurrent, pos));
    }
    delayedAddList = null;
  }
  
  /**
   * After tree edits, makes sure that a node that has variations is never the last node of its
   * variation, by appending an empty node after it. The same is done for the last node of a
   * modified variation when that node has child variations.
   */
  private void fixEditingArtifacts() {
    if (modifiedParents.size() > 0) {
      Iterator<Location> iter = modifiedParents.iterator();
      // The set is replaced before iterating because addNode fires tree events, and those events
      // add parents to modifiedParents. The new set collects them and is cleared at the end, so
      // additions made here are not processed again.
      modifiedParents = new HashSet<Location>();
      while (iter.hasNext()) {
        Location loc = iter.next();
        if (loc.getChildCount() > 0) {
          if (loc instanceof Node) {
            Location parent = loc.getParent();
            if (loc == parent.getChildAt(parent.getChildCount() - 1)) {
              addNode((Node)loc, new Node(), true);
            }
            continue;
          }
          Location last = loc.getChildAt(loc.getChildCount() - 1);
          if (last.getChildCount() > 0) {
            addNode((Node)last, new Node(), true);
          }
        }
      }
    }
    modifiedParents.clear();
  }

  /** Perform the start of the editing action.
   */
  private void performEditingStart() {
    if (nextEvent == null) {
      nextEvent = new GameChangeEvent(this);
    }
  }
  
  /**
   * Each public edit starts here. The redo history is cleared, and nextEvent is created if
   * missing, which marks editing mode.
   */
  private void undoEditingStart() {
    getRedoList().clear();
    performEditingStart();
  }

  /**
   * Runs after every edit, undo and redo. It marks the game modified, bumps the version, rebuilds
   * the node lists, and then fires pre-change events before change events.
   */
  private void performEditingDone() {
    if (!isModified()) {
      setModified(true);
    }
    nextVersion();
    updateLists();

    if (nextPreEvent != null) {
      fireGamePreModification(nextPreEvent);
      nextPreEvent = null;
    }
    fireGameChanged();
  }
  /** Indicate that the editing actions is done. */
  private void undoEditingDone() {
    // The step order matters. Artifacts are fixed first so that their undo records join this edit.
    // The edit is then stored, keeping at most UNDO_HISTORY edits and dropping the oldest first.
    // After that, per-edit state is reset and listeners are notified.
    fixEditingArtifacts();
    if (changeList.size() > 0) {
      getUndoList().add(changeList);
      while (undoList.size() > UNDO_HISTORY) {
        undoList.remove(0);
      }
      changeList = new ArrayList<UndoRecord>();
    }
    undoSaveSet.clear();
    // Any new edit discards the redo history.
    getRedoList().clear();
    performEditingDone();
  }

  /** Check whether we are in the editing mode. Editing mode is indicated by
   *  nextEvent field being not null.
   *  @return true if we are in editing mode.
   */
  private boolean editingGoing() {
    // Editing mode exists only between undoEditingStart and fireGameChanged, which clears
    // nextEvent.
    boolean editing = nextEvent != null;
    assert !editing || getRedoList().isEmpty();
    return editing;
  }

  /** Clear all editable content from the node to null. */
  private void clearContent(Node node) {
    assert editingGoing();
    saveUndoData(node);
    nextEvent.setBoardChanged(true);
    if (node.getValueMove() != null || node.getValueFigure() != null) {
      nextEvent.setTreeDataChanged(true);
    }
    removeFromLists(node);

    node.editClearFamilyValues();
  }

  /** Delete a node.
   *  @param node node to delete
   *  @return the previous node or the parent of the variation
   */
  private Location deleteNode(Node node) {
    // A node is removed only if it has no variations and its variation keeps at least one other
    // node. Otherwise only its content is cleared, so no variation ever becomes empty and no
    // subtree is lost.
    assert editingGoing();
    Variation var = node.getParentVariation();
    if (node.getChildCount() == 0 && var.getChildCount() >= 2) {
      Location previous = node.getPrevious();
      // For the first node of a variation, the variation itself becomes the location to select.
      if (previous == null) {
        previous = var;
      }
      undoDeleteLocation(node, previous);
      return previous;
    } else {
      clearContent(node);
      return node;
    }
  }

  /** Append a new node after or before the given node.
   *  @param node node to append the new node
   *  @param newNode new node
   *  @param after if true append the node after this node;
   *   else before
   *  @return the child node
   */
  private Location addNode(Node node, Node newNode, boolean after) {
    Variation var = node.getParentVariation();
    int pos = var.getIndex(node) + (after? 1: 0);
    undoAddLocation(var, newNode, pos, node);

    return newNode;
  }

  /**
   * Copies children start..end-1 of parent and, recursively, all their descendants. The map is
   * keyed by the copy of the parent, or by the root sentinel, and holds the array of child copies.
   * The source tree is not modified.
   */
  private void copyTree(
      Location parent, int start, int end, Object parentCopy,
          HashMap<Object, Location[]> copy) {
    assert editingGoing();
    Location[] loc = new Location[end - start];
    for (int ct = start; ct < end; ct++) {
      loc[ct - start] = parent.getChildAt(ct).getLocationCopy();
    }
    for (int ct = start; ct < end; ct++) {
      copyTree(parent.getChildAt(ct),
          loc[ct-start], copy);
    }
    copy.put(parentCopy, loc);
  }

  private void copyTree(
      Location parent, Location parentCopy, HashMap<Object, Location[]> copy) {
    copyTree(parent, 0, parent.getChildCount(), parentCopy, copy);
  }

  private Object copyTree(
      Location parent, int start, int end, HashMap<Object, Location[]> copy) {
    Object root = new Object();
    copyTree(parent, start, end, root, copy);
    return root;
  }


  /**
   * Inserts fresh copies of the stored copies, so the same copy map can be pasted more than once.
   * Each level is inserted before recursing into its new locations.
   */
  private void pasteTree(Location parent, int start, Object root,
          HashMap<Object, Location[]> copy) {
    assert editingGoing();

    Location[] loc = copy.get(root);
    if (loc == null) {
      return;
    }
    Location[] allLoc = new Location[loc.length];

    for (int ct = 0; ct < loc.length; ct++) {
      allLoc[ct] = loc[ct].getLocationCopy();
    }
    undoAddLocation(parent, allLoc, start, parent);

    for (int ct = 0; ct < loc.length; ct++) {
      pasteTree(allLoc[ct], 0, loc[ct], copy);
    }
  }

  /**
   * Deletes all descendants of parent bottom-up, ending with its direct children. parent itself
   * stays in place.
   */
  private void deleteTree(Location parent) {
    assert editingGoing();
    for (int ct = parent.getChildCount() - 1; ct >= 0; ct--) {
      deleteTree(parent.getChildAt(ct));
    }

    int[] pos = new int[parent.getChildCount()];
    for (int ct = 0; ct < parent.getChildCount(); ct++) {
      pos[ct] = ct;
    }
    undoDeleteLocation(parent, pos, parent);
  }
  
  private void deleteLocationTree(Location loc) {
    deleteTree(loc);
    undoDeleteLocation(loc, loc.getParent());
  }

  /** Delete the node and all its variations, or a sub-range of all
   *  nodes in this variation.
   *
   *  @param recurse delete the sub-trees of the locations first
   *  @return the previous node or the parent of the variation
   */
  private Location deleteTree(Location parent,
      int startPos, int endPos, boolean recurse) {
    assert editingGoing();
    if (recurse) {
      // Delete all sub-location trees first
      for (int ct = startPos; ct < endPos; ct++) {
        Location l = parent.getChildAt(ct);
        if (l.getChildCount() > 0) {
          deleteTree(l);
        }
      }
    }

    // The location to select is chosen before anything is deleted: the sibling before the range,
    // else the first sibling after it, else the parent.
    Location current = parent;
    if (startPos > 0) {
      current = parent.getChildAt(startPos - 1);
    } else if (endPos < parent.getChildCount()) {
      current = parent.getChildAt(endPos);
    }

    // Deletes from the end of the range backwards so indexes below ct stay valid.
    for (int ct = endPos - 1; ct >= startPos; ct--) {
      Location l = parent.getChildAt(ct);
      
      // Empty game shall not be deleted!
      if (l instanceof Node) {
        Node n = (Node)l;
        // The last node of a variation is only cleared, and the loop stops there. A node that
        // still has variations (recurse false) is cleared but kept.
        if (parent.getChildCount() < 2) {
          clearContent(n);
          return n;
        } else if (n.getChildCount() > 0) {
          clearContent(n);
          continue;
        }
      }

      undoDeleteLocation(l, current);
    }

    return current;
  }

  /**
   * Makes variation newMainVar of parent the continuation after parent. The nodes that follow
   * parent are copied, deleted and pasted into a new variation at mainVarPos. Then the chosen
   * variation's nodes are moved up after parent. If newMainVar is below 0, a single empty node
   * becomes the continuation.
   */
  private Location[] changeMainVariation(
      Node parent, int mainVarPos, int newMainVar,
      HashMap<Object, Location[]> data) {
    assert editingGoing();

    Variation gParent = parent.getParentVariation();
    int gpos = gParent.getIndex(parent);
    Location newMainVariation = newMainVar >= 0?
      parent.getChildAt(newMainVar) : null;

    // The old continuation is copied before deletion because deleteTree modifies the tree the copy
    // is taken from.
    Object mainData = copyTree(gParent, gpos + 1,
        gParent.getChildCount(), data);

    deleteTree(gParent, gpos + 1, gParent.getChildCount(), true);

    Variation newVar = new Variation(this);
    undoAddLocation(parent, newVar, mainVarPos, parent);
    pasteTree(newVar, 0, mainData, data);

    if (newMainVariation != null) {
      Object varData = copyTree(newMainVariation, 0,
          newMainVariation.getChildCount(), data);
      // The index is looked up again because inserting the new variation may have shifted
      // newMainVariation.
      int mainPos = parent.getIndex(newMainVariation);
      deleteTree(parent, mainPos, mainPos + 1, true);
      pasteTree(gParent, gpos + 1, varData, data);
    } else {
      undoAddLocation(gParent, new Node(), gpos + 1, gParent);
    }

    // Both entries are the node at gpos in gParent.
    return new Location[] {gParent.getChildAt(gpos), gParent.getChildAt(gpos)};
  }

  /**
   * Adds a new variation holding one node, which is a default figure when addDiagram is set. The
   * variation goes after the given variation, or at the end when after is null or not found.
   */
  public Location editAddVariation(Node node, Location after, boolean addDiagram) {
    undoEditingStart();

    int addPos = node.getChildCount();
    if (after != null) {
      addPos = node.getIndex(after);
      if (addPos >= 0) {
        addPos++;
      } else {
        addPos = node.getChildCount();
      }
    }
    Variation var = new Variation(this);
    undoAddLocation(node, var, addPos, node);
    Node newNode = null;
    if (addDiagram) {
      ValueFigure val = SGFSettings.getSGFSettings().getDefaultFigureCopy();
      newNode = new Node(val);
    } else {
      newNode = new Node();
    }
    undoAddLocation(var, newNode, 0, node);

    undoEditingDone();
    return newNode;
  }

  public Location editAddNode(Node node, Node newNode) {
    undoEditingStart();
    addNode(node, newNode, true);
    undoEditingDone();
    return newNode;
  }

  public Location editAddNodeBefore(Node node, Node newNode) {
    undoEditingStart();
    addNode(node, newNode, false);
    undoEditingDone();
    return newNode;
  }

  public Location editDeleteNode(Node node) {
    undoEditingStart();
    Location previous = deleteNode(node);
    undoEditingDone();
    return previous;
  }

  /**
   * undoEditingStart is called again inside editAddNode; it leaves an existing nextEvent
   * unchanged.
   */
  public Location editAddMove(Node node, ValueMove move) {
    undoEditingStart();
    Node newNode = new Node(move);
    return editAddNode(node, newNode);
  }

  public Location editClearContent(Node node) {
    undoEditingStart();
    clearContent(node);
    undoEditingDone();
    return node;
  }

  public Location editDeleteProperty(Node node, GenericPropertyFamily fam) {
    undoEditingStart();
    nextEvent.setBoardChanged(true);
    saveUndoData(node);
    editProperty(node, fam, null);

    Location select = node;
    // An edit that empties a node removes it where deleteNode allows; otherwise the node stays in
    // place, cleared.
    if (node.isEmpty()) {
      // Inserting an empty node is not sensible. Delete the
      // node itself if allowed (there are more than 2 children)
      select = deleteNode(node);
    }

    undoEditingDone();
    return select;
  }

  public Location editModifyProperty(Node node, FamilyValue val) {
    undoEditingStart();
    nextEvent.setBoardChanged(true);
    saveUndoData(node);
    editProperty(node, val.getFamily(), val);

    Location select = node;
    if (node.isEmpty()) {
      // Inserting an empty node is not sensible. Delete the
      // node itself if allowed (there are more than 2 children)
      select = deleteNode(node);
    }
    undoEditingDone();
    return select;
  }

  /** Extend board objects in a given node.
   *  If the board objects cannot be added to this node,
   *  and the property is restricted to single usage,
   *  add a new node after this node, and add the property to this
   *  node instead.
   *  If the property is an aggregating property (e.g. markers)
   *  add the properties to this node.
   */
  public Location editAddBoardObject(Node node,
          Collection<? extends BoardObject> value, boolean addAfter) {
    undoEditingStart();
    nextEvent.setBoardChanged(true);

    if (!value.isEmpty()) {
      BoardObject b = value.iterator().next();
      GenericPropertyFamily fam = b.getFamily();
      BoardObjectSource bs = (BoardObjectSource)fam;
      if (fam.treeDataChanges()) {
        nextEvent.setTreeDataChanged(true);
      }
      // If the node cannot take this family, the objects go into a new node before or after it,
      // and that node is returned.
      if (node.isAddFamilyAllowed(fam)) {
        saveUndoData(node);
        bs.addBoardObject(this, node, value);
      } else {
        Node newNode = new Node();
        addNode(node, newNode, addAfter);
        saveUndoData(newNode);
        bs.addBoardObject(this, newNode, value);
        node = newNode;
      }
    }

    undoEditingDone();
    return node;
  }

  public Location editAddBoardObject(Node node,
          Collection<? extends BoardObject> value) {
    return editAddBoardObject(node, value, true);
  }

  public Location editDeleteBoardObject(Collection<? extends BoardObject> value) {
    undoEditingStart();
    nextEvent.setBoardChanged(true);
    ArrayList<BoardObject> wrk = new ArrayList<BoardObject>();
    HashSet<Node> savedNodes = new HashSet<Node>();
    ArrayList<Node> testDelete = new ArrayList<Node>();

    for (BoardObject v : value) {
      GenericPropertyFamily fam = v.getFamily();
      if (fam.treeDataChanges()) {
        nextEvent.setTreeDataChanged(true);
      }
      Node n = v.getNode();
      assert n != null;
      if (!savedNodes.contains(n)) {
        saveUndoData(n);
        savedNodes.add(n);
        testDelete.add(n);
      }
      BoardObjectSource bs = (BoardObjectSource)fam;
      wrk.add(v);
      // Objects are deleted one at a time through a one-element list, each by its own family.
      bs.deleteBoardObject(this, n, wrk);
      wrk.clear();
    }
    // Nodes are checked for emptiness only after all objects are removed.
    for (int ct = 0; ct < testDelete.size(); ct++) {
      Node n = testDelete.get(ct);
      if (n.isEmpty()) {
        deleteNode(n);
      }
    }

    undoEditingDone();
    // Location in diagram axis is no longer present after the deletion of an item.
    return null;
  }

  public void editMoveBoardObject(Collection<Node> nodes,
          Collection<? extends BoardObject> value, PositionTransform trans) {
    undoEditingStart();
    nextEvent.setBoardChanged(true);
    nextEvent.setTreeDataChanged(true);

    for (BoardObject v : value) {
      if (v.canTransform(trans)) {
        Node n = v.getNode();
        saveUndoData(n);
        v.transform(trans);
      }
    }
    if (nodes != null) {
      for (Node n : nodes) {
        ValueFigure vf = n.getValueFigure();
        if (vf != null) {
          BoardArea area = vf.getVisibleArea();
          // Figure visible areas move with the board objects if the transform applies to them.
          if (area != null && area.canTransform(trans)) {
            saveUndoData(n);
            vf.setVisibleArea(area.transform(trans));
          }
        }
      }
    }

    undoEditingDone();
  }

  /** Perform several changes on the game tree in one transaction.
   */
  public void editBatch(BatchEdit edit) {
    undoEditingStart();
    nextEvent.setBoardChanged(true);

    try {
      // First write back ALL changes into the node state, so generate the correct
      // undo information.
      ArrayList<Location> toInsert = edit.getAddOrder();
      if (toInsert.size() > 0) {
      }
      // Insertions run first, then subtree deletions, and finally property edits. The root node is
      // never deleted, and the edit is closed even if a step throws.
      for (Location insert : toInsert) {
        if (insert instanceof Node) {
          Location previous = edit.getPreviousToNode((Node)insert);
          if (previous instanceof Node) {
            Location parent = previous.getParent();
            int inx = parent.getIndex(previous);
            undoAddLocation(parent, insert, inx + 1, parent);
          } else {
            undoAddLocation(previous, insert, 0, previous);
          }
        } else {
          Location previous = edit.getPreviousToVariation((Variation)insert);
          if (previous instanceof Variation) {
            Location parent = previous.getParent();
            int inx = parent.getIndex(previous);
            undoAddLocation(parent, insert, inx + 1, parent);
          } else {
            undoAddLocation(previous, insert, 0, previous);
          }
        }
      }
      Set<Location> toDelete = edit.getDeleteLocationTrees();
      if (toDelete.size() > 0) {
      }

      for (Location loc : toDelete) {
        // Delete the start node - but not if it's the root
        if (loc != getRootNode()) {
          deleteLocationTree(loc);
        }
      }

      Set<Node> toEdit = edit.getEditNodes();
      for (Node loc : toEdit) {
        saveUndoData(loc);
        Map<FamilyDef, FamilyValue> edits = edit.getEditNodeProperty(loc);
        for (Map.Entry<FamilyDef, FamilyValue> ent : edits.entrySet()) {
          editProperty(loc, ent.getKey(), ent.getValue());
        }
      }
    } finally {
      undoEditingDone();
    }
  }

  /** Modify or delete a property in a node. 
   *  @param newValue new property value, if <tt>null,
   *  the property is deleted in this node</tt>
   */
  public void editProperty(Node node, GenericPropertyFamily family, 
          FamilyValue newValue) {
    // The snapshot is taken before the change, even when newValue is null.
    saveUndoData(node);
    updatePropertyValue(node, family, newValue);
  }

  /** Modify or delete a property in a node.
   *  @param newValue new property value, if <tt>null,
   *  no operation is performed</tt>
   */
  public void editProperty(Node node, FamilyValue newValue) {
    saveUndoData(node);
    if (newValue == null) {
      return;
    }
    updatePropertyValue(node, newValue.getFamily(), newValue);
  }

  /** Change the property in a node. If the node is empty, delete it.
   *  @param newVal new property value
   */
  public Location editPropertyChange(Node node, FamilyValue newVal) {
    editProperty(node, newVal);
    Location select = node;
    if (node.isEmpty()) {
      select = deleteNode(node);
    }
    return select;
  }

  /** Start of a property edit session. For efficiency with the undo
   *  buffer, use this method when multiple property edits are done
   *  subsequently.
  */
  public void editPropertyEditStart(Node node) {
    undoEditingStart();
    nextEvent.setBoardChanged(true);
    if (node != null) {
      saveUndoData(node);
    }
  }

  public void editPropertyEditStart() {
    editPropertyEditStart(null);
  }

  public void editPropertyEditEnd() {
    undoEditingDone();
  }

  /** Commit the changes. This notifies the stop edit listeners.
   */
  public void commitChanges() {
    fireStopEditEvent();
  }

  public boolean canUndo() {
    return getUndoList().size() > 0;
  }

  /**
   * Precondition: canUndo() is true. The records of one edit are undone in reverse order and the
   * edit moves to the redo list.
   */
  public Location editUndo() {
    Location res = null;
    ArrayList<ArrayList<UndoRecord>> undo = getUndoList();
    int pos = undo.size() - 1;
    ArrayList<UndoRecord> changes = undoList.get(pos);
    undo.remove(pos);
    getRedoList().add(changes);
    performEditingStart();
    for (int ct = changes.size() - 1; ct >= 0; ct--) {
      UndoRecord rec = changes.get(ct);
      res = rec.undoIt(this);
    }
    performEditingDone();
    return res;
  }

  public boolean canRedo() {
    return getRedoList().size() > 0;
  }

  /**
   * Precondition: canRedo() is true. Records are replayed in their original order.
   */
  public Location editRedo() {
    Location res = null;
    ArrayList<ArrayList<UndoRecord>> redo = getRedoList();
    int pos = redo.size() - 1;
    ArrayList<UndoRecord> changes = redoList.get(pos);
    redo.remove(pos);
    getUndoList().add(changes);
    performEditingStart();
    for (int ct = 0; ct < changes.size(); ct++) {
      UndoRecord rec = changes.get(ct);
      res = rec.redoIt(this);
    }
    performEditingDone();
    return res;
  }

  public String getSGFFragment(Location firstNode, Location lastNode) {
    NodeDataContainer data = writeFragment(firstNode, lastNode);
    Writer wrt = new StringWriter();
    SGFWriter writer = new SGFWriter(new NodeDataContainer[] {data},
            new Game[] {this});
    // IO failures are ignored; the text written so far is returned.
    try {
      writer.writeFile(wrt);
      wrt.close();
    } catch (IOException e) {
    }
    return wrt.toString();
  }

  /** Move or copy a whole tree of nodes.
   *  Return the new tree range. This edit action can be undone.
   *  @param sourceParent source parent node
   *  @param start start of the tree range
   *  @param end end of the tree range (exclusive)
   *  @param newParent new parent node
   *  @param newPos position to insert the new node
   *  @param deleteSource delete the source node (cut) or just copy it (paste)
   *  @return the new range in the target after the paste,
   *   null if no operation was performed / start or target node
   *   is same node
   */
  public Location[] editMoveTree(Location sourceParent, int start, int end,
          Location newParent, int newPos, boolean deleteSource) {
    assert sourceParent.getClass() == newParent.getClass();
    assert start < end;
    assert !(sourceParent == newParent && start <= newPos && end > newPos);

    Location target = null;
    // The target location is captured before the source is deleted, so the insert position can be
    // looked up again after deletion shifts indexes in the same parent.
    if (newPos < newParent.getChildCount()) {
      target = newParent.getChildAt(newPos);
    }
    // The first node of the top Variation is the root node; it can neither be moved nor have
    // anything inserted in front of it.
    if (sourceParent == getRoot() && start == 0) {
      return null;
    }
    if (newParent == getRoot() && newPos == 0) {
      return null;
    }
    undoEditingStart();
    HashMap<Object, Location[]> data = new HashMap<Object, Location[]>();
    Object root = copyTree(sourceParent, start, end, data);
    if (deleteSource) {
      deleteTree(sourceParent, start, end, true);
    }
    int insertPos = newParent.getChildCount();
    if (target != null) {
      insertPos = newParent.getIndex(target);
    }
    pasteTree(newParent, insertPos, root, data);
    undoEditingDone();

    // Returns the first and last pasted location. For example, a range 2..5 pasted at 0 returns
    // children 0 and 2.
    return new Location[] {
      newParent.getChildAt(insertPos),
      newParent.getChildAt(insertPos + (end - start - 1))
    };
  }

  /** Make a variation of <tt>parent</tt> the main continuation. The
   *  current continuation after <tt>parent</tt> is moved into a new
   *  variation of <tt>parent</tt>.
   *  @param parent node where the variations branch off
   *  @param mainVarPos position of the new variation holding the old continuation
   *  @param newMainVar index of the variation becoming the new continuation;
   *  if < 0 an empty node becomes the continuation.
   */
  public Location[] editMainVariation(Node parent, int mainVarPos, int newMainVar) {
    HashMap<Object, Location[]> data = new HashMap<Object, Location[]>();
    undoEditingStart();
    Location[] newPos = changeMainVariation(parent, mainVarPos, newMainVar, data);
    undoEditingDone();
    return newPos;
  }

  /** Move all variations in the path from the node to a game top 
   *  into the rest of the path. Variations in the lowest (tip) level 
   *  will not get affected.
   *  @return new elements after this operation as a list of 2 element pair (Variation
   *   and element inside the variation). If the node is already the main node,
   *   null is returned.
   */
  public Location[] editMoveToGame(Node node) {
    HashMap<Object, Location[]> data = new HashMap<Object, Location[]>();
    Location[] newPos = null;
    Variation parent = node.getParentVariation();
    undoEditingStart();
    // Promotes each variation on the way up to the main line, from the node's own level to the
    // top.
    while (parent != null) {
      Node pNode = parent.getParentNode();
      if (pNode == null) {
        break;
      }
      newPos = changeMainVariation(pNode, 0, pNode.getIndex(parent), data);
      parent = pNode.getParentVariation();
    }
    undoEditingDone();
    return newPos;
  }

  /** Delete the children of <tt>parent</tt> from index <tt>firstNode</tt>
   *  up to <tt>lastNode</tt> (exclusive) together with their sub-trees.
   *  @return always null
   */
  public Location editDeleteTree(Location parent, int firstNode, int lastNode) {
    // Because && binds tighter than ||, this returns null either when the range starts at the root
    // node or whenever lastNode is 0.
    if (parent == getRoot() && firstNode == 0 || lastNode == 0) {
      return null;
    }
    undoEditingStart();
    nextEvent.setBoardChanged(true);
    nextEvent.setTreeDataChanged(true);

    deleteTree(parent, firstNode, lastNode, true);
    undoEditingDone();
    return null;
  }

  /** Delete a node in the variation tree. */
  public Location editDeleteLocation(Location loc) {
    Location parent = loc.getParent();
    int inx = parent.getIndex(loc);
    if (loc == getRootNode()) {
      return null;
    }
    return editDeleteTree(parent, inx, inx + 1);
  }

  public Location editPasteSGF(Variation parent, int insertPos,
          Reader rdr, boolean deleteEmptyCurrent) {

    SGFParser parser = null;
    NodeDataContainer root = null;
    SGFTokenizer token = new SGFTokenizer(rdr);
    parser = new SGFParser(token);
    // Any parse or IO failure leaves root null and makes the paste a no-op that returns null.
    // Tokenizer warnings are added only after a successful parse.
    try {
      parser.parseFile();
      root = parser.next();
      if (token.getWarnings() != null) {
        for (SGFReadError err : token.getWarnings()) {
          addError(err);
        }
      }
    } catch (SGFReadError e) {
    } catch (IOException e) {
    }
    if (root == null) {
      return null;
    }
    undoEditingStart();
    nextEvent.setBoardChanged(true);
    nextEvent.setTreeDataChanged(true);
    // Switches readTree into delayed mode so inserted nodes produce tree events and undo data.
    delayedAddList = new ArrayList<Object[]>();
    SGFConfig readConf = FamilyRoot.getFamilyRoot().getSGFConfig(root);
    SGFConfig ioconf = getReadConfig();
    // The file's own read configuration applies while parsing the pasted text; the game's
    // configuration is restored in every case.
    try {
      setReadConfig(readConf);
      ArrayList<Node> newNodes = new ArrayList<Node>();
      readTree(parent, insertPos, root, newNodes);
      parseVariation(newNodes, getRootNode());
    } finally {
      setReadConfig(ioconf);
    }

    // Find a node where all edited elements are children.
    Node newCurrent = parent.getParentNode();
    if (newCurrent == null) {
      newCurrent = parent.getNodeAt(0);
    }
    createAddLocationUndoInfo(newCurrent);
    undoEditingDone();
    Node current = parent.getNodeAt(insertPos);
    // Deleting the empty node before the paste is a second, separate edit with its own undo step.
    if (deleteEmptyCurrent && insertPos > 0) {
      Node prev = parent.getNodeAt(insertPos - 1);
      if (prev.isEmpty()) {
        return editDeleteNode(prev); 
      }
    }
    return current;
  }

  public Location editPasteSGF(Node afterNode, Reader sgf) {
    Variation parent = afterNode.getParentVariation();
    int insertPos = parent.getIndex(afterNode) + 1;
    return editPasteSGF(parent, insertPos, sgf, true);
  }

  public ArrayList<Node> getAllNodes() {
    ArrayList<Node> all = new ArrayList<Node>();
    Iterator<Location> iter = getReadingOrderIterator();
    while (iter.hasNext()) {
      Location loc = iter.next();
      if (loc instanceof Node) {
        all.add((Node)loc);
      }
    } 
   
    return all;
  }

  public ArrayList<BoardObject> getAllBoardObjects() {
    ArrayList<BoardObject> all = new ArrayList<BoardObject>();
    Iterator<Location> iter = getReadingOrderIterator();
    while (iter.hasNext()) {
      Location loc = iter.next();
      if (loc instanceof Node) {
        Node n = (Node)loc;
        n.getAllBoardObjects(this, all);
      }
    }

    return all;
  }

  public Iterator<Location> getReadingOrderIterator() {
    return new ReadingIterator(getRoot(), true, true);
  }

  public Iterator<Location> getReadingOrderIterator(Node startPos) {
    return new ReadingIterator(startPos, true, true);
  }

  public Iterator<Location> getReadingOrderBackIterator(Node startPos) {
    return new ReadingIterator(startPos, true, false);
  }

  public Location stepNextNoVariation(Location loc) {
    while (true) {
      Location parent = loc.getParent();
      if (parent == null) {
        return null;
      }
      loc = parent.getNextChild(loc);
      if (loc == null) {
        loc = parent;
      } else {
        return loc;
      }
    }
  }

  public Location stepBackNoVariation(Location loc) {
    Location parent = loc.getParent();
    if (parent == null) {
      return null;
    }
    Location l2 = parent.getPreviousChild(loc);
    if (l2 != null) {
      return l2;
    }
    // In linear order, the step back from a variation lands on the node after its parent node.
    if (loc instanceof Variation && getVariationOrder() == 1) {
      return parent.getNext();
    }
    return parent;
  }

  public Location stepNextSibling(Location loc, boolean enterVariations) {
    if (!enterVariations) {
      return stepNextNoVariation(loc);
    }
    
    if (loc instanceof Variation) {
      return loc.getChildAt(0);
    }
    Location parent = loc.getParent();
    if (parent == null) {
      return null;
    }
    // If the previous sibling has children, its first child is the next location.
    Location loc2 = parent.getPreviousChild(loc);

    if (loc2 != null && loc2.getChildCount() > 0) {
      return loc2.getChildAt(0);
    }
    // Climbs until a next sibling exists. A Variation found one level up is entered; otherwise the
    // climb continues from that sibling.
    do {
      // Jump up to the next parent in any case if
      // the tree part was traversed. Don't need to test other variations.

      parent = loc.getParent();
      loc2 = parent.getNextChild(loc);
      if (loc2 != null) {
        return loc2;
      }
      loc = parent;
      parent = loc.getParent();
      if (parent == null) {
        return null;
      }
      loc2 = parent.getNextChild(loc);
      if (loc2 != null) {
        loc = loc2;
        if (loc instanceof Variation) {
          return loc;
        }
      }

      // Restart and get away from the path in any case.
    } while (true);
  }

  /** Get the last location in a sibling tree.
   */
  private Location getLastInSiblingTree(Variation var) {
    Node n;
    do {
      n = (Node)var.getChildAt(var.getChildCount() - 1);
      if (n.getSiblingCount() == 0) {
        return n;
      }
      var = n.getSiblingAt(n.getSiblingCount() - 1);
    } while (true);
  }

  private Location getLastInSiblingTree(Node n) {
    Variation var;

    while (n.getSiblingCount() != 0) {
      var = n.getSiblingAt(n.getSiblingCount() - 1);
      n = (Node)var.getChildAt(var.getChildCount() - 1);
    }
    return n;
  }

  private Location stepBackSibling(Location loc, boolean enterVariations) {
    if (!enterVariations) {
      return stepBackNoVariation(loc);
    }

    Location parent = loc.getParent();
    if (parent == null) {
      return null;
    }
    int inx = parent.getIndex(loc);
    if (loc instanceof Variation) {
      if (inx == 0) {
        Location pp = parent.getParent();
        if (pp == null) {
          return null;
        }
        return pp.getNextChild(parent);
      }
      return getLastInSiblingTree((Variation)loc.getPrevious());
    }
    if (inx == 0) {
      return loc.getParent();
    }
    inx--;
    loc = parent.getChildAt(inx);
    if (inx == 0) {
      return loc;
    }
    return getLastInSiblingTree((Node)loc);
  }

  private Location stepNextChild(Location loc, boolean enterVariations) {
    if (!enterVariations) {
      return stepNextNoVariation(loc);
    }

    if (loc.getChildCount() > 0) {
      return loc.getChildAt(0);
    }
    do {
      Location parent = loc.getParent();
      if (parent == null) {
        return null;
      }
      int inx = parent.getIndex(loc);
      if (inx + 1 < parent.getChildCount()) {
        return parent.getChildAt(inx + 1);
      }
      loc = parent;
    } while (true);
  }

  public Location stepBackChild(Location loc, boolean enterVariations) {
    if (!enterVariations) {
      return stepBackNoVariation(loc);
    }

    Location parent = loc.getParent();
    if (parent == null) {
      return null;
    }
    int inx = parent.getIndex(loc);
    // The step back goes to the deepest last descendant of the previous sibling, or to the parent
    // for a first child. The top Variation yields null.
    if (inx > 0) {
      loc = parent.getChildAt(inx - 1);
      inx = -1;
    } else {
      inx = parent.getIndex(loc);
      loc = parent;
    }
    if (inx == 0) {
      if (loc == fieldRoot) {
        return null;
      }
      return loc;
    }
    while (loc.getChildCount() > 0) {
      if (inx == -1) {
        loc = loc.getChildAt(loc.getChildCount() - 1);
      } else {
        loc = loc.getChildAt(inx - 1);
      }
      inx = -1;
    }
    if (loc == fieldRoot) {
      return null;
    }
    return loc;
  }

  public Location stepNext(int order, Location loc, boolean enterVariations) {
    if (order == 0) {
      return stepNextChild(loc, enterVariations);
    }
    return stepNextSibling(loc, enterVariations);
  }

  public Location stepBack(int order, Location loc, boolean enterVariations) {
    if (order == 0) {
      return stepBackChild(loc, enterVariations);
    }
    return stepBackSibling(loc, enterVariations);
  }

  public Location stepNext(Location loc, boolean enterVariations) {
    return stepNext(getVariationOrder(), loc, enterVariations);
  }

  public Location stepBack(Location loc, boolean enterVariations) {
    return stepBack(getVariationOrder(), loc, enterVariations);
  }

  /**
   * Iterates in reading order from a start location, excluding it. The variation order is fixed at
   * construction, and hasNext computes the next step without advancing.
   */
  class ReadingIterator implements Iterator<Location> {
    final int order;
    Location loc;
    final boolean visitVariation;
    final boolean forward;

    ReadingIterator(Location l, boolean var, boolean f) {
      order = getVariationOrder();
      loc = l;
      visitVariation = var;
      forward = f;
    }

    public boolean hasNext() {
      if (forward) {
        return stepNext(order, loc, visitVariation) != null;
      }
      return stepBack(order, loc, visitVariation) != null;
    }

    public Location next() {
      if (forward) {
        loc = stepNext(order, loc, visitVariation);
      } else {
        loc = stepBack(order, loc, visitVariation);
      }
      return loc;
    }

    // Removal is not supported; does nothing.
    public void remove() {
    }
  }
  
  class DiagramList extends SortedNodeList {
    /** All nodes being in the file root. */
    private TreeSet<Node> mainNodes;
    private SortedSet<Node> mainNodesView;
    private TreeSet<Node> varNodes;
    private SortedSet<Node> varNodesView;
    private TreeSet<Node> setupNodes;
    private SortedSet<Node> setupNodesView;
    
    DiagramList(Comparator<Location> cmp) {
      super(cmp);
      mainNodes = new TreeSet<Node>(cmp);
      mainNodesView = Collections.unmodifiableSortedSet(mainNodes);
      varNodes = new TreeSet<Node>(cmp);
      varNodesView = Collections.unmodifiableSortedSet(varNodes);
      setupNodes = new TreeSet<Node>(cmp);
      setupNodesView = Collections.unmodifiableSortedSet(setupNodes);
    }
    
    SortedSet<Node> getMainView() {
      return mainNodesView;
    }

    SortedSet<Node> getVarView() {
      return varNodesView;
    }

    SortedSet<Node> getSetupView() {
      return setupNodesView;
    }

    /**
     * Nodes directly in the top Variation are main-line diagrams; all others are variation
     * diagrams.
     */
    @Override
    void fireRemoved(Node n) {
      assert n.getParent() != null;
      if (n.getParent() == fieldRoot) {
        mainNodes.remove(n);
      } else {
        varNodes.remove(n);
      }
      setupNodes.remove(n);
      if (nextEvent != null) {
        nextEvent.addModifiedDiagram(n);
      }
    }
    
    @Override
    void fireAdded(Node n) {
      assert n.getParent() != null;
      if (n.getParent() == fieldRoot) {
        mainNodes.add(n);
      } else {
        varNodes.add(n);
      }
      if (n.getValueSetup() != null) {
        setupNodes.add(n);
      }
      if (nextEvent != null) {
        nextEvent.addModifiedDiagram(n);
      }
    }

    @Override 
    void fireUpdate(Node n) {
      boolean contains = setupNodes.contains(n);
      if (n.getValueSetup() != null) {
        if (!contains) {
          setupNodes.add(n);
        }
      } else {
        if (contains) {
          setupNodes.remove(n);
        }
      }
    }

    /**
     * The set is rebuilt through a HashSet because its comparator reads the current variation
     * style. After a style change, the old tree order no longer matches the comparator.
     */
    private void update(TreeSet<Node> s) {
      HashSet<Node> tmp = new HashSet<Node>(s);
      s.clear();
      s.addAll(tmp);
    }

    @Override
    void resort() {
      super.resort();
      update(mainNodes);
      update(varNodes);
      update(setupNodes);
    }
  }


  /** Comparator to sort Nodes into a tree ordered according to the variation order.
   *  There are 2 types of ordering possible: order Game tree style keeps all past moves in place:
   *<code>
   *<pre>
   * GAMETREE ORDER                      LINEAR ORDER
   *
   * bottom    -------- *                -------- *
   *           |
   *           -------- *                -------- *
   *           |
   *           ------------- *           ------------- *
   *           |             |
   *           |             ------- *   ------------- *
   *           |             |
   * current   * ------------ *          * ------------ *
   *  
   *   -- past moves displayed in the right side
   *  </pre>
   *</code>
   */
  class LocationOrderComparator implements Comparator<Location>, Serializable {

    /**
     * Reads the variation style on each call, so sets sorted with this comparator must be resorted
     * when the style changes.
     */
    public int compare(Location obj1, Location obj2) {
      return comparePath(getVariationOrder(), obj1, obj2);
    }
  }
}
