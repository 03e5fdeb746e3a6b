/*
 * Reads and writes groups of settings as XML checked against a DTD held in this class. Loading
 * parses the stream with a validating parser whose resolver serves only that embedded DTD and
 * whose error handler turns every warning or error into an exception. It then checks the root's
 * version attribute and copies each entry's typed values into the SettingsGroup found under the
 * group's name. Saving builds settingGroup, entry and value elements from each group's
 * descriptions and current values, then writes them with a doctype naming the same DTD identifier,
 * so a saved file loads back through the same path.
 */
package alromex.gui.setting;

import alromex.sgf.SGFUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Loading and storing of Settings from/into XML formated files.
 */
public class XmlSettingStorage {

    /**
     * System identifier written into saved files and the only one the resolver accepts when
     * loading.
     */
    private static final String SETTING_DTD_URI = "http://alromex.net/dtd/settings.dtd";
    /**
     * Grammar used for validation: an optional comment, then setting groups; each group holds
     * entries, and each entry holds values that must carry a type attribute.
     */
    private static final String SETTING_DTD =
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
            "<!-- DTD for settings -->" +
            "<!ELEMENT settings ( comment?, settingGroup* ) >" +
            "<!ATTLIST settings version CDATA #FIXED \"1.0\">" +
            "<!ELEMENT comment (#PCDATA)>" +
            "<!ELEMENT settingGroup (entry*,settingGroup*)>" +
            "<!ATTLIST settingGroup name CDATA #REQUIRED>" +
            "<!ELEMENT entry (value*)>" +
            "<!ATTLIST entry key CDATA #REQUIRED>" +
            "<!ELEMENT value (#PCDATA)>" +
            "<!ATTLIST value type CDATA #REQUIRED>";
    private static final String EXTERNAL_XML_VERSION = "1.0";

    /**
     * Parse failures from the SAX layer are rethrown as IOException with the original as cause, so
     * callers handle a single exception type.
     */
    static void load (Map<String, SettingsGroup> sets, InputStream in) throws IOException {
        Document doc = null;
        try {
            doc = getLoadingDoc(in);
        } catch (SAXException saxe) {
            IOException ioe = new IOException();
            ioe.initCause(saxe);
            throw ioe;
        }

        // Child 0 of the document is the doctype that every valid file must have, so the settings
        // root element is child 1.
        Element settingsElement = (Element) doc.getChildNodes().item(1);
        String xmlVersion = settingsElement.getAttribute("version");
        // Plain string comparison: "1.1" is greater than "1.0" and is rejected, while "0.9" is
        // accepted.
        if (xmlVersion.compareTo(EXTERNAL_XML_VERSION) > 0) {
            throw new IOException("Setting file format version " + xmlVersion + 
                                  " is not supported; up to " + EXTERNAL_XML_VERSION + " is supported.");
        }
        
        importSettings(sets, settingsElement);
    }

    /**
     * Validation must be on for whitespace-only text between elements to be dropped; the casts to
     * Element in the import methods rely on that.
     */
    static Document getLoadingDoc(InputStream in) throws SAXException, IOException {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setIgnoringElementContentWhitespace(true);
        dbf.setValidating(true);
        // Coalescing merges CDATA sections into the adjacent text, so a value's first child holds
        // its whole text.
        dbf.setCoalescing(true);
        dbf.setIgnoringComments(true);
        try {
        	DocumentBuilder db = dbf.newDocumentBuilder();
        	db.setEntityResolver(new Resolver());
        	db.setErrorHandler(new ThrowingErrorHandler());        	 
        	InputSource is = new InputSource(in);        	
        	return db.parse(is);
        } catch (ParserConfigurationException x) { throw new Error(x); }    	
    }

    /**
     * Copies the values of one XML group into a SettingsGroup; entries whose key is not a known
     * setting are ignored.
     */
    private static void importSet (SettingsGroup set, Element group) {
        NodeList entryList = group.getChildNodes();
        for (int ce = 0; ce < entryList.getLength(); ++ce) {
            Element entry = (Element) entryList.item(ce);
            String id = entry.getAttribute("key");
            // A negative index means the setting name is unknown.
            int inx = set.getSettings().getValueIndex(id);
            if (inx >= 0) {
                SettingDescription desc = set.getSettingDescription(inx);
                NodeList valueList = entry.getChildNodes();
                ArrayList<Object> values = new ArrayList<Object>();
                for (int ct = 0; ct < valueList.getLength(); ++ct) {
                    Element value = (Element) valueList.item(ct);
                    Node n = value.getFirstChild();
                    // A value element with no text, such as an empty element, yields the empty
                    // string.
                    String val = (n == null? "" : n.getNodeValue());
                    String type = value.getAttribute("type");
                    try {
                        // The type names match the simple class names that save writes, so an
                        // Integer 42 stored as type "Integer" is read back as an Integer; any
                        // other type name drops that value without notice. A "Float" value is
                        // parsed into a Double.
                        if ((type == null) || type.equals("String")) {
                            values.add(val);
                        } else if (type.equals("Integer")) {
                            values.add(Integer.parseInt(val));
                        } else if (type.equals("Double")) {
                            values.add(Double.parseDouble(val));
                        } else if (type.equals("Float")) {
                            values.add(Double.parseDouble(val));
                        } else if (type.equals("Long")) {
                            values.add(Long.parseLong(val));
                        } else if (type.equals("Boolean")) {
                            values.add(Boolean.parseBoolean(val));
                        }
                    } catch (NumberFormatException e) {
                        SGFUtil.logWarning("Error in setting format", e);
                    }
                }
                try { // remember: arrayToValue() may throw an exception for wrong data types
                    set.setSettingValue(inx, desc.arrayToValue(values));
                } catch (RuntimeException e) {
                    SGFUtil.logWarning("Error in setting datatype", e);
                    StringBuilder sb = new StringBuilder();
                    sb.append("Setting: ").append(desc.getName()).append(" values: ");
                    for (int ct = 0; ct < values.size(); ++ct) {
                        Object val = values.get(ct);
                        sb.append(val == null? "null; ":
                            (val.getClass().getName() + "=" + val.toString() + "; "));
                    }
                    SGFUtil.logWarning(sb.toString());
                }
            } 
        }
    }

    /**
     * Matches XML groups to the caller's map by their name attribute; groups absent from the map
     * are skipped.
     */
    static void importSettings(Map<String, SettingsGroup> sets, Element rootElement) {
        NodeList entries = rootElement.getChildNodes();
        int numEntries = entries.getLength();
        // The DTD only allows the comment as the first child, so starting at 1 skips it and every
        // later child is a settingGroup.
        int start = ((numEntries > 0) && entries.item(0).getNodeName().equals("comment")? 1: 0);
        for (int ct = start; ct < numEntries; ++ct) {
            Element group = (Element) entries.item(ct);
            String groupName = group.getAttribute("name");
            if (groupName != null) {
                SettingsGroup set = sets.get(groupName);
                if (set != null) {
                    importSet(set, group);
                }
            }
        }
    }


    /**
     * Writes all given groups in iteration order; the caller owns the stream, which is neither
     * flushed nor closed here.
     */
    static void save(Collection<SettingsGroup> sets, OutputStream os, String comment)
        throws IOException {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = null;
        try {
            db = dbf.newDocumentBuilder();
        } catch (ParserConfigurationException pce) {
        	assert(false); // shall not happen
        }
        Document doc = db.newDocument();
        Element settings = (Element) doc.appendChild(doc.createElement("settings"));
        // With a null comment, no comment element is written.
        if (comment != null) {
            Element comments = (Element) settings.appendChild(doc.createElement("comment"));
            comments.appendChild(doc.createTextNode(comment));
        }
        Iterator<SettingsGroup> iter = sets.iterator();
        while (iter.hasNext()) {
            SettingsGroup group = iter.next();
            Element settingGroup = (Element) settings.appendChild(doc.createElement("settingGroup"));
            settingGroup.setAttribute("name", group.getId());
            SettingDescription[] dSet = group.getSettingDescription();
            for (int ct = 0; ct < dSet.length; ++ct) {
                // Settings whose description has no type are not written, so they keep their
                // defaults when the file is loaded.
                if (dSet[ct].getType() != null) { 
                    Element entry = (Element) settingGroup.appendChild(doc.createElement("entry"));
                    entry.setAttribute("key", dSet[ct].getName());
                    settingGroup.appendChild(entry);
                    // The description turns the current value into a list of objects, one value
                    // element each; a null list yields an entry with no values.
                    List<Object> l = dSet[ct].valueToArray(group.getSettingValue(ct));
                    if (l != null) {
                        Iterator<Object> valIter = l.iterator();
                        while (valIter.hasNext()) {
                            Object v = valIter.next();
                            Element value = (Element) settingGroup.appendChild(doc.createElement("value"));
                            // The simple class name becomes the type attribute that importSet maps
                            // back, so only String, Integer, Double, Float, Long and Boolean
                            // objects are read back.
                            value.setAttribute("type", v.getClass().getSimpleName());
                            value.appendChild(doc.createTextNode(v.toString()));
                            entry.appendChild(value);
                        }
                    }
                }
            }
        }
        // Serialization is done separately so the same output settings apply to any document.
        emitDocument(doc, os);
           
    }
  
    static void emitDocument(Document doc, OutputStream os)
        throws IOException {
        TransformerFactory tf = TransformerFactory.newInstance();
        Transformer t = null;
        try {
            t = tf.newTransformer();
            // The doctype is required on reading: the validating parser needs it and the resolver
            // maps it to the embedded DTD.
            t.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, SETTING_DTD_URI);
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            t.setOutputProperty(OutputKeys.METHOD, "xml");
            t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        } catch (TransformerConfigurationException tce) {
        	assert(false); // shall not happen
        }        
        DOMSource doms = new DOMSource(doc);
        StreamResult sr = new StreamResult(os);
        try {
            t.transform(doms, sr);
        } catch (TransformerException te) {
            // Output failures are wrapped as IOException with the transformer exception as cause.
            IOException ioe = new IOException();
            ioe.initCause(te);
            throw ioe;
        }
    }

    /**
     * Returns the embedded DTD text for the settings identifier and refuses any other identifier,
     * so parsing never fetches an external DTD.
     */
    private static class Resolver implements EntityResolver {
        public InputSource resolveEntity(String pid, String sid) throws SAXException {
            if (sid.equals(SETTING_DTD_URI)) {
                InputSource is = new InputSource(new StringReader(SETTING_DTD));
                is.setSystemId(SETTING_DTD_URI);
                return is;
            } else {
                throw new SAXException("Invalid sid: " + sid);
            }
        }        
    }

    /**
     * Makes parsing stop on the first problem, including warnings, so a file that breaks the DTD
     * fails to load rather than being partly read.
     */
    private static class ThrowingErrorHandler implements ErrorHandler {
        public void error (SAXParseException x) throws SAXException {
            throw x;
        }
        public void fatalError (SAXParseException x) throws SAXException {
            throw x;
        }
        public void warning (SAXParseException x) throws SAXException {
            throw x;
        }        
    }   
}
