package alromex.export.openDoc;

import alromex.export.ExportConvert;

import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Stack;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Base for converter from SGF to OpensDocument format.
  */
public class OOBase extends ExportConvert
{

// Document types
public static final int OO_WRITE = 0;
public static final int OO_DRAW = 1;

// File organization of output
public static final int OO_ZIP = 0;
public static final int OO_XML = 1;

protected static final String MIMETYPE_WRITE = "application/vnd.oasis.opendocument.text";
protected static final String MIMETYPE_DRAW = "application/vnd.oasis.opendocument.graphics";

protected static final int FILL_EVEN_ODD = 1;                   //! for winding rule
protected static final int FILL_NONZERO = 2;

protected PrintWriter drawStream;                               //! output for draw:g ...
private Stack<PrintWriter> drawStack;                           //! stack for pushStream() popstream()
private Stack<StringWriter> stringStack;                        //! stack for pushStream() popstream()

//! Last used values for outputting graphics
protected float mLastLineWidth = 0;
protected Font mLastFont;
protected Color mLastColor;
protected Shape mLastClip;
protected int mLastWinding = FILL_NONZERO;
protected AffineTransform mLastTransform = new AffineTransform();

private StringWriter bodyStringWrt;
private OutputStream output;                                    //! application output underlying stringWriters

private static final String CONTENT = "content.txt";
private static final String MANIFEST = "manifest.txt";
private static final String METADATA = "meta.txt";
private static final String STYLES = "styles.txt";
private static final String MIMETYPE_NAME = "mimetype";
private static final String MANIFEST_NAME = "META-INF/manifest.xml";
private static final String METADATA_NAME = "meta.xml";
private static final String CONTENT_NAME = "content.xml";
private static final String STYLE_NAME = "styles.xml";

private int organization;
private ZipOutputStream zip;
private StringWriter autoStyleWrt;
private PrintWriter autoStyleText;                              //! unique auto-styles used

private HashMap<String,String[]> embedded = new HashMap<String,String[]>();      //! info about embedded updocs
private HashMap<String,String> autoStyles = new HashMap<String,String>();        //! auto-style name cache

//---------------------------------------------------------------------
//---------------------------------------------------------------------
/** Constructor.
  * @param org OO_ZIP or OO_XML
  * @param out output stream for the document
  */
public OOBase(int org, OutputStream out)
{
   organization = org;
   bodyStringWrt = new StringWriter(20000);
   drawStream = new PrintWriter(bodyStringWrt);
   autoStyleWrt = new StringWriter(1000);
   autoStyleText = new PrintWriter(autoStyleWrt);
   output = out;
}

//---------------------------------------------------------------------
//---------------------------------------------------------------------
/** Push current OO streams, allocate a new data stream.
  * Used for diagram/over stuff.
  */
public void pushStream()
{
   // Flushing first keeps pending output in the outer stream before it is stacked.
   drawStream.flush();
   if (drawStack == null)
   {
      drawStack = new Stack<PrintWriter>();
      stringStack = new Stack<StringWriter>();
   }
   drawStack.push(drawStream);
   StringWriter wrt = new StringWriter();
   stringStack.push(wrt);
   drawStream = new PrintWriter(wrt);

}//pushStream

//---------------------------------------------------------------------
//---------------------------------------------------------------------
/** Pop current OO streams, return string as pushed, prior stream reloded.
  */
public String popStream()
{
   drawStream.flush();
   // Each popStream must match an earlier pushStream. It returns only the text written since that
   // push.
   drawStream = drawStack.pop();
   return stringStack.pop().getBuffer().toString();
}//popStream

//---------------------------------------------------------------------
//---------------------------------------------------------------------
/** Set color for drawing; used when the next style is generated.
  */
public void setColor(Color color)
{
   mLastColor = color;
}//setColor

//---------------------------------------------------------------------
//---------------------------------------------------------------------
/** Final string containing all unique, automatic styles. */
public String getAutoStyleString()
{
   autoStyleText.flush();
   // Once closed, later style output is silently dropped by the PrintWriter. Call this only after
   // all styles are generated.
   autoStyleText.close();
   return autoStyleWrt.getBuffer().toString();
}//getAutoStyleString

//---------------------------------------------------------------------
//---------------------------------------------------------------------
private final String styleDef =
      "<style:style style:name=\"%s\" style:family=\"%s\" style:parent-style-name=\"%s\"> \n" +
      "  %s\n" +
      "</style:style> \n\n";

//---------------------------------------------------------------------
//---------------------------------------------------------------------
/** Write unique, auto-style, return its name. */
private String autoStyleCache(String styleType, String parent, String content)
{
   //See if these attributes are already in a style
   String name = styleType +" " +parent +" " +content;
   // Identical type, parent and content reuse one style name, so each distinct style is written
   // only once.
   String id = autoStyles.get(name);
   if (id == null)
   {
      // Names are numbered by cache size, giving gwr0, gwr1 and so on. They stay unique because
      // entries are never removed.
      id = "gwr" +autoStyles.size();
      autoStyles.put(name, id);

      //Write the style to file
      autoStyleText.format(styleDef, id, styleType, parent, content);
   }
   return id;
}//autoStyleCache

//---------------------------------------------------------------------
//---------------------------------------------------------------------
/** Return style name="..." for generated graphic style. */
protected String styleRefGraphic(String category, boolean fill, boolean stroke,
    boolean noPadding)
{
   // The style depends on mLastColor, mLastWinding and mLastLineWidth at the moment of the call.
   // The trailing space lets callers append further attributes.
   String s = autoStyleCache("graphic", "gwrDG", autoGraphic(fill, stroke, noPadding));
   return category +":style-name=\"" +s +"\" ";
}//styleRefGraphic

//---------------------------------------------------------------------
//---------------------------------------------------------------------
/** Return style name="..." for generated paragraph style.
 * @param category style category, "draw" or "text"
 * @param ax alignment from 0 to 1
 * @param noMarging true => eliminate indentation and margins
  */
protected String styleRefParagraph(String category, float ax,
    boolean noMarging)
{
   String attribute = "style-name";
   // Draw elements take paragraph styles through text-style-name, for example
   // draw:text-style-name="gwr3".
   if (category.equals("draw"))
      attribute = "text-style-name";

   String s = autoStyleCache("paragraph", "gwrDP", autoParagraph(ax, noMarging));
   return category +":" +attribute +"=\"" +s +"\" ";
}//styleRefParagraph

//---------------------------------------------------------------------
//---------------------------------------------------------------------
/** Return style name="..." for generated text style. */
protected String styleRefText(String category)
{
   String s = autoStyleCache("text", "gwrDT", autoText());
   return category +":style-name=\"" +s +"\" ";
}//styleRefText

//---------------------------------------------------------------------
//---------------------------------------------------------------------
/** Returns string from a named resource. */
protected String readResource(String name)
 throws IOException
{
      InputStream in = getClass().getResourceAsStream(name);
      InputStreamReader sr = new InputStreamReader(in, "UTF-8");
      StringBuffer sb = new StringBuffer();
      while (sr.ready())
      {
         sb.append((char) sr.read());
      }
      sr.close();
      return new String(sb);

}//readResource

//---------------------------------------------------------------------
//---------------------------------------------------------------------
/** Close streams, output complete document as zip package or single xml
 *  file, built from raw resource templates.
  *  @param styles OO style information for page
  */
protected void endDoc(String mimetype, String styles,
    String stylesAuto, String masterStyles)
 throws IOException
{
   //Close
   drawStream.flush();
   // After endDoc the draw stream is null, so no further drawing is possible.
   drawStream.close();
   drawStream = null;
   String body = bodyStringWrt.getBuffer().toString();

   //Write zip package
   if (organization == OO_ZIP)
   {
      zip = new ZipOutputStream(output);

      try
      {
         //Uncompressed mimetype entry first
         ZipEntry entry = new ZipEntry(MIMETYPE_NAME);
         byte[] mime = mimetype.getBytes();
         // A STORED entry needs its size, compressed size and CRC set before putNextEntry. The
         // mimetype entry must come first and stay uncompressed for an OpenDocument package.
         entry.setCompressedSize(mime.length);
         entry.setSize(mime.length);
         CRC32 crc = new CRC32();
         crc.update(mime);
         entry.setCrc(crc.getValue());
         entry.setMethod(ZipOutputStream.STORED);
         zip.putNextEntry(entry);
         zip.write(mime);
         zip.closeEntry();

         //Content
         writeZipEntry(CONTENT_NAME);
         String content = readResource("zip_content.txt");
         // The content template takes the automatic styles first, then the body. A null locale
         // keeps the formatting unlocalized.
         writeZipString(String.format((Locale)null, content, getAutoStyleString(),
            body));
         zip.closeEntry();

         //Styles
         writeZipEntry(STYLE_NAME);
         String style = readResource("zip_styles.txt");
         // The styles template gets page styles, then the supplied automatic styles wrapped in
         // office:automatic-styles, then the master styles.
         writeZipString(String.format((Locale)null, style,
             styles + "\n<office:automatic-styles> " +stylesAuto +
                 "</office:automatic-styles>\n" + masterStyles));
         zip.closeEntry();

         //Directory entries (for embedded documents)
         Iterator<String> kiter = embedded.keySet().iterator();
         while (kiter.hasNext())
         {
            String docName = kiter.next();
            writeZipDir(docName);
            writeZipEntry(docName +"/" +CONTENT_NAME);
            String[] e = embedded.get(docName);
            writeZipString(e[1]);
            zip.closeEntry();
         }

         //Meta
         writeZipEntryResource(METADATA_NAME, "zip_meta.txt");

         //Manifest, listing the embedded documents
         StringBuilder edocs = new StringBuilder();
         // This walks the same unchanged map as the loop above, so the manifest lists the embedded
         // documents in the same order as the zip entries.
         kiter = embedded.keySet().iterator();
         while (kiter.hasNext())
         {
            String docName = kiter.next();
            String[] e = embedded.get(docName);
            // Each embedded document needs two manifest entries: the directory with its own media
            // type, and its content.xml as text/xml.
            edocs.append(String.format(
               "<manifest:file-entry manifest:media-type=\"%s\" manifest:full-path=\"%s\"/>\n",
                  e[0], docName));
            edocs.append(String.format(
               "<manifest:file-entry manifest:media-type=\"%s\" manifest:full-path=\"%s\"/>\n",
                  "text/xml", docName +"/" +CONTENT_NAME));
         }
         String manifest = readResource(MANIFEST);
         writeZipEntryString(MANIFEST_NAME, String.format(manifest, mimetype, edocs.toString()));
      }
      finally
      {
         //Close output file
         zip.close();
      }
   }

   //Single XML file
   else
   {
      PrintWriter out = new PrintWriter(new OutputStreamWriter(output, "UTF-8"));
      String content = readResource("xml_content.txt");
      // The single XML template takes the mimetype, styles, generated plus supplied automatic
      // styles, master styles and body, in that order.
      out.format((Locale)null, content, mimetype, styles,
          getAutoStyleString() +stylesAuto, masterStyles, body);
      // This branch only flushes, so the output stream stays open for the caller.
      out.flush();
   }

}//endDoc

//---------------------------------------------------------------------
//---------------------------------------------------------------------
/** Get the index the next embedded document 'gwsub<n>' will get.
 */
protected int nextEmbedIndex()
{
   // This equals the number that embedDocument will put in the next gwsub name.
   return embedded.size();
}

//---------------------------------------------------------------------
//---------------------------------------------------------------------
/** Add a new embedded document. Use only with ZIP format!
 *  @param doc content to embed (a complete xml document, a new content.xml)
 *  @return name to use in '#name' reference
 */
protected String embedDocument(String mimetype, String doc)
{
   assert (organization == OO_ZIP);
   // Names come from the map size, so the first document is "gwsub0", and names never collide.
   String docName = "gwsub" +embedded.size();
   embedded.put(docName, new String[]{mimetype, doc});
   return docName;
}//embedDocument

//---------------------------------------------------------------------
//---------------------------------------------------------------------
/** Generate automatic graphic style string. */
private String autoGraphic(boolean fill, boolean stroke, boolean noPadding)
{
   StringBuilder style = new StringBuilder("<style:graphic-properties \n    ");

   //Fill
   String colorVal = mLastColor != null ? getColorValue(mLastColor) : null;
   // Fill is written only when requested and a color is set. Otherwise it is none.
   if (fill && mLastColor != null)
   {
      String wind = mLastWinding == FILL_EVEN_ODD ? "evenodd" : "nonzero";
      style.append("draw:fill=\"solid\" draw:fill-color=\"").append(colorVal).append("\" ");
      style.append("svg:fill-rule=\"").append(wind).append("\" ");
   }
   else
      style.append("draw:fill=\"none\" ");
   style.append("\n    ");

   //Stroke (line properties)
   if (stroke && mLastColor != null)
      style.append("draw:stroke=\"solid\" svg:stroke-width=\"").append(mLastLineWidth).
          append("pt\" svg:stroke-color=\"").append(colorVal).append("\" ");
   else
      style.append("draw:stroke=\"none\" ");

   //Padding
   if (noPadding)
   {
      style.append("\n    ");
      style.append("draw:auto-grow-width=\"true\" ");
      style.append("fo:padding-top=\"0cm\" fo:padding-left=\"0cm\" fo:padding-right=\"0cm\" fo:padding-bottom=\"0cm\" ");
   }

   style.append("/>");
   return style.toString();

}//autoGraphic

//---------------------------------------------------------------------
//---------------------------------------------------------------------
/** Generate automatic paragraph style string.
 * @param ax alignment from 0 to 1
 * @param noMargin true => eliminate indentation and margins
  */
private String autoParagraph(float ax, boolean noMargin)
{
   StringBuilder paragraphStyle = new StringBuilder("<style:paragraph-properties \n    ");
   // A negative ax writes no alignment. Below 0.2 aligns left, above 0.8 aligns right, and
   // anything else, such as 0.5, centers.
   if (ax >= 0)
   {
      if (ax < 0.2) paragraphStyle.append("fo:text-align=\"left\" ");
      else if (ax > 0.8) paragraphStyle.append("fo:text-align=\"right\" ");
      else paragraphStyle.append("fo:text-align=\"center\" ");
   }

   //Indent/margins
   if (noMargin)
   {
      paragraphStyle.append("\n    ");
      paragraphStyle.append("fo:margin-left=\"0cm\" fo:margin-right=\"0cm\" fo:text-indent=\"0cm\"");
   }

   paragraphStyle.append("/>");
   return paragraphStyle.toString();
}//autoParagraph

//---------------------------------------------------------------------
//---------------------------------------------------------------------
/** Generate automatic text (automatic font attributes) style string. */
private String autoText()
{
   // mLastFont and mLastColor must be set before a text style is requested.
   double fontSize = mLastFont.getSize2D();
   StringBuilder textStyle = new StringBuilder("<style:text-properties \n    ");
   textStyle.append("fo:color=\"").append(getColorValue(mLastColor)).append("\" ");
   textStyle.append("fo:font-family=\"&apos;").append(mLastFont.getFamily()).append("&apos;\" ");
   if (mLastFont.isBold() || mLastFont.isItalic())
   {
      if (mLastFont.isBold() && mLastFont.isItalic())
         textStyle.append("style:font-style-name=\"BoldItalic\" ");
      else if (mLastFont.isBold())
         textStyle.append("style:font-style-name=\"Bold\" ");
      else textStyle.append("style:font-style-name=\"Italic\" ");
   }
   else
       textStyle.append("style:font-style-name=\"Normal\" ");
   // The same point size is written for western, asian and complex scripts.
   textStyle.append("fo:font-size=\"").append((float)fontSize).append("pt\" ");
   textStyle.append("style:font-size-asian=\"").append((float)fontSize).append("pt\" ");
   textStyle.append("style:font-size-complex=\"").append((float)fontSize).append("pt\" ");

   //Text scale?
   AffineTransform trans = mLastFont.getTransform();
   float ssx = (float) trans.getScaleX();
   float ssy = (float) trans.getScaleY();
   // Text scale is written only when the x and y scales differ by more than 1%. With ssx=1.1 and
   // ssy=1.0 the difference is about 4.8%, giving a scale of about 110%.
   if (Math.abs(ssx-ssy) / (ssx+ssy) > 0.01)
      textStyle.append("style:text-scale=\"").append(100 * ssx/ssy).append("%\" ");

   textStyle.append("/>");
   return textStyle.toString();

}//autoText

//---------------------------------------------------------------------
//---------------------------------------------------------------------
/** Get attribute for drawing with current color. */
private String getColorValue(Color c)
{
   // Forcing the alpha byte makes the hex string always 8 digits, so keeping the last 6 preserves
   // leading zeros. Blue gives ff0000ff, which becomes "#0000ff".
   int rgb = c.getRGB() | 0xFF000000;
   String cs = Integer.toHexString(rgb);
   if (cs.length() > 6) cs = cs.substring(cs.length() - 6);
   return "#" +cs;

}//getColorValue

//---------------------------------------------------------------------
//---------------------------------------------------------------------
/** Add a new file entry. */
private void writeZipEntry(String name) throws IOException
{
   ZipEntry entry = new ZipEntry(name);
   // The entry is left open for writing, and the caller must close it.
   zip.putNextEntry(entry);
}//writeZipEntry

//---------------------------------------------------------------------
/** Add a new directory entry. */
private void writeZipDir(String name) throws IOException
{
   // A trailing slash marks a zip directory entry, which is closed at once with no data.
   if (!name.endsWith("/")) name = name + "/";
   ZipEntry entry = new ZipEntry(name);
   zip.putNextEntry(entry);
   zip.closeEntry();
}//writeZipDir

//---------------------------------------------------------------------
/** Write a string to current file. */
private void writeZipString(String data) throws IOException
{
   // Entry text is always encoded as UTF-8.
   zip.write(data.getBytes("UTF-8"));
}//writeZipString

//---------------------------------------------------------------------
/** Write a string to file 'name'. */
private void writeZipEntryString(String name, String data) throws IOException
{
   writeZipEntry(name);
   writeZipString(data);
   zip.closeEntry();
}//writeZipEntryString

//---------------------------------------------------------------------
/** Write data from a resource to file 'name'. */
private void writeZipEntryResource(String name, String rname) throws IOException
{
   writeZipEntryString(name, readResource(rname));
}//writeZipEntryResource

}//OOBase
