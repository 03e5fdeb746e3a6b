/*
 * Lays out and paints a board diagram made of rectangular areas: the whole diagram, the board grid
 * with stones and marks, X and Y coordinate strips, a wrapped title and a wrapped list of
 * exception entries. The caller first sets the diagram and then calls updateDerived with a media
 * context. That call reads the raster and font-compression flags, crops the board to the print
 * area, computes one square cell size in setDiagramSize, and runs layoutAreas to size and place
 * every area. paintBoard then translates to each area's origin and draws it. The areas share the
 * diagram, the board offsets and the inherited cell sizes, and typography changes reach every area
 * through updateSettings.
 */
package alromex.gui.view;

import alromex.export.MediaConfiguration;
import alromex.export.MediaContext;
import alromex.export.WrappedText;
import alromex.gui.UserSettings;
import alromex.gui.Utilities;
import alromex.gui.setting.FontInfo;
import alromex.gui.setting.Margins;
import alromex.gui.setting.TypoBoardSettings;
import alromex.gui.setting.TypoCoordSettings;
import alromex.gui.setting.TypoDiagramSettings;
import alromex.gui.setting.TypoExceptionSettings;
import alromex.gui.setting.TypoTitleSettings;
import alromex.gui.setting.Typography;
import alromex.gui.setting.TypographyCollection;
import alromex.gui.util.LowPassImage;
import alromex.sgf.BoardArea;
import alromex.sgf.BoardItem;
import alromex.sgf.BoardObject;
import alromex.sgf.BoardPosition;
import alromex.sgf.GameConf;
import alromex.sgf.SGFUtil;
import alromex.sgf.board.BoardLabel;
import alromex.sgf.board.BoardMove;
import alromex.sgf.board.BoardSetup;
import alromex.sgf.view.Diagram;
import alromex.sgf.view.DiagramElements;
import alromex.sgf.view.DiagramGeneration;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * Relies on the inherited fields bx, by, raster, totalX and totalY and on the inherited cell
 * sizes, all of which are assigned here during updateDerived and layoutAreas.
 */
public class BoardMetrics extends BoardGraphics {
	
	/**
	 * Supplies each area's margins, fonts and metrics, and gives the vertical layout order;
	 * setTypography keeps the change listener registered on whichever instance is current.
	 */
	private Typography typography;

	/**
	 * Records the single flag of the last updateDerived call; in single mode layoutAreas collapses
	 * the diagram to one cell.
	 */
	private boolean singleMove = false;
	
	/**
	 * First visible column and row when a print area crops the board. transX and transY subtract
	 * them, so with boardOffsetX 3, column 3 is drawn in the first cell.
	 */
	protected int boardOffsetX = 0;
	protected int boardOffsetY = 0;
	
	/**
	 * getElements and isHandicapPoint return safely when this is null, but the painting and layout
	 * paths read it directly and need it set.
	 */
	private Diagram diagram;

	/**
	 * When true, setDiagramSize scales the cells to fill the current print size, and layoutAreas
	 * leaves that print size unchanged.
	 */
	private boolean fitToArea;
	
	/**
	 * When true, isShowTitle and isShowExceptions report false, so only the board and coordinates
	 * are laid out.
	 */
	private boolean plainBoard=false;

	/**
	 * When true, the print area is not cropped in updateDiagramUsedArea; instead the board
	 * outlines the print bounds in drawContent.
	 */
	private boolean interactive=false;

	/**
	 * Copied from the media configuration in updateDerived, then applied when the move fonts are
	 * derived in BoardPaintArea.setMoveSize.
	 */
	private boolean useFontCompression;

	/**
	 * Clone of the diagram elements taken in updateDerived; updateNeeded compares the current
	 * elements against it.
	 */
	private DiagramElements cachedElements;

	/** Bitmasks for painting operations */
	static final int IGNORE_MOVE = 0x1;

	/**
	 * Suppresses symbols, labels and territory in paintText, while IGNORE_MOVE suppresses move
	 * numbers; paintMove passes IGNORE_OTHER so that only the number is drawn.
	 */
	static final int IGNORE_OTHER = 0x2;

	/** Move number adjust size. */
	public final static double NUMBER_SIZE = 0.9;
	
	/** Move label adjust size. */
	public final static double LABEL_SIZE = 0.9;
	
	/** Coordinate adjust size. */
	public final static double COORDINATE_SIZE = 0.45;
	
	/** Exception adjust size. */
	public final static double EXCEPTION_SIZE = 0.9;
	
	/** Caption adjust size. */
	public final static double CAPTION_SIZE = 1.0;
	
	/** Size limits for the diagram, only applied when positive */
	private double limitXSize;
	/**
	 * Caps on the total diagram width and height, passed to setDiagramSize; zero or negative
	 * values impose no cap.
	 */
	private double limitYSize;

	/**
	 * Static scratch grid used by paintComplexSelection and shared by every instance, so it is
	 * only touched under its own lock. Points are stored at index plus one and the scan reaches
	 * two past the highest point, so board coordinates 0 to 51 fit.
	 */
	private static boolean selCheck[][]=new boolean[54][54];
	
	/**
	 * Outer box around the whole diagram; it draws nothing itself and only carries the outer
	 * margins and a hit rectangle.
	 */
	class DiagramPaintArea extends PaintArea {
		private Margins marginMult;
		private Margins marginAbs;

		public DiagramPaintArea() {
			super("AREA_DIAGRAM");
		}

		public void updateTypography(Typography typography) {
			TypoDiagramSettings set = typography.getDiagramSettings();
			// Margins held as multiples of the cell size; setMoveSize converts them into absolute
			// units.
			marginMult = set.getMargins();
		}

		public Margins getMarginMult() {
			return marginMult;
		}
		
		public Margins getMargin() {
			return marginAbs;
		}
		
		public void setMoveSize(MediaContext mc,double x,double y) {
			// The vertical margins scale with the Y cell size and the horizontal ones with the X
			// cell size, floored on raster output.
			marginAbs=ScaleQuantize(marginMult);
		};
		
		protected void drawContent(MediaContext mc, PaintExtra ext) {
			// No Board Content
		}
		
		/**
		 * Grows the box by 3 units on every side, so findHit still counts a point just outside the
		 * edge as a hit.
		 */
		public Rectangle2D getUserSelectionArea() {
			return new Rectangle2D.Double(getX()-3,getY()-3,getWidth()+6,getHeight()+6);
		}
	}

	/**
	 * Draws the board itself: background, grid lines, handicap points, stones, numbers, labels,
	 * symbols, territory, selections and variation labels. All positions are local to the area's
	 * origin.
	 */
	class BoardPaintArea extends PaintArea {

		/**
		 * Board margins as multiples of the cell size, one for black-and-white diagrams and one
		 * for colour diagrams.
		 */
		private double colorMargin;
		private double bwMargin;

		/**
		 * marginF is the multiplier that confMargin last chose, and margin is its absolute value
		 * after setMoveSize.
		 */
		private double marginF;
		private double margin;

		/**
		 * Width by which the board background is inset when the configured margin is negative, so
		 * part of the board is left unpainted.
		 */
		private double invisibleBoard;

		private Margins marginMult;
		private Margins marginAbs;
		
		protected FontInfo labelFnt;
		protected FontInfo scaledLabelFnt;
		protected FontInfo moveFnt[];
		protected FontInfo scaledMoveFnt[];
		protected TypoBoardSettings.Metrics vector;
		protected TypoBoardSettings.Metrics bitmap;
		protected TypoBoardSettings.Metrics met;
		protected double selectionWidth;
		protected BasicStroke selectionStroke;
		protected BasicStroke symbolStroke;
		protected double whiteSize;
		protected double blackSize;
		protected double growBlack;
		protected double growWhite;
		protected boolean whiteCircle;
		/**
		 * Cache of rendered stone images, indexed by colour plus 3 when dimmed plus 6 when white
		 * stones are outlined. For example, a dimmed, outlined white stone (colour 2) uses slot
		 * 11.
		 */
		private LowPassImage cachedCircle[]=new LowPassImage[12];
		Color printBorderColor = Color.gray;
		Color selectionColor = Color.red;
		
		BoardPaintArea() {
			super("AREA_BOARD");
		}

		public void updateTypography(Typography typography) {
			TypoBoardSettings set = typography.getBoardAreaSettings();
			marginMult = set.getMargins();
			colorMargin = set.getColorBoardMargin();
			bwMargin = set.getBWBoardMargin();
			labelFnt = set.getLabelFont();
			moveFnt = set.getMoveFonts();
			vector = set.getVectorMetrics();
			bitmap = set.getBitmapMetrics();
			growBlack = set.getGrowBlack();
			growWhite = set.getGrowWhite();
			whiteCircle=set.getWhiteMoveCircle();
		}

		/**
		 * Returns 0 for negative multipliers, but marginF keeps the negative value. setMoveSize
		 * then turns it into invisibleBoard, so a multiplier of -0.2 with 30-unit cells gives
		 * margin 0 and an inset of 6.
		 */
		public double confMargin(boolean single, boolean bw) {
			if (single) {
				marginF = 0;
			} else {
				marginF = bw ? bwMargin : colorMargin;
			}
			return marginF > 0 ? marginF : 0;
		}

		public Margins getMarginMult() {
			return marginMult;
		}

		/**
		 * Must run after confMargin. It converts the multipliers into absolute sizes and sets the
		 * board width: 19 columns of 20 units with margin 10 and zero outer margins give 380 + 20
		 * = 400.
		 */
		public void setMoveSize(MediaContext mc, double x, double y) {
			margin = quantize(marginF * x);
			invisibleBoard = 0;
			if (margin < 0) {
				invisibleBoard = -margin;
				margin = 0;
			}
			// On raster output with an even cell size, the half-unit shift moves cell centres off
			// whole pixels, which lp then snaps to. For example, x = 20 with marginF 0.5 gives a
			// margin of 9.5.
			if (isRaster() && ((int) x & 1) == 0) {
				margin -= 0.5;
			}
			marginAbs = ScaleQuantize(marginMult);
			setWidth(mc, getMoveXSize() * bx + 2 * margin + marginAbs.left
					+ marginAbs.right);
			setHeight(mc, getMoveYSize() * by + 2 * margin + marginAbs.top
					+ marginAbs.bottom);
			scaledLabelFnt = labelFnt.derive(NUMBER_SIZE * x);
			// paintText picks move fonts by index 0 to 3, so the typography must supply at least
			// four of them.
			scaledMoveFnt = new FontInfo[moveFnt.length];
			for (int ct = 0; ct < moveFnt.length; ct++) {
				scaledMoveFnt[ct] = moveFnt[ct].derive(NUMBER_SIZE * x,
						useFontCompression ? moveFnt[ct].getCompression() : 1);
			}
			met = isRaster() ? bitmap : vector;
			// Stone radius as a fraction of the cell. Black stones also grow by the metric's
			// whiteWidth, so with 20-unit raster cells a white stone has radius 9.6.
			double mf = isRaster() ? 0.48 : 0.495;
			whiteSize = mf * x;
			blackSize = mf * (x + met.whiteWidth);
			// Truncated to a whole number: 20-unit cells give 1.3 + 0.4, which becomes 1, and
			// 100-unit cells give 3.
			selectionWidth = (int) (1.3 + getMoveXSize() / 50.0);
			selectionStroke = new BasicStroke((float) selectionWidth,
					BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);
			double sw=0.08*met.symbolWidthMult*getMoveXSize();
			// On raster output symbols are never drawn thinner than one unit.
			if (sw<1&&isRaster()) {
				sw=1;
			}
			symbolStroke = new BasicStroke((float) sw,
					BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);
			setMoveDiameterMax(Math.max(Math.max(getMoveXSize(),
					getMoveYSize()), 2 * whiteSize));
		}

		/**
		 * Maps a board column to the x coordinate of its cell centre. With offset 0, 20-unit
		 * cells, margin 10 and left margin 5, column 0 lands at 10 + 10 + 5 = 25.
		 */
		double transX(double x) {
			return getMoveXSize() * (x - boardOffsetX + 0.5) + margin
					+ marginAbs.left;
		}

		double transY(double y) {
			return getMoveYSize() * (y - boardOffsetY + 0.5) + margin
					+ marginAbs.top;
		}

		/**
		 * Exact inverse of transX, returning a fractional column; a cell centre maps back to a
		 * whole number.
		 */
		double invertX(double x) {
			return (x - margin -marginAbs.left) / getMoveXSize()- 0.5
					+ boardOffsetX;
		}

		double invertY(double y) {
			return (y - margin - marginAbs.top) / getMoveYSize()- 0.5
					+ boardOffsetY;
		}

		/**
		 * The handicap point diameter is the metric's hcWidth, taken as an absolute size rather
		 * than scaled by the cell.
		 */
		protected Shape getHCShape(double x, double y) {
			double ss = met.hcWidth;
			return new Ellipse2D.Double(x - ss / 2, y - ss / 2, ss,
					ss);
		}

		/**
		 * Snaps raster line coordinates so lines stay crisp. When the width rounds up to an odd
		 * number, the line sits on a pixel centre (12.3 becomes 12.5 for width 1); when it is
		 * even, the line sits on a pixel edge (12.3 becomes 13 for width 2).
		 */
		private double lp(double x,double w) {
			if (!BoardMetrics.this.isRaster()) {
				return x;
			}
			double bitWidth=Math.ceil(w);
			if((((int)bitWidth)&1)!=0) {
				return Math.floor(x)+0.5;
			}
			return Math.ceil(x);
		}
		
		private void boardLine(Graphics2D g,BasicStroke ls, boolean dimmed,double x1, double y1, 
				double x2, double y2) {
			// Stroke and colour are compared by reference, and the graphics state is changed only
			// when they differ.
			if (g.getStroke() != ls) {
				g.setStroke(ls);
			}
			Color c = dimmed ? Color.darkGray : Color.black;
			if (g.getColor() != c) {
				g.setColor(c);
			}
			// Draw the line with float coordinates
			Line2D l = new Line2D.Float();
			double w=ls.getLineWidth();
			l.setLine(lp(x1, w), lp(y1,w), lp(x2, w), lp(y2, w));
			g.draw(l);
		}

		/**
		 * Paints in a fixed order, tagging each step with a paint phase: background (16), grid
		 * (32), handicap points (33), stone bodies, then all texts in a second pass. After those
		 * come the print-area outline, the selections and the variation labels.
		 */
		protected void drawContent(MediaContext mc, PaintExtra ext) {
			Graphics2D g = mc.getGraphics2D();
			DiagramElements elem = diagram.getCurrentElem();
			int sx = diagram.getXSize();
			int sy = diagram.getYSize();
			BoardItem[][] board = diagram.getBoard();
			double bdim = (getMoveXSize() + getMoveYSize()) / 2.0;
			double hbdim = bdim / 2.0;
			// Board background
			mc.setPaintPhase(16);
			g.setColor(getBoardColor());
			double w = getWidth() - marginAbs.left - marginAbs.right;
			double h = getHeight() - marginAbs.top - marginAbs.bottom;
			// Black-and-white diagrams get an invisible box instead of a filled background.
			if (isBWDiagram()) {
				mc.printInvisibleBox(new Rectangle2D.Double(marginAbs.left
						+ invisibleBoard, marginAbs.top + invisibleBoard, w - 2
						* invisibleBoard, h - 2 * invisibleBoard));
			} else {
				g.fill(new Rectangle2D.Double(marginAbs.left + invisibleBoard,
						marginAbs.top + invisibleBoard,
						w - 2 * invisibleBoard,
						h - 2 * invisibleBoard));
			}
			mc.setPaintPhase(32);
			g.setColor(Color.black);
			Stroke origS = g.getStroke();

			// Draw column lines, split into segments where objects, hidden
			// or dimmed points interrupt them.
			for (int cx = 0;cx<sx;cx++) {
				// The first and last columns use the border stroke; inner columns use the normal
				// line stroke.
				double pos=transX(cx);
				BasicStroke ls = (cx != 0 && cx != sx - 1) ? met.lineStroke
						: met.borderStroke;
				// sposY is where the pending segment starts, and dimmed and hidden describe that
				// segment's state.
				double sposY=transY(0);
				boolean dimmed=false;
				boolean hidden=false;
				for (int cy=0;cy<sy;cy++) {
					BoardItem item=board[cx][cy];
					if (cy==0) {
						// Taking the hidden state from the first point keeps a hidden top point
						// from forcing a break at row 0.
						hidden=!item.isViewed();
					}
					boolean thisDimmed=item.isDimmed();
					boolean thisHidden=!item.isViewed();
					// An empty point that shows a mark interrupts the line, so the mark is not
					// drawn over the grid.
					boolean printObj = item.isViewed() && item.hasContent()
							&& item.getStone() == null;
					boolean breakNow = printObj || thisHidden!=hidden || thisDimmed!=dimmed;
					if (breakNow) {
						double hilimY = transY(cy) - hbdim;
						// When an object sits at row 0 there is nothing pending yet, so no segment
						// is drawn and the state is not updated.
						if (cy>0||!printObj) {
							// Segments shorter than a third of half a cell are dropped: with
							// 20-unit cells, anything up to 3.33 units long is skipped.
							if (!hidden && Math.abs(sposY-hilimY)>hbdim/3) {
								boardLine(g,ls,dimmed,pos,sposY,pos,hilimY);
							}
							dimmed=thisDimmed;
							hidden=thisHidden;
						}
						if (printObj) {
							// After an object the next segment starts half a cell past its centre,
							// which leaves a gap one cell wide around the mark.
							sposY=transY(cy)+hbdim;
						} else {
							sposY=hilimY;
						}
					}
					// This reduces to the last row without an object; the pending segment is
					// closed at that row's centre so the line does not overshoot the board edge.
					if ((breakNow||cy==sy-1)&&!printObj&&cy==sy-1) {
						if (!hidden) {
							double hilimY = transY(cy);
							if (Math.abs(sposY-hilimY)>hbdim/3) {
								boardLine(g,ls,dimmed,pos,sposY,pos,hilimY);
							}
						}
					}
				}
			}
			// Row lines use the same segmenting as the columns, with x and y swapped.
			for (int cy = 0;cy<sy;cy++) {
				double pos=transY(cy);
				BasicStroke ls = (cy != 0 && cy != sy - 1) ? met.lineStroke
						: met.borderStroke;
				double sposX=transX(0);
				boolean dimmed=false;
				boolean hidden=false;
				for (int cx=0;cx<sx;cx++) {
					BoardItem item=board[cx][cy];
					if (cx==0) {
						hidden=!item.isViewed();
					}
					boolean thisDimmed=item.isDimmed();
					boolean thisHidden=!item.isViewed();
					boolean printObj = item.hasContent()
							&& item.getStone() == null;
					boolean breakNow = printObj || thisHidden!=hidden || thisDimmed!=dimmed;
					if (breakNow) {
						double hilimX = transX(cx) - hbdim;
						if (cx>0||!printObj) {
							if (!hidden && Math.abs(sposX-hilimX)>hbdim/3) {
								boardLine(g,ls,dimmed,sposX,pos,hilimX,pos);
							}
							dimmed=thisDimmed;
							hidden=thisHidden;
						}
						if (printObj) {
							sposX=transX(cx)+hbdim;
						} else {
							sposX=hilimX;
						}
					}
					if ((breakNow||cx==sx-1)&&!printObj&&cx==sx-1) {
						if (!hidden) {
							double hilimX = transX(cx);
							if (Math.abs(sposX-hilimX)>hbdim/3) {
								boardLine(g,ls,dimmed,sposX,pos,hilimX,pos);
							}
						}
					}
				}
			}
			g.setStroke(origS);
			// Subtracted from every cached move number, so numbering starts relative to this
			// diagram.
			int numOffset = diagram.getNumberOffset();
			g.setColor(Color.black);
			for (int cx = 0; cx < sx; cx++) {
				for (int cy = 0; cy < sy; cy++) {
					BoardItem item = board[cx][cy];
					if (item.isViewed()) {
						double ccx = transX(cx);
						double ccy = transY(cy);
						// A handicap point is drawn only when the diagram shows them and the
						// viewed point carries no content.
						if (BoardMetrics.this.isHandicapPoint(cx, cy)) {
							if (elem.isHcPoints()) {
								boolean printObj = item.hasContent();
								if (!printObj) {
									mc.setPaintPhase(33);
									if (item.isDimmed()) {
										g.setColor(Color.darkGray);
									} else {
										g.setColor(Color.black);
									}
									Shape hc = getHCShape(ccx, ccy);
									g.fill(hc);
								}
							}
						}
						paintBoardBody(item, numOffset, mc, ccx, ccy);
					}

				}
			}
			// Texts are painted in a separate pass after every body, so no stone painted later
			// covers a neighbouring point's number or mark.
			g.setColor(Color.black);
			for (int cx = 0; cx < sx; cx++) {
				for (int cy = 0; cy < sy; cy++) {
					double ccx = transX(cx);
					double ccy = transY(cy);
					BoardItem item = board[cx][cy];
					if (item.isViewed()) {
						paintBoardText(item, numOffset, ext.selected, mc, ccx,
								ccy);
					}

				}
			}
			// Paint print area
			DiagramGeneration gen = diagram.getCurrentGen();
			// The print bounds are only outlined interactively, while the crop is not applied,
			// with the outline pushed 2 units outward.
			if (!diagram.isPrintAreaApplied() && gen.isAllowBounds()
					&& isInteractive()) {
				BoardArea a = diagram.getPrintBounds();
				if (a != null) {
					// Print area colors for user selection
					g.setColor(printBorderColor);
					paintComplexSelection(g, a, 2);
				}
			}
			if (ext.areas != null || ext.points != null) {
				g.setColor(selectionColor);
				g.setStroke(selectionStroke);
				if (ext.areas != null) {
					paintComplexSelection(g, ext.areas, 1);
				}
				if (ext.points != null) {
					ArrayList<BoardPosition> pnt = ext.points.getAsPointList();
					for (int ct = 0; ct < pnt.size(); ct++) {
						BoardPosition p = pnt.get(ct);
						// Each selected point gets a circle spanning exactly its cell, from half a
						// cell before its centre to half a cell after.
						double x1 = transX(p.getX() - 0.5f);
						double y1 = transY(p.getY() - 0.5f);
						double x2 = transX(p.getX() + 0.5f);
						double y2 = transY(p.getY() + 0.5f);
						g.draw(new Ellipse2D.Double(x1, y1, x2 - x1, y2 - y1));
					}
				}
			}
			if (ext.varLabels!=null&&ext.varLabels.size()>0) {
				mc.setFont(scaledLabelFnt);
				g.setColor(selectionColor);
				Iterator<BoardPosition> iter=ext.varLabels.keySet().iterator();
				while (iter.hasNext()) {
					BoardPosition pos=iter.next();
					if (pos.isBoard()) {
						int ix=pos.getX();
						int iy=pos.getY();
						BoardItem item=board[ix][iy];
						// Variation labels go only on viewed points without their own text or
						// territory, so they never overprint existing marks.
						if (!item.hasText() && item.getTerritory()==null && item.isViewed()) {
							double x1 = transX(ix);
							double y1 = transY(iy);							
							mc.printAligned(x1, y1, 
									0.5, 0.5, ext.varLabels.get(pos), 0);
						}
					}
				}
			}
		}

		void paintMoveSelection(MediaContext mc,double x,double y) {
			Graphics2D g=mc.getGraphics2D();
			// The radius is truncated: 20-unit cells give 0.45 × 20 = 9.
			double hbdim=(int)(COORDINATE_SIZE*getMoveXSize());
			double bdim = 2*hbdim;
			Stroke s=g.getStroke();
			g.setColor(selectionColor);
			g.setStroke(selectionStroke);
			g.draw(new Ellipse2D.Double(x-hbdim,y-hbdim,bdim,bdim));
			g.setStroke(s);
		}
		
		public void printCentered(MediaContext mc,double x, double y,
				String str, double incBold) {
			mc.printAligned(x, y, 0.5, 0.5, str, incBold);
		}
		
		/**
		 * Colour 1 uses the larger black radius; any other value uses the white radius.
		 */
		public Shape getStoneShape(double x,double y,int color) {
			double ss=color==1?blackSize:whiteSize;
			return new Ellipse2D.Double(x-ss,y-ss,2*ss,2*ss);
		}
		
		/**
		 * Draws only the stone. For raster stones whose bounds are 2 to 59 units wide, the stone
		 * is drawn into an oversampled image at 2× (above 30 units) or 3× scale. That image is
		 * cached per colour, dim and outline state and reused while its size still matches. Other
		 * stones are filled directly as vector shapes.
		 */
		void paintBody(BoardItem item, int numOffset, MediaContext mc,
				double x, double y) {
			mc.setPaintPhase(48);
			Graphics2D g = mc.getGraphics2D();
			Color dark = !item.isDimmed() ? Color.black : Color.darkGray;
			Color light = !item.isDimmed() ? Color.white : Color.lightGray;
			if (item.getStone() != null) {
				int stone_color = item.getStone().getColor();
				Shape s=getStoneShape(x,y,stone_color);
				Rectangle rect=s.getBounds();
				if (mc.isRaster() && rect.width>1 && rect.width<60) {
					// Pads one unit on each side so the smoothed edge of the stone fits inside the
					// image.
					rect=new Rectangle(rect.x-1,rect.y-1,rect.width+2,rect.height+2);
					int mult=rect.width>30?2:3;
					int ci=stone_color+(item.isDimmed()?3:0)+(whiteCircle||isBWDiagram()?6:0);
					LowPassImage im=cachedCircle[ci];
					if (im==null||im.getWidth()!=mult*rect.width||im.getHeight()!=mult*rect.height) {
						im=new LowPassImage(rect.width,rect.width,2,mult);
						Graphics2D gg=(Graphics2D)im.getGraphics();
						// Shifts the drawing so the shape's absolute position falls inside the
						// image's origin.
						gg.translate(-rect.x,-rect.y);
						gg.setColor(stone_color==1?dark:light);
						gg.fill(s);
						if (stone_color==2&&(whiteCircle||isBWDiagram())) {
							gg.setColor(dark);
							gg.setStroke(met.whiteStroke);
							gg.draw(s);
						}
						gg.dispose();
						im=im.getLowPassImage();
						cachedCircle[ci]=im;
					}
					// Positions the cached image at the stone's bounds, then undoes the shift so
					// later drawing is unaffected.
					g.translate(rect.x,rect.y);
					im.drawImage(g);
					g.translate(-rect.x,-rect.y);
				} else {				
					g.setColor(stone_color==1?dark:light);
					g.fill(s);
					// White stones get a dark outline when the white-circle setting is on or the
					// diagram is black-and-white.
					if (stone_color==2&&(whiteCircle||isBWDiagram())) {
						g.setColor(dark);
						g.setStroke(met.whiteStroke);
						g.draw(s);
					}
				}
			}
		}

		/**
		 * Decides what to print on a point. A move number takes precedence over a label, and a
		 * label over a symbol. The ignore mask is applied after that choice, and territory is
		 * drawn first, below any text.
		 */
		protected void paintText(BoardItem item, int numOffset, MediaContext mc,
				double x, double y, Set<BoardObject> selected, int ignore) {
			mc.setPaintPhase(49);
			Graphics2D g = mc.getGraphics2D();
			Color dark = Color.black;
			Color light = Color.white;
			int bdim = (int) getMoveXSize();
			if (item.isDimmed()) {
				dark = Color.darkGray;
				light = Color.lightGray;
			}
			boolean printNumber = item.isViewStoneNumber();
			int stone_color = 0;
			int stone_number = 0;
			if (item.getStone() != null) {
				// Shown number is relative to the offset: a cached number of 57 with offset 50
				// prints "7".
				stone_number = item.getStone().getCachedNumber() - numOffset;
				stone_color = item.getStone().getColor();
				if (selected != null && selected.contains(item.getStone())) {
					paintMoveSelection(mc,x,y);
				}
			}
			// A point counts as labelled when it has explicit label text or an automatic label;
			// the explicit text wins when both exist.
			boolean printLabel = (item.getLabel() != null && item.getLabel()
					.getLabel() != null)
					|| item.getAutoLabel() != null;
			boolean printSymbol = item.getSymbol() != null;
			String labelStr = null;
			int markSymbol = 0;
			boolean txtSelected = false;
			if (printNumber) {
				printSymbol = false;
				printLabel = false;
			} else if (printLabel) {
				printSymbol = false;
			}
			if (printLabel) {
				if (item.getLabel() != null) {
					labelStr = item.getLabel().getLabel();
					txtSelected = (selected != null && selected.contains(item
							.getLabel()));
				}
				if (labelStr == null) {
					labelStr = item.getAutoLabel();
				}
			}
			if (printSymbol) {
				markSymbol = item.getSymbol().getSymbol();
				txtSelected |= (selected != null && selected.contains(item
						.getSymbol()));
			}
			int offset = 0;
			if (printNumber && (printLabel || printSymbol)) {
				offset = bdim / 3;
			}
			// The masks are applied after the precedence rules, so masking a number does not bring
			// back a label or symbol that it displaced.
			if ((ignore & IGNORE_OTHER) != 0) {
				printSymbol = false;
				printLabel = false;
			}
			if ((ignore & IGNORE_MOVE) != 0) {
				printNumber = false;
			}

			// Draw territory marker
			if ((ignore & IGNORE_OTHER) == 0&&item.getTerritory()!=null) {
				Stroke s=g.getStroke();
				boolean sel=(selected != null && selected.contains(item.getTerritory()));
				int color = item.getTerritory().getColor();
				if (color == 1) {
					g.setColor(dark);
				} else {
					g.setColor(light);
				}
				// The territory disc is a quarter of a cell across (5 units for 20-unit cells). It
				// gets an outline when selected, when it matches the colour of the stone
				// underneath, or when it is white and white outlines are on.
				double td=0.25*bdim;
				Ellipse2D elli=new Ellipse2D.Double(x-td/2,y-td/2,td,td);
				boolean doDraw=sel||stone_color==color||(color==2&&(whiteCircle||isBWDiagram()));
				g.fill(elli);
				if (doDraw) {
					if (sel) {
						g.setStroke(selectionStroke);
						g.setColor(selectionColor);
					} else {
						g.setStroke(met.whiteStroke);
						if (color==1) {
							g.setColor(light);
						} else {
							g.setColor(dark);
						}
					}
					g.draw(elli);
				}
				g.setStroke(s);
			}
			if (printSymbol || printLabel || printNumber) {
				Stroke s=g.getStroke();
				Color charColor;
				// Selected text uses the selection colour; otherwise the text is light on black
				// stones and dark on everything else.
				if (txtSelected) {
					charColor = selectionColor;
				} else if (stone_color == 1) {
					charColor = light;
				} else {
					charColor = dark;
				}
				BasicStroke usedStroke=symbolStroke;
				if (txtSelected&&(printLabel||printNumber)) {
					usedStroke=selectionStroke;
				}
				g.setStroke(usedStroke);
				g.setColor(charColor);
				if (printNumber) {
					String numTxt = Integer.toString(stone_number);
					int tlen = numTxt.length();
					if (tlen > 0) {
						// The font depends on the number: below 10 uses font 0, 10–99 font 1,
						// 100–199 font 2, and 200 or more font 3. Numbers printed next to a symbol
						// use the label font.
						FontInfo fnt = scaledMoveFnt[0];
						if (printSymbol) {
							fnt = scaledLabelFnt;
						} else if (stone_number >= 10) {
							fnt = scaledMoveFnt[1];
							if (stone_number >= 100) {
								fnt = scaledMoveFnt[2];
								if (stone_number >= 200) {
									fnt = scaledMoveFnt[3];
								}
							}
						}
						mc.setFont(fnt);
						// growBlack and growWhite are passed as the extra bold amount for numbers
						// on black and on non-black points respectively.
						if (stone_color == 1) {
							printCentered(mc, x, y + offset, numTxt,
									growBlack);
						} else {
							printCentered(mc, x, y + offset, numTxt,
									growWhite);
						}
					}
				}
				if (printSymbol) {
					// Symbol 6 becomes a cross on empty points, a triangle on stones
					if (markSymbol == 6) {
						if (item.getStone() == null) {
							markSymbol = 1;
						} else {
							markSymbol = 3;
						}
					}
					// Graphics points used for symbol marking
					double yo = y;
					// Divisors for symbol size: the cross and square half-widths are a fifth of
					// the cell, and the circle radius is a quarter. With 20-unit cells the cross
					// reaches 4 units each way and the circle has radius 5.
					double e = 5;
					double f = 4;
					if (printLabel || printNumber) {
						e = 2 * e;
						f = 2 * f;
						int yadj = bdim / 3;
						if (printLabel) {
							yo = y + yadj;
						} else {
							yo = y - yadj;
						}
						SGFUtil.printLog("combined markings");
					}
					// Code 1 draws a cross, 3 a triangle, 2 a circle, 5 a circle in red, and 4 a
					// square; other codes draw nothing.
					if (markSymbol == 1) {
						g.draw(new Line2D.Double(x - bdim / e, yo - bdim / e, x
								+ bdim / e, yo + bdim / e));
						g.draw(new Line2D.Double(x + bdim / e, yo - bdim / e, x
								- bdim / e, yo + bdim / e));
					} else if (markSymbol == 3) {
						GeneralPath line = new GeneralPath(
								GeneralPath.WIND_EVEN_ODD);
						line
								.moveTo((float) x,
										(float) (yo - bdim / e * 1.2));
						line.lineTo((float) (x + bdim / e * 1.2),
								(float) (yo + bdim / e));
						line.lineTo((float) (x - bdim / e * 1.2),
								(float) (yo + bdim / e));
						line.closePath();
						g.draw(line);
					} else if (markSymbol == 2
							|| markSymbol == 5) {
						if (markSymbol == 5) {
							g.setColor(Color.red);
						}
						Ellipse2D elli = new Ellipse2D.Double();
						elli.setFrameFromCenter(x, yo, x + bdim / f, yo + bdim
								/ f);
						g.draw(elli);
						if (markSymbol == 5) {
							// Restores the text colour after the red circle so later drawing keeps
							// the normal colour.
							g.setColor(charColor);
						}
					} else if (markSymbol == 4) {
						Rectangle2D rect = new Rectangle2D.Float();
						rect.setFrameFromCenter(x, yo, x + 0.8f * bdim / f, yo
								+ 0.8f * bdim / f);
						g.draw(rect);
					}
				}
				if (printLabel) {
					mc.setFont(scaledLabelFnt);
					printCentered(mc, x, y - offset, labelStr, 0);
					if (stone_color == 1 && isRaster()) {
						printCentered(mc, x, y - offset, labelStr, 0);
					}
				}
				g.setStroke(s);
			}
		}

		/**
		 * Outlines any set of points drawn with the current stroke, placing each edge addPixels
		 * units outside the region. Vertical edges are found column by column where selection
		 * changes between neighbours, and horizontal edges row by row. The ends of each run are
		 * lengthened or shortened by the same amount so the corners meet.
		 */
		private void paintComplexSelection(Graphics2D g, BoardArea area, int addPixels) {
			int lw=addPixels;
			Set<BoardPosition> pnt = area.getAsPointSet();
			boolean sel[][] = BoardMetrics.selCheck;
			// Locks the shared static grid, because every instance uses the same array.
			synchronized (sel) {
				int hx = 0;
				int hy = 0;
				Iterator<BoardPosition> iter = pnt.iterator();
				while (iter.hasNext()) {
					BoardPosition pos = iter.next();
					// The shift by one leaves index 0 always false, so points on the board edge
					// can be compared with their left or upper neighbour without a bounds check.
					int x = pos.getX() + 1;
					int y = pos.getY() + 1;
					sel[x][y] = true;
					if (x > hx) {
						hx = x;
					}
					if (y > hy) {
						hy = y;
					}
				}
				// Border drawing for complex selections. This finds
				// points with differing adjacency offset of +/- 1 and
				// lines between those points with offset equal to that
				// delta. Corners appear when an X and Y line intersect.
				// Also note that the +1 in the iteration range theoretically
				// represents an intersection point at the corner to draw these
				// correctly.
				for (int cx = 1; cx < hx + 2; cx++) {
					// lType is -1 on a run where the region starts at this column, +1 where it
					// ends, and 0 outside a run; lStart holds the run's start coordinate.
					int lType = 0;
					double lStart = 0;
					for (int cy = 1; cy < hy + 2; cy++) {
						int newType = 0;
						if (sel[cx - 1][cy] != sel[cx][cy]) {
							newType = sel[cx][cy] ? -1 : 1;
						}
						if (lType != 0 && newType != lType) {
							// The boundary between grid columns cx-1 and cx lies at board column
							// cx - 1.5. It is pushed outward: left for a starting edge (-1), right
							// for an ending edge (+1).
							double x = transX(cx - 1 - 0.5f) + lw * lType;
							double y = transY(cy - 1 - 0.5f);
							if (sel[cx - (lType > 0 ? 0 : 1)][cy]) {
								y -= lw;
							} else {
								y += lw;
							}
							g.draw(new Line2D.Double(x, lStart, x, y));
							lType = 0;
						}
						if (lType == 0) {
							if (newType != 0) {
								lStart = transY(cy - 1 - 0.5f);
								// If the outside neighbour in the previous row is selected, the
								// edge meets an inner corner and starts later; otherwise it
								// extends past the corner so it joins the horizontal edge.
								if (sel[cx - (newType > 0 ? 0 : 1)][cy - 1]) {
									lStart += lw;
								} else {
									lStart -= lw;
								}
							}
						}
						lType = newType;
					}
				}
				// Same as above in the perpendicular direction (i.e. swap x
				// with y)
				for (int cy = 1; cy < hy + 2; cy++) {
					int lType = 0;
					double lStart = 0;
					for (int cx = 1; cx < hx + 2; cx++) {
						int newType = 0;
						if (sel[cx][cy - 1] != sel[cx][cy]) {
							newType = sel[cx][cy] ? -1 : 1;
						}
						if (lType != 0 && newType != lType) {
							double y = transY(cy - 1 - 0.5f) + lw * lType;
							double x = transX(cx - 1 - 0.5f);
							if (sel[cx][cy - (lType > 0 ? 0 : 1)]) {
								x -= lw;
							} else {
								x += lw;
							}
							g.draw(new Line2D.Double(lStart, y, x, y));
							lType = 0;
						}
						if (lType == 0) {
							if (newType != 0) {
								lStart = transX(cx - 1 - 0.5f);
								if (sel[cx - 1][cy - (newType > 0 ? 0 : 1)]) {
									lStart += lw;
								} else {
									lStart -= lw;
								}
							}
						}
						lType = newType;
					}
				}
				// Clear selection point array
				for (int cx = 0; cx < hx + 1; cx++) {
					// Only indices up to hx and hy were set, so clearing that block leaves the
					// whole grid false for the next call.
					boolean[] s = sel[cx];
					for (int cy = 0; cy < hy + 1; cy++) {
						s[cy] = false;
					}
				}
			}
		}
	}

	/**
	 * Shows the diagram's exception entries as centred lines wrapped to the area width; its height
	 * depends on that width.
	 */
	class ExceptionPaintArea extends PaintArea {
		protected FontInfo exceptionFnt;
		protected FontInfo scaledExceptionFnt;

		private double topMargin;
		private double bottomMargin;
		private double lineSpacing;

		public ExceptionPaintArea() {
			super("AREA_EXCEPTION");
		}

		public void updateTypography(Typography typography) {
			TypoExceptionSettings set = typography.getExceptionAreaSettings();
			topMargin = set.getTopMargin();
			bottomMargin = set.getBottomMargin();
			lineSpacing = set.getExtraLineSpacing();
			exceptionFnt = set.getExceptionFont();
		}

		public void setMoveSize(MediaContext mc, double x, double y) {
			scaledExceptionFnt = exceptionFnt.derive(EXCEPTION_SIZE * x);
		}

		/**
		 * Height follows the width, because wrapping decides how many lines the exceptions take;
		 * hidden exceptions get zero height.
		 */
		public void setWidth(MediaContext mc, double width) {
			super.setWidth(mc, width);
			if (isShowExceptions()) {
				setHeight(mc, getExceptionHeight(mc, width));
			} else {
				setHeight(mc, 0);
			}
		}

		private double getExceptionLineHeight(ArrayList<ExceptionView> line) {
			double height = 0.0;
			for (int cl = 0; cl < line.size(); cl++) {
				ExceptionView view = line.get(cl);					
				height = Math.max(height, view.getHeight());
			}
			return height;
		}

		/**
		 * Returns null when the two entries cannot be combined; a successful merge is rebuilt with
		 * the scaled exception font so its width is current.
		 */
		private ExceptionView merge(MediaContext mc,ExceptionView first, ExceptionView second,boolean allowKo) {
			ExceptionView view=first.merge(mc.getBoardMetrics(),second,allowKo);
			if (view==null) {
				return view;
			}
			view.buildGraphics(BoardMetrics.this,mc.getFontRenderContext(),scaledExceptionFnt.getFont());
			return view;
		}
		
		/**
		 * Packs entries into lines using the user's combine style. Style 1 tries to merge only
		 * with the last entry on the line. Style 2 scans back along the line to the first entry
		 * that accepts the merge. Style 3 absorbs later entries into the current one. A merge is
		 * kept only if the width it adds fits the rest of the line; each source entry is marked
		 * processed so it is not placed twice.
		 */
		private ArrayList<ArrayList<ExceptionView>> getWrappedExceptionView(
				MediaContext mc, double width) {
			ArrayList<ExceptionView> list = getExceptionView();
			ArrayList<ArrayList<ExceptionView>> wrapped = 
				new ArrayList<ArrayList<ExceptionView>>();
			ArrayList<ExceptionView> line = null;
			HashSet<ExceptionView> processed=new HashSet<ExceptionView>();
			BoardOptions bOpt=UserSettings.getSettings().getBoardOptions();
			int combStyle=bOpt.getCombineExceptionsStyle();
			boolean combineKo=bOpt.isCombineKo();
			double used = 0.0;
			for (int ct = 0; ct < list.size(); ct++) {
				ExceptionView view = list.get(ct);
				if (!processed.contains(view)) { 					
					// Styles 1 and 2 merge into the previous entries of the line
					if ((combStyle==1||combStyle==2)&&line!=null) {
						for (int cc=line.size()-1;cc>=0;cc--) {
							ExceptionView mview=line.get(cc);
							ExceptionView combined=merge(mc,mview,view,combineKo);
							if (combined!=null) {
								if (width-used>(combined.getWidth()-mview.getWidth())) {
									view=combined;
									processed.add(view);
									line.set(cc,view);
									used+=view.getWidth()-mview.getWidth();
								}
								// For styles 1 and 2 the search stops at the first merge candidate
								// even when it does not fit; the entry is then placed on its own
								// below.
								break;
							}
							if (combStyle==1) {
								break;
							}
						}
					}
					if (!processed.contains(view)) {
						processed.add(view);						
						view.buildGraphics(BoardMetrics.this,mc.getFontRenderContext(),
								scaledExceptionFnt.getFont());
						// Starts a new line when this entry would reach or pass the width, but
						// never on an empty line, so an entry wider than the area still gets a
						// line of its own.
						if (line!=null&&used>0&&used+view.getWidth()>=width) {
							wrapped.add(line);
							line=null;
							used=0;
						}
						if (line==null) {
							line=new ArrayList<ExceptionView>();
						}
						// Style 3 merges the following entries into this one
						if (combStyle==3) {
							for (int cc=ct+1;cc<list.size();cc++) {
								ExceptionView nview=list.get(cc);
								if (!processed.contains(nview)) {
									ExceptionView combined=merge(mc,view,nview,combineKo);
									if (combined!=null) {
										// Style 3 compares the full merged width against the
										// remaining space and stops at the first merge that does
										// not fit; entries that cannot merge are skipped without
										// ending the search.
										if (width-used>combined.getWidth()) {
											view=combined;
											processed.add(nview);
										} else {
											break;
										}
									}
								}
							}
						}
						line.add(view);
						used += view.getWidth();	
					}
				}
			}
			if (line != null) {
				wrapped.add(line);
			}
			// Every line holds at least one entry, so the last one can be fetched safely. It is
			// flagged and rebuilt so it can render differently.
			if (wrapped!=null&&wrapped.size()>0) {
				ArrayList<ExceptionView> lastLine=wrapped.get(wrapped.size()-1);
				ExceptionView last=lastLine.get(lastLine.size()-1);
				last.setLast(true);
				last.buildGraphics(BoardMetrics.this,mc.getFontRenderContext(),
						scaledExceptionFnt.getFont());				
			}
			return wrapped;
		}

		private double getExceptionHeight(MediaContext mc, double width) {
			ArrayList<ArrayList<ExceptionView>> wrapped = getWrappedExceptionView(
					mc, width);			
			double y = 0.0;
			double height = 0.0;
			for (int ct = 0; ct < wrapped.size(); ct++) {
				height=getExceptionLineHeight(wrapped.get(ct));
				if (ct==0) {
					y+=topMargin*height;
				}
				y += height;
				if (ct < wrapped.size() - 1) {
					y += lineSpacing*height;
				}
			}
			// The bottom margin scales with the height of the last line.
			y += bottomMargin*height;
			return y;
		}

		private double getExceptionLineWidth(ArrayList<ExceptionView> line) {
			double lineWidth = 0;
			for (int cl = 0; cl < line.size(); cl++) {
				ExceptionView view = line.get(cl);
				lineWidth += view.getWidth();
			}
			return lineWidth;
		}

		/**
		 * Wraps again at paint time with the current width and applies the same margins as
		 * getExceptionHeight, so drawing matches the measured height.
		 */
		protected void drawContent(MediaContext mc, PaintExtra ext) {
			double width = getWidth();
			ArrayList<ArrayList<ExceptionView>> wrapped = getWrappedExceptionView(
					mc, width);
			double y = 0.0;
			double height = 0.0;
			for (int ct = 0; ct < wrapped.size(); ct++) {
				ArrayList<ExceptionView> line = wrapped.get(ct);
				height = getExceptionLineHeight(line);
				// Each line is centred horizontally by splitting its spare width equally on both
				// sides.
				double x=(width-getExceptionLineWidth(line))/2;
				if (ct==0) {
					y += topMargin*height;
				}
				for (int cl = 0; cl < line.size(); cl++) {
					mc.setFont(scaledExceptionFnt);
					ExceptionView view = line.get(cl);
					view.paint(mc,null,BoardMetrics.this,x,y,null,scaledExceptionFnt);
					x+=view.getWidth();
				}
				y += height;
				if (ct<wrapped.size()-1) {
					y += lineSpacing*height;
				}
			}
		}
	}

	/**
	 * Shows the diagram title, wrapped to the area width and centred.
	 */
	class TitlePaintArea extends PaintArea {
		protected FontInfo captionFnt;
		protected FontInfo scaledCaptionFnt;

		private double topMargin;
		private double bottomMargin;
		private double lineSpacing;

		public TitlePaintArea() {
			super("AREA_TITLE");
		}

		public void updateTypography(Typography typography) {
			TypoTitleSettings set = typography.getTitleAreaSettings();
			topMargin = set.getTopMargin();
			bottomMargin = set.getBottomMargin();
			lineSpacing = set.getExtraLineSpacing();
			captionFnt = set.getCaptionFont();
		}

		public void setMoveSize(MediaContext mc, double x, double y) {
			scaledCaptionFnt = captionFnt.derive(CAPTION_SIZE * x);
		}

		protected WrappedText getWrappedTitle(MediaContext mc, double width) {
			if (diagram == null) {
				return null;
			}
			// A null diagram, a null title or an empty title gives no wrapped text, which results
			// in zero height and no drawing.
			String title = SgfText.mergeDiagramRangeTitle(diagram);
			if (title == null || title.length() == 0) {
				return null;
			}
			WrappedText wt = new WrappedText(mc.getFontRenderContext(), title,
					scaledCaptionFnt.getFont(), width);
			wt.setLineSpacing(topMargin, lineSpacing, bottomMargin);
			return wt;
		}

		protected double getTitleHeight(MediaContext mc) {
			WrappedText lines = getWrappedTitle(mc, getWidth());
			if (lines == null) {
				return 0;
			}
			return lines.getHeight();
		}

		/**
		 * Height follows the width, because the title wraps to it; a hidden title gets zero
		 * height.
		 */
		public void setWidth(MediaContext mc, double width) {
			super.setWidth(mc, width);
			if (isShowTitle()) {
				setHeight(mc, getTitleHeight(mc));
			} else {
				setHeight(mc, 0);
			}
		}

		protected void drawContent(MediaContext mc, PaintExtra ext) {
			WrappedText lines = getWrappedTitle(mc, getWidth());
			if (lines == null) {
				return;
			}
			mc.setFont(scaledCaptionFnt);
			// Anchors the wrapped lines at the horizontal centre of the area.
			mc.printWrapped(lines, getWidth() / 2, 0.0, 0.5);
		}
	}

	/**
	 * Strip of column labels. Its height is a typography multiple of the Y cell size, and it is
	 * zero when coordinates are hidden.
	 */
	class CoordXArea extends PaintArea {
		protected double heightMult;
		protected FontInfo fnt;
		protected FontInfo scaledFnt;

		CoordXArea() {
			super("AREA_XCOORD");
		}

		public void updateTypography(Typography typography) {
			TypoCoordSettings set = typography.getXCoordAreaSettings();
			heightMult = set.getHeightMult();
			fnt = set.getFont();
		}

		public void setMoveSize(MediaContext mc, double x, double y) {
			setHeight(mc, quantize(getHeightMult() * y));
			scaledFnt = fnt.derive(COORDINATE_SIZE * x);
		}

		public double getHeightMult() {
			if (isShowCoordinates()) {
				return heightMult;
			} else {
				return 0;
			}
		}

		protected void drawContent(MediaContext mc, PaintExtra ext) {
			Graphics2D g = mc.getGraphics2D();
			mc.setFont(scaledFnt);
			g.setColor(Color.black);
			int sx = diagram.getXSize();
			int lx = 0;
			int hx = sx;
			// With a cropped board only the visible columns are labelled; transX already subtracts
			// the offset, so the labels line up with the cropped grid.
			if (diagram.isPrintAreaApplied()) {
				BoardArea parea = diagram.getPrintBounds();
				if (parea != null) {
					lx = parea.getLowX();
					hx = parea.getHighX() + 1;
				}
			}
			for (int cx = lx; cx < hx; cx++) {
				// Uses the board area's transform directly. This works because layoutAreas gives
				// this strip and the board the same x origin.
				double posx = boardPaintArea.transX(cx);
				String str = getXCoord2Text(sx, cx);
				mc.printAligned(posx, 0.7 * getHeight(), 0.5, -1, str, 0);

			}
		}
	}

	/**
	 * Strip of row labels, right-aligned near its right edge. Its width is a typography multiple
	 * of the X cell size, and it is zero when coordinates are hidden.
	 */
	class CoordYArea extends PaintArea {
		protected double widthMult;
		protected FontInfo fnt;
		protected FontInfo scaledFnt;

		CoordYArea() {
			super("AREA_YCOORD");
		}

		public void updateTypography(Typography typography) {
			TypoCoordSettings set = typography.getYCoordAreaSettings();
			widthMult = set.getWidthMult();
			fnt = set.getFont();
		}

		public void setMoveSize(MediaContext mc, double x, double y) {
			setWidth(mc, quantize(getWidthMult() * x));
			scaledFnt = fnt.derive(COORDINATE_SIZE * x);
		}

		public double getWidthMult() {
			if (isShowCoordinates()) {
				return widthMult;
			} else {
				return 0;
			}
		}

		protected void drawContent(MediaContext mc, PaintExtra ext) {
			Graphics2D g = mc.getGraphics2D();
			mc.setFont(scaledFnt);
			g.setColor(Color.black);
			int sy = diagram.getYSize();
			int ly = 0;
			int hy = sy;
			if (diagram.isPrintAreaApplied()) {
				BoardArea parea = diagram.getPrintBounds();
				if (parea != null) {
					ly = parea.getLowY();
					hy = parea.getHighY() + 1;
				}
			}
			double xPos = 0.85 * getWidth();
			for (int cy = ly; cy < hy; cy++) {
				double pos = boardPaintArea.transY(cy);
				String str = getYCoord2Text(sy, cy);
				// With Japanese coordinates, rows from the 11th onward that are not multiples of
				// 10 print the last character on the row centre and the rest just above it,
				// stacking the label vertically.
				if (useJapaneseCoord && cy > 9 && (cy + 1) % 10 != 0) {
					mc.printAligned(xPos, pos - 2, 1.0, 1.0, str.substring(0,
							str.length() - 1), 0);
					mc.printAligned(xPos, pos, 1.0, 0, str.substring(str
							.length() - 1), 0);
				} else {
					mc.printAligned(xPos, pos, 1.0, 0.5, str, 0);
				}
			}
		}
	}

	/**
	 * Insertion order is fixed by the constructor and gives the order in which settings, cell
	 * sizes and hit tests visit the areas. The whole-diagram area comes last, so findHit reaches
	 * the inner areas before the box that covers them all.
	 */
	private LinkedHashMap<String, PaintArea> areas = new LinkedHashMap<String, PaintArea>();
	/**
	 * Each entry is a column of areas sharing one x; the next column starts after the first area's
	 * width.
	 */
	private ArrayList<PaintArea[]> areaXStack;
	private ArrayList<PaintArea[]> areaYStack;
	/**
	 * Row groups picked by the typography layout order: 0 is the board with its coordinate strips,
	 * 1 the title, 2 the exceptions.
	 */
	private ArrayList<PaintArea[][]> areaYIndex = new ArrayList<PaintArea[][]>();

	DiagramPaintArea diagramPaintArea = new DiagramPaintArea();
	BoardPaintArea boardPaintArea = new BoardPaintArea();
	ExceptionPaintArea exceptionArea = new ExceptionPaintArea();
	TitlePaintArea titleArea = new TitlePaintArea();
	CoordXArea coordXArea = new CoordXArea();
	CoordYArea coordYArea = new CoordYArea();

	private void addArea(PaintArea a) {
		// Keyed by area id; adding a second area with the same id would replace the first.
		areas.put(a.getId(), a);
	}

	public ArrayList<ExceptionView> getExceptionView() {
		return ExceptionView.getExceptionView(this,diagram);	
	}

	public LinkedHashMap<String, PaintArea> getAreas() {
		return areas;
	}

	void updateSettings() {
		super.updateSettings();
		Iterator<PaintArea> iter = areas.values().iterator();
		while (iter.hasNext()) {
			// Each area copies its settings from the current typography; sizes are only recomputed
			// on the next layout.
			iter.next().updateTypography(typography);
		}
	}
	
	public Typography getTypography() {
		return typography;
	}

	public final void setTypography(Typography typo) {
		// The same instance is ignored, so the listener is not registered twice; the new
		// typography must be non-null.
		if (typo == typography) {
			return;
		}
		if (typography != null) {
			typography.removeSettingChangeListener(settingListener);
		}
		typography = typo;
		typography.addSettingChangeListener(settingListener);
		updateSettings();
		fireSettingChange();
	}
	/**
	 * Registers the areas before setting the default typography, so updateSettings reaches all six
	 * of them.
	 */
	public BoardMetrics() {	
		boardOptions= UserSettings.getSettings().getBoardOptions();
		addArea(boardPaintArea);
		addArea(exceptionArea);
		addArea(titleArea);
		addArea(coordXArea);
		addArea(coordYArea);
		addArea(diagramPaintArea);
		// The board group's first row pairs the board with the Y strip, and its second row holds
		// the X strip below.
		areaYIndex.add(new PaintArea[][] { { boardPaintArea,
				coordYArea }, { coordXArea } });
		areaYIndex.add(new PaintArea[][] { { titleArea } });
		areaYIndex.add(new PaintArea[][] { { exceptionArea } });
		setTypography(TypographyCollection.getDefault());	
	}

	public double getLimitXSize() {
		return limitXSize;
	}

	public void setLimitXSize(double limitX) {
		this.limitXSize = limitX;
	}

	public double getLimitYSize() {
		return limitYSize;
	}

	public void setLimitYSize(double limitY) {
		this.limitYSize = limitY;
	}
		
	protected DiagramElements getElements() {
		if (diagram == null) {
			return null;
		} else {
			return getDiagram().getCurrentElem();
		}
	}

	public boolean isShowExceptions() {
		DiagramElements e = getElements();
		if (e == null) {
			return false;
		}
		// Exceptions need both the elements flag and a non-plain board.
		return !plainBoard&&e.isExceptions();
	}

	public boolean isShowCoordinates() {
		DiagramElements e = getElements();
		if (e == null) {
			return false;
		}
		return e.isCoordinates();
	}

	public boolean isShowTitle() {
		DiagramElements e = getElements();
		if (e == null) {
			return false;
		}
		// The title shows when either a title or a move range is requested, unless the board is
		// plain.
		return !plainBoard && (e.isTitle() || e.isAddMoveRange());
	}

	//
	// Dependency on Board Options
	//

	private BoardOptions boardOptions;
	/**
	 * Both flags follow isCoordinateJapanese in updateBoardOptions, so Japanese coordinates also
	 * reverse the board group and put the X strip above the board.
	 */
	private boolean coordinateOnTop = false;
	private boolean useJapaneseCoord = false;

	public BoardOptions getBoardOptions() {
		return boardOptions;
	}

	public void setBoardOptions(BoardOptions boardOptions) {
		this.boardOptions = boardOptions;
		updateBoardOptions();
	}

	public String getXCoord2Text(int sx, int pos) {
		if (useJapaneseCoord) {
			// Columns are numbered from one; Japanese coordinates use numbers for columns.
			return Utilities.getCoord2Number(pos+1);
		} else {
			return Utilities.getCoord2ASCII(pos + 1);
		}
	}

	public String getYCoord2Text(int sy, int pos) {
		if (useJapaneseCoord) {
			return Utilities.getCoord2Japanese(pos + 1);
		} else {
			// Western rows count up from the bottom: on a 19-row board, row 0 is "19". Japanese
			// rows count down from the top.
			return Utilities.getCoord2Number(sy - pos);
		}
	}

	public String getLocationText(GameConf g, BoardPosition pos) {
		// Japanese locations put the row before the column; otherwise the column comes first.
		if (useJapaneseCoord) {
			return getYCoord2Text(g.getYSize(), pos.getY())
					+ getXCoord2Text(g.getXSize(), pos.getX());
		} else {
			return getXCoord2Text(g.getXSize(), pos.getX())
					+ getYCoord2Text(g.getYSize(), pos.getY());
		}
	}

	public String getReferenceString(Object obj,boolean longForm,int extraOffset) {
		// Refreshes the coordinate style first. Moves give a reference relative to the number
		// offset, setup stones and positions give coordinates, labels give their text, and
		// anything else uses toString; null gives null.
		updateBoardOptions();
		if (obj == null) {
			return null;
		} 
		if (obj instanceof BoardMove) {
			BoardMove bm = (BoardMove) obj;
			if (longForm) {
				return Utilities.getMoveReferenceLong(bm.getColor(), bm
						.getCachedNumber()
						- diagram.getNumberOffset());
			} else {
				return Utilities.getMoveReference(bm.getColor(), bm
						.getCachedNumber()
						- diagram.getNumberOffset());
			}
		} else if (obj instanceof BoardSetup) {
			BoardSetup bs = (BoardSetup) obj;
			return getLocationText(diagram.getGameConf(), bs
					.getPosition());
		} else if (obj instanceof BoardLabel) {
			BoardLabel l = (BoardLabel) obj;
			return l.getLabel();
		} else if (obj instanceof BoardPosition) {
			BoardPosition pos = (BoardPosition) obj;
			return getLocationText(diagram.getGameConf(), pos);
		}
		return obj.toString();
	}
	
	public String getReferenceString(Object obj,boolean longForm) {
		return getReferenceString(obj,longForm,0);
	}

	public String getReferenceString(Object obj) {
		return getReferenceString(obj,false);		
	}
	
	// Methods for painting the board
	
	private void paintArea(MediaContext mc,Graphics2D g,AffineTransform trans,PaintArea area,PaintExtra ext) {
		// Restores the saved transform instead of translating back, so every area starts from the
		// same base transform.
		g.translate(area.getX(),area.getY());
		area.draw(mc,ext);
		g.setTransform(trans);		
	}
	
	/**
	 * Paints the board area first and then, when they are shown, the coordinates, title and
	 * exceptions; title and exceptions are skipped when their height is zero.
	 */
	public void paintBoard(MediaContext mc, BoardArea points,
			BoardArea areas, Set<BoardObject> selected,HashMap<BoardPosition,String> varLabels) {
		PaintExtra ext=new PaintExtra(points,areas,selected,varLabels);
		Graphics2D g = mc.getGraphics2D();
		int sx = diagram.getXSize();
		int sy = diagram.getYSize();
		BoardItem[][] board = diagram.getBoard();
		// Skips painting while the item array does not match the diagram size; this reads the
		// first column, so the board must have at least one column.
		if (board.length != sx || board[0].length != sy) {
			return; // Different sizes during update. Try again later.
		}

		Stroke origS = g.getStroke();
		AffineTransform trans=g.getTransform();

		paintArea(mc,g,trans,boardPaintArea,ext);
		mc.setPaintPhase(64);
		g.setColor(Color.black);
		if (isShowCoordinates()) {
			paintArea(mc,g,trans,coordXArea,ext);
			paintArea(mc,g,trans,coordYArea,ext);
		}
		if (isShowTitle()&&titleArea.getHeight()>0) {
			paintArea(mc,g,trans,titleArea,ext);
		}
		if (isShowExceptions()&&exceptionArea.getHeight()>0) {
			paintArea(mc,g,trans,exceptionArea,ext);
		}
		g.setStroke(origS);
		g.setTransform(trans);
	}

	protected void paintMoveSelection(MediaContext mc, double x, double y) {
		boardPaintArea.paintMoveSelection(mc,x,y);
	}
	
	protected void paintText(BoardItem item, int numOffset, MediaContext mc,
			double x, double y, Set<BoardObject> selected, int ignore) {
		boardPaintArea.paintText(item, numOffset, mc, x, y, selected, ignore);
	}

	/**
	 * Paints the stone alone; text follows in paintBoardText during the second pass.
	 */
	protected void paintBoardBody(BoardItem item, int numOffset, MediaContext mc,
			double x, double y) {
		paintMove(item, false, numOffset, null, mc, x, y);
	}

	protected void paintBoardText(BoardItem item, int numOffset, Set<BoardObject> selected, MediaContext mc,
			double x, double y) {		
		paintText(item, numOffset, mc, x, y, selected, 0);
	}
	
	/**
	 * Paints the stone and all of its texts in one call, outside the board pass.
	 */
	public void paintItem(BoardItem item, int numOffset, Set<BoardObject> selected, MediaContext mc,
			double x, double y) {	
		boardPaintArea.paintBody(item, numOffset, mc, x, y);
		paintText(item, numOffset, mc, x, y, selected, 0);
	}	

	/**
	 * The number, when requested, is drawn without labels, symbols or territory.
	 */
	public void paintMove(BoardItem item, boolean paintNumber, int numOffset, Set<BoardObject> selected, MediaContext mc,
			double x, double y) {
		boardPaintArea.paintBody(item, numOffset, mc, x, y);
		if (paintNumber) {
			paintText(item, numOffset, mc, x, y, selected, IGNORE_OTHER);
		}
	}

	protected boolean updateNeeded(Diagram d) {
		// A size that differs from the current extent or elements that differ from the cached
		// clone require a new layout; with no clone it always reports true.
		if (d.getXSize()!=bx||d.getYSize()!=by) {
			return true;
		}
		if (cachedElements != null && cachedElements.equals(d.getElements())) {
			return false;
		}
		return true;
	}

	protected void updateBoardOptions() {
		coordinateOnTop = boardOptions.isCoordinateJapanese();
		useJapaneseCoord = boardOptions.isCoordinateJapanese();
	}

	private void updateDiagramUsedArea() {
		// Crops only when the print area is applied and the view is not interactive. Bounds with
		// low X 3 and high X 9 give offset 3 and 7 columns.
		boardOffsetX=0;
		boardOffsetY=0;
		bx = diagram.getXSize();
		by = diagram.getYSize();
		if (diagram.isPrintAreaApplied() && !isInteractive()) {
			BoardArea a = diagram.getPrintBounds();
			if (a != null) {
				boardOffsetX=a.getLowX();
				bx = a.getHighX() - a.getLowX() + 1;
				boardOffsetY=a.getLowY();
				by = a.getHighY() - a.getLowY() + 1;
			}
		}		
	}
	
	double quantize(double val) {
		// Raster output floors values to whole units; vector output keeps them exact.
		return isRaster() ? Math.floor(val) : val;
	}

	double quantizeUp(double val) {
		return isRaster() ? Math.ceil(val) : val;
	}

	/**
	 * Top and bottom scale with the Y cell size, left and right with the X cell size.
	 */
	Margins ScaleQuantize(Margins m) {
		return new Margins(quantize(getMoveYSize() * m.top), quantize(getMoveYSize()
				* m.bottom), quantize(getMoveXSize() * m.left), quantize(getMoveXSize()
				* m.right));
	}

	/**
	 * Works in cell units. The margins add two board margins, the Y strip width and the board
	 * margins horizontally, and likewise vertically. A fitted 800-unit width over 19 columns with
	 * 1.8 cells of margin gives floor(800 / 20.8) = 38. Each limit then scales down both axes, and
	 * the smaller result is used for both so cells stay square.
	 */
	public void setDiagramSize(boolean fit, Dimension fitSize, double xLimit,
			double yLimit, boolean useMargins) {
		// Also sets the board's marginF as a side effect; layoutAreas calls confMargin again with
		// the real single flag.
		double marginc = boardPaintArea.confMargin(false, isBWDiagram());
		Margins boardMarg = boardPaintArea.getMarginMult();
		double marginsX = 2 * marginc + coordYArea.getWidthMult() + boardMarg.left + boardMarg.right;
		double marginsY = 2 * marginc + coordXArea.getHeightMult() + boardMarg.top + boardMarg.bottom;
		if (useMargins) {
			Margins diaMarg = diagramPaintArea.getMarginMult();
			marginsX+=diaMarg.left+diaMarg.right;
			marginsY+=diaMarg.top+diaMarg.bottom;
		}
		double xmax;
		double ymax;
		if (fit) {
			xmax = quantize(fitSize.getWidth() / (bx + marginsX));
			ymax = quantize(fitSize.getHeight() / (by + marginsY));
		} else {
			xmax = getGridSize();
			ymax = getGridSize();
		}
		if (xLimit > 0 && xmax * (bx + marginsX) > xLimit) {
			xmax = xLimit / (bx + marginsX);
			ymax = xmax;
		}
		if (yLimit > 0 && ymax * (by + marginsY) > yLimit) {
			ymax = yLimit / (by + marginsY);
			xmax = ymax;
		}
		double scale = Math.min(xmax, ymax);
		setMoveXSize(scale);
		setMoveYSize(scale);
	}
	
	/**
	 * Must run after the cell size is set. It gives every area its cell size first, so the board
	 * knows its width before the title and exceptions wrap to it. It then places the X columns and
	 * the Y rows, and stores the total size.
	 */
	private void layoutAreas(MediaContext mc,boolean single) {
		
		boardPaintArea.confMargin(single, isBWDiagram());
			
		// Calculate Board Area Element Layout.
		// First, sublayouts.
		Iterator<PaintArea> iter = areas.values().iterator();
		while (iter.hasNext()) {
			iter.next().setMoveSize(mc, getMoveXSize(), getMoveYSize());
		}
		// X Layout
		double xPos = 0, yPos = 0;
		// The outer diagram margins only apply to full diagrams, not to single-cell output.
		boolean useMargin=getStyle().isUseMargins();
		if (single) {
			titleArea.setHeight(mc, 0);
			exceptionArea.setHeight(mc, 0);
			coordXArea.setHeight(mc, 0);
			coordYArea.setWidth(mc, 0);
			// In single mode the diagram is exactly one cell, with no coordinates, title or
			// exceptions.
			totalX = getMoveXSize();
			totalY = getMoveYSize();
		} else {			
			totalX = boardPaintArea.getWidth() + coordYArea.getWidth();
			// Title and exceptions span the board plus the Y strip, and their heights are
			// recomputed from that width.
			exceptionArea.setWidth(mc, totalX);
			titleArea.setWidth(mc, totalX);
			totalY = boardPaintArea.getHeight() + coordXArea.getHeight()
					+ titleArea.getHeight() + exceptionArea.getHeight();
			if (useMargin) {
				xPos=diagramPaintArea.getMargin().left;
				yPos=diagramPaintArea.getMargin().top;
				totalX += xPos+diagramPaintArea.getMargin().right;
				totalY += yPos + diagramPaintArea.getMargin().bottom;			
			}
		}
		diagramPaintArea.setWidth(mc, totalX);
		diagramPaintArea.setHeight(mc, totalY);
		coordXArea.setWidth(mc, boardPaintArea.getWidth());
		coordYArea.setHeight(mc, boardPaintArea.getHeight());

		areaXStack = new ArrayList<PaintArea[]>();
		areaXStack.add(new PaintArea[] { coordYArea, exceptionArea, titleArea });
		areaXStack.add(new PaintArea[] { boardPaintArea, coordXArea });
		//Layout in X
		for (int ct = 0; ct < areaXStack.size(); ct++) {
			// Every area in a column gets the same x, and the column advances by its first area's
			// width: first the Y strip, then the board.
			PaintArea[] curr = areaXStack.get(ct);
			for (int cc = 0; cc < curr.length; cc++) {
				curr[cc].setX(xPos);
			}
			xPos += curr[0].getWidth();
		}
		// Y Layout
		TypoDiagramSettings dSet = typography.getDiagramSettings();
		List<Integer> order = dSet.getLayoutOrder();
		areaYStack = new ArrayList<PaintArea[]>();
		// Reads exactly three entries of the layout order, so it must hold the group indices 0, 1
		// and 2.
		for (int ct = 0; ct < 3; ct++) {
			int ord = order.get(ct);
			PaintArea a[][] = areaYIndex.get(ord);
			// Reversing the board group puts the X strip row above the board row.
			if (ord == 0 && coordinateOnTop) {
				for (int ca = a.length - 1; ca >= 0; ca--) {
					areaYStack.add(a[ca]);															 
				}
			} else {
				areaYStack.addAll(Arrays.asList(a));
			}
		}
		for (int ct = 0; ct < areaYStack.size(); ct++) {
			PaintArea[] curr = areaYStack.get(ct);
			for (int cc = 0; cc < curr.length; cc++) {
				curr[cc].setY(yPos);
			}
			// Advances by the first area of each row, so the board row's height comes from the
			// board, not from the Y strip.
			yPos += curr[0].getHeight();
		}
		if (!fitToArea) {
			// Without fitting, the print size becomes the truncated total size.
			setPrintSize(new Dimension((int) totalX, (int) totalY));
		}
	}
	
	public void updateDerived(MediaContext mc) {
		updateDerived(mc,false);
	}
	
	/**
	 * Full recalculation before painting: it reads the media flags, snapshots the elements, crops
	 * the board, sizes the cells and lays out the areas. Snapshotting the elements requires a
	 * diagram to be set.
	 */
	public void updateDerived(MediaContext mc,boolean single) {
		assert mc!=null;
		singleMove = single;
		MediaConfiguration mConf = mc.getConfiguration();
		raster = mConf.isRaster();
		useFontCompression=mConf.isCompressFont();
		cachedElements = (DiagramElements) getElements().clone();
		if (diagram != null) {
			bx = diagram.getXSize();
			by = diagram.getYSize();
		} else {
			bx = 9;
			by = 9;
		}
		updateBoardOptions();
		updateDiagramUsedArea();
		setDiagramSize(fitToArea, getPrintSize(),
				getLimitXSize(), getLimitYSize(),getStyle().isUseMargins());
		layoutAreas(mc, single);		
	}
	
	/**
	 * Relayouts a changed diagram while keeping the existing cell size; it is only meant for
	 * non-fitted diagrams.
	 */
	public void updateDiagram(MediaContext mc) {
		assert(!fitToArea);
		
		updateDiagramUsedArea();
		layoutAreas(mc, false);		
	}

	/**
	 * Decides whether a point is a handicap point. Rule 2 shows none, and rule 1 limits them to
	 * square 9, 13 or 19 boards. The point is folded into the upper-left quadrant and must lie on
	 * the centre line or the corner line in each direction. Boards larger than 13 on both sides
	 * accept every such point; smaller ones are then thinned by the configured count.
	 */
	public boolean isHandicapPoint(int x, int y) {
		if (diagram == null) {
			return false;
		}
		int hRule = 0;
		if (boardOptions != null) {
			hRule = boardOptions.getHoshiRule();
		}
		if (hRule == 2) {
			return false;
		}
		int sx = diagram.getXSize();
		int sy = diagram.getYSize();
		if (hRule == 1) {
			if (sx != sy) {
				return false;
			}
			if (sx != 9 && sx != 13 && sx != 19) {
				return false;
			}
		}
		// Folds into the upper-left quadrant: on a 9 board, x 6 becomes 2.
		if (x > sx / 2) {
			x = sx - x - 1;
		}
		if (y > sy / 2) {
			y = sy - y - 1;
		}
		// Index of the corner line: 3 for boards of 13 or more, or the configured location on a 13
		// side, and 2 for boards 9 to 12. Smaller boards get -1, so only centre points can match.
		int cornerPos = 3;
		if (sx >= 9 && sy >= 9) {
			if (sx >= 13 && sy >= 13) {
				if (sx == 13 || sy == 13) {
					if (boardOptions != null) {
						cornerPos = boardOptions.getHoshi13Location() - 1;
					}
				}
			} else {
				cornerPos = 2;
			}
		} else {
			cornerPos = -1;
		}
		// On even sizes no column satisfies the centre test, so only corner lines qualify.
		if (2 * x + 1 != sx && x != cornerPos) {
			return false;
		}
		if (2 * y + 1 != sy && y != cornerPos) {
			return false;
		}
		if (sx > 13 && sy > 13) {
			return true;
		}
		if (boardOptions != null) {
			int hCount = boardOptions.getHoshi13Count();
			// Boards 9 or narrower on either side use the 9-board count instead of the 13-board
			// count.
			if (sx <= 9 || sy <= 9) {
				hCount = boardOptions.getHoshi9Count();
			}
			// A count of 9 keeps everything. Counts from 5 to 8 keep the corners and the exact
			// centre, and counts below 5 keep only the corners.
			if (hCount < 9 && (x != cornerPos || y != cornerPos)) {
				if (hCount < 5) {
					return false;
				}
				if (2 * x + 1 != sx || 2 * y + 1 != sy) {
					return false;
				}
			}
		}
		return true;
	}
	
	public boolean isSingleMove() {
		return singleMove;
	}

	public boolean isFitToArea() {
		return fitToArea;
	}

	public void setFitToArea(boolean fitToArea) {
		this.fitToArea = fitToArea;
	}

	public boolean isPlainBoard() {
		return plainBoard;
	}

	public void setPlainBoard(boolean plainBoard) {
		this.plainBoard = plainBoard;
	}

	public boolean isInteractive() {
		return interactive;
	}

	public void setInteractive(boolean interactive) {
		this.interactive = interactive;
	}

	public Diagram getDiagram() {
		return diagram;
	}

	public void setDiagram(Diagram diagram) {
		this.diagram = diagram;
	}

	// Retrieving area for selection
	//
		
	public PaintArea findHit(double x, double y) {
		// Returns the first area in insertion order whose hit rectangle contains the point, or
		// null when none does.
		for (PaintArea a : areas.values()) {
			Rectangle2D r = a.getUserSelectionArea();
			if (r.contains(x, y)) {
				return a;
			}
		}
		return null;
	}
	
	public PaintArea findArea(String id) {
		return areas.get(id);
	}
	
	public double invertBoardX(double x) {
		// Converts diagram coordinates into a fractional board column, undoing the area origin and
		// then transX.
		return boardPaintArea.invertX(x - boardPaintArea.getX());
	}

	public double invertBoardY(double y) {
		return boardPaintArea.invertY(y - boardPaintArea.getY());
	}
	
	/**
	 * Covers the point range plus 0.6 of a cell beyond the outer centres, in diagram coordinates;
	 * a single point gives a shape 1.2 cells wide.
	 */
	Shape getSelectionShape(boolean circle, int x1, int y1, int x2, int y2) {
		double fx1 = boardPaintArea.getX()
				+ boardPaintArea.transX(x1 - 0.6);
		double fy1 = boardPaintArea.getY()
				+ boardPaintArea.transY(y1 - 0.6);
		double fx2 = boardPaintArea.getX()
				+ boardPaintArea.transX(x2 + 0.6);
		double fy2 = boardPaintArea.getY()
				+ boardPaintArea.transY(y2 + 0.6);
		if (circle) {
			return new Ellipse2D.Double(fx1, fy1, fx2 - fx1, fy2 - fy1);
		} else {
			return new Rectangle2D.Double(fx1, fy1, fx2 - fx1, fy2 - fy1);
		}
	}

}
