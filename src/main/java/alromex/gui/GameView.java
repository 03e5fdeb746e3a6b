package alromex.gui;

import alromex.gui.view.BoardCharSequence;
import alromex.gui.view.GuiDiagram;
import alromex.gui.view.SgfText;
import alromex.platf.NativeFactory;
import alromex.sgf.BoardArea;
import alromex.sgf.BoardItem;
import alromex.sgf.BoardObject;
import alromex.sgf.BoardPosition;
import alromex.sgf.Game;
import alromex.sgf.GameChangeEvent;
import alromex.sgf.GameChangeListener;
import alromex.sgf.GamePreChangeEvent;
import alromex.sgf.GamePreChangeListener;
import alromex.sgf.Location;
import alromex.sgf.Node;
import alromex.sgf.SGFSettings;
import alromex.sgf.StopEditEvent;
import alromex.sgf.StopEditListener;
import alromex.sgf.Variation;
import alromex.sgf.board.BoardLabel;
import alromex.sgf.board.BoardMove;
import alromex.sgf.property.BoardObjectArray;
import alromex.sgf.property.FamilyMove;
import alromex.sgf.property.ValueFigure;
import alromex.sgf.property.ValueMark;
import alromex.sgf.property.ValueMove;
import alromex.sgf.property.ValueSetup;
import alromex.sgf.view.Diagram;
import alromex.sgf.view.DiagramCache;
import alromex.sgf.view.DiagramElements;
import alromex.sgf.view.DiagramGeneration;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.EventListenerList;

/**
 * Management of an active view into a {@link alromex.sgf.Game}. This class maintains
 * the current {@link alromex.sgf.Game} and the current position i.e.
 * the current {@link alromex.sgf.Node} together with the
 * corresponding {@link alromex.sgf.view.Diagram}.
 * Views exchange changes with each other via property changes of the GameView.
 *
 * @see alromex.sgf.view.Diagram
 * @see alromex.sgf.Game
 * @see alromex.sgf.Node
 */

public final class GameView implements DiagramCache, GamePreChangeListener, StopEditListener, GameChangeListener {
    /**
     * Underlying {@link alromex.sgf.Game}.
     */
    private Game fieldGame;

    /**
     * current Location position.
     * @see #setCurrentLocation(Location)
     */
    private Location selectedLocation;

    /**
     * End of the current selection range
     * @see #setCurrentRange(Location, Location)
     */
    private Location selectedEndLocation;

    /**
     * Current Node position
     * @see #setCurrentNode(Node)
     */
    private Node selectedNode;

    /**
     * Current Path, i.e. the sequence of Nodes from the top-most Node to
     * the current Node.
     * @see #getCurrentPath()
     */
    private List<Node> currentPath;

    /**
     * Generation configuration for the diagrams.
     */

    private DiagramGeneration generation;

    /**
     * Current Diagram
     * @see #getCurrentDiagram()
     */
    private GuiDiagram fieldCurrentDiagram;

    /**
     * Current selection of GuiDiagram Objects.
     * There are two selections managed by the selection:
     * Via an Area on the board
     * and also via singular Nodes.
     * @see alromex.gui.UserSelection
     */
    private UserSelection selection;

    /**
     * All Actions of editing functionality
     */
    private EditActions actions;

    /**
     * Color Overriding of next default move
     */
    private int nextMoveColor;

    private UserSettings userSettings;

    private Frame parent;

    /**
     * Board Editing Mode
     */
    private int boardEditMode;
    /**
     * Label Mode for new Labels
     */
    private String editLabelNext="A";

    /**
     * Autoincrement of new Labels after each new label
     */
    private boolean editLabelAutoinc=true;

    /**
     * Set by any change that affects the diagram; getCurrentDiagram clears it when it regenerates.
     */
    private boolean regenerate=true;

    /**
     * Game Version of generated Diagram
     */

    private int gameVersion=-1;

    /**
     * Current Elements Configuration
     */
    private DiagramElements elements;



    /**
     * Shared by all views; filled lazily by loadCursor.
     */
    private static final Cursor editCursor[]=new Cursor[13];

    /**
     * Property field: game.
     * Property can be changed with setters and getters.
     */
    public static final String PROPERTY_GAME = "game";
    /**
     * Property field: currentNode.
     * Property can be changed with setters and getters.
     */
    public static final String PROPERTY_CURRENT_NODE = "currentNode";
    /**
     * Property field: currentLocation.
     * Property can be changed with setters and getters.
     */
    public static final String PROPERTY_CURRENT_LOCATION = "currentLocation";
    /**
     * Property: current Path
     */
    public static final String PROPERTY_CURRENT_PATH = "currentPath";
    /**
     * boardEditMode Property
     */
    public static final String PROPERTY_BOARD_EDIT_MODE = "boardEditMode";
    /**
     * Color-Overwrite of next free moves
     */
    public static final String PROPERTY_NEXT_MOVE_COLOR = "nextMoveColor";


    public static final String PROPERTY_GENERATION = "generation";

    public static final String PROPERTY_ELEMENTS = "elements";

    public static final String PROPERTY_BOARD_OPTIONS = "boardOptions";

    public static final String PROPERTY_MODE_LABEL_NEXT="labelEditModeNext";

    public static final String PROPERTY_MODE_LABEL_AUTOINC="labelEditModeAutoInc";

    /**
     * Number of Edit Modes
     */
    public static final int EDITMODE_COUNT=5;

    /**
     * Standard mode
     */
    public static final int EDITMODE_NORMAL=0;

    /**
     * Fast input mode: moves
     */
    public static final int EDITMODE_MOVE=256;

    /**
     * Fast input mode: Setup (Black)
     */
    public static final int EDITMODE_SETUP=512;

    /**
     * Fast input mode: mark characters
     */
    public static final int EDITMODE_MARK=768;

    /**
     * Fast input mode: territory.
     */
    public static final int EDITMODE_TERRITORY=1024;

    /**
     * Mask for the edit modes
     */
    public static final int EDITMODE_MASK=0xf00;

    /**
     * Fast input mode: set black stones
     */
    public static final int EDITSUB_SETUP_SETBLACK=512;

    /**
     * Fast input mode: set white stones
     */
    public static final int EDITSUB_SETUP_SETWHITE=513;

    /**
     * Fast input mode: mark characters
     */
    public static final int EDITSUB_MARK_CHAR=768;

    /**
     * Fast input mode: mark labels
     */
    public static final int EDITSUB_MARK_LABEL=769;

    /**
     * Sub-modes keep their mode in the upper byte, so masking with EDITMODE_MASK recovers it.
     */
    public static final int EDITSUB_MARK_X=770;

    public static final int EDITSUB_MARK_CIRCLE=771;

    public static final int EDITSUB_MARK_TRIANGEL=772;

    public static final int EDITSUB_MARK_SQUARE=773;

    public static final int EDITSUB_TERRITORY_WHITE=1024;

    public static final int EDITSUB_TERRITORY_BLACK=1025;

    /**
     * Mask for the edit sub modes
     */
    public static final int EDITSUB_MASK=0xff;


    /**
     * Property support
     */
    protected transient PropertyChangeSupport propertyChange;

    /**
     * Listener list
     */
    private transient EventListenerList listenerList=new EventListenerList();



    /**
     * Listener on changes of the user settings
     */
    private UserSettingsListener userSettingsListener=new UserSettingsListener();

    class UserSettingsListener implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent evt) {
            // Board options reload the elements from the user settings and mark the diagram for
            // regeneration before the event is forwarded.
            if (evt.getPropertyName().equals(PROPERTY_BOARD_OPTIONS)) {
                elements=userSettings.getDiagramElements(0);
                updateGeneration();
                propertyChange.firePropertyChange(PROPERTY_BOARD_OPTIONS, null, null);
            }
        }
    }


    /**
     * GamePreChangeListener: Replacement of currently selected Node
     */
    public void gamePreModification(GamePreChangeEvent ect) {
        Location n=selectedLocation;
        while (true) {
            // Replacements can be chained, so the lookup repeats until no further replacement
            // exists. This relies on the chain ending in null.
            Location nn=ect.getReplacement(n); // follow chained replacements
            if (nn==null) break;
            n=nn;
        }
        // If the selected Location is replaced, the view moves to its replacement. Otherwise it
        // stays put and only the deleted Locations are dropped from the node selection.
        if (n!=this.selectedLocation) {
            setCurrentLocation(n);
        } else {
            selection.deleteNodes(ect.getDeletedLocations());
        }
    }

    public void gameModified(GameChangeEvent evt) {
        // delete selections of Board
        selection.deleteDeletedBoardObjects();
        fireNextColorChange();
    }

    public void editingStopped(StopEditEvent evt) {
        fireStopEditEvent();
    }

    public GameView() {
        UserSettings set=UserSettings.getSettings();
        this.generation=set.getDiagramGeneration(1);
        this.elements=set.getDiagramElements(0);
        this.selection=new UserSelection(this);
        fieldCurrentDiagram=new GuiDiagram();
        // Order matters here. selection and fieldCurrentDiagram must exist before setGame, because
        // it selects a Node and configures the diagram. setGame also fires through
        // getPropertyChange, which creates the property support that later direct uses of the
        // propertyChange field depend on.
        setGame(new Game(19, 19));
        this.actions=new EditActions();
        actions.setGameView(this);
    }

    private void updateGeneration() {
        regenerate=true;
    }

    /** Add a PropertyChangeListener to the listener list.
     * The listener is registered for all properties.
     * @param listener The PropertyChangeListener to be added
     */
    public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
        getPropertyChange().addPropertyChangeListener(listener);
    }

    /** Add a PropertyChangeListener for a specific property.  The
     * listener will be invoked only when a call on firePropertyChange
     * names that specific property.
     * @param propertyName  The name of the property to listen on.
     * @param listener  The PropertyChangeListener to be added
     */
    public synchronized void addPropertyChangeListener(String propertyName, 
                                                       PropertyChangeListener listener) {
        getPropertyChange().addPropertyChangeListener(propertyName, listener);
    }

    public void firePropertyChange(PropertyChangeEvent evt) {
        getPropertyChange().firePropertyChange(evt);
    }
    public void firePropertyChange(String propertyName,
                                   int oldValue,
                                   int newValue) {
        getPropertyChange().firePropertyChange(propertyName, oldValue, newValue);
    }
    public void firePropertyChange(String propertyName, 
                                   Object oldValue, 
                                   Object newValue) {
        getPropertyChange().firePropertyChange(propertyName, oldValue, newValue);
    }
    public void firePropertyChange(String propertyName, 
                                   boolean oldValue, 
                                   boolean newValue) {
        getPropertyChange().firePropertyChange(propertyName, oldValue, newValue);
    }

    public static GuiDiagram getPreviewDiagram(Game g, ValueFigure fig, boolean figElements, Node startNode, Node endNode, boolean collectComment) {
        if (g==null) return null;
        List<Node> lin=Game.getLinearSequence(endNode, endNode);
        GuiDiagram d=GuiDiagram.createConfigured();
        d.generateDiagram(g, lin, startNode, fig, figElements, collectComment, null);
        return d;
    }

    public static GuiDiagram getBrowseDiagram(Game g, Node startNode, Node endNode, boolean collectComment) {
        SGFSettings sgfSet=SGFSettings.getSGFSettings();
        return getPreviewDiagram(g, sgfSet.getDefaultFigure(), false, startNode, endNode, collectComment);
    }

    public GuiDiagram getPrintDiagram(Node includeNode, boolean collectComment) {
        if (getGame()==null) return null;
        return GuiDiagram.createPrintDiagram(getGame(), includeNode, collectComment);
    }

    private void generateCurrentDiagram(GuiDiagram d, BoardArea area) {
        Node pos=getCurrentNode();
        d.generateDiagram(getGame(), Game.getLinearSequence(pos, pos), false, false, area);
    }

    public Diagram getCurrentDiagram(BoardArea displayPos) {
        // A null area returns the cached current diagram. Any other area gets a fresh diagram on
        // every call, and that diagram is never cached. Without a game, the fresh diagram stays
        // ungenerated.
        if (displayPos==null) return getCurrentDiagram();
        GuiDiagram d=new GuiDiagram();
        if (getGame()!=null) {
            d.setGeneration(this.getGeneration());
            d.setElements(elements);
            generateCurrentDiagram(d, displayPos);
        }
        return d;
    }

    public GuiDiagram getDisplayedDiagram(BoardArea displayPos) {
        if (getGame()==null) return null;
        UserSettings.getSettings();
        GuiDiagram d=new GuiDiagram();
        d.setGeneration(this.getGeneration());
        // This uses a copy of the default figure elements from SGFSettings rather than this view's
        // elements.
        d.setElements(SGFSettings.getSGFSettings().getDefaultFigureElementsCopy());
        generateCurrentDiagram(d, displayPos);
        return d;
    }

    public GuiDiagram getCurrentDiagram() {
        if (getGame()!=null) {
            // The shared diagram is regenerated in place, so every holder of the returned instance
            // sees the update. This happens when the game version differs from the one last
            // generated, or when a setter has set regenerate. gameVersion starts at -1, so the
            // first call always generates.
            if (fieldGame.getVersion()!=this.gameVersion || regenerate) {
                regenerate=false;
                gameVersion=fieldGame.getVersion();
                GuiDiagram d=fieldCurrentDiagram;
                d.setGeneration(this.getGeneration());
                d.setElements(this.elements);
                generateCurrentDiagram(d, null);
            }
        }
        return fieldCurrentDiagram;
    }

    /**
     * Getter for property game.
     * @return Value of property game.
     */
    public Game getGame() {
        return this.fieldGame;
    }
    /**
     * Setter for property game.
     * @param game New value of property game.
     */
    public void setGame(Game game) {
        // Edits in progress are stopped before the game is swapped. game must not be null, because
        // it is dereferenced below.
        fireStopEditEvent();
        Game oldValue = this.fieldGame;
        this.fieldGame=game;
        if (oldValue!=null) {
            oldValue.removeGamePreChangeListener(this);
            oldValue.removeGameChangeListener(this);
            oldValue.removeStopEditListener(this);
        }
        game.addGamePreChangeListener(this);
        game.addGameChangeListener(this);
        game.addStopEditListener(this);
        fieldCurrentDiagram.setGameConf(game);
        regenerate=true;
        // The first child of the game's root becomes the current Node.
        setCurrentLocation((Node) game.getRoot().getChildAt(0)); // resets path, too
        firePropertyChange(PROPERTY_GAME, oldValue, game);
    }

    /**
     * return Property Listener list - construct if not yet done
     */
    protected PropertyChangeSupport getPropertyChange() {
        if (propertyChange==null) {
            propertyChange=new PropertyChangeSupport(this);
        }
        return propertyChange;
    }

    /** Checks if there are any listeners for a specific property.
     * @param propertyName  The name of the property.
     * @return <code>true</code> if there are one or more listeners for the given property
     */
    public synchronized boolean hasListeners(String propertyName) {
        return getPropertyChange().hasListeners(propertyName);
    }

    /** Remove a PropertyChangeListener from the listener list.
     * This removes a PropertyChangeListener that was registered
     * for all properties.
     * @param listener The PropertyChangeListener to be removed
     */
    public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
        getPropertyChange().removePropertyChangeListener(listener);
    }

    /** Remove a PropertyChangeListener for a specific property.
     * @param propertyName  The name of the property that was listened on.
     * @param listener  The PropertyChangeListener to be removed
     */
    public synchronized void removePropertyChangeListener(String propertyName,
                                                          PropertyChangeListener listener) {
        getPropertyChange().removePropertyChangeListener(propertyName, listener);
    }
    /**
     * Getter for current Location
     * @return the current Location
     */
    public Location getCurrentLocation() {
        return selectedLocation;
    }
    /**
     * Getter for current Node
     * @return the current Node
     */
    public Node getCurrentNode() {
        return selectedNode;
    }

    /**
     * Getter for current Path. Subsequence: 1st Node is top-most
     * @return Game Sequence Nodes from Root to current Node
     */
    public List<Node> getCurrentPath() {
        return currentPath;
    }

    /**
     * Set current Path for diagram generation
     */
    private void setCurrentPath(Node loc) {
        List<Node> oldPath=currentPath;
        List<Node> newPath=getGame().getDynamicSequence(loc.getParentVariation());
        if (oldPath!=null && oldPath.size()==newPath.size()) {
            for (int ct=oldPath.size()-1; ct>=0; ct--) {
                // Paths are compared by identity from the last Node backwards. When both paths
                // have the same size and every entry matches, the method returns without firing.
                // Two empty paths never reach the return, so they still fire.
                if (oldPath.get(ct)!=newPath.get(ct)) { break; }
                if (ct==0) return;
            }
        }
        this.currentPath=newPath;
        firePropertyChange(PROPERTY_CURRENT_PATH, oldPath, this.currentPath);
    }

    public boolean isInCurrentPath(Node n) {
        return currentPath.contains(n);
    }

    public void resetCurrentPath() {
        setCurrentPath(selectedNode);
    }

    public Location gotoBackCurrentNode(int steps) {
        Location loc=getCurrentLocation();
        while (steps>0) {
            Location newLoc=getGame().stepBack(loc, false);
            // Stops early when no earlier Location exists. It returns the furthest Location
            // reached, which can be the current one.
            if (newLoc==null) break;
            loc=newLoc;
            steps--;
        }
        return loc;
    }

    public Location gotoNextCurrentNode(int steps) {
        List<Node> curr=getCurrentPath();
        int inx=curr.indexOf(getCurrentNode());
        if (inx<0) {
            // The current Node is not on the path, so the path is rebuilt from it. Rebuilding
            // counts as one of the requested steps; with steps 1 the current Node itself is
            // returned.
            resetCurrentPath();
            curr=getCurrentPath();
            inx=curr.indexOf(getCurrentNode());
            steps--;
        } else {
            // Null is returned only when the current Node is already the last one on the path.
            if (inx==curr.size()-1) return null;
        }
        // The target is clamped to the last Node of the path. For example, with a path of 5, inx 2
        // and steps 4, the check 2<1 fails and index 4 is returned; with steps 1 it returns index
        // 3.
        if (inx<curr.size()-steps) {
            return curr.get(inx+steps);
        } else {
            return curr.get(curr.size()-1);
        }
    }

    public Location gotoChangeVariationPrev() {
        boolean sib=fieldGame.getVariationOrder()==1;
        Node currentNode=getCurrentNode();
        Location currentLoc=getCurrentLocation();
        if (currentLoc instanceof Variation) {
            // at a variation, go to previous variation
            Location newLocation=(Variation)currentLoc.getPrevious();
            if (newLocation==null) {
                newLocation=currentLoc.getParent();
                // no previous Variation: go to parent
            }
            return newLocation;
        } else {
            Node prev=(Node)currentNode.getPrevious();
            // With variation order 1, the alternatives hang under the previous Node. Its last
            // child is chosen when stepping backwards.
            if (prev!=null && prev.getChildCount(sib)>0) { // Branch under previous node
                return prev.getChildAt(sib, prev.getChildCount(sib)-1);
            } else {
                return gotoBackCurrentNode(1);
            }
        }
    }

    public Location gotoChangeVariationNext() {
        boolean sib=fieldGame.getVariationOrder()==1;
        Node currentNode=getCurrentNode();
        Location currentLoc=getCurrentLocation();
        if (currentLoc instanceof Variation) {
            Variation var=((Variation)currentLoc);
            Location newLocation=var.getNext();
            if (newLocation==null) {
                // After the last Variation, the next sibling of the Node the variations belong to
                // is returned, when there is one.
                Node p=var.getParentNode(sib);
                if (p!=null) {
                    return p.getNext();
                }
            }
            return newLocation;
        } else {
            if (currentNode.getChildCount(sib)>0) { // first child variation
                return currentNode.getChildAt(sib, 0);
            } else {
                return gotoNextCurrentNode(1);
            }
        }
    }

    /**
     * Multi-function method to change the current Position in a Game.
     * It is strongly recommended to use this method to switch to
     * another position. The Location specifies the starting Node of the position,
     * the Node setting the new diagram position is a) that node, if Location
     * is a node, or b) the first child of a variation, if Location is a Variation
     * @param currentLocation new current Location; if null nothing is done
     */
    public void setCurrentLocation(Location currentLocation) {
        if (currentLocation==null) return;
        Node newNode;
        if (currentLocation instanceof Node) {
            newNode=(Node)currentLocation;
        } else {
            // For a Variation, its first child Node becomes the current Node.
            newNode=(Node) currentLocation.getChildAt(0);
        }
        setNodeLocation(currentLocation, newNode);
    }

    /**
     * Convenience method to set current Node - parameter is a Node
     */
    public void setCurrentNode(Node currentNode) {
        if (currentNode!=null) setNodeLocation(currentNode, currentNode);
    }

    /**
     * Convenience method to set current Node together with its
     * Location
     */
    public void setNodeLocation(Location loc, Node node) {
        setCurrentLocationRange(node, loc, loc);
    }

    /**
     * Set the current selection range
     * @param loc start and end Location of the range. if null nothing is done
     */
    public void setCurrentRange(Location[] loc) {
        if (loc==null) return;
        setCurrentRange(loc[0], loc[1]);
    }

    /**
     * Set current Location, i.e. selection range inside game (not viewed as Nodes/variations/
     * branches, but childs of one parent).
     */
    public void setCurrentRange(Location loc, Location endLoc) {
        // Both ends of the range must share the same parent; this is checked only when assertions
        // are enabled.
        assert(loc.getParent()==endLoc.getParent());
        Node node;
        if (loc instanceof Node) {
            node=(Node)loc;
        } else {
            node=(Node) loc.getChildAt(0);
        }
        setCurrentLocationRange(node, loc, endLoc);
    }

    /**
     * Set the current selection range
     * @param node main location of selection (pos. 0)
     * @param loc start Location of the range
     * @param endLoc end sequence Location (maybe any Location)
     */
    public void setCurrentLocationRange(Node node, Location loc, Location endLoc) {
        fireStopEditEvent();
        // The root Location itself is never kept as the selection. It is replaced by the given
        // Node, or by the game's root Node when that Node is null, and the range collapses to that
        // single Location.
        if (loc==getGame().getRoot()) { // root selected: use the node instead
            loc=node; if (loc==null) loc=getGame().getRootNode();
            endLoc=loc;
        }
        Node oldNode=this.selectedNode;
        Location oldLocation=this.selectedLocation;
        regenerate=true;
        // Selecting any Location clears a color override set by setNextMoveColor.
        nextMoveColor=0;
        this.selectedNode=node;
        this.selectedLocation=loc;
        this.selectedEndLocation=endLoc;
        // if this is a new path, build path new
        boolean resCurr=(currentPath==null);
        // The path is rebuilt only when the new Node is not on it. Stepping back along the path
        // therefore keeps the later Nodes, so gotoNextCurrentNode can move forward again along the
        // same line.
        if (!resCurr) { resCurr=!currentPath.contains(this.selectedNode); }
        if (resCurr) { resetCurrentPath(); }
        // Label editing restarts only when the Node actually changes, not when only the range
        // changes.
        if (oldNode!=node) {
            resetNodeEditing();
        }
        userSelected(loc, endLoc);
        // The Node event fires before the Location event, and the next-color event fires last,
        // after the selection has been rebuilt.
        firePropertyChange(PROPERTY_CURRENT_NODE, oldNode, node);
        firePropertyChange(PROPERTY_CURRENT_LOCATION, oldLocation, loc);
        fireNextColorChange();
    }

    /** Getter for property nextMoveColor. next Color if no color fixed by Game/Setup
     * @return Next Color of board
     */
    public int getNextMoveColor() {
        return getNextMoveColor(1);
    }

    /** Getter for property nextMoveColor. next Color if no color fixed by Game/Setup
     * @param defColor Color if no color known
     * @return Next Color of board
     */
    public int getNextMoveColor(int defColor) {
        // Order of precedence: the explicit override, then the cached next color of the last setup
        // Node, then the diagram's own next color, then defColor. A value of 0 always means "not
        // known".
        if (this.nextMoveColor!=0) {
            return this.nextMoveColor;
        }
        Diagram d=getCurrentDiagram(); 
        Node sn=d.getLastSetup();
        if (sn!=null) {
            ValueSetup setup=sn.getValueSetup();
            if (setup!=null) {
                int color=setup.getCachedNextColor();
                if (color!=0) return color;
            }
        }
        int col=d.getNextMoveColor();
        if (col!=0) {
            return col;
        }
        return defColor;
    }

    /** Setter for property nextMoveColor. next Color if no color fixed by Game/Setup
     * @param next Color of next Move
     * a value unequal 0 overrides the color given by the game
     */
    public void setNextMoveColor(int next) {
        int oldNextMoveColor=this.nextMoveColor;
        this.nextMoveColor=next;
        // PropertyChangeSupport suppresses the event when the old and new int values are equal.
        propertyChange.firePropertyChange(PROPERTY_NEXT_MOVE_COLOR, oldNextMoveColor, nextMoveColor);
    }

    protected void fireNextColorChange() {
        // Both values are null so PropertyChangeSupport always fires. Listeners must recompute the
        // color through getNextMoveColor.
        propertyChange.firePropertyChange(PROPERTY_NEXT_MOVE_COLOR, null, null);
    }

    /** Getter for property selection.
     * @return the last main selection of user
     * @see alromex.gui.UserSelection
     */
    public UserSelection getSelection() {
        return selection;
    }

    private void userSelectedObjects(Diagram d, boolean add, BoardArea area) {
        HashSet<BoardObject> all=new HashSet<BoardObject>();
        // For a single-point area the game is not searched, so only objects present on the board
        // items of that point are collected. The board is indexed [x][y].
        if (!area.isSingle()) {
            getGame().findObjectsInArea(d.getLastNode(), area, all);
        } // else some runtime objects will not be found
        // maybe dimming Objects: search on board
        BoardItem[][] item=d.getBoard();
        for (int cx=area.getLowX(); cx<=area.getHighX(); cx++) {
            for (int cy=area.getLowY(); cy<=area.getHighY(); cy++) {
                if (area.isIncluded(cx, cy)) {
                    BoardItem bi=item[cx][cy];
                    if (bi.getDimming()!=null) { all.add(bi.getDimming()); }
                    if (bi.getLabel()!=null) { all.add(bi.getLabel()); }
                    if (bi.getSymbol()!=null) { all.add(bi.getSymbol()); }
                    if (bi.getStone()!=null) { all.add(bi.getStone()); }
                    if (bi.getTerritory()!=null) { all.add(bi.getTerritory()); }
                }
            }
        }
        List<BoardObject> oldSel=selection.getObjects();
        // When adding, the result is the union of the area's objects and the old selection. When
        // removing, it is the old selection minus the area's objects. Removing from an empty
        // selection changes nothing.
        if (add) {
            if (oldSel!=null) { all.addAll(oldSel); }
        } else {
            if (oldSel==null) { return; }
            HashSet<BoardObject> old=new HashSet<BoardObject>(oldSel);
            old.removeAll(all); all=old;
        }
        selection.setObjects(new ArrayList<BoardObject>(all));
    }

    public void userSelected(Location start, Location end) {
        selection.clearSelection();
        Location p=start.getParent();
        // start and end must share a parent; both are turned into indices under that parent.
        selection.setLocationSelection(p, p.getIndex(start), p.getIndex(end));
        ArrayList<Location> allNodes=selection.getLocations();
        ArrayList<BoardObject> obj=new ArrayList<BoardObject>();
        ArrayList<BoardObject> invisible=new ArrayList<BoardObject>();
        Iterator<Location> iter=allNodes.iterator();
        while (iter.hasNext()) {
            Location l=iter.next();
            Node n=null; 
            if (l instanceof Node) {
                n=(Node)l;
            } else {
                n=(Node)l.getChildAt(0); // Variation -> 1st node
            }
            n.getBoardObjects(this.fieldGame, obj, invisible);
        }
        selection.setObjects(obj);
        // The selection counts as automatic unless the GUI settings ask to show all selected
        // objects.
        selection.setAutomaticSelection(!GuiSettings.getGuiSettings().isShowAllSelected());
        selection.fireUserSelectionModified();
    }

    /** User can select an area in the current Board
     * like a area marker
     * @param d Diagram the area is selected in
     * @param clearOld if true the old board selection will be removed
     * @param area selected area
     * @param single whether the area is a single selection
     */
    public void userSelected(Diagram d, boolean clearOld, BoardArea area, boolean single) {
        if (clearOld) selection.clearBoardSelection();
        boolean add=selection.merge(area, single);
        userSelectedObjects(d, add, area);
        selection.setAutomaticSelection(false);
        selection.fireUserSelectionModified();
    }

    public BoardArea getUserSelectedArea() {
        if (selection==null) return null;
        if (selection.isAutomaticSelection()) return null;
        BoardArea area=selection.getArea();
        if (area==null) return null;
        // An area smaller than 12 points is returned only when large selections are enabled.
        // Automatic selections never yield an area.
        if (!selection.isLargeSelections() && area.size()<12) return null;
        return area;
    }

    public EditActions getActions() {
        return actions;
    }

    public Frame getParent() {
        return parent;
    }

    public void setParent(Frame parent) {
        this.parent=parent;
    }

    public int getBoardEditMode() {
        return boardEditMode;
    }

    public void setBoardEditMode(int newBoardEditMode) {
        // No event fires when the mode is unchanged.
        if (newBoardEditMode==this.boardEditMode) return;
        int oldBoardEditMode=this.boardEditMode;
        this.boardEditMode=newBoardEditMode;
        propertyChange.firePropertyChange(PROPERTY_BOARD_EDIT_MODE, oldBoardEditMode, boardEditMode);
    }

    /** adds a StopEditListener to the trigger list
     * @param listener The StopEditListener to be added
     */
    public void addStopEditListener(StopEditListener listener) {
        listenerList.add(StopEditListener.class, listener);
    }

    /** removes a StopEditListener from the trigger list
     * @param listener The StopEditListener to be removed
     */
    public void removeStopEditListener(StopEditListener listener) {
        listenerList.remove(StopEditListener.class, listener);
    }

    /** Sends a StopEditEvent to registered StopEditListener.
     */
    public void fireStopEditEvent() {
        // No event object is created when nobody is listening.
        if (listenerList.getListenerCount()==0) return;
        StopEditEvent event=new StopEditEvent(this);
        Object[] listeners=listenerList.getListenerList();
        // EventListenerList stores pairs of listener class and listener. Walking back from the end
        // visits each pair, so the listener added last is notified first.
        for (int i=listeners.length-2; i>=0; i-=2) {
            if (listeners[i]==StopEditListener.class) {
                ((StopEditListener)listeners[i+1]).editingStopped(event);
            }
        }
    }

    public DiagramGeneration getGeneration() {
        return generation;
    }

    public void setGeneration(DiagramGeneration generation) {
        DiagramGeneration oldGeneration=this.generation;
        this.generation=generation;
        regenerate=true;
        propertyChange.firePropertyChange(PROPERTY_GENERATION, oldGeneration, generation);
    }

    public UserSettings getUserSettings() {
        return userSettings;
    }

    public void setUserSettings(UserSettings settings) {
        UserSettings oldSettings=this.userSettings;
        this.userSettings=settings;
        // The settings listener moves from the old settings object to the new one, so only one of
        // them ever updates this view.
        if (oldSettings!=null) { oldSettings.removePropertyChangeListener(this.userSettingsListener); }
        if (this.userSettings!=null) { this.userSettings.addPropertyChangeListener(this.userSettingsListener); }
        regenerate=true;
        // Null values make PropertyChangeSupport fire every time.
        propertyChange.firePropertyChange(PROPERTY_BOARD_OPTIONS, null, null);
    }

    /**
     * Get edit mode dependent filter for new objects
     */
    public String[] getBoardEditFilter() {
        // The upper byte selects the mode and the lower byte the sub-mode. For example, 513 is
        // setup mode with sub-mode 1. Normal mode has no filter.
        int mode=getBoardEditMode() & EDITMODE_MASK;
        if (mode==EDITMODE_NORMAL) return null;
        String[] type=null;
        if (EDITMODE_MOVE==mode) { type=BoardObject.FILTER_MOVE; }
        else if (EDITMODE_SETUP==mode) { type=BoardObject.FILTER_SETUP; }
        else if (EDITMODE_MARK==mode) { type=BoardObject.FILTER_MARK; }
        else if (EDITMODE_TERRITORY==mode) { type=BoardObject.FILTER_TERRITORY; }
        return type;
    }

    /**
     * get Cursor from given ressource
     */
    private Cursor getCursorResource(Dimension tsize, String res, int hx, int hy, String txt) {
        Toolkit kit=Toolkit.getDefaultToolkit();
        res="cursor32/"+res;
        Image imag=kit.getImage(this.getClass().getResource(res));
        return kit.createCustomCursor(imag, new Point(hx, hy), txt);
    }

    private void loadCursor() {
        synchronized (GameView.editCursor) {
            // The cursors are static and shared by all instances. They are loaded once under the
            // array's lock, and a non-null entry 0 marks them as loaded.
            if (GameView.editCursor[0]!=null) return;
            Toolkit kit=Toolkit.getDefaultToolkit();
            Dimension cursorSize=kit.getBestCursorSize(32, 32);
            GameView.editCursor[0]=getCursorResource(cursorSize, "blackturn.gif", 10, 10, "Black's turn");
            GameView.editCursor[1]=getCursorResource(cursorSize, "whiteturn.gif", 10, 10, "Whites's turn");

	    GameView.editCursor[2]=getCursorResource(cursorSize, "addchar.gif", 11, 11, "Add Character");
	    GameView.editCursor[3]=getCursorResource(cursorSize, "addlabel.gif", 11, 11, "Add Label");

	    GameView.editCursor[4]=getCursorResource(cursorSize, "editmove.gif", 2,3, "Add Moves");
	    GameView.editCursor[5]=getCursorResource(cursorSize, "editchar.gif", 2,3, "Add Characters");
	    GameView.editCursor[6]=getCursorResource(cursorSize, "editlabel.gif", 2,3, "Add Labels");

	    GameView.editCursor[7]=getCursorResource(cursorSize, "addx.gif", 9,9, "Add X");
	    GameView.editCursor[8]=getCursorResource(cursorSize, "addcircle.gif", 9,9, "Add Circle");
	    GameView.editCursor[9]=getCursorResource(cursorSize, "addsquare.gif", 9,9, "Add Square");
	    GameView.editCursor[10]=getCursorResource(cursorSize, "addtriangle.gif",9,9, "Add Triangle");
	    GameView.editCursor[11]=getCursorResource(cursorSize, "addterritoryblack.gif", 11,11, "Add Black Territory");
	    GameView.editCursor[12]=getCursorResource(cursorSize, "addterritorywhite.gif", 11,11, "Add White Territory");
        }
    }

    public Cursor getEditCursor(boolean add) {
	loadCursor();
        // Under the "nopointer" workaround no edit cursor is supplied at all.
        if (NativeFactory.useWorkaround("nopointer")) {
            return null;
        }
        // The switch uses the full mode value, sub-mode included. EDITMODE_SETUP equals
        // EDITSUB_SETUP_SETBLACK, and EDITMODE_MARK equals EDITSUB_MARK_CHAR.
        switch (boardEditMode) {
        case EDITMODE_NORMAL:
            break;
        case EDITMODE_SETUP: // EDITSUB_SETUP_SETBLACK
            if (!add) {
		return editCursor[4];
            } else {
		return editCursor[0];
            }
        case EDITSUB_SETUP_SETWHITE:
            if (!add) {
		return editCursor[4];
            } else {
		return editCursor[1];
            }
        case EDITMODE_MOVE:
            if (!add) {
		return editCursor[4];
            }
            break;
        case EDITMODE_MARK:
            if (!add) {
		return editCursor[5];
            } else {
		return editCursor[2];
            }
        case EDITSUB_MARK_LABEL:
            if (!add) {
		return editCursor[6];
            } else {
		return editCursor[3];
            }
        // The mark symbol cases fall through when not adding and end in the triangle case, which
        // returns null.
        case EDITSUB_MARK_X:
            if (add) {
                return editCursor[7];
            }
        case EDITSUB_MARK_CIRCLE:
            if (add) {
                return editCursor[8];
            }
        case EDITSUB_MARK_SQUARE:
            if (add) {
                return editCursor[9];
            }
        case EDITSUB_MARK_TRIANGEL:
            if (add) {
                return editCursor[10];
            } else {
                return null;
            }
        // When not adding, black territory falls through to the white case and returns null.
        case EDITSUB_TERRITORY_BLACK:
            if (add) {
                return editCursor[11];
            }
        case EDITSUB_TERRITORY_WHITE:
            if (add) {
                return editCursor[12];
            } else {
                return null;
            }
        default:
            return null;
        }
        // Only normal mode, and move mode while adding, reach this point. An added stone shows the
        // cursor of the next color: 1 selects index 0 and 2 selects index 1.
        if (!add) return Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
        // new stone: cursor of the next color
        if (this.getNextMoveColor()==1) return editCursor[0];
        if (this.getNextMoveColor()==2) return editCursor[1];
        return Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
    }

    private void addRef(HashMap<BoardPosition, String> ref, char ch, Node n) {
        ValueMove mm=(ValueMove) n.getFamilyValue(FamilyMove.getFamilyMove());
        if (mm!=null) {
            BoardMove move=mm.getMove();
            if (move!=null && move.getPosition().isBoard()) {
                BoardPosition pos=move.getPosition();
                // The first marker stored for a position wins, so a variation move keeps its
                // letter even if the main continuation plays the same point. Pass and other
                // off-board positions get no marker.
                if (!ref.containsKey(pos)) {
                    ref.put(pos, Character.toString(ch));
                }
            }
        }
    }

    public HashMap<BoardPosition,String> getVariationMarkers() {
        if (!fieldGame.getShowVariationLabel()) return null;
        Node n=getCurrentNode();
        // With variation order 1, the alternatives are children of the previous Node, so the
        // markers are taken from there.
        if (fieldGame.getVariationOrder()==1) {
            n=(Node) n.getPrevious();
        }
        if (n==null) return null;
        HashMap<BoardPosition,String> res=new HashMap<BoardPosition,String>();
        for (int ct=0; ct<n.getChildCount(); ct++) {
            Variation var=n.getVariationAt(ct);
            Node nn=var.getNodeAt(0);
            // Variations are numbered from 1; number 0 is reserved for the main continuation.
            addRef(res, SgfText.variation2Char(ct+1), nn);
        }
        // Returns null when no variation carries a board move. The continuation alone produces no
        // markers.
        if (res.isEmpty()) return null;
        Node nn=(Node) n.getNext();
        if (nn!=null) {
            char ch=SgfText.variation2Char(0);
            // The continuation gets a marker only if variation2Char gives it a nonzero character.
            if (ch>0) {
                addRef(res, ch, nn);
            }
        }
        return res;
    }

    public String getEditLabelNext() {
        return this.editLabelNext;
    }

    public void setEditLabelNext(String label) {
        // The comparison is null-safe, and no event fires when the label is unchanged.
        if (label==editLabelNext || 
            (label!=null && editLabelNext!=null && label.equals(editLabelNext))) return;
        String oldLabel=this.editLabelNext;
        this.editLabelNext=label;
        firePropertyChange(PROPERTY_MODE_LABEL_NEXT, oldLabel, this.editLabelNext);
    }

    public boolean isEditLabelAutoinc() {
        return this.editLabelAutoinc;
    }

    public void setEditLabelAutoinc(boolean autoinc) {
        if (autoinc==editLabelAutoinc) return;
        boolean oldAutoinc=this.editLabelAutoinc;
        this.editLabelAutoinc=autoinc;
        firePropertyChange(PROPERTY_MODE_LABEL_AUTOINC, oldAutoinc, autoinc);
    }

    public String nextFreeNodeLabel(Node n,String lbl) {
        BoardCharSequence seq=BoardCharSequence.characterSequence(lbl);
        // Returns null for a label that fits no character sequence; resetNodeEditing then restarts
        // the sequence.
        if (seq==null) return null;
        String prefix=seq.getPrefix(lbl);
        BitSet used=new BitSet();
        ValueMark mark=n.getValueMark();
        if (mark!=null) {
            BoardObjectArray<BoardLabel> bla=mark.getLabel();
            if (bla!=null) {
                for (BoardLabel bl : bla) {
                    String lUsed=bl.getLabel();
                    // Only labels with the same prefix as lbl count as used. Labels outside the
                    // sequence, where getIndex is negative, are ignored.
                    if (seq.getPrefix(lUsed).equals(prefix)) {
                        int inx=seq.getIndex(lUsed);
                        if (inx>=0)
                            used.set(inx);
                    }
                }
            }
        }
        int last=seq.getIndex(lbl);
        // Returns the first unused index at or after lbl's own index. For example, with used
        // indices 0, 1 and 2 and lbl at index 1, nextClearBit gives 3. An index below 0 starts the
        // search at 0.
        return prefix+seq.getPresentation(used.nextClearBit(last>=0 ? last : 0));
    }

    public void incrementEditLabel() {
        String lbl=getEditLabelNext();
        String nxt=BoardCharSequence.characterSequenceNext(lbl);
        // A null or empty result leaves the label unchanged, for example at the end of a sequence.
        if (nxt!=null && nxt.length() > 0) setEditLabelNext(nxt);
    }

    public void decrementEditLabel() {
        String lbl=getEditLabelNext();
        String nxt=BoardCharSequence.characterSequencePrevious(lbl);
        if (nxt!=null && nxt.length() > 0) setEditLabelNext(nxt);
    }

    public void restartEditLabel() {
        String lbl=getEditLabelNext();
        String nxt=BoardCharSequence.characterSequenceFirst(lbl);
        if (nxt!=null && nxt.length() > 0) setEditLabelNext(nxt);
    }

    public void resetNodeEditing() {
        String lbl=nextFreeNodeLabel(getCurrentNode(), getEditLabelNext());
        if (lbl!=null) setEditLabelNext(lbl); else restartEditLabel();
    }
}
