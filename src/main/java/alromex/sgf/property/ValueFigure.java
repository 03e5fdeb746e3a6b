/*
 * Holds one node's figure property and applies it to a Diagram: whether the node starts a new
 * diagram, which board points are shown, how move numbers print, and the grouped diagram element
 * options. Title and export name live in the inherited text-value map under two keys that exist
 * only while the start-figure flag is set, and their getters return null otherwise. The visible
 * area is a cache built from the view list and cleared whenever views are replaced or merged.
 * applyValue pushes the numbering into the diagram and, for start figures, also the node, title,
 * export name and print bounds.
 */
package alromex.sgf.property;

import alromex.sgf.BoardArea;
import alromex.sgf.BoardPosition;
import alromex.sgf.ComplexArea;
import alromex.sgf.FamilyDef;
import alromex.sgf.FamilyValue;
import alromex.sgf.Game;
import alromex.sgf.Node;
import alromex.sgf.SettingStorage;
import alromex.sgf.board.BoardView;
import alromex.sgf.view.Diagram;
import alromex.sgf.view.DiagramElements;

import java.util.ArrayList;
import java.util.Collection;

public class ValueFigure extends ValueTextBase {
	private boolean startFigure=false;
	private DiagramElements elements;
	/**
	 * One BoardView per visible point; null means no explicit area was chosen.
	 */
	private BoardObjectArray<BoardView> views=null;
	private boolean showWholeBoard=false;
	/**
	 * Lazily derived from views by getVisibleArea; setView and merge reset it to null so it is
	 * rebuilt.
	 */
	private BoardArea visibleArea=null;
	private Integer newNumber;
	private boolean showNumbers=true;
	private boolean scaleNumbers=true;
	private boolean removeCaptured=false;
	/**
	 * SGF numbering codes: NONE turns numbering off, ASIS prints real numbers, and MOD corresponds
	 * to scaleNumbers being true.
	 */
	public static final int SGF_PRINT_NUMBER_NONE=0;
	public static final int SGF_PRINT_NUMBER_ASIS=1;
	public static final int SGF_PRINT_NUMBER_MOD=2;
	private boolean includePastToDiagram=false;
	private Integer includePastMoves;
	private static final String title_id="FGt";
	private static final String export_id="EXid";

	public ValueFigure() {
		super(false);
	}
	public ValueFigure(boolean newFigure) {
		super(false);
		setStartFigure(newFigure);
	}

	/**
	 * Copies the view array through cloneArray and clones elements when present, so edits to the
	 * copy's views or elements do not reach this instance.
	 */
	public Object clone() {
		ValueFigure val=(ValueFigure)super.clone();
		val.views=val.cloneArray(views);

		if (elements!=null) val.elements=(DiagramElements)elements.clone();

		return val;
	}
	public boolean treeDataChanges() {
		return true;
	}

	public int getPrintNumbersSGF() {
		// showNumbers wins over scaling: with numbers off the result is NONE whatever scaleNumbers
		// holds.
		if (!showNumbers) return SGF_PRINT_NUMBER_NONE;
		if(this.isScaleNumbers()) {
			return SGF_PRINT_NUMBER_MOD;
		}

		return SGF_PRINT_NUMBER_ASIS;
	}

	public boolean getShowWholeBoard() {
		return showWholeBoard;
	}

	public boolean isStartFigure() {
		return startFigure;
	}

	public BoardObjectArray<BoardView> getView() {
		return views;
	}
	public BoardArea getVisibleArea() {
		// Built from each view's position with ComplexArea.createArea and cached; stays null while
		// there are no views.
		if (visibleArea==null && views!=null) {
			ArrayList<BoardPosition> pos=new ArrayList<BoardPosition>();
			BoardObjectArray<BoardView> arr=getView();
			if (arr!=null) for(int i=0;i<arr.size();i++) {
				BoardView view=arr.get(i);
				pos.add(view.getPosition());
			}
			visibleArea=ComplexArea.createArea(pos);
		}
		return visibleArea;
	}
	public void setVisibleArea(BoardArea area) {
		// The area is turned into per-point views, so getVisibleArea later rebuilds an area from
		// those points instead of returning this object.
		setViewedPoints(area!=null ? area.getAsPointSet():null);
	}
	public void setPrintNumbersSGF(int printNumbers2) {
		// Any value other than NONE or ASIS turns scaling on, e.g. 2 gives showNumbers true and
		// scaleNumbers true; with NONE scaleNumbers keeps its old value.
		if (printNumbers2==SGF_PRINT_NUMBER_NONE) {
			showNumbers=false;
		} else {
			showNumbers=true;
			setScaleNumbers(printNumbers2!=SGF_PRINT_NUMBER_ASIS);			
		}
	}

	

	public void setShowWholeBoard(boolean showWholeBoard) {
		this.showWholeBoard = showWholeBoard;
	}

	public void setStartFigure(boolean startFigure) {
		this.startFigure = startFigure;
		// Adds empty entries only when missing, so an existing title survives; turning the flag
		// off deletes both, so re-enabling starts with empty strings.
		if (startFigure) {
			if (!getTextValues().containsKey(title_id)) getTextValues().put(title_id,"");
			if (!getTextValues().containsKey(export_id)) getTextValues().put(export_id,"");
		} else {
			getTextValues().remove(title_id);
			getTextValues().remove(export_id);
		}
	}

	public void setView(BoardObjectArray<BoardView> view) {
		views=replaceBoardObjectArray(views, view);
		// Clearing the cache makes the next getVisibleArea recompute from the new views.
		visibleArea=null;
	}


	
	public FamilyDef getFamily() {
		return FamilyFigure.getFamilyFigure();
	}
	/**
	 * @return the printTitle
	 */
	public boolean isPrintTitle() {
		// getElements creates default elements on first use, so these delegating accessors never
		// meet a null group.
		return getElements().isTitle();
	}

	/**
	 * Print title option to diagram element option group
	 * @param printTitle the printTitle to set
	 */
	public void setPrintTitle(boolean printTitle) {
		getElements().setTitle(printTitle);
	}

	/**
	 * Print move range to diagram element option group
	 * @return the addMoveRange
	 */
	public boolean isAddMoveRange() {
		return getElements().isAddMoveRange();
	}

	/**
	 * Print move range to diagram element option group
	 * @param addRange the addMoveRange to set
	 */
	public void setAddMoveRange(boolean addRange) {
		getElements().setAddMoveRange(addRange);
	}

	/**
	 * @return the printCoordinates
	 */
	public boolean isPrintCoordinates() {
		return getElements().isCoordinates();
	}

	/**
	 * @param printCoordinates the printCoordinates to set
	 */
	public void setPrintCoordinates(boolean printCoordinates) {
		getElements().setCoordinates(printCoordinates);
	}

	public boolean isRemoveCaptured() {
		return removeCaptured;
	}
	public void setRemoveCaptured(boolean remove) {
		removeCaptured=remove;
	}
	

	public boolean isIncludePastToDiagram() {
		return includePastToDiagram;
	}
	public void setIncludePastToDiagram(boolean inc) {
		includePastToDiagram=inc;
	}
	public Integer getIncludePastMoves() {
		return includePastMoves;
	}
	public void setIncludePastMoves(Integer inc) {
		includePastMoves=inc;
	}
	/**
	 * @return the title
	 */
	public String getDiagramTitle() {
		// Null marks "not a start figure"; an absent key yields an empty string instead.
		if (!isStartFigure()) return null;
		String val=getTextValues().get(title_id);
		if (val==null) return "";
		
		return val; 
	}
	/**
	 * @param diagramTitle the title to set
	 */
	public void setDiagramTitle(String diagramTitle) {
		// Silently ignored unless the start-figure flag is set, so setStartFigure must be called
		// first.
		if (!isStartFigure()) return; 
		getTextValues().put(title_id,diagramTitle);
	}
	public String getExportName() {

		if (!isStartFigure()) return null;
		String val=getTextValues().get(export_id);
		if (val==null) return "";
		
		return val;
	}
	/**
	 * @param name export ID used to print diagrams when many diagrams can share same board
	 */
	public void setExportName(String name) {
		if (!isStartFigure()) return;
		getTextValues().put(export_id,name);
	}


	/**
	 * @return the newMoveNumber
	 */
	public Integer getNewNumber() {
		return newNumber;
	}


	/**
	 * @param newNumber the newMoveNumber to set
	 */
	public void setNewNumber(Integer newNumber) {
		this.newNumber = newNumber;
	}
	/**
	 * @return the printExceptions
	 */
	public boolean isPrintExceptions() {
		return getElements().isExceptions();
	}
	/**
	 * @param printExceptions the printExceptions to set
	 */
	public void setPrintExceptions(boolean printExceptions) {
		getElements().setExceptions(printExceptions);
	}
	/**
	 * @return the printHCPoints
	 */
	public boolean isPrintHCPoints() {
		return getElements().isHcPoints();
	}
	/**
	 * @param printHCPoints the printHCPoints to set
	 */
	public void setPrintHCPoints(boolean printHCPoints) {
		getElements().setHcPoints(printHCPoints);
	}
	/**
	 * @return the scaleNumbers
	 */
	public boolean isScaleNumbers() {
		return scaleNumbers;
	}
	/**
	 * @param scaleNumbers the scaleNumbers to set
	 */
	public void setScaleNumbers(boolean scaleNumbers) {
		this.scaleNumbers = scaleNumbers;
	}
	public boolean isShowNumbers() {
		return showNumbers;
	}
	public void setShowNumbers(boolean show) {
		showNumbers=show;
	}

	public void setViewedPoints(Collection<BoardPosition> areas) {
		if (areas!=null) {
			BoardObjectArray<BoardView> viewArray=new BoardObjectArray<BoardView>();
			// Each position gets a fresh BoardView; a null collection clears the views.
			for(BoardPosition pos:areas) {
				BoardView view=new BoardView();
				view.setPosition(pos);
				viewArray.add(view);
			}
			setView(viewArray);
		} else {
			setView(null);
		}
		
		
	}
	

	public DiagramElements getElements() {
		if (elements==null) {
			elements=new DiagramElements(1);
		}
		return elements;
	}



	public void setElements(DiagramElements e) {
		// Stores a clone so later changes to the caller's object do not leak in; e must not be
		// null.
		elements=(DiagramElements)e.clone();
	}



	public void saveOptions(SettingStorage prop) {
		// Title is saved as null when this is not a start figure.
		prop.setString("title", getDiagramTitle());
		prop.setBoolean("shownumber", showNumbers);
		prop.setInteger("adjustnumber",getNewNumber());
		prop.setBoolean("removecaptured", removeCaptured);
		// Elements are written only if they were ever created; otherwise stored element entries
		// are removed so stale ones are not loaded back.
		if (elements!=null) elements.saveElements("elements",prop);
		else prop.removeAll("elements");
	}
	public void loadOptions(SettingStorage prop) {
		// The stored title is applied only for start figures, because setDiagramTitle ignores it
		// otherwise.
		setDiagramTitle(prop.getString("title", getDiagramTitle()));
		showNumbers=prop.isBoolean("shownumber", showNumbers);
		setNewNumber(prop.getInteger("adjustnumber",getNewNumber()));
		removeCaptured=prop.isBoolean("removecaptured", removeCaptured);
		// Elements are always replaced by a fresh group filled from storage.
		elements=new DiagramElements(1);
		elements.loadElements("elements",prop);
	}
	
	public void merge(FamilyValue val) {
		super.merge(val);
		ValueFigure fval=(ValueFigure)val;
		
		
		// Display flags combine by OR, while removeCaptured and includePastToDiagram combine by
		// AND, so one side saying false turns them off.
		startFigure|=fval.startFigure;
		showWholeBoard|=fval.showWholeBoard;
		// Showing the whole board drops the point list; with both lists present mergeRetain
		// combines them, and an empty list here takes the other value's array reference.
		if (showWholeBoard) views=null;
		else if (views!=null && fval.views!=null) {
			mergeRetain(views, fval.views);
		} else if (views==null) {
			views=fval.views;
		}		
		
		// The merged views may differ, so the cached area is dropped.
		visibleArea=null;
		showNumbers |= fval.showNumbers;
		scaleNumbers |= fval.scaleNumbers;
		removeCaptured &= fval.removeCaptured;
		includePastToDiagram &= fval.includePastToDiagram;
	}

	public void applyValue(Game g,Node node, Diagram view) {
		// A new start number restarts numbering and stops keeping move-number parity.
		if (getNewNumber()!=null) {
			int num=getNewNumber();
			view.setKeepMoveNumberParity(false);
			view.setNextMoveNumber(num);
		}

		BoardArea view_area=getVisibleArea();		
		boolean buildView=view.getGeneration().isAllowHide();
		if (isStartFigure()) {
			view.setFigureNode(node);
			view.setPrintAreaApplied(buildView);

			view.setDiagramTitle(getDiagramTitle());
			view.setExportName(getExportName());

			// With no area and no whole-board request, existing print bounds are only reapplied;
			// otherwise bounds are cleared for the whole board or set to the area, then applied.
			if ((view_area==null && !getShowWholeBoard())) {
				if (view.getPrintBounds()!=null) {
					view.setPrintBounds(view.getPrintBounds());
					view.applyPrintBounds(buildView);
				}
			} else {
				if (getShowWholeBoard()) view.setPrintBounds(null);
				else if (view_area!=null) {
					view.setPrintBounds(view_area);
				}
				view.applyPrintBounds(buildView);
			}

		}
	}

    /**
     * Does nothing; the figure leaves no board state to undo.
     */
    public void clearValue(Game g, Node n, Diagram view) {
    }	
}
