/*
 * Renders a go diagram as LaTeX text built from igo board macros and exposes it as plain text and
 * clipboard data. outputBoard binds the diagram to the metrics and, for each output iteration,
 * refreshes the derived metrics and calls outputLatex. outputLatex starts a new latexTxt buffer
 * and runs writeLatexDiagram, which writes the title, the board size, the stones and markup, the
 * visible area and any exception messages. encodeItem sorts each board item into grouped white or
 * black setup lists or into standalone commands, and encodeCombine flushes those buffers.
 * outputText and addClipboardData return whatever the last iteration left in latexTxt.
 */
package alromex.export.latex;

import alromex.export.Media;
import alromex.export.MediaContext;
import alromex.export.Selection;
import alromex.gui.Utilities;
import alromex.gui.view.BoardMetrics;
import alromex.gui.view.ExceptionView;
import alromex.gui.view.SgfText;
import alromex.sgf.BoardArea;
import alromex.sgf.BoardItem;
import alromex.sgf.BoardPosition;
import alromex.sgf.board.BoardLabel;
import alromex.sgf.board.BoardMarkup;
import alromex.sgf.board.BoardSetup;
import alromex.sgf.view.Diagram;

import java.awt.Graphics2D;
import java.awt.datatransfer.DataFlavor;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.ArrayList;

/** Context for Latex rendering. */
public class LatexMediaContext extends MediaContext
{
/**
 * Replaced with a new buffer on every output iteration, so only the last iteration's text
 * survives; it stays null until outputBoard first runs.
 */
private StringBuilder latexTxt;
private LatexMediaConfiguration gconf;

//---------------------------------------------------------------------
//---------------------------------------------------------------------
/** Construct for configuration. */
LatexMediaContext(LatexMediaConfiguration c)
{
   super(c);
   gconf = c;
}

//---------------------------------------------------------------------
//---------------------------------------------------------------------
public Media getMedia()
{
   return LatexMedia.getLatexMedia();
}

//---------------------------------------------------------------------
/** Add a tag to output. */
protected void writeTag(String t)
   throws IOException
{
   // Appended unescaped, so callers must pass text that is already valid LaTeX.
   latexTxt.append(t);
}

//---------------------------------------------------------------------
/** Write string t to output (just escape for latex). */
protected void writeString(String t)
   throws IOException
{
   t = encLatex(t);
   latexTxt.append(t);
}

//---------------------------------------------------------------------
//---------------------------------------------------------------------
/** Convert a string to latex image syntax (just escape for latex).
  * This is for '\includefile{}' names. */
static String encLatexIncludeName(String txt)
{
   StringBuilder sb = new StringBuilder();
   for (int ct=0; ct<txt.length(); ct++)
   {
      char ch = txt.charAt(ct);
      // Only backslash and closing brace are escaped here; for example a\b} becomes a\\b\}.
      if (ch == '\\')
         sb.append("\\\\");
      else if (ch == '}')
         sb.append("\\}");
      else
         sb.append(ch);
   }
   return sb.toString();
}

//---------------------------------------------------------------------
//---------------------------------------------------------------------
/** Convert a string to latex syntax (just escape for latex). */
static String encLatex(String txt)
{
   StringBuilder sb = new StringBuilder();
   for (int ct=0; ct<txt.length(); ct++)
   {
      char ch = txt.charAt(ct);
      // Characters are handled one at a time and the output is never rescanned, so inserted
      // backslashes are not escaped again; for example 50% a_b-c becomes 50\% a\_b--c.
      if (ch == '\\')
         sb.append("\\textbackslash{}");
      else if ("%#&$_{}".indexOf(ch) >= 0)
         sb.append('\\').append(ch);
      else if (ch == '~')
         sb.append("\\textasciitilde{}");
      else if (ch == '^')
         sb.append("\\textasciicircum{}");
      else if (ch == 0x20AC)
         sb.append("\\euro ");
      else if (ch == 0xA3)
         sb.append("\\pound ");
      else if (ch == '-')
         sb.append("--");
      else
         sb.append(ch);
   }
   return sb.toString();
}//encLatex

//---------------------------------------------------------------------
//---------------------------------------------------------------------
/** Encode a board coordinate (column letters skip 'i' and 'I'). */
static String encCoord(int x, int y)
{
   // Letters start at 'a' and move up one from 'i' onward, and rows are 1-based; for example x=8,
   // y=2 gives j3.
   char xx = (char) (x + 'a');
   if (xx >= 'i') { if (++xx > 'z') { xx = (char) (xx-'z'+'A'); if (xx >= 'I') ++xx; } }
   return new StringBuilder(Character.toString(xx)).append(y+1).toString();
}

//---------------------------------------------------------------------
//---------------------------------------------------------------------
/** Encode a board coordinate. */
static String encCoord(BoardPosition pos)
{
   return encCoord(pos.getX(), pos.getY());
}

//---------------------------------------------------------------------
//---------------------------------------------------------------------
/** Encode a board area for a partial goban display. */
static String encArea(BoardArea a)
{
   // Produces "low,high" corners, for example a1,e5, for the optional argument of \showgoban.
   return encCoord(a.getLowX(), a.getLowY()) +"," +
       encCoord(a.getHighX(), a.getHighY());
}

//---------------------------------------------------------------------
//---------------------------------------------------------------------
/** Return symbol string of graphical markup for latex. */
static String latexSymbol(BoardMarkup sym)
{
   // Symbol codes 1 to 4 map to igo markup macros, and any other code yields null, which callers
   // treat as having no symbol.
   if (sym == null) return null;
   int s = sym.getSymbol();
	if (s == 1) return "\\igocross";
	if (s == 2) return "\\igocircle";
	if (s == 4) return "\\igosquare";
	if (s == 3) return "\\igotriangle";
	return null;
}//latexSymbol

//---------------------------------------------------------------------
//---------------------------------------------------------------------
/** Append encoding of board item bb in Latex. True if it was written
  * as an independent item, false if only added to the setup lists. */
private boolean encodeItem(int x, int y, BoardItem bb,
    StringBuilder indep, StringBuilder wsetup, StringBuilder bsetup)
{
   // Rules: a stone that shows a number or a symbol becomes a standalone command, and a plain
   // stone only joins the setup list for its colour (2 is white, anything else black). A label or
   // symbol without a stone is standalone. A negative x marks an inline text reference, which
   // drops the position braces and uses the ...stone macro form.
   boolean encRefOk = false;
   BoardSetup stone = bb.getStone();
   String sym = latexSymbol(bb.getSymbol());
   BoardLabel label = bb.getLabel();
   String lbl = bb.getAutoLabel();
   // An explicit label overrides the automatic label.
   if (label != null && label.getLabel() != null)
      lbl = label.getLabel();
   String bpos = x >= 0 ? "{" +encCoord(x, y) + "}" : "";

   // stone
   if (stone != null)
   {
      // For example, a white stone numbered 5 at (2,0) gives \white[5]{c1}, while x=-1 gives
      // \whitestone[5].
      String cc = (stone.getColor() == 2 ? "\\white" : "\\black") +
         (x >= 0 ? "" : "stone");
      if (bb.isViewStoneNumber())
      {
         indep.append(cc +"[" +stone.getCachedNumber() +"]" +bpos).append(" ");
         encRefOk = true;
      }
      else if (sym != null)
      {
         indep.append(cc +"[" +sym +"]" +bpos).append(" ");
         encRefOk = true;
      }
      else if (stone.getColor() == 2)
      {
         // Setup coordinates are comma-separated inside one \white{} or \black{} group.
         if (wsetup.length() > 0) wsetup.append(",");
         wsetup.append(encCoord(x, y));
      }
      else
      {
         if (bsetup.length() > 0) bsetup.append(",");
         bsetup.append(encCoord(x, y));
      }
   }
   else if (lbl != null)
   {
      // Label text is escaped, unlike symbol macros, which are already LaTeX.
      indep.append("\\gobansymbol" +bpos +"{" +encLatex(lbl) +"} ");
      encRefOk = true;
   }
   else if (sym != null && x >= 0)
   {
      // A bare symbol is drawn only on the board; for inline references (x<0) it yields false.
      indep.append("\\gobansymbol" +bpos +"{" +sym +"} ");
      encRefOk = true;
   }
   return encRefOk;

}//encodeItem

//---------------------------------------------------------------------
//---------------------------------------------------------------------
/** Return encoding of grouped board items and clear the buffers. */
private String encodeCombine(StringBuilder indep, StringBuilder wsetup, StringBuilder bsetup)
{
   StringBuilder sb = new StringBuilder();
   // Order is white setup, then black setup, then standalone items. The buffers are cleared so the
   // exception loop can reuse them item by item.
   if (wsetup.length() > 0) sb.append("\\white{").append(wsetup).append("}\n");
   if (bsetup.length() > 0) sb.append("\\black{").append(bsetup).append("}\n");
   if (indep.length() > 0) sb.append(indep);
   indep.setLength(0);
   wsetup.setLength(0);
   bsetup.setLength(0);

   return sb.toString();
}//encodeCombine

//---------------------------------------------------------------------
//---------------------------------------------------------------------
/** Send diagram to Latex output. This is the major latex method.
  */
protected void writeLatexDiagram(MediaContext mc, BoardMetrics met, Diagram d)
   throws IOException
{
   int sx = d.getXSize();
   int sy = d.getYSize();

   //write the title
   writeString("\n" + java.util.Objects.toString(SgfText.mergeDiagramRangeTitle(d), "") + "\n\n");

   //draw the board
   writeTag("\\gobansize{" +Math.max(sx, sy) +"}\n");
   // The macro takes one size, so the larger side is used; for example 19x13 gives 19.
   writeTag("\\cleargoban\n");

   //show area
   String area = "\\showfullgoban\n";
   BoardArea ba = d.getPrintBounds();
   // These defaults cover the whole board, with hx and hy exclusive.
   int lx=0,ly=0,hx=sx,hy=sy;
   // A partial view is used only when the print bounds cut off at least one edge.
   if (ba != null && (ba.getLowX() > 0 || ba.getLowY() > 0 || ba.getHighX() < sx-1 || ba.getHighY() < sy-1))
   {
      // Rows are flipped with sy-1-y because igo counts from the bottom. For example, sy=19 with
      // bounds x 0..9 and y 0..9 gives \showgoban[a10,k19].
      area = "\\showgoban[" + encArea(BoardArea.getArea(ba.getLowX(), sy-1-ba.getHighY(), ba.getHighX(), sy-1-ba.getLowY())) +"]\n";
      lx = ba.getLowX();
      ly = ba.getLowY();
      // Plus one because the loop bounds are exclusive.
      hx = ba.getHighX()+1;
      hy = ba.getHighY()+1;
   }

   //the board
   BoardItem[][] bi = d.getBoard();
   StringBuilder wsetup = new StringBuilder();
   StringBuilder bsetup = new StringBuilder();
   StringBuilder indep = new StringBuilder();
   for (int y=ly; y<hy; ++y)
      for (int x=lx; x<hx; ++x)
      {
         // The board array is indexed [x][y].
         BoardItem bb = bi[x][y];
         encodeItem(x, sy-1-y, bb, indep, wsetup, bsetup);   //igo counts rows from the bottom
      }
   // Written after the loop so each colour forms a single setup group.
   writeTag(encodeCombine(indep, wsetup, bsetup));
   // The area command follows the stones.
   writeTag("\n" + area +"\n");

   //exceptions (inconsistencies)
   ArrayList<ExceptionView> list = ExceptionView.getExceptionView(met, d);
   // Exception messages are written as a paragraph after the board.
   if (list.size() > 0)
   {
      StringBuffer except = new StringBuffer();
      for (int ct=0; ct<list.size(); ++ct)
      {
         ExceptionView view = list.get(ct);
         view.parseMessage(met);
         ArrayList<Object> msg = view.getMessage(met);
         for (int cc=0; cc<msg.size(); ++cc)
         {
            Object m = msg.get(cc);
            if (m instanceof String)
            {
               // Text parts are escaped; board-item parts are handled below.
               except.append(encLatex((String) m)).append(" ");
            }
            else if (m instanceof BoardItem)
            {
               BoardItem bb = (BoardItem) m;
               // Encoded with x=-1 so a numbered or marked stone appears inline. Otherwise, for
               // example for a plain stone that only reached the setup lists, the metrics'
               // reference string is used instead.
               boolean refOk = encodeItem(-1, -1, bb, indep, wsetup, bsetup);
               // Called in both branches so the shared buffers are cleared before the next item.
               String ref = encodeCombine(indep, wsetup, bsetup);
               if (refOk)
                  except.append(ref);
               else
                  except.append(met.getReferenceString(Utilities.getReferenceObject(bb)));
               except.append(" ");
            }
         }//each part of message
      }//each view
      writeTag(except + "\n\n");
   }//if there is an exception

}//writeLatexDiagram

//---------------------------------------------------------------------
//---------------------------------------------------------------------
/** Render diagram into a fresh latex text. */
private void outputLatex(Diagram d, BoardMetrics met)
{
   latexTxt = new StringBuilder();                   //Fresh for each picture
   try
   {
      writeLatexDiagram(this, met, d);
   }
   catch (IOException ex)
   {
      // The IOException is written into the output text rather than propagated.
      latexTxt.append("Error: ").append(ex.getMessage());
   }
}//outputLatex

//---------------------------------------------------------------------
//---------------------------------------------------------------------
/** Send diagram to Latex output. This is the major method.
  */
public Rectangle2D outputBoard(Diagram d, BoardMetrics met, BoardItem item)
{
   met.setDiagram(d);
   // Each iteration overwrites latexTxt, so the result is the text from the final iteration.
   for (int ct = 0; ct < outputIterations(); ct++)
   {
      setOutputIteration(ct);
      met.updateDerived(this);              //insure valid for context & iteration
      outputLatex(d, met);
      endPaint();
   }
   // There is no drawn extent for text output, so null is returned.
   return null;
}//outputBoard

//---------------------------------------------------------------------
//---------------------------------------------------------------------
public void startPaint(double x, double y)
{
}

//---------------------------------------------------------------------
//---------------------------------------------------------------------
public Graphics2D getGraphics2D()
{
   // Text output has no graphics surface; startPaint, endPaint and deletePaint do nothing.
   return null;
}//getGraphics2D

//---------------------------------------------------------------------
//---------------------------------------------------------------------
public void endPaint()
{
}

//---------------------------------------------------------------------
//---------------------------------------------------------------------
public void addClipboardData(Selection sel)
{
   // The clipboard receives the LaTeX as plain string data.
   sel.addFlavor(DataFlavor.stringFlavor, outputText());
}

//---------------------------------------------------------------------
//---------------------------------------------------------------------
public void deletePaint()
{
}

//---------------------------------------------------------------------
//---------------------------------------------------------------------
public String outputText()
{
   // This case is reached when outputBoard has not yet produced any text.
   if (latexTxt == null) return "<AlroMex 2 Internal Error>";
   return latexTxt.toString();
}

}//LatexMediaContext
