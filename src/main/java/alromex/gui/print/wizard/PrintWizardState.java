/*
 * Adds diagram (figure) markers to SGF games from the choices made on five wizard pages, and shows
 * the result live in a preview. The constructor serializes the current game once; each
 * updatePreview deserializes a fresh copy, runs doBatchEdit on it and shows it, so previews never
 * build on each other. finish picks the target (listed files, the whole collection or the current
 * game) and runs doBatchEdit on every game there, with one DiagramCounters shared across them.
 * doBatchEdit applies two batches in a fixed order: addDiagrams places, keeps or removes diagrams,
 * then configureDiagrams sets titles, ranges and export names. Both read the State fields, which
 * getBaseState refreshes from the pages first.
 */
package alromex.gui.print.wizard;

import alromex.gui.FileOperations;
import alromex.gui.GameView;
import alromex.gui.Utilities;
import alromex.gui.editor.BaseState;
import alromex.gui.editor.BaseWizardException;
import alromex.gui.editor.BaseWizardPage;
import alromex.gui.editor.BaseWizardState;
import alromex.gui.preview.ListPreview;
import alromex.gui.preview.PreviewEvent;
import alromex.gui.preview.PreviewListener;
import alromex.gui.view.FileList;
import alromex.gui.view.SgfText;
import alromex.sgf.BatchEdit;
import alromex.sgf.BoardArea;
import alromex.sgf.BoardObject;
import alromex.sgf.BoardPosition;
import alromex.sgf.FamilyValue;
import alromex.sgf.Game;
import alromex.sgf.Node;
import alromex.sgf.SGFSettings;
import alromex.sgf.SGFUtil;
import alromex.sgf.Variation;
import alromex.sgf.board.BoardMove;
import alromex.sgf.board.BoardSetup;
import alromex.sgf.parser.SGFReadError;
import alromex.sgf.property.BoardObjectArray;
import alromex.sgf.property.FamilyComment;
import alromex.sgf.property.FamilyFigure;
import alromex.sgf.property.ValueFigure;
import alromex.sgf.property.ValueMove;
import alromex.sgf.property.ValueSetup;
import alromex.sgf.view.DiagramCounters;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;

public class PrintWizardState extends BaseWizardState implements PreviewListener,
		PropertyChangeListener
{

	/**
	 * Supplies the game that is snapshotted for previews and the game or collection that finish
	 * edits when files are not chosen.
	 */
	private GameView view;
	/**
	 * Serialized snapshot taken in the constructor; each preview deserializes a new copy from it,
	 * so every preview starts from the same unedited game. If serialization fails it stays null.
	 */
	private byte[] gameImage;
	/**
	 * True while setBaseState pushes stored values into the pages, so the property events they
	 * fire do not rebuild the preview once per field; a single preview follows at the end.
	 */
	private boolean noPropertyUpdates = false;

	/**
	 * The pages are created once and reused, so their controls are the live source that
	 * getBaseState reads.
	 */
	PrintTargetPage target = new PrintTargetPage();
	PrintInitialPage initial = new PrintInitialPage();
	PrintAreaPage areaPage = new PrintAreaPage();
	PrintDiagramSettingPage settingPage = new PrintDiagramSettingPage();
	PrintLastPage lastPage = new PrintLastPage();

	/**
	 * Page indexes must match the array order in createAllPages; refreshPage and
	 * updateCurrentPages rely on them.
	 */
	static final int targetPageNro = 0;
	static final int initialPageNro = 1;
	static final int areaPageNro = 2;
	static final int settingPageNro = 3;
	static final int lastPageNro = 4;

	/**
	 * Shows the edited copy built by updatePreview; the wizard listens to it for preview events.
	 */
	ListPreview preview = new ListPreview();

	/**
	 * Settings that are stored between wizard runs under the name from getStorageName. The field
	 * defaults are what a first run shows.
	 */
	public static class State extends BaseState
	{
		boolean modifyCollection = false;
		boolean modifyFiles = false;
		/**
		 * Only used when modifyFiles is set; finish builds the FileList from these names.
		 */
		String[] fileNames;

		private GameType gameType = GameType.GAME_SET;
		boolean addSetupDiagram = true;
		boolean addGameDiagram = true;
		boolean addVariationDiagram = true;
		/**
		 * Only matters for variations nested deeper than the first level; first-level variations
		 * depend on addVariationDiagram alone.
		 */
		boolean recurseVariations = true;
		OldDiagrams oldDiagramHandling = OldDiagrams.REMOVE;
		/**
		 * In automatic mode a new diagram starts once this many moves have gone by since the last
		 * diagram.
		 */
		int moveLimit = 50;
		/**
		 * In automatic mode, a node whose variations produced more diagrams than this forces a new
		 * diagram on the main sequence soon after.
		 */
		int diagramLimit = 2;
		boolean useDiagramStartNro = false;
		/**
		 * Move-number breakpoints used when useDiagramStartNro is set. A first entry of 0 puts a
		 * diagram on the first node. After that, a diagram starts at the first move whose number
		 * is greater than the next entry, so 0, 50 gives diagrams at the start and at move 51.
		 */
		int[] diagramStartNro = new int[] { 0, 50, 100, 150, 200, 250, 300,
				350, -1, -1 };

		boolean addGameTitle = true;
		String gameTitle = Utilities.getString("alromex/text/WizardText",
				"PRINTWIZARD_TITLE_DEFAULT");
		String gameExportName = "";
		boolean addGameRange = true;
		boolean addVariationTitle = true;
		String variationTitle = Utilities.getString("alromex/text/WizardText",
				"PRINTWIZARD_VARIATION_TITLE_DEFAULT");
		String variationExportName = "";
		boolean addVariationRange = false;
		boolean variationFrom1 = false;
		/**
		 * Stored as the inverse of the setting page's delay option; when true, title variables are
		 * filled in while diagrams are generated.
		 */
		boolean replaceVariables = true;
		
		/**
		 * Used for the main line. When it is GUESS_SAME, variations use it too and varArea is
		 * ignored.
		 */
		DiagramArea mainArea = DiagramArea.FULL; 
		DiagramArea varArea = DiagramArea.GUESS;

		protected String getStorageName()
		{
			return "PrintExport";
		}

		public boolean isAddGameDiagram()
		{
			return addGameDiagram;
		}

		public void setAddGameDiagram(boolean addGameDiagram)
		{
			this.addGameDiagram = addGameDiagram;
		}

		public boolean isAddVariationDiagram()
		{
			return addVariationDiagram;
		}

		public void setAddVariationDiagram(boolean addVariationDiagram)
		{
			this.addVariationDiagram = addVariationDiagram;
		}

		public boolean isRecurseVariations()
		{
			return recurseVariations;
		}

		public void setRecurseVariations(boolean recurse)
		{
			this.recurseVariations = recurse;
		}

		public OldDiagrams getOldDiagramHandling()
		{
			return oldDiagramHandling;
		}

		public void setOldDiagramHandling(OldDiagrams h)
		{
			oldDiagramHandling = h;
		}

		public int getMoveLimit()
		{
			return moveLimit;
		}

		public void setMoveLimit(int moveLimit)
		{
			this.moveLimit = moveLimit;
		}

		public int getDiagramLimit()
		{
			return diagramLimit;
		}

		public void setDiagramLimit(int limit)
		{
			diagramLimit = limit;
		}

		public boolean isUseDiagramStartNro()
		{
			return useDiagramStartNro;
		}

		public void setUseDiagramStartNro(boolean useSequence)
		{
			this.useDiagramStartNro = useSequence;
		}

		/**
		 * Returns the array itself, so changing its elements changes the state.
		 */
		public int[] getDiagramStartNro()
		{
			return diagramStartNro;
		}

		public void setDiagramStartNro(int[] gameStartNro)
		{
			this.diagramStartNro = gameStartNro;
		}

		public boolean isAddGameTitle()
		{
			return addGameTitle;
		}

		public void setAddGameTitle(boolean addGameTitle)
		{
			this.addGameTitle = addGameTitle;
		}

		public String getGameTitle()
		{
			return gameTitle;
		}

		public void setGameTitle(String gameTitle)
		{
			this.gameTitle = gameTitle;
		}

		public boolean isAddGameRange()
		{
			return addGameRange;
		}

		public void setAddGameRange(boolean addGameRange)
		{
			this.addGameRange = addGameRange;
		}

		public boolean isAddVariationTitle()
		{
			return addVariationTitle;
		}

		public void setAddVariationTitle(boolean addVariationTitle)
		{
			this.addVariationTitle = addVariationTitle;
		}

		public String getVariationTitle()
		{
			return variationTitle;
		}

		public void setVariationTitle(String variationTitle)
		{
			this.variationTitle = variationTitle;
		}

		public boolean isAddVariationRange()
		{
			return addVariationRange;
		}

		public void setAddVariationRange(boolean variationRange)
		{
			this.addVariationRange = variationRange;
		}

		public boolean isVariationFrom1()
		{
			return variationFrom1;
		}

		public void setVariationFrom1(boolean variationFrom1)
		{
			this.variationFrom1 = variationFrom1;
		}

		public boolean isModifyCollection()
		{
			return modifyCollection;
		}

		public void setModifyCollection(boolean modifyCollection)
		{
			this.modifyCollection = modifyCollection;
		}

		public boolean isAddSetupDiagram()
		{
			return addSetupDiagram;
		}

		public void setAddSetupDiagram(boolean addSetupDiagram)
		{
			this.addSetupDiagram = addSetupDiagram;
		}

		public boolean isModifyFiles()
		{
			return modifyFiles;
		}

		public void setModifyFiles(boolean modifyFiles)
		{
			this.modifyFiles = modifyFiles;
		}

		public String[] getFileNames()
		{
			return fileNames;
		}

		public void setFileNames(String[] fileNames)
		{
			this.fileNames = fileNames;
		}

		public GameType getGameType()
		{
			return gameType;
		}

		public void setGameType(GameType gameType)
		{
			this.gameType = gameType;
		}

		public boolean isReplaceVariables()
		{
			return replaceVariables;
		}

		public void setReplaceVariables(boolean replace)
		{
			this.replaceVariables = replace;
		}
		
		public DiagramArea getMainArea()
		{
			return mainArea;
		}
		public void setMainArea(DiagramArea mainArea)
		{
			this.mainArea = mainArea;
		}
		public DiagramArea getVarArea()
		{
			return varArea;
		}
		public void setVarArea(DiagramArea varArea)
		{
			this.varArea = varArea;
		}
		public String getGameExportName()
		{
			return gameExportName;
		}
		public void setGameExportName(String gameExportName)
		{
			this.gameExportName = gameExportName;
		}
		public String getVariationExportName()
		{
			return variationExportName;
		}
		public void setVariationExportName(String variationExportName)
		{
			this.variationExportName = variationExportName;
		}

	}

	/**
	 * Replaced as a whole by setBaseState and refilled from the pages by getBaseState.
	 */
	State state = new State();

	/**
	 * Registers for preview and page property events before taking the snapshot, so later page
	 * changes refresh the preview.
	 */
	public PrintWizardState(GameView v)
	{
		preview.addPreviewListener(this);
		initial.addPropertyChangeListener(this);
		areaPage.addPropertyChangeListener(this);
		settingPage.addPropertyChangeListener(this);

		view = v;
		try
		{
			Game g = view.getGame();
			// A serialize/deserialize round trip gives an independent deep copy of the game; a
			// failure is logged and leaves gameImage null.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(g);
			oos.flush();
			gameImage = baos.toByteArray();
		}
		catch (IOException e)
		{
			SGFUtil.printLog("game image ", e);
		}
	}

	/**
	 * Copies every page control into the state object and returns that same object. doBatchEdit
	 * and finish call it first, so generation always uses what the pages show now.
	 */
	public BaseState getBaseState()
	{
		state.modifyCollection = target.isCollectionSelected();
		state.modifyFiles = target.isFilesSelected();
		state.fileNames = target.getFileNames();

		state.gameType = target.getGameType();
		state.addGameDiagram = initial.getAddGameDiagram();
		state.addSetupDiagram = initial.getAddSetupDiagram();
		state.addVariationDiagram = initial.getVariationDiagram();
		state.recurseVariations = initial.getRecurseDiagram();
		state.oldDiagramHandling = initial.getOldDiagramHandling();
		state.moveLimit = initial.getMoveLimit();
		state.diagramLimit = initial.getMoveDiagramLimit();
		state.useDiagramStartNro = initial.isUseSequence();
		state.diagramStartNro = initial.getGameStartNro();

		state.addGameTitle = settingPage.isAddGameTitle();
		state.gameTitle = settingPage.getGameTitle();
		state.addGameRange = settingPage.isGameRange();
		state.addVariationTitle = settingPage.isAddVariationTitle();
		state.variationTitle = settingPage.getVariationTitle();
		state.addVariationRange = settingPage.isVariationRange();
		state.variationFrom1 = settingPage.isVariationFrom1();
		// The page asks whether to delay replacement, and the state stores whether to replace now,
		// so the value is negated here and again in setBaseState.
		state.replaceVariables = !settingPage.isDelayReplaceVars();
		state.gameExportName = settingPage.getDiagramExportName();
		state.variationExportName = settingPage.getVariationExportName();
		
		state.mainArea = areaPage.getMainArea();
		state.varArea = areaPage.getVarArea();
		return state;
	}

	/**
	 * Ignores any state of another type. The try/finally clears noPropertyUpdates even if a page
	 * setter throws, so later user edits still refresh the preview.
	 */
	public void setBaseState(BaseState s)
	{
		if (!(s instanceof State))
			return;
		state = (State) s;
		try
		{
		noPropertyUpdates  = true;

		target.setCollectionSelected(state.modifyCollection);
		target.setFilesSelected(state.modifyFiles);
		target.setFileNames(state.fileNames);
		target.setGameType(state.gameType);
		initial.setAddGameDiagram(state.addGameDiagram);
		initial.setAddSetupDiagram(state.addSetupDiagram);
		initial.setVariationDiagram(state.addVariationDiagram);
		initial.setRecurseDiagram(state.recurseVariations);
		initial.setOldDiagramHandling(state.oldDiagramHandling);
		initial.setMoveLimit(state.moveLimit);
		initial.setMoveDiagramLimit(state.diagramLimit);
		initial.setUseSequence(state.useDiagramStartNro);
		initial.setGameStartNro(state.diagramStartNro);

		settingPage.setAddGameTitle(state.addGameTitle);
		settingPage.setGameTitle(state.gameTitle);
		settingPage.setGameRange(state.addGameRange);

		settingPage.setAddVariationTitle(state.addVariationTitle);
		settingPage.setVariationTitle(state.variationTitle);
		settingPage.setVariationRange(state.addVariationRange);
		settingPage.setVariationFrom1(state.variationFrom1);
		settingPage.setDelayReplaceVars(!state.replaceVariables);

		settingPage.setDiagramExportName(state.gameExportName);
		settingPage.setVariationExportName(state.variationExportName);
		
		areaPage.setMainArea(state.mainArea);
		areaPage.setVarArea(state.varArea);
		}
		finally
		{
			noPropertyUpdates = false;
		}

		updatePreview();
	}

	/**
	 * Rebuilds the preview only for the named selection and area-guess properties; other
	 * properties are ignored, as are all events fired during setBaseState.
	 */
	public void propertyChange(PropertyChangeEvent evt)
	{
		if (noPropertyUpdates)
			return;
		if (evt.getPropertyName().equals("userSelections"))
			updatePreview();
		else if (evt.getPropertyName().equals("guessAreas"))
			updatePreview();
		else if (evt.getPropertyName().equals("userSelections"))
			updatePreview();
	}

	/**
	 * Makes a fresh game from the snapshot bytes on every call; it returns null, after logging, if
	 * reading fails.
	 */
	private Game getGameCopy()
	{
		Game g = null;
		try
		{
			ObjectInputStream ois = new ObjectInputStream(
					new ByteArrayInputStream(gameImage));
			try
			{
				g = (Game) ois.readObject();
			}
			catch (ClassNotFoundException e)
			{
				SGFUtil.printLog("game copy ", e);
				return null;
			}
		}
		catch (IOException e)
		{
			SGFUtil.printLog("game copy ", e);
			return null;
		}
		return g;
	}

	public BaseWizardPage[] createAllPages()
	{
		return new BaseWizardPage[] { target, initial, areaPage, settingPage,
				lastPage };
	}

	public void updateInitial()
	{
		// The collection option only makes sense when the current SGF file holds more than one
		// game.
		target.enableCollection(view.getGame().getSGFFile().getGameCount() > 1);
	}

	/**
	 * Enables initial-page options based on what the selected game contains. When the target is
	 * not the current game, every option stays available.
	 */
	public void updateInitialPage()
	{
		// check if the game contains old diagrams or variations
		initial.setGameType(target.getGameType());
		if (!target.isCurrentSelected())
		{
			// When changing settings for other than the current game we cannot
			// know what the files contain
			initial.enableVariationDiagram(true);
			initial.enableRecurseDiagram(true);
			initial.enableOldDiagramHandling(true);
		}
		else
		{
			Game g = view.getGame();
			// Old-diagram handling is offered only when the current game already has diagram
			// nodes.
			initial.enableOldDiagramHandling(g.getDiagramNodes().size() != 0);

			// check if it contains variations
			Variation root = g.getRoot();
			// hasVar means some main-line node has variations. hasVarVar means some first-level
			// variation has variations of its own. Only these two levels are checked, which is
			// enough to decide whether recursion is possible.
			boolean hasVar = hasVar(root);
			boolean hasVarVar = false;
			if (hasVar)
			{
				for (int cn = 0; cn < root.getChildCount(); cn++)
				{
					Node n = root.getNodeAt(cn);
					if (n.getChildCount() > 0)
					{
						for (int cv = 0; cv < n.getChildCount(); cv++)
						{
							Variation var = n.getVariationAt(cv);
							hasVarVar = hasVar(var);
							if (hasVarVar)
								break;
						}
					}
					if (hasVarVar)
						break;
				}
			}

			initial.enableVariationDiagram(hasVar);
			initial.enableRecurseDiagram(hasVarVar);
		}
	}

	/**
	 * Called when a page is shown. The area and setting pages only enable the game or variation
	 * parts whose diagrams were chosen on the initial page.
	 */
	public void refreshPage(int pageNro)
	{
		if (pageNro == initialPageNro)
			updateInitialPage();
		else if (pageNro == areaPageNro)
		{
			areaPage.setGameType(target.getGameType());
			areaPage.enableGuessGame(initial.getAddGameDiagram());
			areaPage.enableGuessVariation(initial.getVariationDiagram());
		}
		else if (pageNro == settingPageNro)
		{
			settingPage.setGameType(target.getGameType());
			settingPage.enableGameSettings(initial.getAddGameDiagram());
			settingPage.enableVariationSettings(initial.getVariationDiagram());
		}
	}

	public void updateCurrentPages()
	{
		// All five pages are always in the sequence; none is skipped based on earlier choices.
		setCurrentPages(new int[] { targetPageNro, initialPageNro,
				areaPageNro, settingPageNro, lastPageNro });
	}

	public String getDialogHelpId()
	{
		return "alromex.dialogs.PrintExportWizard";
	}

	public String getTitle()
	{
		return Utilities.getString("alromex/text/WizardText",
				"PRINTWIZARD_WIZARD_CAP");
	}

	/**
	 * Enables the collection option before the first preview is built and the pages are set.
	 */
	public void start()
	{
		updateInitial();
		updatePreview();
		updateCurrentPages();
	}

	public JComponent getPreview()
	{
		return preview;
	}

	/**
	 * Working data for one doBatchEdit run. diagrams maps each node that received a new figure to
	 * that figure, so configureDiagrams can find the new diagrams after the first batch is
	 * applied.
	 */
	public static class GenState
	{
		BatchEdit edit;
		BatchEdit postEdit;
		Game g;
		DiagramCounters counts;
		int variationOrder;
		HashMap<Node, ValueFigure> diagrams = new HashMap<Node, ValueFigure>();
	}

	void editGame(Game g, DiagramCounters counts)
	{
		doBatchEdit(g, counts);
	}

	/**
	 * Refreshes the state, then edits every game of the chosen target in place. Titles in the
	 * collection share counters when the game and variation titles are identical.
	 */
	public void finish() throws BaseWizardException
	{
		getBaseState();
		FileList fl = null;
		if (state.isModifyFiles())
			fl = new FileList(state.getFileNames());
		else if (state.isModifyCollection())
			fl = new FileList(view.getGame().getSGFFile());
		else
			fl = new FileList(view.getGame());

		DiagramCounters counts = new DiagramCounters();
		counts.setCombineCounts(state.gameTitle.equals(state.variationTitle));

		File file = null;
		try
		{
			// For each file: open it, start the file's counters, then edit each game, seeding the
			// counters from that game, and close it. A read error shows a message for the file
			// being handled and returns, leaving the preview as it is.
			for (FileList.GameList gl : fl)
			{
				file = gl.getFile();
				gl.open();
				counts.startFile(gl.getSGFFile());
				for (FileList.NodeList nl : gl)
				{
					counts.setCounters(nl.getGame().getDiagramCounter());
					editGame(nl.getGame(), counts);
				}
				gl.close();
			}
		}
		catch (SGFReadError ex)
		{
			FileOperations.showFileReadError(null, file, ex);
			return;
		}
		catch (IOException ex)
		{
			FileOperations.showFileReadError(null, file, ex);
			return;
		}
		// Drops the preview's game view once all edits are done; cancel does the same.
		preview.setGameView(null);
	}

	public void cancel()
	{
		preview.setGameView(null);
	}

	/**
	 * Works on a new copy each time, with fresh counters, so numbering and inserted nodes never
	 * carry over from an earlier preview.
	 */
	public void updatePreview()
	{
		Game g = getGameCopy();
		doBatchEdit(g, new DiagramCounters());
		GameView v = new GameView();
		v.setGame(g);
		preview.setGameView(v);
	}

	/**
	 * True as soon as one node in the variation has child variations; only direct nodes are
	 * checked, not deeper levels.
	 */
	private boolean hasVar(Variation var)
	{
		for (int cn = 0; cn < var.getChildCount(); cn++)
		{
			Node n = var.getNodeAt(cn);
			if (n.getChildCount() > 0)
				return true;
		}
		return false;
	}

	public void showPopupMenu(PreviewEvent evt)
	{
	}

	public void doubleClick(PreviewEvent evt)
	{
	}

	/**
	 * Bounding box of the start and end positions of all objects that match FILTER_SHOWCRIT and
	 * lie on the board. Example: objects at (3,4) and (6,2) give low (3,2) and high (6,4). With no
	 * matching object the high corner stays below the low one, so the result is null.
	 */
	private BoardArea mergeAreas(HashSet<BoardObject> all)
	{
		int loX = 52;
		int loY = 52;
		int hiX = 0;
		int hiY = 0;

		Iterator<BoardObject> iter = all.iterator();
		while (iter.hasNext())
		{
			BoardObject obj = iter.next();
			if (obj.isOneOfTypes(BoardObject.FILTER_SHOWCRIT))
			{
				BoardPosition pos = obj.getPosition();
				if (pos != null && pos.isBoard())
				{
					loX = Math.min(loX, pos.getX());
					loY = Math.min(loY, pos.getY());
					hiX = Math.max(hiX, pos.getX());
					hiY = Math.max(hiY, pos.getY());
				}
				pos = obj.getEndPosition();
				if (pos != null && pos.isBoard())
				{
					loX = Math.min(loX, pos.getX());
					loY = Math.min(loY, pos.getY());
					hiX = Math.max(hiX, pos.getX());
					hiY = Math.max(hiY, pos.getY());
				}
			}
		}

		int dx = hiX - loX;
		int dy = hiY - loY;
		if (dx < 0 || dy < 0)
			return null;

		return BoardArea.getArea(loX, loY, hiX, hiY);

	}

	/**
	 * Collects board objects from the nodes at index spos up to, but not including, epos.
	 */
	private BoardArea findUsedArea(Game g, Variation var, int spos, int epos)
	{
		HashSet<BoardObject> all = new HashSet<BoardObject>();
		for (int ct = spos; ct < epos; ct++)
		{
			Node n = var.getNodeAt(ct);
			n.getAllBoardObjects(g, all);
		}
		return mergeAreas(all);
	}

	private BoardArea findUsedArea(Game g, List<Node> nodes)
	{
		HashSet<BoardObject> all = new HashSet<BoardObject>();
		for (Node n : nodes)
		{
			n.getAllBoardObjects(g, all);
		}
		return mergeAreas(all);
	}

	/**
	 * Example on a 19x19 board with extra 2 and area (3,2)-(6,4): dx=3 and dy=2, so Y is stretched
	 * to 1..5. The margin makes it (1,-1)-(8,7). Both low edges are within reach of the border and
	 * snap to 0, giving (0,0)-(8,7). dx and dy are taken before stretching, so the edge snapping
	 * uses the original span.
	 */
	private BoardArea adjustArea(Game g, BoardArea aa, int extra)
	{
		int loX = aa.getLowX();
		int loY = aa.getLowY();
		int hiX = aa.getHighX();
		int hiY = aa.getHighY();
		int dx = hiX - loX;
		int dy = hiY - loY;
		// stretch if just too small
		if (dx < 3)
		{
			loX -= 1;
			hiX += 1;
		}
		if (dy < 3)
		{
			loY -= 1;
			hiY += 1;
		}

		// add more space around the area what is found
		loX -= extra;
		loY -= extra;
		hiX += extra;
		hiY += extra;
		// extend to the board edge when the area
		// comes close to it
		if (loX - 2 - dx / 5 < 0)
			loX = 0;
		if (loY - 2 - dy / 5 < 0)
			loY = 0;
		if (hiX + 2 + dx / 5 > g.getXSize() - 1)
			hiX = g.getXSize() - 1;
		if (hiY + 2 + dy / 5 > g.getYSize() - 1)
			hiY = g.getYSize() - 1;

		return BoardArea.getArea(loX, loY, hiX, hiY);

	}

	/**
	 * Area for one diagram covering var[spos, epos). The margin grows from 2 to 3 when the objects
	 * in the sequence that Game.getLinearSequence returns for the start node reach beyond the area
	 * of the diagram's own nodes.
	 */
	private BoardArea guessArea(Game g, Variation var, int spos, int epos)
	{
		BoardArea aa = findUsedArea(g, var, spos, epos);
		if (aa == null)
			return null;

		Node endNode = var.getNodeAt(spos);
		BoardArea preArea = findUsedArea(g, Game.getLinearSequence(endNode,
				endNode));
		boolean preExtends = (preArea != null && (preArea.getLowX() < aa
				.getLowX() || preArea.getLowY() < aa.getLowY()
				|| preArea.getHighX() > aa.getHighX() || preArea.getHighY() > aa
				.getHighY()));

		return adjustArea(g, aa, preExtends ? 3 : 2);
	}

	/**
	 * Union of the area used by this variation's nodes and all of its nested variations; null only
	 * when nothing shown was found anywhere in the subtree.
	 */
	private BoardArea findAreaRecursive(Game g, Variation var)
	{
		BoardArea aa = null;
		aa = findUsedArea(g, var, 0, var.getChildCount());
		for (int ct = 0; ct < var.getChildCount(); ct++)
		{
			Node nn = var.getNodeAt(ct);
			for (int cn = 0; cn < nn.getChildCount(); cn++)
			{
				BoardArea ar = findAreaRecursive(g, nn.getVariationAt(cn));
				if (ar != null)
				{
					if (aa == null)
						aa = ar;
					else
					{
						aa = BoardArea.getArea(Math.min(aa.getLowX(), ar
								.getLowX()), Math.min(aa.getLowY(), ar
								.getLowY()), Math.max(aa.getHighX(), ar
								.getHighX()), Math.max(aa.getHighY(), ar
								.getHighY()));
					}
				}
			}
		}

		return aa;
	}

	/**
	 * Same margin rule as guessArea, but over the whole subtree, so every diagram that receives
	 * this area shows the same part of the board.
	 */
	private BoardArea guessAreaRecursive(Game g, Variation var)
	{
		BoardArea aa = findAreaRecursive(g, var);
		if (aa == null)
			return null;

		Node endNode = var.getNodeAt(0);
		BoardArea preArea = findUsedArea(g, Game.getLinearSequence(endNode,
				endNode));
		boolean preExtends = (preArea != null && (preArea.getLowX() < aa
				.getLowX() || preArea.getLowY() < aa.getLowY()
				|| preArea.getHighX() > aa.getHighX() || preArea.getHighY() > aa
				.getHighY()));

		return adjustArea(g, aa, preExtends ? 3 : 2);
	}

	/**
	 * Puts a figure at node sPos in one of three ways. The first node directly under the root, or
	 * a node without a move, gets the figure itself. If merging is allowed and the previous node
	 * has no move, mark or setup, the previous node gets it. Otherwise a new figure-only node is
	 * inserted after the previous node, or first under the parent.
	 */
	private void insertDiagram(GenState gState, Variation var, int sPos,
			int ePos, DiagramArea guessArea, BoardArea area,
			boolean allowMergePrev)
	{
		ValueFigure defDiagram = SGFSettings.getSGFSettings().getDefaultFigureCopy();
		Node n = var.getNodeAt(sPos);
		Node prev = (Node) n.getPrevious();

		if (prev == null && n.getParent() == gState.g.getRoot())
		{
			gState.edit.addEditNode(n, defDiagram);
			gState.diagrams.put(n, defDiagram);
		}
		else
		{
			boolean add = true;
			if (n.getValueMove() == null)
			{
				gState.edit.addEditNode(n, defDiagram);
				gState.diagrams.put(n, defDiagram);
				add = false;
			}
			else if (allowMergePrev && prev != null
					&& prev.getValueMove() == null
					&& prev.getValueMark() == null
					&& prev.getValueSetup() == null)
			{
				gState.edit.addEditNode(prev, defDiagram);
				gState.diagrams.put(prev, defDiagram);
				add = false;
			}
			if (add)
			{
				Node nn = new Node(defDiagram);
				gState.edit.insertNode(prev == null ? n.getParent() : prev, nn);
				gState.diagrams.put(nn, defDiagram);
			}
		}

		// A given area (GUESS_SAME) takes priority; with GUESS a per-diagram area is computed; in
		// any other case the figure keeps its default visible area.
		if (guessArea == DiagramArea.GUESS || area != null)
			defDiagram.setVisibleArea(area != null ? area : guessArea(gState.edit
					.getGame(), var, sPos, ePos));
	}

	/**
	 * Counts setup stones of color 1 and color 2; any other color returns true at once. Otherwise
	 * it needs both colors, or at least ten of one, so nine stones of one color alone do not
	 * count.
	 */
	private boolean isSetup(Node n)
	{
		ValueSetup setup = n.getValueSetup();
		boolean positionSetup = false;
		if (setup != null)
		{
			BoardObjectArray<BoardSetup> boa = setup.getMove();
			if (boa != null)
			{
				int wcnt = 0;
				int bcnt = 0;
				for (BoardSetup bs : boa)
				{
					if (bs.getColor() == 1)
						bcnt++;
					else if (bs.getColor() == 2)
						wcnt++;
					else
						return true;
				}
				// add diagrams if at least two different colors
				// of setup moves or at least ten setups of one color
				positionSetup = wcnt >= 1 && bcnt >= 1 || wcnt > 9 || bcnt > 9;
			}
		}
		return positionSetup;
	}

	/**
	 * Decisions for one node of a variation: the content its child variations produced, whether it
	 * keeps an old diagram, gets a new one, or is deleted as an old figure-only node.
	 */
	protected static class NodeData
	{
		Content child;
		boolean oldDia;
		boolean newDia;
		boolean comment;
		boolean move;
		boolean setup;
		boolean delete;
	}

	/**
	 * Running totals of diagrams and comments; add ignores null so nodes without child variations
	 * can be added directly.
	 */
	protected static class Content
	{
		int diagrams;
		int comments;

		public void add(Content c)
		{
			if (c == null)
				return;
			diagrams += c.diagrams;
			comments += c.comments;
		}
		
		public void reset()
		{
			diagrams = 0;
			comments = 0;
		}
	}

	/**
	 * Recursive and post-order: each node's child variations are processed first, so their diagram
	 * counts are known when this variation's breaks are chosen. The returned Content counts this
	 * variation and all of its descendants.
	 */
	protected Content addDiagrams(GenState gState, Variation var, int recDept, BoardArea area)
	{
		Content cont = new Content();

		DiagramArea diaArea = null;
		boolean removeOld = state.oldDiagramHandling == OldDiagrams.REMOVE;
		int[] startPos = null;
		int moveLimit = state.moveLimit;
		int diaLimit = state.diagramLimit; 

		boolean addDiagram;
		if (recDept == 0)
		{
			diaArea = state.mainArea;
			addDiagram = state.addGameDiagram;
			startPos = state.useDiagramStartNro ? state.diagramStartNro : null;  
		}
		else
		{
			// Once the main line uses GUESS_SAME, every variation inherits it so the shared area
			// is passed down.
			diaArea = state.mainArea == DiagramArea.GUESS_SAME ? DiagramArea.GUESS_SAME : state.varArea;
			// First-level variations follow addVariationDiagram alone; deeper ones also need
			// recurseVariations.
			addDiagram = state.addVariationDiagram && (recDept == 1 || state.recurseVariations);
		}

		// The shared area is computed once, at the highest level where GUESS_SAME applies, and
		// passed unchanged to every nested call; other modes clear it so insertDiagram does not
		// use it.
		if (diaArea == DiagramArea.GUESS_SAME)
		{
			if (area == null)
				area = guessAreaRecursive(gState.g, var);
		}
		else 
			area = null;


		NodeData[] data = new NodeData[var.getChildCount()];

		for (int ct = 0; ct < var.getChildCount(); ct++)
		{
			NodeData d = new NodeData();
			data[ct] = d;

			Node n = var.getNodeAt(ct);
			FamilyValue v = n.getFamilyValue(FamilyComment.getFamilyComment());
			d.comment = v != null && !v.isEmpty();
			d.move = n.getValueMove() != null;
			d.setup = state.addSetupDiagram && isSetup(n);

			if (d.comment)
				cont.comments++;
			for (int cv = 0; cv < n.getChildCount(); cv++)
			{
				// Child edits go into the same batch as this variation's, before this variation's
				// own insertions.
				Content c = addDiagrams(gState, n.getVariationAt(cv), recDept + 1, area);
				if (d.child == null)
					d.child = new Content();
				d.child.add(c);
				cont.add(c);
			}

			ValueFigure vf = (ValueFigure) n.getFamilyValue(FamilyFigure.getFamilyFigure());
			boolean old = vf != null && vf.isStartFigure();
			if (removeOld)
			{
				if (old)
				{
					// An old figure node is marked for deletion only if the figure is its only
					// value, it has no variations and it is not the first node under its parent.
					// Otherwise just the figure property is removed. The deletion is carried out
					// only if the node gets no new diagram.
					if (n.getValueCount() <= 1 && n.getChildCount() <= 0 && n.getParent().getIndex(n) != 0)
						d.delete = true;
					else
						gState.edit.addEditNode(n, FamilyFigure
							.getFamilyFigure(), null);
				}
			}
			else
				d.oldDia = old;
		}

		if (addDiagram)
		{
			// Start-number mode places breaks by move number alone and does not look at old
			// diagrams or child content.
			if (startPos != null)
			{
				boolean setups = false;
				int sinx = 0;
				for (int ct = 0; ct < var.getChildCount(); ct++)
				{
					NodeData d = data[ct];
					Node n = var.getNodeAt(ct);

					if (sinx == 0 && startPos[sinx] == 0)
					{
						d.newDia = true;
						setups = d.setup;
						sinx++;
					}
					else if (!d.move && n.isEmpty())
					{
						if (d.setup)
						{
							d.newDia = true;
							setups = true;
						}
					}
					else
					{
						boolean nxt = false;
						if (d.move)
						{
							ValueMove vm = n.getValueMove();
							BoardMove bm = vm.getMove();
							// With breakpoints 0, 50, 100, moves up to 50 stay in the first
							// diagram, move 51 starts the second and advances the index to 100.
							// Once the index passes the last entry, no more breaks are made.
							nxt = bm != null && sinx < startPos.length
									&& bm.getCachedNumber() > startPos[sinx];
						}
						// A node that follows setup nodes starts a new diagram, so the set-up
						// position is shown before play continues.
						if (setups || nxt)
						{
							d.newDia = true;
							setups = false;
							if (nxt)
								sinx++;
						}
					}
				}
			}
			else
			{
				boolean setups = false;
				// Starting at 9999 makes moves >= moveLimit true at the first node, so each
				// variation opens with a diagram when diagrams are enabled.
				int moves = 9999; // forces a diagram at the first node; not
				// MAX_INT since it is incremented and would overflow
				Content c = new Content(); // collects the diagram and
														// comment count from
				// children
				boolean create = true;
				boolean childs = false;

				for (int ct = 0; ct < var.getChildCount(); ct++)
				{
					NodeData d = data[ct];

					boolean lastChilds = childs;
					childs = d.child != null && d.child.diagrams > 0;

					Node n = var.getNodeAt(ct);
					if (!d.oldDia)
					{
						// Example with diaLimit 2: a node whose variations made three diagrams
						// sets create. The next node that has no variations and does not directly
						// follow a node with child diagrams then starts a new diagram.
						create |= childs && d.child.diagrams > diaLimit;
						// Breaks when a move or non-empty node follows setups, when the move count
						// reached moveLimit, or when create is pending at a suitable node.
						if ((d.move || !n.isEmpty()) && setups || moves >= moveLimit
								|| create && !lastChilds && n.getChildCount() == 0)
						{
							d.newDia = true;
						}
						else
						{
							// A setup node starts a diagram if moves have been played since the
							// last one or setups are already pending.
							if (d.setup && (moves > 0 || setups))
							{
								d.newDia = true;
							}
						}
					}

					// Any diagram, old or new, restarts the move count and clears pending setups
					// and the create flag.
					if (d.oldDia || d.newDia)
					{
						c.reset();
						moves = 0;
						setups = false;
						create = false;
					}
					setups |= d.setup;
					if (d.move)
						moves++;
					c.add(d.child);
				}
			}
		}

		// Applies the decisions: each diagram adds to the count, new ones are inserted, and nodes
		// without a diagram that were marked for deletion are removed.
		for (int ct = 0; ct < var.getChildCount(); ct++)
		{
			NodeData d = data[ct];
			if (!d.newDia && !d.oldDia)
			{
				if (d.delete)
					gState.edit.addDeleteLocationTree(var.getNodeAt(ct));
				continue;
			}
			
			cont.diagrams++;
			if (d.newDia)
			{
				// The diagram covers nodes up to the next node with a new or old diagram; that
				// range decides the guessed area.
				int endPos = ct + 1;
				while (endPos < var.getChildCount() && !data[endPos].newDia && !data[endPos].oldDia)
					endPos++;

				// Merging into the previous node is allowed only when that node does not carry a
				// diagram of its own and is not being deleted.
				boolean allowMergePrev = ct > 0
						&& !data[ct-1].newDia && !data[ct-1].oldDia && !data[ct-1].delete;

				insertDiagram(gState, var, ct, endPos, diaArea, area, allowMergePrev);
			}
		}

		return cont;
	}

	/**
	 * Main-line and variation diagrams take their range flag, title and export name from separate
	 * settings. With variationFrom1, the first diagram of a variation is renumbered from 1.
	 */
	private void setConfig(GenState gState, Node n, ValueFigure vf, int recDept, boolean firstVardia)
	{
		String title = "";
		String export = "";
		if (recDept == 0)
		{
			vf.setAddMoveRange(state.addGameRange);
			title = state.addGameTitle ? state.gameTitle : "";
			export = state.gameExportName;
		}
		else
		{
			vf.setAddMoveRange(state.addVariationRange);
			title = state.addVariationTitle ? state.variationTitle
					: "";
			if (state.variationFrom1 && firstVardia)
				vf.setNewNumber(1);
			export = state.variationExportName;
		}
		
		// Fills in title variables now, using the shared counters, so numbering runs on across
		// games and files in finish.
		if (state.replaceVariables)
			title = SgfText.formatTitle(gState.g, n, title, gState.counts);

		// A title is printed only if it is non-empty after any replacement, so an empty title
		// switches printing off.
		vf.setPrintTitle(title.length() > 0);
		vf.setDiagramTitle(title);
		vf.setExportName(export);
	}

	/**
	 * Walks the edited tree depth-first. Figures created by addDiagrams are found in the map and
	 * configured. Kept old figures change only in UPDATE mode. firstVardia stays true until the
	 * first diagram of the current variation is met.
	 */
	protected void configureDiagrams(GenState gState, Variation var, int recDept, boolean firstVardia)
	{
		for (int ct = 0; ct < var.getChildCount(); ct++)
		{
			Node n = var.getNodeAt(ct);
			ValueFigure vf = gState.diagrams.get(n);
			
			if (vf != null && vf.isStartFigure())
			{
				setConfig(gState, n, vf, recDept, firstVardia);
				firstVardia = false;
			}
			else if (vf == null)
			{
				vf = n.getValueFigure();
				if (vf != null && vf.isStartFigure())
				{
					if (state.oldDiagramHandling == OldDiagrams.UPDATE)
					{
						// The old figure is cloned and written back through the batch rather than
						// changed in place, so the change goes through the same edit path as new
						// diagrams.
						vf = (ValueFigure)vf.clone();
						setConfig(gState, n, vf, recDept, firstVardia);
						gState.edit.addEditNode(n, vf);
					}
					firstVardia = false;
				}
			}

			for (int cv = 0; cv < n.getChildCount(); cv++)
				configureDiagrams(gState, n.getVariationAt(cv), recDept + 1, firstVardia || recDept == 0);
		}
	}

	public void doBatchEdit(Game g, DiagramCounters counts)
	{
		// Refreshes the state from the pages so the preview and finish use the values shown now.
		getBaseState();

		GenState gState = new GenState();
		gState.counts = counts;
		gState.g = g;
		gState.edit = new BatchEdit(g);

		Variation root = g.getRoot();
		gState.variationOrder = g.getVariationOrder();

		addDiagrams(gState, root, 0, null);
		// The first batch must be applied before configuring, because configureDiagrams walks the
		// tree including the newly inserted figure nodes that are keys in the diagrams map.
		g.editBatch(gState.edit);
		// A new batch is needed for the second pass, since the first one has already been applied.
		gState.edit = new BatchEdit(g);
		configureDiagrams(gState, root, 0, false);
		g.editBatch(gState.edit);
		
	}
}
