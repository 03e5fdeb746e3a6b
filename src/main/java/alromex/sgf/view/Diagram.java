package alromex.sgf.view;

import alromex.gui.Utilities;
import alromex.sgf.BoardArea;
import alromex.sgf.BoardItem;
import alromex.sgf.BoardObject;
import alromex.sgf.BoardPosition;
import alromex.sgf.GameConf;
import alromex.sgf.Node;
import alromex.sgf.board.BoardArrow;
import alromex.sgf.board.BoardLabel;
import alromex.sgf.board.BoardSetup;
import alromex.sgf.board.BoardTerritory;
import alromex.sgf.property.FamilyInfo;
import alromex.sgf.property.ValueInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Holds the game image used to paint diagram or any of the figures.
 *
 */
public class Diagram implements GameConf {
    private int sizeX;
    private int sizeY;
    private DiagramElements elements;
    private DiagramGeneration generation;
    private GameConf game;
    private BoardItem[][] boardImage;
    private int fieldNextMoveNumber = 1;
    private int fieldNextMoveColor = 0;
    private boolean keepMoveNumberParity = false;
    private int whitePrisoners;
    private int blackPrisoners;
    private int numberOffset;
    private ArrayList<BoardLabel> autoLabels = new ArrayList<BoardLabel>();
    private ArrayList<BoardPosition> autoPos = new ArrayList<BoardPosition>();
    private ArrayList<BoardArrow> arrows = new ArrayList<BoardArrow>();
    private ArrayList<BoardException> exceptions = new ArrayList<BoardException>();
    private ArrayList<BoardPosition> references = new ArrayList<BoardPosition>();
    private HashMap<Object, BoardPosition> referencesCheck = new HashMap<Object, BoardPosition>();
    private Node figureNode;
    private String diagramTitle;
    private String exportName;
    private ArrayList<TextComment> comments;
    private Node gameInfoNode;
    private ValueInfo gameInfo;
    private int firstMoveNumber = 9999;
    private int lastMoveNumber = -1;
    private BoardArea printBounds;
    private boolean printAreaApplied;
    private CharacterSequence labelSequence;
    private State genState = new State();
    private Node lastNode;    
    private Node lastMove;
    private Node previousMove;
    private Node lastSetup;
 
    // Information about last change to the board
    private int lastColor;
    
    private boolean exceptionFilter[];
    private int[][] workStat;
    private int workUsed = 0;
    private int captureCount;
    private BoardPosition koPosition;

    public int getXSize() {
        return sizeX;
    }

    public int getYSize() {
        return sizeY;
    }

    public int getMoveColor(int x, int y) {
        BoardItem bi = boardImage [x][y];
        // 0 means the point has no stone.
        if (bi.getStone() == null)
            return 0;
        return bi.getStone().getColor();
    }

    /**
     * Clear all information for restart use of the Diagram object.
     */
    public void clearContent() {
        // Before setGameConf there are no board arrays to clear.
        if (game == null)
            return;
        for (int x = 0; x < sizeX; x++) {
            for (int y = 0; y < sizeY; y++) {
                boardImage[x][y].clearItem();
            }
        }
        setNextMoveNumber(1);
        setNextMoveColor(1);
        setKeepMoveNumberParity(false);
        removeAutomaticLabels();
        removeArrows();
        removeExceptions();
        removeReferences();
        whitePrisoners = 0;
        blackPrisoners = 0;
        numberOffset = 0;
        printBounds = null;
        printAreaApplied = false;
        genState.setGeneration(generation);
        diagramTitle = null;
        exportName = null;
        comments = null;
        gameInfo = null;
        gameInfoNode = null;
        lastNode = null;        
        lastMove = null;
        previousMove = null;
        lastSetup = null;
        lastColor = 0;
        fieldNextMoveColor = 0;
        firstMoveNumber = 9999;
        lastMoveNumber = -1;
    }

    public void addException(BoardException exception) {
        if(!elements.isExceptions())
            return;
        if(exceptionFilter != null) {
            int type = exception.getType();
            // Types beyond the filter length are judged by the TYPE_UNKNOWN entry. A null filter
            // accepts every type.
            if(type >= exceptionFilter.length)
                type = BoardException.TYPE_UNKNOWN;
            if(!exceptionFilter[type])
                return;
        }
        exceptions.add(exception);
        BoardObject bo = exception.getTarget();
        BoardPosition pos = bo.getPosition();
        // Passes and positions off the board have no board point, so they get no reference.
        if(pos != null && !pos.isPass()) {
            createReference(bo, pos);
        }
    }

    public void addArrow(BoardArrow arrow) {
        arrows.add(arrow);
    }

    public void addAutomaticLabel(BoardPosition pos, BoardLabel mark) {
        autoLabels.add(mark);
        autoPos.add(pos);
    }

    /**
     * Generate automatic labels from table of auto positions and marks.
     */
    public void generateAutoLabels() {
        // Labels cannot be generated before setLabelSequence has been called.
        if (labelSequence == null)
            throw new NullPointerException("null CharacterSequence for" +
                " auto labels");
        ArrayList<BoardPosition> pos = getAutoPos();
        BoardItem[][] item = getBoard();
        // The index carries over into the reference loop, so reference labels continue the
        // sequence after the explicit ones.
        char autoIndex = 0;
        for (int ct = 0; ct < pos.size(); ct++) {
            BoardPosition p = pos.get(ct);
            BoardItem b = item[p.getX()][p.getY()];
            if (b.getLabel() == null)
                continue;
            // Only labels without text get a generated one. Labels that already have text keep it.
            if (b.getLabel().getLabel() == null) {
                b.setAutoLabel(
                    labelSequence.getPresentation(autoIndex));
                autoIndex++;
            }
        }
        for (int ct = 0; ct < references.size(); ct++) {
            BoardPosition bpos = references.get(ct);
            BoardItem b = item[bpos.getX()][bpos.getY()];
            // A reference gets a generated label only when nothing else identifies the point: no
            // label, no symbol, no generated label and no visible stone number.
            if (b.getLabel() == null &&
                    b.getSymbol() == null &&
                    b.getAutoLabel() == null &&
                    (b.getStone() == null || !b.isViewStoneNumber())) {
                   b.setAutoLabel(
                       labelSequence.getPresentation(autoIndex));
                   autoIndex++;
            }
        }
    }

    /**
     * Calculate the move number offset for the whole diagram when move
     * numbers are scaled.
     */
    public void processMoveNumbers() {
        if(getState().isScaleNumbers()) {
            int min = getFirstMoveNumber();
            // 9999 is the value set while no move number has been recorded.
            if(min < 9999) {
                // This rounds down to a whole hundred below the first move. First move 1 or 100
                // gives offset 0, 101 gives 100, 250 gives 200.
                setNumberOffset((min - 1) / 100 * 100);
            }
        }
    }

    public ArrayList<BoardException> getExceptions() {
        return exceptions;
    }

    public ArrayList<BoardArrow> getArrows() {
        return arrows;
    }

    public ArrayList<BoardPosition> getAutoPos() {
        return autoPos;
    }

    public BoardItem[][] getBoard() {
        return boardImage;
    }

    public GameConf getGameConf() {
        return game;
    }

    public int getNextMoveColor() {
        return fieldNextMoveColor;
    }

    public int getNextMoveNumber() {
        return fieldNextMoveNumber;
    }

    /**
     * Get the number of the next move for given color, regarding keep or
     * not parity op move numbers.
     *
     * @param col
     * @return Move number
     */
    public int getNextMoveNumberForColor(int col) {
        int number = fieldNextMoveNumber;
        // A stored 0 means numbering starts at 1.
        if (number == 0) {
            number = 1;
        } else if (isKeepMoveNumberParity()) {
            // Keeping parity means a move by the unexpected color takes the following number. For
            // example, next 5 with black expected gives 6 for white.
            if (!isExpectedMoveColor(col)) {
                number++;
            }
        }
        return number;
    }

    /**
     * Test current move color is expected for the given move color,
     * or no color is expected next.
     *
     * @param col
     * @return true if moving color equals the expected color or no color
     * is expected
     */
    public boolean isExpectedMoveColor(int col) {
        if (getNextMoveColor() != 0)
            return getNextMoveColor() == col;
        else
            return true;
    }

    public State getState() {
        return genState;
    }

    public void removeExceptions() {
        exceptions.clear();
    }

    public void removeReferences() {
        references.clear();
        referencesCheck.clear();
    }

    public void removeArrows() {
        arrows.clear();
    }

    public void removeAutomaticLabel(BoardLabel label) {
        // autoLabels and autoPos are parallel lists, so both must lose the same index.
        int inx = autoLabels.indexOf(label);
        if (inx < 0)
            return;
        autoLabels.remove(inx);
        autoPos.remove(inx);
    }

    public void removeAutomaticLabels() {
        // Both lists are cleared together so their indexes stay aligned.
        autoLabels.clear();
        autoPos.clear();
    }

    public void setGameConf(GameConf conf) {
        game = conf;
        sizeX  = conf.getXSize();
        sizeY = conf.getYSize();
        boolean redraw = false;
        // Arrays are rebuilt only when missing or when the size changes. Otherwise the existing
        // items are kept with their content.
        if(boardImage == null || workStat == null)
            redraw = true;
        if(!redraw && (boardImage.length != sizeX || workStat.length != sizeX))
            redraw = true;
        // This reads boardImage[0], so it expects sizeX of at least 1.
        if(!redraw && (boardImage[0].length != sizeY || workStat[0].length != sizeY))
            redraw = true;
        if (redraw) {
            boardImage = new BoardItem[sizeX][sizeY];
            workStat = new int[sizeX][sizeY];
            // A fresh workStat is all zeros, so the pass counter must restart with it.
            workUsed = 0;
            for (int x = 0; x < sizeX; x++) {
                for (int y = 0; y < sizeY; y++) {
                    boardImage[x][y] = new BoardItemImpl();
                }
            }
        }
    }

    /**
     * With the NONE option move number always counts.
     *
     * @param nextMoveColor
     */
    public void setNextMoveColor(int nextMoveColor) {
        fieldNextMoveColor = nextMoveColor;
    }

    /**
     * A number of 0 means start number of 1.
     *
     * @param nextMoveNumber
     */
    public void setNextMoveNumber(int nextMoveNumber) {
        fieldNextMoveNumber = nextMoveNumber;
    }

    public void createReference(Object ref, BoardPosition pos) {
        references.add(pos);
        referencesCheck.put(ref, pos);
    }

    /**
     * If there is not any other object marking the position then
     * get existing referred move.
     *
     * @param pos
     * @return null if position pos is null or a pass
     */
    public Object getReferenceObject(BoardPosition pos) {
        if (pos == null || pos.isPass())
            return null;
        BoardItem item = boardImage[pos.getX()][pos.getY()];
        Object ref = Utilities.getReferenceObject(item);
        if (ref != null)
            return ref;
        // With nothing at the point to refer to, the position itself is used as the reference key.
        return pos;
    }

    public int getWhitePrisoners() {
        return whitePrisoners;
    }

    public void setWhitePrisoners(int whiteCaptured) {
        this.whitePrisoners = whiteCaptured;
    }

    public int getBlackPrisoners() {
        return blackPrisoners;
    }

    public void setBlackPrisoners(int blackCaptured) {
        this.blackPrisoners = blackCaptured;
    }

    public BoardArea getPrintBounds() {
        return printBounds;
    }

    public void setPrintBounds(BoardArea printBounds) {
        this.printBounds = printBounds;
    }

    public DiagramElements getCurrentElem() {
        return elements;
    }

    public DiagramElements getElements() {
        return elements;
    }

    public void setElements(DiagramElements e) {
        elements = e;
    }

    public DiagramGeneration getGeneration() {
        return generation;
    }

    public void setGeneration(DiagramGeneration generation) {
        this.generation = generation;
    }

    public DiagramGeneration getCurrentGen() {
        return genState.getGeneration();
    }

    public int getNumberOffset() {
        return numberOffset;
    }

    public void setNumberOffset(int numberOffset) {
        this.numberOffset = numberOffset;
    }

    public String getDiagramTitle() {
        return diagramTitle;
    }

    public void setDiagramTitle(String diagramTitle) {
        this.diagramTitle = diagramTitle;
    }

    public String getExportName() {
        return exportName;
    }

    public void setExportName(String name) {
        exportName = name;
    }

    public ArrayList<TextComment> getComments() {
        return comments;
    }
    
    public void addComment(TextComment txt) {
        // The list is created on first use, so getComments returns null until a comment is added.
        if (comments == null)
            comments = new ArrayList<TextComment>();
        comments.add(txt);
    }

    public CharacterSequence getLabelSequence() {
        return labelSequence;
    }

    public void setLabelSequence(CharacterSequence labelSequence) {
        this.labelSequence = labelSequence;
    }

    /**
     * Apply information in print area on the view attributes of the
     * diagram.
     * @param maskArea 
     *    Mask area not in view bits. if false only mark area in view
     */
    public void applyPrintBounds(boolean maskArea) {
        int sx = boardImage.length;
        int sy = boardImage[0].length;
        if(printBounds == null) {
            for(int cx = 0; cx < sx; cx++) {
                for(int cy = 0; cy < sy; cy++) {
                    // Bit 2 of the attributes marks a point as in view. Without print bounds every
                    // point is in view.
                    boardImage[cx][cy].setAttributes((short)(boardImage[cx][cy].getAttributes() | 2));
                }
            }
            return;
        }
        if(maskArea) {
            for(int cx = 0; cx < sx; cx++) {
                for(int cy = 0; cy < sy; cy++) {
                    // The bit is cleared on every point first, so that only the points of the
                    // print bounds end up in view.
                    boardImage[cx][cy].setAttributes((short)(boardImage[cx][cy].getAttributes() & ~2));
                }
            }
            Set pnts = printBounds.getAsPointSet();
            Iterator iter = pnts.iterator();
            while(iter.hasNext()) {
                BoardPosition pos = (BoardPosition)iter.next();
                boardImage[pos.getX()][pos.getY()].setAttributes((short)(boardImage[pos.getX()][pos.getY()].getAttributes() | 2));
            }
        } else {
            // Without masking, every point is marked in view even though print bounds are set.
            for(int cx = 0; cx < sx; cx++) {
                for(int cy = 0; cy < sy; cy++) {
                    boardImage[cx][cy].setAttributes((short)(boardImage[cx][cy].getAttributes() | 2));
                }
            }
        }
    }

    /**
     * Test if the printArea had effect to marking view attributes.
     */
    public boolean isPrintAreaApplied() {
        return printAreaApplied;
    }

    public void setPrintAreaApplied(boolean printArea) {
        this.printAreaApplied = printArea;
    }
    
    public ValueInfo getGameInfo() {
        return gameInfo;
    }
    
    public Node getGameInfoNode() {
        return gameInfoNode;
    }

    public void setGameInfoNode(Node infoNode) {
        gameInfoNode = infoNode;
        gameInfo = (ValueInfo) infoNode.getFamilyValue(
                FamilyInfo.getFamilyInfo());
    }

    public int getFirstMoveNumber() {
        return firstMoveNumber;
    }

    public void setFirstMoveNumber(int firstMoveNumber) {
        this.firstMoveNumber = firstMoveNumber;
    }

    public int getLastMoveNumber() {
        return lastMoveNumber;
    }

    public void setLastMoveNumber(int lastMoveNumber) {
        this.lastMoveNumber = lastMoveNumber;
    }

    public boolean isMoveNumberSet() {
        // This is false after clearContent (9999 > -1) until first and last move numbers are set.
        return firstMoveNumber <= lastMoveNumber;
    }

    /**
     * Used to continue move number from earlier position of parity should
     * be kept.
     *
     * @return true to keep move parity
     */
    public boolean isKeepMoveNumberParity() {
        return keepMoveNumberParity;
    }

    public void setKeepMoveNumberParity(boolean keepMoveNumberParity) {
        this.keepMoveNumberParity = keepMoveNumberParity;
    }

    public Node getLastNode() {
        return lastNode;
    }

    public void setLastNode(Node lastNode) {
        this.lastNode = lastNode;
    }

    public int getLastColor() {
        return lastColor;
    }

    public void setLastColor(int lastColor) {
        this.lastColor = lastColor;
    }

    public void setExceptionFilter(boolean[] exceptionFilter) {
        this.exceptionFilter = exceptionFilter;
    }

    public Node getPreviousMove() {
        return previousMove;
    }

    public void setPreviousMove(Node previous) {
        this.previousMove = previous;
    }

    public Node getLastMove() {
        return lastMove;
    }

    public void setLastMove(Node last) {
        this.lastMove = last;
    }

    public Node getLastSetup() {
        return lastSetup;
    }

    public void setLastSetup(Node last) {
        this.lastSetup = last;
    }

    public Node getFigureNode() {
        return figureNode;
    }

    public void setFigureNode(Node figureNode) {
        this.figureNode = figureNode;
    }

    /**
     * Remove captured moves around the move posisition x, y, if any.
     * Return the position of ko in capture or null if not knonw, not unique
     * or not a part of ko.
     *
     * @param x
     * @param y
     * @param removeSuicide
     * @return Ko position or null
     */
     public BoardPosition captureMoves(int x, int y, boolean removeSuicide) {
         // The lock is held on the current array instance. setGameConf may replace boardImage with
         // a new array.
         synchronized (boardImage) {
             // The point x, y must already hold the new stone, or this throws. Neighbours of the
             // mover's color are skipped, so only opposing groups can be taken.
             int ignoreColor = boardImage[x][y].getStone().getColor();
             captureCount = 0;
             koPosition = null;
             captureGroup(x - 1, y, ignoreColor, true);
             captureGroup(x + 1, y, ignoreColor, true);
             captureGroup(x, y - 1, ignoreColor, true);
             captureGroup(x, y + 1, ignoreColor, true);
             // captureCount adds up over all four neighbours. The ko point is kept only when a
             // single stone was captured, and it is read before the own-group check can raise the
             // count.
             BoardPosition koPos = (captureCount == 1) ? koPosition : null;
             // With ignoreColor 0 the mover's own group is tested last, after the captures have
             // given it liberties. With removeSuicide false it is tested but left on the board.
             captureGroup(x, y, 0, removeSuicide);
             return koPos;
         }
     }

     /**
      * Capture (actually remove) stone group in position x, y
      * if not already captured. Captured stones must not have the
      * same color than ignoreColor.
      * With suicide enabled the original group will not be captured.
      *
      * @param x
      * @param y
      * @param ignoreColor
      * @param removeGrp
      */
     private void captureGroup(int x, int y, int ignoreColor, boolean removeGrp) {
         if (x < 0 || x >= sizeX || y < 0 || y >= sizeY)
             return;
         BoardSetup stone = boardImage[x][y].getStone();
         if (stone == null)
             return;
         int color = stone.getColor();
         if (color == ignoreColor)
             return;
         // Every pass marks its cells with values above workUsed, so raising workUsed makes older
         // marks stale without clearing the table. Once it passes 10000 the table is zeroed and
         // the counter restarts, which keeps the marks from growing without bound.
         if (workUsed > 10000) {
             for (int cx = 0; cx < sizeX; cx++) {
                 for (int cy = 0; cy < sizeY; cy++) {
                     workStat[cx][cy] = 0;
                 }
             }
             workUsed = 0;
         }
         try {
             if (!getGroup(color, x, y)) {
                 if (removeGrp) {
                     for (int cx = 0; cx < sizeX; cx++) {
                         for (int cy = 0; cy < sizeY; cy++) {
                             // A cell equal to workUsed + 1 was marked as a stone of the group in
                             // this pass. Stale marks from earlier passes are all at or below
                             // workUsed.
                             if (workStat[cx][cy] == workUsed + 1) {
                                 // Color 1 is counted into blackPrisoners and any other color into
                                 // whitePrisoners.
                                 if (boardImage[cx][cy].getStone().getColor() == 1)
                                     blackPrisoners++;
                                 else
                                     whitePrisoners++;
                                 captureCount++;
                                 // Only the first removed stone is kept. captureMoves reports it
                                 // only when exactly one stone was captured in total.
                                 if (captureCount == 1) {
                                     koPosition = BoardPosition.getPosition(cx, cy);
                                 }
                                 boardImage[cx][cy].setStone(null);
                                 boardImage[cx][cy].setViewStoneNumber(false);
                             }
                         }
                     }
                 }
             }
         } finally {
             // This runs even if the walk throws, so marks from this pass never count as visited
             // in the next one.
             workUsed += 2;
         }
     }

     /**
      * Add the group of same color around x, y. Positions of the group
      * are marked in workStat with value workUsed + 1.
      *
      * @param color
      * @return true if the group has a liberty
      */
     private boolean getGroup(int color, int x, int y) {
         if (x < 0 || x >= sizeX || y < 0 || y >= sizeY)
             return false;
         // Any value above workUsed was already visited in this pass. Returning false here stops
         // the walk from looping and from counting the same cell twice.
         if (workStat[x][y] > workUsed)
             return false;
         BoardSetup stone = boardImage[x][y].getStone();
         if (stone == null) {
             workStat[x][y] = workUsed + 2;
             return true;
         }
         if (stone.getColor() == color) {
             // A group stone gets workUsed + 1 and an empty point gets workUsed + 2. The removal
             // loop in captureGroup only takes cells equal to workUsed + 1.
             workStat[x][y] = workUsed + 1;
             if (x > 0) {
                 if (boardImage[x - 1][y].getStone() == null)
                     return true;
             }
             if (x < sizeX - 1) {
                 if (boardImage[x + 1][y].getStone() == null)
                     return true;
             }
             if (y > 0) {
                 if (boardImage[x][y - 1].getStone() == null)
                     return true;
             }
             if (y < sizeY - 1) {
                 if (boardImage[x][y + 1].getStone() == null)
                     return true;
             }
             // The walk stops as soon as one liberty is found, so marking can be partial. Removal
             // only happens when false is returned, and by then every stone of the group has been
             // marked.
             if (getGroup(color, x - 1, y))
                 return true;
             if (getGroup(color, x + 1, y))
                 return true;
             if (getGroup(color, x, y - 1))
                 return true;
             if (getGroup(color, x, y + 1))
                 return true;
         }
         return false;
     }

     private int[][] cloneWorkStat() {
         int[][] copy = new int[workStat.length][];
         for (int ct = 0; ct < copy.length; ct++) {
             copy[ct] = workStat[ct].clone();
         }
         return copy;
     }

     /**
      * Find a group of stones, a string, from position allowing
      * in either direction up to pathX or pathY positions.
      * Return special working table, value is -1 if out of group
      * or else gives first path how far the position is calculated
      * from the group.
      *
      * @param x
      * @param y
      * @param pathX
      * @param pathY
      * @param includeTerritory
      * @return Copy of the working table
      */
     public int[][] getStoneString(int x, int y, int pathX, int pathY,
             boolean includeTerritory) {
         synchronized (boardImage) {
             // Color 0 stands for an empty point, so starting on an empty point traces the empty
             // region.
             int findColor = 0;
             BoardSetup bs = boardImage[x][y].getStone();
             if (bs != null)
                 findColor = bs.getColor();
             // A territory color of -1 turns the territory test off. 0 means the point must have
             // no territory.
             int findTerr = -1;
             if (includeTerritory) {
                 findTerr = 0;
                 BoardTerritory bt = boardImage[x][y].getTerritory();
                 if (bt != null)
                     findTerr = bt.getColor();
             }
             for (int cx = 0; cx < sizeX; cx++) {
                 for (int cy = 0; cy < sizeY; cy++) {
                     workStat[cx][cy] = 0;
                 }
             }
             workUsed = 0;
             // Capping the paths bounds the values stored in workStat, and so bounds the workUsed
             // increase below.
             pathX = Math.min(2*sizeX, pathX);
             pathY = Math.min(2*sizeY, pathY);
             try {
                 getGroupAll(findColor, findTerr, x, y, pathX, pathY);
             } finally {
                 // All values written in this pass are at most pathX + pathY. Moving workUsed past
                 // them makes later getGroup passes treat them, and the -1 cells, as stale.
                 workUsed += pathX + pathY + 1;
             }
             // A copy is returned so that later capture passes cannot change what the caller
             // holds.
             return cloneWorkStat();
         }
     }

     /**
      * Add the group of same color around x, y recursive. Group is saved in
      * working table.
      * Gives negative value -1 when position not match to group or
      * contains territory status field.
      * Actually is entered if current position value is less than given
      * path, i.e. the position is not already entered or not registered
      * by shorter path.
      *
      * @param color
      * @param leftX How many positions a group can still step into
      * horizontal direction
      * @param leftY How many positions a group can still step into
      * vertical direction
      */
     private void getGroupAll(int color, int terrColor, int x, int y, int leftX, int leftY) {
         if (x < 0 || x >= sizeX || y < 0 || y >= sizeY)
             return;
         if (leftX == 0 || leftY == 0) return;
         // The stored value is the remaining budget leftX + leftY. A cell is entered again only
         // from a path with more budget left. -1 marks a point that was checked and did not match,
         // and it is never entered again.
         if (workStat[x][y] < 0 ||
                 workStat[x][y] >= leftX + leftY) return;
         // The point is marked as not matching before the tests. If it matches, the mark is
         // overwritten with its budget.
         workStat[x][y] = -1;
         if (terrColor >= 0) {
             BoardTerritory t = boardImage[x][y].getTerritory();
             if ((t == null && terrColor != 0) ||
                    (t != null && t.getColor() != terrColor))
                 return;
         }
         BoardSetup stone = boardImage[x][y].getStone();
         if ((stone == null && color == 0) ||
                (stone != null && stone.getColor() == color)) {
             // For example, with pathX 3 and pathY 2 the start gets 5, a horizontal neighbour gets
             // 4 and a vertical neighbour gets 4. Cells reached with a budget of 0 stay 0, meaning
             // not reached.
             workStat[x][y] = leftX + leftY;
             getGroupAll(color, terrColor, x - 1, y, leftX-1, leftY);
             getGroupAll(color, terrColor, x + 1, y, leftX-1, leftY);
             getGroupAll(color, terrColor, x, y - 1, leftX, leftY-1);
             getGroupAll(color, terrColor, x, y + 1, leftX, leftY-1);
         }
      }

      public BoardItem findBoardObject(BoardObject obj) {
          BoardPosition pos = obj.getPosition();
          BoardItem item = null;
          if(pos.isBoard()) {
              item = boardImage[pos.getX()][pos.getY()];
              if(item.hasBoardObject(obj))
                  return item;
          }
          // An object not found at its board point gets a new item that is not stored on the
          // board.
          item = new BoardItemImpl();
          item.addBoardObject(obj);
          return item;
      }
}
