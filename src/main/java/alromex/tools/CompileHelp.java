/*
 * Turns a JavaHelp table of contents into an HTML fragment printed on standard output. compile
 * first reads the map file into helpMap, a target-to-URL table with one leading URL prefix
 * rewritten. Only then does it walk the TOC, because processLevel resolves each item's target
 * through that table. Both XML files are parsed by a validating parser whose handler aborts on any
 * warning or error, with DTDs looked up locally.
 */
package alromex.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

	public class CompileHelp {

	/** System property: folder of the JavaHelp DTDs; without it the DTDs shipped beside the help set are used. */
	public static final String DTD_DIR = "alromex.help.dtd";

	/**
	 * Rethrowing from every callback turns even validation warnings into a failed parse.
	 */
	private static class ThrowingErrorHandler implements ErrorHandler {
		public void error(SAXParseException x) throws SAXException { throw x; }
		public void fatalError(SAXParseException x) throws SAXException { throw x; }
		public void warning(SAXParseException x) throws SAXException { throw x; }
	}
	static Document getLoadingDoc(InputStream in) throws SAXException, IOException {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		dbf.setIgnoringElementContentWhitespace(true);
		dbf.setValidating(true);
		dbf.setCoalescing(true);
		dbf.setIgnoringComments(true);
		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			db.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId)
						throws SAXException, IOException {
					// Only the final path segment of a DTD system id is kept, slash included, so
					// .../toc.dtd is read as /toc.dtd. That segment is resolved under the
					// classpath folder /alromex/help, or appended directly to the DTD_DIR folder,
					// which therefore needs no trailing slash. Returning null leaves other
					// entities to the parser's default resolution.
					if (systemId.contains(".dtd")) {
						int inx = systemId.lastIndexOf('/');
						String dtdDir = System.getProperty(DTD_DIR);
						if (dtdDir == null) {
							return new InputSource(CompileHelp.class.getResource("/alromex/help" + systemId.substring(inx)).toString());
						}
						return new InputSource(new FileReader(dtdDir + systemId.substring(inx)));
					}
					return null;
				}
			});
			db.setErrorHandler(new ThrowingErrorHandler());
			InputSource is = new InputSource(in);
			System.err.println("Parsing");
			return db.parse(is);
		} catch (ParserConfigurationException x) {
			throw new Error(x); // Can't happen
		}
	}
	protected Map<String,String> helpMap;
	
	void processLevel(int depth, String indent, Element level) {
		NodeList list = level.getChildNodes();
		for (int ct = 0; ct < list.getLength(); ++ct) {
			Node n = list.item(ct);
			// Top-level items print as bold div links followed by two breaks, and deeper ones as
			// list items whose text starts with one space per level. Any item with child nodes
			// wraps the recursive call in a ul whose id is its target. Element-content whitespace
			// is dropped by the parser settings, which keeps such whitespace from counting as
			// children.
			if (n.getNodeName().equals("tocitem") && n instanceof Element) {
				Element e = (Element)n;
				String target = e.getAttribute("target");
				String txt = e.getAttribute("text");
				String url = helpMap.get(target);
				boolean child = e.getChildNodes().getLength() > 0;
				if (depth == 0) {
					System.out.format("<div><a href=\"%s\"><b>%s</b></a></div>\n", url, txt);
				} else {
					System.out.format("<li> <a href=\"%s\">%s%s</a></li>\n", url, indent, txt);
				}
				if (child) {
					System.out.format("<ul class=\"toc\" id=\"%s\">\n", target);
				}
				processLevel(depth + 1, indent + " ", e);
				if (child) {
					System.out.format("</ul>\n");
				}
				if (depth == 0) {
					System.out.format("<br><br>\n");
				}
			}
		}
	}
	
	void buildPostfix(File toc) throws IOException {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(toc);
			Document doc = null;
			try {
				doc = getLoadingDoc(fis);
			} catch (SAXException saxe) {
				throw new IOException(saxe);
			}
			// Index 1 takes the second document child, expecting the DOCTYPE node first and the
			// root element next.
			Element top = (Element)doc.getChildNodes().item(1);
			processLevel(0, "", top);
		} finally {
			if (fis != null) {
				fis.close();
			}
		}
	}
	
	
	Map<String,String> readMap(File map, String preOld, String pre) throws IOException {
		HashMap<String,String> m = new HashMap<String,String>();
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(map);
			Document doc = null;
			try {
				doc = getLoadingDoc(fis);
			} catch (SAXException saxe) {
				throw new IOException(saxe);
			}
			Element top = (Element)doc.getChildNodes().item(1);
			NodeList list = top.getChildNodes();
			for (int ct = 0; ct < list.getLength(); ++ct) {
				Node n = list.item(ct);
				if (n.getNodeName().equals("mapID") && n instanceof Element) {
					Element e = (Element)n;
					String target = e.getAttribute("target");
					String url = e.getAttribute("url");
					// For example, with preOld html/ and pre help/html/, html/intro.html becomes
					// help/html/intro.html. URLs without the old prefix stay unchanged, and a
					// repeated target keeps its last URL.
					if (url.startsWith(preOld)) {
						url = pre + url.substring(preOld.length());
					}
					m.put(target, url);
				}
			}
		} finally {
			if (fis != null) {
				fis.close();
			}
		}
		return m;
	}
	
	
	/**
	 * The arguments are, in order: map file, TOC file, old URL prefix and new prefix. SAX failures
	 * arrive wrapped in IOException, so the cause is printed separately.
	 */
	public void compile(String[] args) {
		try {
			File map = new File(args[0]);
			File toc = new File(args[1]);
			String preOld = args[2];
			String pre = args[3];
			System.err.println("Prefix " + preOld + "->" + pre);
			System.err.println("Reading map " + map.getPath());
			helpMap = readMap(map, preOld, pre);
			System.err.println("Compiling " + toc.getPath());
			buildPostfix(toc);
		} catch (IOException ex) {
			System.err.println("Help compile error: " + ex);
			Throwable c = ex.getCause(); 
			if (c != null) {
				System.err.println("due to " + c);
			}
		}
	}

	public static void main(String[] args) {
		CompileHelp cm = new CompileHelp();
		cm.compile(args);
	}
	
}
