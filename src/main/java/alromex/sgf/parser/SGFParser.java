/*
 * Reads games from a tokenizer into chains of NodeDataContainer objects. parseFile picks the input
 * format, reads the first game, and caches it in nextContent; hasNext and next then hand out that
 * cached game and parse later SGF games on demand. parseTree recurses over parenthesised trees and
 * calls parseNode for each node, and parseNode passes each value to PropertyParser. The current
 * game-info node is passed down the recursion so that game-info properties met later are
 * redirected there. In preview mode a node budget is counted down. When it runs out, abortParsing
 * unwinds every level of the recursion, and parseGame then sets done so that iteration stops.
 */
package alromex.sgf.parser;

import alromex.sgf.FamilyDef;
import alromex.sgf.GenericProperty;
import alromex.sgf.PropertyFactory;
import alromex.sgf.SGFSettings;
import alromex.sgf.sgfimport.GIBImport;
import alromex.sgf.sgfimport.NGFImport;
import alromex.sgf.sgfimport.UGIImport;

import java.io.IOException;
import java.util.Iterator;
import java.util.Set;

/**
 * Parses an SGF tree into separate nodes, properties and property values. Useful
 * values are converted to internal format.
 */
public class SGFParser implements PropertyConstants {

    private PropertyParser pp;
    private SGFTokenizer tt;
    /**
     * Preview state: previewNodes is the remaining node budget, and abortParsing is set once that
     * budget is spent and is checked at every recursion level.
     */
    private boolean preview = false;
    private boolean abortParsing = false;
    private int previewNodes;
    private boolean gameInfoPresent;
    private Set ignoreSet;
    /**
     * Lazy one game look ahead for iteration control.
     */
    private NodeDataContainer nextContent;
    /**
     * Set only after a preview parse has aborted. From then on, hasNext and next stop parsing.
     */
    private boolean done = false;

    /**
     * Initializes a content parser for the given input.
     */
    public SGFParser(SGFTokenizer token) {
        tt = token;
        pp = new PropertyParser();
        // Property ids found in this set are still read from the input, so the token stream stays
        // aligned, but their values are never stored.
        ignoreSet = SGFSettings.getSGFSettings().getIgnorePropertySet();
    }

    public int parseFile() throws SGFReadError, IOException {
        return parseFile(-1, null, 0);
    }

    /**
     * Parses the first game of the input. NGF and GIB are read with their
     * importers when requested; otherwise the header decides between UGI and
     * SGF.
     *
     * @param useFormat read format, -1 to guess
     * @param cs charset for foreign formats, null for default
     * @param maxNodes if positive, read only the first maxNodes nodes
     * @return detected format
     * @throws SGFReadError
     * @throws IOException
     */
    public int parseFile(int useFormat, String cs, int maxNodes) throws SGFReadError, IOException {
        // A non-positive maxNodes turns preview off, and the abort flag and lookahead are reset
        // for the new file.
        preview = maxNodes > 0;
        previewNodes = maxNodes;
        abortParsing = false;
        nextContent = null;
        int format = -1;
        if (useFormat == 2) {
            format = 2;
            NGFImport ngf = new NGFImport();
            nextContent = ngf.readGame(tt, cs, preview, previewNodes);
        } else if (useFormat == 3) {
            format = 3;
            GIBImport gib = new GIBImport();
            nextContent = gib.readGame(tt, cs, preview, previewNodes);
        } else {
            // When no format is forced, the header check returns the format. Only a result of 1 is
            // read by the UGI importer; every other result is parsed here as SGF.
            format = tt.skipSGFHeader();
            if (format == 1) {
                UGIImport ugi = new UGIImport();
                nextContent = ugi.readGame(tt, cs, preview, previewNodes);
            } else {
                // The first game is parsed eagerly and kept as the lookahead that the first
                // hasNext or next call returns.
                nextContent = parseGame(true);
            }
        }
        return format;
    }

    /**
     * Parse a single game. For the first game of the file a read error of the
     * first token is reported and rethrown; for later games it is ignored.
     *
     * @return the game a container for top node(s) or null if none found
     * @throws SGFReadError
     * @throws IOException
     */
    private NodeDataContainer parseGame(boolean first) throws SGFReadError, IOException {
        gameInfoPresent = false;
        try {
            // Moves to the first token of the game. A read error here is only fatal for the first
            // game; for later games parsing simply goes on, and parseTree returns null when no '('
            // follows.
            tt.getSGFNextToken();
        } catch (SGFReadError e) {
            if (first) {
                tt.addWarning(e);
                throw e;
            }
        }
        // top-level call: rootNode is true and no game-info node is known yet.
        NodeDataContainer root = parseTree(true, null);
        if (abortParsing) {
            done = true;
        }
        return root;
    }

    /**
     * Parses ahead and caches the result, so a hasNext followed by next parses each game only
     * once.
     */
    public boolean hasNext() throws SGFReadError, IOException {
        if (nextContent != null) {
            return true;
        }
        if (done) {
            return false;
        }
        nextContent = parseGame(false);
        return nextContent != null;
    }

    public NodeDataContainer next() throws SGFReadError, IOException {
        if (nextContent != null) {
            NodeDataContainer c = nextContent;
            nextContent = null;
            return c;
        }
        if (done) {
            return null;
        }
        // Used when next is called without hasNext; in that case nothing is cached.
        return parseGame(false);
    }

    /**
     * Reads all property-values of a node and stores them in tree.
     */
    protected NodeDataContainer parseNode(NodeDataContainer gameInfo, boolean isRoot) throws SGFReadError, IOException {
        NodeDataContainer data = null;
        String propertyName;
        String propertyValue1;
        String propertyValue2;
        GenericProperty gp;
        GenericPropertyFamily family;

        boolean ignore;
        boolean infoError;
        boolean rootError;
        boolean allowStorage;
        boolean rootErrorWritten = false;
        boolean infoErrorWritten = false;
        int dbits;

        // skip the ';' starting the node
        if (tt.isSGFSymbol(';')) {
            tt.getSGFNextToken();
        }

        // With maxNodes 3, the first three nodes count the budget down to 0. The fourth call sets
        // abortParsing and returns null, which ends the game.
        if (preview) {
            if (previewNodes <= 0) {
                abortParsing = true;
            }
            if (abortParsing) {
                return null;
            }
            previewNodes--;
        }

        while (!tt.isSGFSymbol(')') && !tt.isSGFSymbol('(')
                && !tt.isSGFSymbol(';')) {
            if (data == null) {
                data = new NodeDataContainer(tt.getLineNumber());
            }

            propertyName = tt.getSGFToken();
            if (propertyName == null) {
                throw new SGFSyntaxError(tt, "SGF_WARN_MISSING_NAME", "");
            }
            tt.getSGFNextToken();
            gp = PropertyFactory.getProperty(propertyName);
            family = gp.getPropertyFamily();
            // The family's group bits decide placement. Bit 0x10, the same bit parseTree uses to
            // spot the game-info node, is an error once a game-info node already exists. Bit 8 is
            // an error in any node that is not the root.
            ignore = ignoreSet != null ? ignoreSet.contains(gp.getSGFId()) : false;
            infoError = gameInfo != null && (family.getGroup() & 0x10) != 0;
            rootError = !isRoot && (family.getGroup() & 8) != 0;

            if (infoError) {
                if (!infoErrorWritten) {
                    // Each kind of warning is emitted at most once per node, however many
                    // offending properties the node holds.
                    tt.addWarning(new SGFReadWarning(tt, "SGF_WARN_NOT_ALLOWED", false));
                }
                infoErrorWritten = true;
            }
            if (rootError) {
                if (!rootErrorWritten) {
                    tt.addWarning(new SGFReadWarning(tt, "SGF_WARN_ROOT_NOT_ALLOWED"));
                }
                rootErrorWritten = true;
            }
            allowStorage = !infoError && !rootError;

            // This only warns; whether the repeated value is kept is decided by
            // PropertyParser.addNodeData.
            if (data.isPropertyPresent(gp)) {
                tt.addWarning(new SGFReadWarning(tt, "SGF_WARN_PROPERTY_REPEATED", false));
            }

            // Only properties that allow more than one value are read in the composed "a:b" form.
            boolean multi = gp.getMaxValueCount() > 1;
            do {
                propertyValue1 = null;
                propertyValue2 = null;
                if (!tt.isSGFSymbol('[')) {
                    tt.addWarning(new SGFSyntaxError(tt, "SGF_WARN_MISSING", "["));
                } else {
                    // Brackets that close immediately leave propertyValue1 null, which means no
                    // value; otherwise the value starts as an empty string.
                    tt.getSGFVariable(multi, gp.allowNewLine(0), gp.allowSpace(0));

                    if (!tt.isSGFSymbol(']')) {
                        propertyValue1 = "";
                        if (!multi) {
                            propertyValue1 = tt.getSGFToken();
                            tt.getSGFNextToken();
                        } else {
                            if (!tt.isSGFSymbol(':')) {
                                propertyValue1 = tt.getSGFToken();
                                tt.getSGFNextToken();
                            }
                            if (tt.isSGFSymbol(':')) {
                                propertyValue2 = "";
                                tt.getSGFVariable(false, gp.allowNewLine(1), gp.allowSpace(1));
                                if (!tt.isSGFSymbol(']')) {
                                    propertyValue2 = tt.getSGFToken();
                                    tt.getSGFNextToken();
                                }
                            }
                        }
                    }
                    // A missing ']' is fatal and throws, while a missing '[' above is only a
                    // warning. In that case both values stay null and the loop ends unless another
                    // '[' follows.
                    if (!tt.isSGFSymbol(']')) {
                        throw new SGFSyntaxError(tt, "SGF_WARN_MISSING", "]");
                    }
                    tt.getSGFNextToken();
                }
                // A property that is neither allowed here nor a game-info repeat, that is a
                // root-only property outside the root, is dropped.
                if (!ignore) {
                    if (allowStorage) {
                        pp.addNodeData(tt, data, gp, propertyValue1, propertyValue2);
                    } else if (infoError) {
                        // Game info repeated after the game info node: store it
                        // there, or keep it as a comment if it cannot be repeated
                        PropertyValue[] oldValue = gameInfo.getProperty(gp);
                        if (!gp.isRepetitionAllowed() && oldValue != null) {
                            // For example, a non-repeatable property PB that arrives with value
                            // "X" after the game-info node already holds PB is stored on the
                            // current node as the comment "PB: X".
                            pp.addNodeData(tt, data, PropertyFactory.getProperty("C"),
                                    gp.getSGFId() + ": " + propertyValue1
                                    + (propertyValue2 != null ? " " + propertyValue2 : ""), null);
                        } else {
                            pp.addNodeData(tt, gameInfo, gp, propertyValue1, propertyValue2);
                        }
                    }
                }
            } while (tt.isSGFSymbol('['));
        }

        if (data == null) {
            return null;
        }
        // Split a node mixing group 4 properties with others into two
        // consecutive nodes; the group 4 properties go to the second one
        dbits = data.getGroupFlags();
        // A node that holds group-4 properties together with group-2 properties, or that is the
        // root, is split into two chained nodes. The group-4 properties go to the second node. The
        // caller must walk to the end of the returned chain.
        if ((dbits & 4) != 0
                && ((dbits & 2) != 0
                || isRoot)) {
            NodeDataContainer data1 = new NodeDataContainer(data.getStartLine());
            NodeDataContainer data2 = new NodeDataContainer(data.getStartLine());
            data1.setNextContainer(data2);
            Iterator iter = data.getPropertyIterator();
            while (iter.hasNext()) {
                GenericProperty id = (GenericProperty) iter.next();
                PropertyValue[] val = data.getProperty(id);
                FamilyDef fam = id.getPropertyFamily();
                if ((fam.getGroup() & 4) != 0) {
                    data2.addProperty(id, val);
                } else {
                    data1.addProperty(id, val);
                }
            }
            return data1;
        }
        return data;
    }

    /**
     * Reads nodes or trees. Each tree is surrounded by parenthesis. The nodes
     * of the tree are chained; the first variation continues the main line and
     * the following ones become its children.
     *
     * @return the first node of the tree, or null if no tree starts here
     * @throws java.io.IOException
     * @throws SGFReadError
     */
    protected NodeDataContainer parseTree(boolean rootNode, NodeDataContainer gameInfo) throws IOException, SGFReadError {
        NodeDataContainer root = null;
        NodeDataContainer current = null;

        // A tree must open with '('. Otherwise nothing is consumed and null is returned.
        if (!tt.isSGFSymbol('(')) {
            return null;
        }
        tt.getSGFNextToken();

        while (!tt.isSGFSymbol(')')) {
            // A '(' means variations follow. If no node came before them, an empty placeholder
            // root is created so that the variations have somewhere to attach.
            if (tt.isSGFSymbol('(')) {
                if (current == null) {
                    tt.addWarning(new SGFReadWarning(tt, "SGF_WARN_ROOT_MISSING", false));
                    current = new NodeDataContainer(tt.getLineNumber());
                    root = current;
                }
                int line = tt.getLineNumber();
                // The first variation becomes the continuation of current, and every later one is
                // linked as a child of current through setFirstChild and then setSibling.
                NodeDataContainer mainVar = parseTree(false, gameInfo);
                if (abortParsing) {
                    return root;
                }
                if (mainVar == null) {
                    mainVar = new NodeDataContainer(line);
                }
                // An empty first variation is replaced by an empty node, so the main line always
                // continues.
                current.setNextContainer(mainVar);
                if (abortParsing) {
                    return root;
                }
                NodeDataContainer child = null;
                NodeDataContainer nextChild;
                while (tt.isSGFSymbol('(')) {
                    nextChild = parseTree(false, gameInfo);
                    if (child == null) {
                        current.setFirstChild(nextChild);
                    } else {
                        child.setSibling(nextChild);
                    }
                    child = nextChild;
                }
                if (abortParsing) {
                    return root;
                }
                if (!tt.isSGFSymbol(')')) {
                    throw new SGFSyntaxError(tt, "SGF_WARN_MISSING", ")");
                }
                // Once the variations are read, only ')' may follow, so the loop ends here.
                break;
            }

            // Only the first node of the top-level tree is treated as the root.
            NodeDataContainer next = parseNode(gameInfo, rootNode && root == null);
            if (abortParsing) {
                return root;
            }
            // An empty node such as ";" still gets a container, so that node positions are kept.
            if (next == null) {
                next = new NodeDataContainer(tt.getLineNumber());
            }

            if (root == null) {
                root = next;
            }
            // The newest node carrying game-info properties becomes the target for game-info
            // repeats in the nodes and variations that follow.
            if ((next.getGroupFlags() & 0x10) != 0) {
                setGameInfoPresent(true);
                gameInfo = next;
            }

            if (next != null) {
                if (current != null) {
                    current.setNextContainer(next);
                }
                current = next;
            }
            // parseNode may return a two-node chain, so current is moved to its last node before
            // the next one is linked.
            if (current != null) {
                while (current.getNextContainer() != null) {
                    current = current.getNextContainer();
                }
            }
        }
        if (!tt.isSGFSymbol(')')) {
            throw new SGFSyntaxError(tt, "SGF_WARN_MISSING", ")");
        }
        // Inner trees consume their ')'. The outermost ')' is left as the current token, and
        // parseGame's first getSGFNextToken moves past it when the next game is read.
        if (!rootNode) {
            tt.getSGFNextToken();
        }
        return root;
    }

    public boolean isGameInfoPresent() {
        return gameInfoPresent;
    }

    public void setGameInfoPresent(boolean gameInfoPresent) {
        this.gameInfoPresent = gameInfoPresent;
    }
}
