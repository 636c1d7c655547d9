package com.wm.app.b2b.util;

import com.wm.data.IData;
import com.wm.lang.xml.Attribute;
import com.wm.lang.xml.Document;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.JournalLogger;
import com.wm.util.Name;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

//-----------------------------------------------------------------------------
// ODPair class -- a wrapper for node objects, along with their position
// in the doc (depth level) and the namespace prefix
//-----------------------------------------------------------------------------

//-----------------------------------------------------------------------------
// GetDocAsTable class
//
// Given a document or node object, constructs an object that provides an
// array version of the node(s) in the doc/node objects (the array is used by
// Flow to represent node object). It does this by building a vector list
// by finding the document, then recursively walking across the document's children,
// attributes and elements, recording them off in the vector, and then setting up
// the array.
//
// It is also a ValuesCodable, so it can be embedded in a Values object if desired
//-----------------------------------------------------------------------------
public final class GetDocAsTable implements ValuesCodable
{
    /**
     * Holds one table row before conversion: a node or attribute, its depth below the starting
     * node, the prefix resolved for its namespace (null when none), and its position kept as a
     * string so it can be copied straight into the table.
     */
    class ODPair
    {
        Object obj;
        int depth;
        String nsprefix;
        String position;
        ODPair(Object obj, int depth, String prefix, int position) {
            this.obj = obj;
            this.depth = depth;
            this.nsprefix = prefix;
            this.position = Integer.toString(position);
        }
    }

    /**
     * Message category passed to JournalLogger when a node type has no table code.
     */
    public static final int		CORSVC0007 = 7;
    Node root;                // the root node
    Vector list;              // list of ODPairs, element or attr (NOT namespace nodes)
    /**
     * One row per list entry with six columns: name, type code, depth, value, position, prefix.
     */
    String[][] table;         // table made from root from which array can be built
    Values nsdeclList;        // namespace list for the node
    int index;                // counter
    /**
     * Reverse of nsdeclList: namespace URI string to prefix, so nodes are named with the
     * document's declared prefix before their own.
     */
    Hashtable uriList;        // keyed by URI, prefixes, for lookup by uri

    // Node types
    public static final String DOCUMENTNODE = "1";
    public static final String ELEMENTNODE = "2";
    public static final String TEXTNODE = "3";
    public static final String CDATANODE = "4";
    public static final String PINODE = "5";
    public static final String COMMENTNODE = "6";
    public static final String SOURCENODE = "7";
    public static final String ATTRIBUTENODE = "14";
    public static final String PROXYNODE = "16";
    public static final String REGIONNODE = "32";

    // Constants for comments - WmRoot does not allow names that start with an invalid character
    public static final String COMMENT_NAME = "Comment";
    /**
     * Create a String representation for the specified node type.
     */
    private String nodeTypeToString(int type) {
        String ret;

        // Maps DOM node type numbers to this class's own codes; the two schemes differ (a document
        // is DOM 9 but code "1").
        switch (type) {
            case Node.DOCUMENT_NODE:
                ret = DOCUMENTNODE;
                break;
            case Node.ELEMENT_NODE:
                ret = ELEMENTNODE;
                break;
            case Node.PI_NODE:
                ret = PINODE;
                break;
            case Node.COMMENT_NODE:
                ret = COMMENTNODE;
                break;
            case Node.TEXT_NODE:
                ret = TEXTNODE;
                break;
            case Node.CDATA_NODE:
                ret = CDATANODE;
                break;
            // Any other type is logged and given an empty code rather than failing the row.
            default:
                JournalLogger.logDebug(CORSVC0007,JournalLogger.FAC_CORSVC,new Integer(type));
                ret = "";
        }

        return ret;
    }

    // Constructor: given an  IData object, constructs an object that provides 
    // an array version of the node(s) in the doc/node objects (used by flow to represent node
    // object.
    // @param root  an idata 
    // @exception com.wm.lang.xml.WMDocumentException
    public GetDocAsTable(IData root) throws WMDocumentException
    {
        // The list is never filled here, so lSize is 0, the table is empty and the loop below does
        // not run.
        list = new Vector();

        int lSize = list.size();

        table = new String[lSize][6];

        /**
         * Walk through the list, translating each object into a single record
         * in the table
         */
        for (int i = 0; i < lSize; i++) {
            ODPair od = (ODPair) list.elementAt(i);
            table[i][0] = "key";
            table[i][1] = nodeTypeToString(Node.ELEMENT_NODE);
            table[i][2] = Integer.toString(od.depth);
            table[i][3] = "value";
            table[i][4] = od.position;
            table[i][5] = null;
        }
        // With no root and no namespace map, getValues reports empty IDs and the single-cell
        // nsDecls placeholder.
        uriList = null;

    }

    // Constructor: given a node, constructs an object that provides an array
    // version of the node(s) in the doc/node objects (used by flow to represent
    // node objects). Constructor walks all nodes beginning at root node and
    // adds them to the table.
    // @param el  an element name/value pair, where val is the value
    // @exception com.wm.lang.xml.WMDocumentException
    public GetDocAsTable(Node el) throws WMDocumentException
    {
        root = el; // root node
        list = new Vector();
        Document doc = el.getDocument();

        // Namespaces come from the whole document, not just from el, so prefixes match the
        // document's declarations.
        nsdeclList = doc.getNamespaces();

        // Must be built before addNodes, which reads uriList for every node and attribute.
        uriList = makeURIList(nsdeclList);

        addNodes(el, 0);

        int lSize = list.size();

        table = new String[lSize][6];

        /**
         * Walk through the list, translating each object into a single record
         * in the table
         */
        for (int i = 0; i < lSize; i++) {
            ODPair od = (ODPair) list.elementAt(i);
            Object obj = od.obj;
            // Attributes sit in the list beside elements; they are told apart by type, not by
            // column order.
            if (obj instanceof Attribute) {
                Attribute a = (Attribute) obj;
                String prefix = od.nsprefix;
                if (prefix != null) {
                    table[i][0] = prefix + ":" + a.getLocalNameWm().toString();
                } else {
                    table[i][0] = a.getLocalNameWm().toString();
                }
                table[i][1] = ATTRIBUTENODE;
                table[i][2] = Integer.toString(od.depth);
                table[i][3] = a.getValue();
                table[i][4] = od.position;
                table[i][5] = od.nsprefix;
            } else {
                Node e = (Node) obj;
                String prefix = od.nsprefix;

                // Check for comments (8), pi's (7) in elements. WmRoot does not allow these names.
                int type = e.getNodeType();
                // Comments and processing instructions get a fixed name or their PI target instead
                // of a namespaced name.
                if (type == Node.COMMENT_NODE) {
                    table[i][0] = COMMENT_NAME;
                } else if (type == Node.PI_NODE) {
                    table[i][0] = e.getPITarget().toString();
                } else if (prefix != null) {
                    table[i][0] = prefix + ":" +
                                  e.getLocalNameWm().toString();
                } else if (e.getLocalNameWm() != null) {
                    table[i][0] = e.getLocalNameWm().toString();
                }

                table[i][1] = nodeTypeToString(e.getNodeType());
                table[i][2] = Integer.toString(od.depth);

                // value of an element is its localized text, but
                // PI's and comments have their own data
                try {
                    int nodeKind = e.getNodeType();

                    if (nodeKind == Node.PI_NODE) {
                        table[i][3] = e.getPIData();
                    } else if (nodeKind == Node.COMMENT_NODE) {
                        table[i][3] = e.getComment();
                    } else {
                        table[i][3] = e.getTextOfChildren();
                    }

                } catch (WMDocumentException we) {
                    table[i][3] = "";
                }

                table[i][4] = od.position;
                table[i][5] = od.nsprefix;
            }
        }
    }


    /**
     * Fetch the node at the specified position in the list
     */
    Node getNode(int idx)
    {
        Object obj;
        obj = list.elementAt(idx);

        // The list holds ODPair wrappers, never a Node directly, so as written this returns null
        // for every index.
        if (obj instanceof Node) {
            return (Node) obj;
        } else {
            return null;
        }
    }

    /**
     * Depth-first, pre-order: a node is added, then its attributes at depth+1, then each child
     * subtree at depth+1, so the list order matches document order.
     */
    void addNodes(Node el, int depth) throws WMDocumentException
    {
        String prefixstring;

        // text nodes (3) are skipped
        if (el == null || el.getNodeType() == Node.TEXT_NODE ||
                el.isFalseNode()) {
            return;
        }

        prefixstring = null;

        // The document-level prefix for the URI wins; the node's own prefix is used only when the
        // URI is not declared there.
        if (el.getNamespaceUri() != null) {
            prefixstring = (String) uriList.get(el.getNamespaceUri().toString());
        }

        if (prefixstring == null && el.getNamespacePrefix() != null) {
            prefixstring = el.getNamespacePrefix().toString();
        }

        int position = el.getPosition();

        list.addElement(new ODPair(el, depth, prefixstring, position));

        // add the attributes
        for (Attribute attr = el.getFirstAttribute();
                attr != null; attr = attr.getNext()) {
            String prefstring = null;

            if (attr.getNamespaceUri() != null) {
                prefstring = (String) uriList.get(attr.getNamespaceUri().toString());
            }

            if (prefstring == null && attr.getNamespacePrefix() != null) {
                prefstring = attr.getNamespacePrefix().toString();
            }

            // Attributes take their owner element's position, not one of their own.
            list.addElement(new ODPair(attr, depth + 1, prefstring, position));
        }

        // add the children
        for (Node child = el.getFirstChildWm();
                child != null; child = el.getNextSiblingOfChild(child)) {
            addNodes(child, depth + 1);
        }
    }


    /**
     * Convert a GetDocAsTable to Values. Included strings denoting the
     * systemID and publicID for the underlying nodes, mapping of
     * namespaces (if any), and the values for the table.
     * @return a dop as values
     */
    public Values getValues()
    {
        Values v = new Values();
	
        String systemID = "";
        String publicID = "";

        // Only the Node constructor sets root; without it both IDs stay empty.
        if (root != null) {
            try {
                systemID = root.getDocument().getSystemId();
                publicID = root.getDocument().getPublicId();
            } catch (WMDocumentException x) {
                ;
            }
        }

        v.put("systemID", systemID);
        v.put("publicID", publicID);

        Object nsDeclsValue = getNSDecls();
        v.put("nsDecls", nsDeclsValue);

        v.put("nodes", table);

        return v;
    }

    /**
     * Process the table of namespace decls into strings for Values bindings.
     */
    String[][] getNSDecls()
    {
        // An empty declaration list yields a one-row, one-column array holding "", not an empty
        // array.
        String[][] nsstrings = { { "" } };

        if (nsdeclList == null || nsdeclList.size() == 0) {
		return nsstrings;
        }

        // One row per declaration: column 0 the prefix, column 1 the URI.
        nsstrings = new String[nsdeclList.size()][2];

        Enumeration keys = nsdeclList.keys();
        int i = 0;

        while (keys.hasMoreElements()) {
            String nextkey = (String) keys.nextElement();
            Name value = (Name) nsdeclList.get(nextkey);
            nsstrings[i][0] = nextkey;
            nsstrings[i][1] = value.toString();
            i++;
        }

        return nsstrings;
    }

    /**
     * Create a Hashtable to do lookups of URIs to prefixes.
     *
     * @return the list of URIs
     */
    private static Hashtable makeURIList(Values nsdeclList)
    {
        Hashtable uriList = new Hashtable();

        if (nsdeclList != null) {
            Enumeration keys = nsdeclList.keys();

            while (keys.hasMoreElements()) {
                String nextkey = (String) keys.nextElement();
                String value = ((Name) nsdeclList.get(nextkey)).toString();
                // Keyed by URI, so if two prefixes share a URI the one enumerated last wins.
                uriList.put(value, nextkey);
            }
        }

        return uriList;
    }

    /**
     * Empty implementation just to satisfy ValuesCodable interface.
     */
    public void setValues(Values v)
    {
    }

}
