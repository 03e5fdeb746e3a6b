/*
 * Swing panel that shows the status of the position a GameView is on: player names and clock
 * times, captured stones, game-info fields, the node name and the edit mode. Changes to the view's
 * properties, changes to the game and board-metric setting changes all lead to updateStatus, which
 * rereads the current Diagram and rewrites the labels; its boolean argument says whether the stone
 * icons must be rebuilt. setGameView must be called before any update does work, because
 * updateStatus returns at once while no view is set. Each time a view or game is set, the
 * listeners move from the old object to the new one.
 */
package alromex.gui.editor;

import alromex.gui.GameView;
import alromex.gui.GuiUtil;
import alromex.gui.Utilities;
import alromex.gui.util.SettingChangeEvent;
import alromex.gui.util.SettingChangeListener;
import alromex.gui.view.CachedBoardMetrics;
import alromex.gui.view.FormattedProperty;
import alromex.gui.view.SgfText;
import alromex.sgf.Game;
import alromex.sgf.GameChangeEvent;
import alromex.sgf.GameChangeListener;
import alromex.sgf.Node;
import alromex.sgf.board.BoardMove;
import alromex.sgf.property.FamilyInfo;
import alromex.sgf.property.FamilyTime;
import alromex.sgf.property.ValueInfo;
import alromex.sgf.property.ValueTime;
import alromex.sgf.view.Diagram;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class StatusPanel extends JPanel implements GameChangeListener, SettingChangeListener {

	// Associated GameView
	private GameView gameView;

	// Associated game
	private Game game;

	/**
	 * Shared factory that supplies both the header icon in setGameView and the game-info editor
	 * opened by the edit button.
	 */
	private EditorWindowFactory editorFactory = EditorWindowFactory.getEditorWindowFactory();

	// Listener for GameView changes.
	private GameViewListener gameViewListener = new GameViewListener();

	// Uses getIconRenderMetrics metrics
	private CachedBoardMetrics boardGraphic;

	/** Creates new form StatusPanel */
	public StatusPanel() {
		// Must run first, since every component field is null until initComponents creates it.
		initComponents();
		Color bg = Utilities.getEditBackgroundColor();
		blackInfo.setBackground(bg);
		whiteInfo.setBackground(bg);
		gameinfoPanel.setBackground(bg);
	}


	/**
	 * Game edits can change names, times and prisoners but not the board look, so the stone icons
	 * are kept.
	 */
	public void gameModified(GameChangeEvent evt) {
		updateStatus(false);
	}

	/**
	 * Fired by boardGraphic after this panel registers in updateStatus; board settings may change
	 * how stones are drawn, so the icons are rebuilt.
	 */
	public void settingChanged(SettingChangeEvent evt) {
		updateStatus(true);
	}

	/** Listener for GameView property changes. */
	class GameViewListener implements java.beans.PropertyChangeListener {
		public void propertyChange(java.beans.PropertyChangeEvent evt) {
			// Property names not handled here are ignored; only "boardOptions" forces the icons to
			// be rebuilt.
			if (evt.getPropertyName().equals("currentNode"))
				updateStatus(false);
			else if (evt.getPropertyName().equals("game")) {
				// Moves the game listener to the new game before refreshing, so later edits of the
				// old game stop reaching this panel.
				setGame(gameView.getGame());
				updateStatus(false);
			} else if (evt.getPropertyName().equals("nextMoveColor"))
				updateStatus(false);
			else if (evt.getPropertyName().equals("boardOptions"))
				updateStatus(true);
		}
	}

	/**
	 * Stacks six rows in a GridBagLayout by gridy 0 to 5: header, white player, black player, game
	 * info, node and captures, edit mode; only the header row has horizontal weight.
	 */
	private void initComponents() {

		headerPanel = new JPanel();
		infoLabel = new JLabel();
		infoEditButton = new javax.swing.JButton();
		whiteInfo = new PlayerInfo();
		blackInfo = new PlayerInfo();
		gameinfoPanel = new JPanel();
		nodePanel = new JPanel();
		nodeLabel = new JLabel();
		nodeNamePanel = new NodeNamePanel();
		capturedLabel = new JLabel();
		capturedWhite = new JLabel();
		capturedBlack = new JLabel();
		modePanel = new alromex.gui.editMode.EditModePanel();

		// One listener serves the form and picks its action by event source.
		FormListener formListener = new FormListener();

		setLayout(new GridBagLayout());

		infoLabel.setText(Utilities.getString("alromex/text/EditText", "GAMEINFO_LABEL"));

		infoEditButton.setText(Utilities.getString("alromex/text/EditText", "EDIT_PROPERTIES"));
		infoEditButton.setRequestFocusEnabled(false);
		infoEditButton.addActionListener(formListener);

		org.jdesktop.layout.GroupLayout headerPanelLayout = new org.jdesktop.layout.GroupLayout(headerPanel);
		headerPanel.setLayout(headerPanelLayout);
		headerPanelLayout.setHorizontalGroup(headerPanelLayout.createParallelGroup(
				org.jdesktop.layout.GroupLayout.LEADING).add(
				headerPanelLayout
						.createSequentialGroup()
						.addContainerGap()
						.add(infoLabel)
						.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 204, Short.MAX_VALUE).add(
								infoEditButton).addContainerGap()));
		headerPanelLayout.setVerticalGroup(headerPanelLayout.createParallelGroup(
				org.jdesktop.layout.GroupLayout.LEADING).add(
				headerPanelLayout
						.createSequentialGroup()
						.add(
								headerPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE).add(
										infoEditButton,
										org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
										20,
										org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).add(infoLabel)).addContainerGap(
								org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		gridBagConstraints1.weightx = 1.0D;
		add(headerPanel, gridBagConstraints1);

		GridBagConstraints gridBagConstraints1_1 = new GridBagConstraints();
		gridBagConstraints1_1.gridy = 1;
		gridBagConstraints1_1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1_1.anchor = GridBagConstraints.WEST;
		add(whiteInfo, gridBagConstraints1_1);

		gridBagConstraints1_1 = new GridBagConstraints();
		gridBagConstraints1_1.gridy = 2;
		gridBagConstraints1_1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1_1.anchor = GridBagConstraints.WEST;
		add(blackInfo, gridBagConstraints1_1);

		// Labels that addLabel creates later copy this font from gameinfoPanel.
		gameinfoPanel.setFont(infoLabel.getFont());
		gameinfoPanel.setLayout(new GridBagLayout());
		gridBagConstraints1_1 = new GridBagConstraints();
		gridBagConstraints1_1.gridy = 3;
		gridBagConstraints1_1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1_1.anchor = GridBagConstraints.WEST;
		add(gameinfoPanel, gridBagConstraints1_1);

		nodePanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, new Color(0, 0, 0)));
		// Clears only the bold bit of the style, so other style bits such as italic stay.
		nodeLabel.setFont(nodeLabel.getFont().deriveFont(nodeLabel.getFont().getStyle() & ~java.awt.Font.BOLD));
		nodeLabel.setText(Utilities.getString("alromex/text/EditText", "STATUS_NODE"));
		capturedLabel.setFont(capturedLabel.getFont().deriveFont(capturedLabel.getFont().getStyle() & ~java.awt.Font.BOLD));
		capturedLabel.setForeground(new Color(0, 0, 0));
		capturedLabel.setText(EditUtil.getString("STATUS_CAPTURED"));
		capturedLabel.setToolTipText(Utilities.getString("alromex/text/EditText", "STATUS_CAPTURED_TT"));
		capturedWhite.setForeground(new Color(0, 0, 0));
		// Placeholder count until the first updateStatus writes the diagram's prisoner count.
		capturedWhite.setText("0");
		capturedWhite.setToolTipText(Utilities.getString("alromex/text/EditText", "STATUS_CAPTUREDWHITE_TT"));
		capturedWhite.setIconTextGap(1);
		capturedBlack.setForeground(new Color(0, 0, 0));
		capturedBlack.setText("0");
		capturedBlack.setToolTipText(Utilities.getString("alromex/text/EditText", "STATUS_CAPTUREDBLACK_TT"));
		capturedBlack.setIconTextGap(1);

		org.jdesktop.layout.GroupLayout nodePanelLayout = new org.jdesktop.layout.GroupLayout(nodePanel);
		nodePanel.setLayout(nodePanelLayout);
		nodePanelLayout.setHorizontalGroup(nodePanelLayout.createParallelGroup(
				org.jdesktop.layout.GroupLayout.LEADING).add(
				nodePanelLayout
						.createSequentialGroup()
						.addContainerGap()
						.add(
								nodePanelLayout
										.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
										.add(
												nodePanelLayout
														.createSequentialGroup()
														.add(nodeLabel)
														.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
														.add(
																nodeNamePanel,
																org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 256,
																Short.MAX_VALUE))
										.add(
												nodePanelLayout
														.createSequentialGroup()
														.add(capturedLabel)
														.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
														.add(capturedBlack)
														.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
														.add(capturedWhite))).addContainerGap()));
		nodePanelLayout.setVerticalGroup(nodePanelLayout.createParallelGroup(
				org.jdesktop.layout.GroupLayout.LEADING).add(
				nodePanelLayout
						.createSequentialGroup()
						.addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.add(
								nodePanelLayout
										.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(nodeLabel)
										.add(nodeNamePanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, -1,
												org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)).addPreferredGap(
								org.jdesktop.layout.LayoutStyle.RELATED).add(
								nodePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE).add(
										capturedLabel).add(capturedBlack).add(capturedWhite))));

		gridBagConstraints1_1 = new GridBagConstraints();
		gridBagConstraints1_1.gridy = 4;
		gridBagConstraints1_1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1_1.anchor = GridBagConstraints.WEST;
		this.add(nodePanel, gridBagConstraints1_1);

		modePanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, new Color(0, 0, 0)));
		gridBagConstraints1_1 = new GridBagConstraints();
		gridBagConstraints1_1.gridy = 5;
		gridBagConstraints1_1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1_1.anchor = GridBagConstraints.WEST;
		this.add(modePanel, gridBagConstraints1_1);
	}

	private class FormListener implements java.awt.event.ActionListener {
		FormListener() {
		}

		public void actionPerformed(java.awt.event.ActionEvent evt) {
			if (evt.getSource() == infoEditButton) {
				StatusPanel.this.infoEditButtonActionPerformed(evt);
			}
		}
	}

	/**
	 * Chooses the node whose game info is edited: the current diagram's game-info node if there is
	 * one, else the root when the game has no diagram nodes, else the current node if game info
	 * may be inserted there. If none applies, nothing opens. Needs gameView and game to be set.
	 */
	private void infoEditButtonActionPerformed(java.awt.event.ActionEvent evt) {
		Diagram d = gameView.getCurrentDiagram();
		Node node = d.getGameInfoNode();
		if (node == null) {
			if (game.getDiagramNodes().size() == 0)
				node = game.getRootNode();
			else if (game.canInsertGameinfo(gameView.getCurrentNode()))
				node = gameView.getCurrentNode();
		}
		if (node == null)
			return;

		editorFactory.editProperty(gameView, node, FamilyInfo.getFamilyInfo(), node.getValueInfo());
	}

	// Variables declaration - do not modify
	private PlayerInfo blackInfo;
	private JLabel capturedBlack;
	private JLabel capturedLabel;
	private JLabel capturedWhite;
	private JPanel gameinfoPanel;
	private JPanel headerPanel;
	private javax.swing.JButton infoEditButton;
	private JLabel infoLabel;
	private JLabel nodeLabel;
	private alromex.gui.editMode.EditModePanel modePanel;
	private NodeNamePanel nodeNamePanel;
	private JPanel nodePanel;
	private PlayerInfo whiteInfo;

	// End of variables declaration

	public GameView getGameView() {
		return gameView;
	}

	/**
	 * Detaches from the old view before attaching to the new one, so a view never notifies this
	 * panel twice. A null view is accepted and also clears the game.
	 */
	public void setGameView(GameView gv) {

		GameView oldGameView = gameView;
		gameView = gv;

		if (oldGameView != null) {
			oldGameView.removePropertyChangeListener(gameViewListener);
		}
		if (gameView != null) {
			// The header icon is created once, from the first non-null view.
			if (infoLabel.getIcon() == null) {
				infoLabel.setIcon(editorFactory.getEditIcon(gameView, FamilyInfo.getFamilyInfo(), null));
			}

			gameView.addPropertyChangeListener(gameViewListener);
		}
		nodeNamePanel.setGameView(gameView);
		this.setGame(gameView != null ? gameView.getGame() : null);

		modePanel.setGameView(gv);
	}

	/**
	 * Same detach-then-attach order as setGameView, so only the current game sends gameModified.
	 */
	private void setGame(Game g) {
		if (this.game != null) {
			this.game.removeGameChangeListener(this);
		}
		game = g;
		if (this.game != null) {
			this.game.addGameChangeListener(this);
		}
	}

	/**
	 * Drops fractional seconds and splits the rest into hours, minutes and seconds; 3725.9 gives
	 * it 3725, h 1, m 62-60 = 2, s 3725-3600-120 = 5. Minutes and seconds go through
	 * getFixedLengthValue with length 2, hours are not fixed in length.
	 */
	String formatTime(double t) {
		int it = (int) t;
		int h = (it / 60) / 60;
		int m = it / 60 - h * 60;
		int s = it - h * 60 * 60 - m * 60;
		return h + ":" + Utilities.getFixedLengthValue(m, 2) + ":" + Utilities.getFixedLengthValue(s, 2);
	}

	/**
	 * Both null gives empty text; only a period gives a placeholder time before it. For left 90
	 * and period 3 the result is formatTime(90) followed by " - 3".
	 */
	private String getTimeText(Double left, Integer period) {

		if (left == null && period == null)
			return "";
		if (period == null)
			return formatTime(left);
		if (left == null)
			return "X:XX:XX - " + period.toString();
		return formatTime(left) + " - " + period.toString();
	}

	/**
	 * Color 1 reads the black fields and color 2 the white fields; any other color leaves both
	 * null and shows the blank text. The previous move's time is used only when the last move
	 * carries neither value for this color.
	 */
	private void setTime(JLabel lbl, int color, ValueTime lv, ValueTime pv) {
		Double l = null;
		Integer p = null;
		if (lv != null) {
			if (color == 1) {
				l = lv.getBlackLeft();
				p = lv.getBlackPeriod();
			} else if (color == 2) {
				l = lv.getWhiteLeft();
				p = lv.getWhitePeriod();
			}
		}
		if (l == null && p == null && pv != null) {
			if (color == 1) {
				l = pv.getBlackLeft();
				p = pv.getBlackPeriod();
			} else if (color == 2) {
				l = pv.getWhiteLeft();
				p = pv.getWhitePeriod();
			}
		}
		if (l == null && p == null) {
			// A single space rather than empty text, the same placeholder used for blank player
			// names.
			lbl.setText(" ");
		} else {
			lbl.setText(GuiUtil.encodeHTMLString(getTimeText(l, p)));
		}
	}

	/**
	 * Labels are appended in order, so the label at column x of row y has index 2*y+x in
	 * gameinfoPanel, which updateGameinfo depends on. Column 0 is right-aligned with a 2-pixel
	 * gap; column 1 fills and takes the extra width.
	 */
	private void addLabel(int x, int y) {
		GridBagConstraints con = new GridBagConstraints();
		con.gridy = y;
		con.gridx = x;
		JLabel lbl = new JLabel();
		lbl.setFont(gameinfoPanel.getFont());
		if (x == 0) {
			con.anchor = GridBagConstraints.NORTHEAST;
			con.insets = new Insets(0, 0, 0, 2);
		} else {
			con.anchor = GridBagConstraints.NORTHWEST;
			con.fill = GridBagConstraints.HORIZONTAL;
			con.weightx = 1.0;
		}
		gameinfoPanel.add(lbl, con);
	}

	/**
	 * A null map hides the whole panel and clears this panel's tooltip.
	 */
	private void updateGameinfo(Map<String, String> txtVal, Map<String, String> longVal) {
		if (txtVal == null) {
			gameinfoPanel.setVisible(false);
			this.setToolTipText("");
			return;
		}
		gameinfoPanel.setVisible(true);

		FormattedProperty fp = new FormattedProperty(FormattedProperty.STATUS_ID, txtVal);
		for (int ct = 0; ct < fp.size(); ct++) {
			// Rows are reused: a new label pair is added only when the row does not exist yet.
			if (gameinfoPanel.getComponentCount() < 2 * ct + 2) {
				addLabel(0, ct);
				addLabel(1, ct);
			}
			String[] val = fp.get(ct);
			JLabel c1 = (JLabel) gameinfoPanel.getComponent(2 * ct);
			JLabel c2 = (JLabel) gameinfoPanel.getComponent(2 * ct + 1);
			// Each update resets the font to this panel's font, overriding the one set in
			// addLabel.
			c1.setFont(getFont());
			c2.setFont(getFont());
			c1.setText(val[0] + ":");
			// The "<html>" prefix makes Swing render the value as HTML, so the value is
			// HTML-encoded first.
			c2.setText("<html>" + GuiUtil.encodeHTMLString(val[1], true, true));
			c1.setVisible(true);
			c2.setVisible(true);
		}
		// Surplus rows are hidden, not removed; with 5 old rows and 3 new ones, components 6 to 9
		// become invisible and can be shown again later.
		for (int ct = 2 * fp.size(); ct < gameinfoPanel.getComponentCount(); ct++) {
			gameinfoPanel.getComponent(ct).setVisible(false);
		}
		// Long properties.
		fp = new FormattedProperty(FormattedProperty.LIST_LONG_ID, txtVal);
		fp.addExcluding(FormattedProperty.listLongInfo, txtVal);
		fp.addProperty("GC", longVal);

	}

	/**
	 * Without a view there is nothing to show, so the call returns without touching any label.
	 */
	void updateStatus(boolean settingChange) {
		if (gameView == null)
			return;
		Diagram d = gameView.getCurrentDiagram();

		Node node = d.getGameInfoNode();
		ValueInfo val = null;
		String bn = " ";
		String wn = " ";
		// Without a game-info node or value, both names stay " " and val stays null, which later
		// hides the game-info panel.
		if (node != null) {
			val = (ValueInfo) node.getFamilyValue(FamilyInfo.getFamilyInfo());
			if (val != null) {
				bn = GuiUtil.encodeHTMLString(SgfText.getPropertyValue("PB", val.getTextValues()));
				wn = GuiUtil.encodeHTMLString(SgfText.getPropertyValue("PW", val.getTextValues()));
				// An empty name becomes a single space, like the default.
				if (bn.length() == 0)
					bn = " ";
				if (wn.length() == 0)
					wn = " ";
			}
		}
		blackInfo.getNameLabel().setText(bn);
		whiteInfo.getNameLabel().setText(wn);

		int color = gameView.getNextMoveColor();
		int nro = d.getNextMoveNumberForColor(color);
		if (color == 0)
			color = 1;
		if (nro < 1)
			nro = 1;

		// Prisoner counts come from the current diagram and are rewritten on every update.
		capturedBlack.setText(String.valueOf(d.getBlackPrisoners()));
		capturedWhite.setText(String.valueOf(d.getWhitePrisoners()));

		// Times are read from the last and the previous move of the diagram; setTime prefers the
		// last and falls back to the previous for each color separately.
		Node lastNode = d.getLastMove();
		Node prevNode = d.getPreviousMove();
		ValueTime lastTime = null;
		ValueTime prevTime = null;
		if (lastNode != null) {
			lastTime = (ValueTime) lastNode.getFamilyValue(FamilyTime.getFamilyTime());
		}
		if (prevNode != null) {
			prevTime = (ValueTime) prevNode.getFamilyValue(FamilyTime.getFamilyTime());
		}
		setTime(blackInfo.getTimeLabel(), 1, lastTime, prevTime);
		setTime(whiteInfo.getTimeLabel(), 2, lastTime, prevTime);

		// Create graphic metrics to render captured stones and player icons.
		if (boardGraphic == null) {
			// Fetched only once it is found; while getIconRenderMetrics returns null, every later
			// update tries again.
			boardGraphic = CachedBoardMetrics.getIconRenderMetrics(this);
			if (boardGraphic != null)
				boardGraphic.addSettingChangeListener(this);
		}
		// A null icon on capturedBlack marks that the icons were never built, so the first update
		// with metrics builds them even without a setting change.
		if (boardGraphic != null && (settingChange || (capturedBlack.getIcon() == null))) {
			// One BoardMove is reused: color 1 gives the black icons, then color 2 the white ones,
			// with a separate icon fetched for each label.
			BoardMove bm = new BoardMove();
			bm.setColor(1);
			capturedBlack.setIcon(boardGraphic.getObjectIcon(bm, 0));
			blackInfo.getIconLabel().setIcon(boardGraphic.getObjectIcon(bm, 0));
			bm.setColor(2);
			capturedWhite.setIcon(boardGraphic.getObjectIcon(bm, 0));
			whiteInfo.getIconLabel().setIcon(boardGraphic.getObjectIcon(bm, 0));
		}

		// Passes the text values and the long values, or null for both when no game-info value was
		// found.
		updateGameinfo(val != null ? val.getTextValues() : null, val != null ? val.getLongValues() : null);
	}
}
