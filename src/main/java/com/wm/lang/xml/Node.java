package com.wm.lang.xml;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.dom.DOMExceptionImpl;
import com.wm.dom.DOMImplementationImpl;
import com.wm.dom.NodeListImpl;
import com.wm.dom.NodeListRefresh;
import com.wm.lang.xml.token.HtmlType;
import com.wm.util.List;
import com.wm.util.Name;
import com.wm.util.coder.RemoteReferenceCodable;

import java.net.URL;
import java.util.ArrayList;

import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;

import org.w3c.dom.DOMException;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.w3c.dom.TypeInfo;
import org.w3c.dom.UserDataHandler;

/**
 * Base class of the nodes in a document tree, implementing both the
 * W3C DOM and the SAAJ node interfaces.
 */
public abstract class Node implements RemoteReferenceCodable, org.w3c.dom.Node, javax.xml.soap.Node {
	
    // Here are the processing node types
    public static final int DOCUMENT_NODE = 9;    // W3C DOM type primarily for a Document node
    public static final int ELEMENT_NODE = 1;    // W3C DOM type primarily used by an ElementNode object
    public static final int TEXT_NODE = 3;    // W3C DOM type primarily used by an TextNode object
    public static final int CDATA_NODE = 4;    // W3C DOM type primarily used by a CDATANode object
    public static final int PI_NODE = 7;    // W3C DOM type primarily used by a ProcessingInstruction object
    public static final int COMMENT_NODE = 8;    // W3C DOM type primarily used by a CommentNode object

    // Here are the processing node type for toString
    public static final String DOCUMENT_STR = "Document";
    public static final String ELEMENT_STR = "Element";
    public static final String TEXT_STR = "Text";
    public static final String CDATA_STR = "CDATA";
    public static final String PI_STR = "PI";
    public static final String COMMENT_STR = "Comment";
    public static final String UNKNOWN_STR = "Unknown";

    // integral values of flags.  Each flag is a bit in a short variable.
    // flag for whether node is last sibling of parent
    final static short FLAG_IS_LAST_SIBLING  = 0x0001;
    // flag for whether node is html for purposes of serialization
    final static short FLAG_IS_HTML = 0x0002;
    // flag for whether this node corresponds to a empty elements
    // having an XML empty element end tag
    final static short FLAG_IS_EMPTY_ELEMENT = 0x0004;
    // flag for whether current node, including all of its children,
    // is complete for the incremental document parser
    final static short FLAG_IS_COMPLETE = 0x0008;
    // flag to keep track of whether an element was qualified by the
    // parser or not
    final static short FLAG_URL_WAS_QUALIFIED = (short)16;

    /**
     * flag to keep track of whether a node belongs to a read only document
     * when set, no changes are allowed to the document.
     */
    final private static short FLAG_IS_READ_ONLY = (short)32;
    /**
     *  flag to indicate if a node was specified
     *  if set, the node was created explicity instead of being generated as a
     *        result of translation from internal to external format
     */
    protected static final short FLAG_IS_SPECIFIED = (short)64;
    /**
     *  flag to see if dom1 data model is enforced
     *  cannot change the value of a node after its been constructed
     *  parsed nodes have default behavior from dom2 or later
     *  when created explicity (as w3c nodes) dom1 based behavior happens
    */
    protected static final short FLAG_IS_DOM1 = (short)0x0080;

    /**
     * One DOM implementation shared by all nodes; isSupported asks it about features.
     */
    static DOMImplementationImpl domImpl = new DOMImplementationImpl();

    /**
     * inner class for getChildNodesList
     */
    static class GetChildNodesCallback implements NodeListRefresh {
        Node node;
        public GetChildNodesCallback(Node n) {
            node = n;
        }
        /**
         * Skips rebuilding when the cached list's change number matches the node's. The node's
         * number rises whenever it or any descendant changes, so the list is rebuilt after every
         * change in the subtree.
         */
        public void refresh(NodeListImpl nodelist) {
            int cn = node.getChangeNumber();
            // see if the clone is still current
            if (nodelist.getChangeNumber() == cn) {
                return;
            }
            // not current, so adopt the current list
            nodelist.setChangeNumber(cn);
            java.util.List list = node.getChildNodesList();
            nodelist.setList(list);
        }
    }

    Document document;	    // document containing this node
    /**
     * Stays -1 until setPosition assigns one; the constructors never set it.
     */
    int position;	    // position of this node at the top level of the tree
    // several flags for an item
    short multiflags;
    // parent node for this node
    Node parent;
    // previous sibling for this node
    Node prev;
    // next sibling for this node
    Node next;

    /**
     *  change counter for the children of this node, used to refresh
     *  cached child lists
     */
    int changeNumber = 0;

    /**
     * Constructor.
     */
    public Node(Document doc) {
        document = doc;
        position = -1;
    }

    protected Node() {
        document = null;
        position = -1;
    }

    /**
     * Copies the document and all flags, read-only and DOM1 included, but not the links to parent
     * or siblings, and resets the position to -1.
     */
    Node(Node node) {
        this.document = node.document;
        position =-1;
        multiflags = node.multiflags;
    }

    /**
     * Adds this node's html markup into Stringbuffer.
     */
    abstract public void appendGeneratedMarkup(StringBuffer sb)
	throws WMDocumentException;

    /**
     * Adds this node's html markup into Stringbuffer.
     * ensure that getFirstChild doesn't add nodes!
     * don't always regenerate if not needed.
     */
    abstract public void appendOriginalMarkup(StringBuffer sb)
	throws WMDocumentException;

    /**
     * Returns a copy of this node.
     */
    abstract public Node getClone();

    public int getChangeNumber() {
        return this.changeNumber;
    }

    /**
     * The increment goes up to every ancestor too, so cached child lists anywhere above the change
     * become stale. Each call costs one step per level of depth.
     */
    public void incrementChangeNumber() {
        // propogate the change up to the parent also
        Node p = parent;
        if (p != null) {
            p.incrementChangeNumber();
        }
        changeNumber++;
    }

    /**
     * Returns the internal node that this node references.  this may be
     * itself.  These are the internal markup representations and not the
     * DOM types.
     */
    public Node getReferenceNode(){
        return this;
    }

    /**
     * Returns the type of this node.
     * regardless which model is supported, getNodeType() will accept any
     * node type:
     * ElementNode, TextNode, CDATANode, CommentNode and PINode
     */
    abstract public short getNodeType();

    /**
     * Returns the type of this node as a string.
     */
    public String getNodeTypeString() {
        switch(getNodeType()) {
            case ELEMENT_NODE:
                return ELEMENT_STR;
            case TEXT_NODE:
                return TEXT_STR;
            case CDATA_NODE:
                return CDATA_STR;
            case COMMENT_NODE:
                return COMMENT_STR;
            case PI_NODE:
                return PI_STR;
            case DOCUMENT_NODE:
                return DOCUMENT_STR;
            default:
                return UNKNOWN_STR;
        }
    }

    public String getText() throws WMDocumentException {
        return "";
    }

    public String getTextOfChildren() throws WMDocumentException {
        return "";
    }

    public String getTextAsData() throws WMDocumentException {
        return "";
    }

    public HtmlType getHtmlType() {
        return null;
    }

    /**
     * Qualify the URLs contained in this Node.  This method will operate
     * on the children of this node and any of its siblings and their
     * children.
     */
    public void qualifyUrls() {
    }

    /**
     * Returns flag for whether to parse this subtree as xml.
     * @MT-unsafe
     */
    public boolean isXML() throws WMDocumentException {
        return document.isXML();
    }

    /**
     * Set flag for whether to parse this subtree as xml, sense is opposite
     * of flag storage.
     * @MT-unsafe
     */
    public void isXML(boolean isXML) {
        // The flag stores the opposite sense: it is set when the subtree is HTML, so passing true
        // clears it.
        if ( isXML )
            multiflags &= ~(FLAG_IS_HTML);
        else
            multiflags |= FLAG_IS_HTML;
    }

    /** Get flag indicating node is the last sibling of its parent, for internal use. */
    final boolean isLastSibling() {
        // The flags are all positive bits below the sign bit of the short, so a test with > 0 acts
        // like one with != 0.
        return (multiflags & FLAG_IS_LAST_SIBLING) > 0;
    }

    /** Set flag indicating node is the last sibling of its parent, for internal use. */
    final void isLastSibling(boolean val) {
        if (val)
            multiflags |= FLAG_IS_LAST_SIBLING;
        else
            multiflags &= ~FLAG_IS_LAST_SIBLING;
    }

    /**
     * If true, then node is a empty element with an XML empty end tag.
     * The default is to treat all nodes which are empty elements in HTML as
     * having no end tag.
     */
    public boolean isShownAsEmpty() {
        return (multiflags & FLAG_IS_EMPTY_ELEMENT) > 0;
    }

    /**
     * If true, then node is a empty element with an XML empty end tag.
     * The default is to treat all nodes which are empty elements in HTML as
     * having no end tag.
     * @MT-unsafe
     */
    public void isShownAsEmpty(boolean showAsEmpty) {
        if ( showAsEmpty )
            multiflags |= FLAG_IS_EMPTY_ELEMENT;
        else
            multiflags &= ~FLAG_IS_EMPTY_ELEMENT;
    }

    /**
     * Returns a flag indicating whether this node and all of its children
     * are complete for the incremental document tree builder.
     * This method should ONLY be called by the incremental document
     * tree builder.
     */
    public boolean isComplete() {
        return (multiflags & FLAG_IS_COMPLETE) > 0;
    }

    /**
     * Sets a flag indicating whether this node and all of its children
     * are complete for the incremental document tree builder.
     * This method should ONLY be called by the incremental document
     * tree builder.  This method is not thread safe.
     */
    public void isComplete(boolean val) {
        if (val)
            multiflags |= FLAG_IS_COMPLETE;
        else
            multiflags &= ~FLAG_IS_COMPLETE;
    }

    /**
     * Returns true if the node represents a false, internal node.  False
     * nodes are used to represent nodes we do not want to return to the
     * user.  Many list nodes, body nodes and html nodes are false and not
     * meant to be returned to users since they do not really represent a
     * true html node.
     */
    public boolean isFalseNode() {
        return false;
    }

    /**
     * Returns true if the node represents a true, that can be returned
     * from a query.  true nodes are used to represent nodes we want to return to the
     * user.
     */
    public boolean isQueryReturnable() {
        return !isFalseNode();
    }

    /** For internal use only &#8212; do not use. */
    long getEndStartTagIndex() { return 0; }

    /** For internal use only &#8212; do not use. */
    long getStartSourceIndex() { return -1; }

    /** For internal use only &#8212; do not use. */
    long getEndSourceIndex() { return -1; }

    /**
     *  This method gets the next web methods 'true' sibling. Compare with
     *  getNextRealSiblingOfChild, which will always return a true child.
     *  getNextSiblingWm can be used for false nodes, where as the
     *  MySibling.getNextRealSiblingOfChild cannot.
     *  As a ranking, Document.getNextSiblingWm can be used to create all
     *  design time nodes. Document.getNextRealSibling can be used
     * to create all user time nodes
     */
    public final Node getNextSiblingWm() throws WMDocumentException {
        // force loading
        Node nd = this;
        // The tree may be built incrementally: tokens are read until this node gains a next
        // sibling, is known to be the last, or the builder runs out or is absent. The loop changes
        // only the tree, not nd.
        DocumentTreeBuilder tb = document.getTreeBuilder();
        while (!nd.isLastSibling() && nd.next == null) {
            if (tb == null || !tb.processNextToken()) break;
        }
        return nd.next;
    }

    /**
     * Other methods related to tree construction.
     * Returns parent of this node.
     * For internal use only &#8212; not meant to be called by users.
     */
    public Node getParent() {
        return parent;
    }

    /** For internal use only &#8212; do not use. */
    public void addChild(Node node) { }

    /**
     *  allows for the creation of a function to update the
     *  the document object for a node and all of it's children.
     *  @param doc is the document owner for the node and children.
     */
    public void resetDocumentPointers(Document doc) throws com.wm.lang.xml.WMDocumentException {
        // Walks this node and every following sibling, recursing into each first child, so calling
        // it on a first child updates the whole list of siblings and all their subtrees.
        Node foo = this, child;
        while (foo != null) {
            foo.document = doc;
            child = foo.getFirstChildWm();
            if (child != null)
                child.resetDocumentPointers(doc);
            foo = foo.next;
        }
    }

    /** For internal use only &#8212; do not use. */
    void setFirstChild(Node node) {  }

    public void addFosterChild(Node node) { }

    public Node getFirstChildWm() throws WMDocumentException {
        return null;
    }

    public Node getFirstRealChild() throws WMDocumentException {
        Node fc = getFirstChildWm();
        // When the first child is a false node, the first true sibling after it is returned, or
        // null if there is none.
        if (fc != null && fc.isFalseNode())
            return getNextRealSiblingOfChild(fc);
        return fc;
    }

    public Node getLastChildWm() throws WMDocumentException {
        return null;
    }

    public Node getLastRealChild() throws WMDocumentException {
        Node lc = getLastChildWm();
        // When the last child is a false node, the nearest true sibling before it is returned, or
        // null if there is none.
        if (lc != null && lc.isFalseNode())
            return getPreviousRealSiblingOfChild(lc);
        return lc;
    }

    public Node getFirstLoadedChild() {
        return null;
    }

    public Node getNextLoadedChild(Node previousChild) {
        return null;
    }

    public Node getLastLoadedChild() {
        return null;
    }

    public Node getNextSiblingOfChild(Node child) throws WMDocumentException {
        return null;
    }

    public Node getNextRealSiblingOfChild(Node child) throws WMDocumentException {
        Node nr = getNextSiblingOfChild(child);
        // Skips any run of false nodes; null means no true sibling follows.
        while (nr != null && nr.isFalseNode())
            nr = getNextSiblingOfChild(nr);
        return nr;
    }

    public Node getPreviousSiblingOfChild(Node child) {
        return null;
    }

    public Node getPreviousRealSiblingOfChild(Node child) {
        Node nr = getPreviousSiblingOfChild(child);
        // Skips any run of false nodes; null means no true sibling comes before.
        while (nr != null && nr.isFalseNode())
            nr = getPreviousSiblingOfChild(nr);
        return nr;
    }

    /**
     * getValue
     * allows for a value to be returned for this object
     * @return String
     */
        public String getValue() {
                // The value names a node in the form class:position:hash, and can name more than
                // one node, because hash codes need not be unique. For a node at position 3 with
                // hash 42 it is "com.wm.lang.xml.Node:3:42". getAsData stores the same string.
                return ("com.wm.lang.xml.Node:" + getPosition() + ":" + Integer.toString(hashCode()));
        }

        /**
         * setValue
         * frag name doesn't apply, since these are part of doc, not independent objects
         *
         * @param val - object
         */
        public void setValue(String val) {
        }

    /**
     * getAsData
     * This creates a GUI like idata object for use in svc
     * @return IData
     */
    public IData getAsData() {
        String key = "com.wm.lang.xml.Node:";
        IData idt = IDataFactory.create();
        IDataCursor idc = idt.getCursor();
        // The position and hash code form the value, under the class-name prefix as the key.
        idc.first();
        StringBuffer sb = new StringBuffer(key);
        sb.append(getPosition()); sb.append(":"); sb.append(Integer.toString(hashCode()));
        idc.insertAfter(key, sb.toString());
        idc.destroy();
        return idt;
    }

    /**
     * setFromData
     * does nothing for nodes
     * @param data
     */
    public void setFromData(IData data) {
    }

    public void insertChildNode(Node nodeToPrecede, Node nodeToInsert) throws WMDocumentException { }

    public void removeChild(Node node) { }

    /**
     * Adds this node's start tag to the Stringbuffer.
     * @throw WMDocumentException may be thrown if class of node
     * doesn't support this method.
     */
    public boolean appendGeneratedStartTag(StringBuffer sb) throws WMDocumentException {
        return false;
    }

    /** For internal use only &#8212; do not use. */
    void appendGeneratedEndTag(StringBuffer sb) { }

    /**
     * Adds this node's original start tag to the Stringbuffer.
     * Note that this method will not alter the document tree, it will simply
     * append the original string.  To alter the tree for an attribute call
     * assignAttribute.
     */
    public void appendOriginalStartTag(StringBuffer sb) throws WMDocumentException { }

    /**
     *  assign (create if needed) an attribute of name localname in namespace namespace on this ElementNode
     *
     * @param namespaceUri - is the URI of the namespace for the attribute.
     * @param localname  local name for the attribute
     * @param value - value for the attribute
     */
  public Attribute assignAttribute(Name namespaceUri, Name localname, String value) throws WMDocumentException { return null;   }

    /**  assign (create if needed)  namespace prefix local to this ElementNode
     * @param prefix  prefix for this namespace
     * @param url - is the URI of the namespace for the prefix to be declared.
     */
   public void assignNamespaceDecl(Name prefix, Name url) { }

   /** Return the first attribute for this node, or null if none exists. */
   public Attribute getFirstAttribute() { return null; }

   /** Return the first processing instruction data for this node, or null if none exists. */
   public String getFirstPIData() throws WMDocumentException { return null; }

   /** Return the document encoding of this node, or null if none exists. */
   public String getDocumentEncoding() throws WMDocumentException { return null; }

   /**
    * Return a quick attribute value given a qualified name, or null if the attribute does not exist.
    * @param namespaceUri the namespace the attribute name resides in
    * @param localname the local name associated with the attribute
    */
   public String getAttributeValue(Name namespaceUri, Name localname) { return null; }

   /** Return the local name of this element, or null if none exists. */
   public Name getLocalNameWm() { return null; }

   /** Get first namespace declared for this element. */
   public NamespaceDecl getFirstNamespaceDecl() { return null; }

   /** Return the next namespace declaration, or null if not found */
   public NamespaceDecl getNextNamespaceDecl(NamespaceDecl prevDecl) { return null; }

   /** Return the namespace prefix for this element, or null if none exists. */
   public Name getNamespacePrefix() { return null; }

   /** Get the namespace URI for this element, or null if none exists. */
   public Name getNamespaceUri() { return null; }

   /**
    * Remove an attribute from this element.  If the attribute does not exist,
    * this method has no effect.
    * @param namespaceUri the namespace the attribute name resides in
    * @param localname the local name associated with the attribute
    */
   public boolean removeAttribute(Name namespaceUri, Name localname) { return false; }

   /**
    * Remove a namespace declaration from this element.  If the declaration
    * does not exist, this method has no effect.
    * @param prefix the prefix of the namespace declaration
    */
   public void removeNamespaceDecl(Name prefix) { }

   /**
    * For internal use.  Set the node number for this node, if it is at
    * the top level of the tree.
    */
   final void setPosition(int val) {
        position = val;
   }

   /**
    * Returns a position number for this node, which is an offset into the
    * top level of the tree (document's children).  If this node is at the top
    * level of the tree, an integer is returned representing the offset into
    * that list; if the node is not a direct child of the document, the node
    * number of its ancestor that is returned.
    */
   public int getPosition() {
        return position;
   }

   /** Returns the document this node belongs to. */
   public final Document getDocument() {
        return document;
   }

   /** Returns true if this node is a TextNode, false otherwise. */
   public boolean isTextNode() {
        return false;
   }

   /** Returns true if this element is qualified and false otherwise. */
   public boolean isQualified() {
        if ((multiflags & FLAG_URL_WAS_QUALIFIED) != 0)
            return true;
        return false;
   }

   /** Returns the target name of this PI node, or null if it is not a PI node. */
   public Name getPITarget() {
        return null;
   }

   /** Returns the data of this PI node, or null if it is not a PI node. */
   public String getPIData() {
        return null;
   }

   public String getComment() {
        return null;
   }

   /**
    * For debugging only.
    * @MT-unsafe
    */
   final String toFormatedString(int indentation) throws WMDocumentException {
        StringBuffer sb = new StringBuffer(1024);
        appendFormatedMarkup(sb, indentation);
        return sb.toString();
    }

    /**
     * For debugging only.
     * @MT-unsafe
     */
    void appendFormatedMarkup(StringBuffer sb, int t) throws WMDocumentException {
        sb.append("\n" + getPosition() + "\t");
        appendTabs(sb, t);

        if(isTextNode() || getNodeType() == COMMENT_NODE) {
            String data = getText().trim();
            int length = data.length();
            // Text over 20 characters is cut to its first and last 10 with "..." between them, so
            // "abcdefghijklmnopqrstuvwxyz" prints as "abcdefghij...qrstuvwxyz".
            if (length > 20) {
                data = data.substring(0, 10) + "..."
                    + data.substring(length - 10, length);
            }
            sb.append("[" + data + "]");
        } else if (getNodeType() == ELEMENT_NODE || getNodeType() == DOCUMENT_NODE) {
            try {
                appendGeneratedStartTag(sb);

                for (Node child = getFirstChildWm();
                     child != null; child = child.getNextSiblingWm()) {
                    child.appendFormatedMarkup(sb, t + 1);
                }
            } catch (WMDocumentException e) {
                System.err.println("WMDocumentException caught: " + e.getMessage());
            }
        } else {
            appendGeneratedStartTag(sb);
        }
    }

    /**
     * For debugging only.
     * @MT-unsafe
     */
    void appendTabs(StringBuffer sb, int t) {
        String tabstring = "  ";
        for (int i = 0; i < t; i++) {
            sb.append(tabstring);
        }
    }

    /** For internal use only &#8212; do not use. */
    void appendText(StringBuffer sb, boolean recurse) throws WMDocumentException {
        sb.append(getText());
    }

    /** For internal use only &#8212; do not use. */
    boolean appendSqueezedText(StringBuffer sb, boolean recurse, boolean inSpaces) throws WMDocumentException {
        return false;
    }

    // recursively appends the text of the children of node, returns whether any characters were appended
    /** For internal use only &#8212; do not use. */
    static boolean appendTextAsData(StringBuffer sb, Node node) throws WMDocumentException {
        // Handles one and two children directly and a sliding window of three for longer lists, so
        // each child knows whether its neighbours are text. A single space is placed between the
        // output of adjacent children when either one is not text, and adjacent text children are
        // joined with no separator.
        Node child1 = node.getFirstChildWm();
        if (child1 == null)
            return false;
        // child2 and child3 are read ahead only to choose between the one-child, two-child and
        // general cases below.
        Node child2 = node.getNextSiblingOfChild(child1);
        Node child3 = null;
        if (child2 != null)
            child3 = node.getNextSiblingOfChild(child2);

        boolean gotChars;
        if (child2 == null) {
            if (child1.isTextNode()) {
                gotChars = child1.appendTextAsData(sb, false, false); // prev false, next false
                return gotChars;
            } else if (!child1.isFalseNode())
                return appendTextAsData(sb, child1);
            return false;
        } else if (child3 == null) {
            // we could inline the single child case in here as well
            gotChars = false;
            if (child1.isTextNode()) {
                gotChars = child1.appendTextAsData(sb, false, child2.isTextNode()); // prev false
            } else {
                if (!child1.isFalseNode())
                    gotChars = appendTextAsData(sb, child1);
            }

            if (child2.isTextNode()) {
                if (child1.isTextNode())
                    return child2.appendTextAsData(sb, true, false) || gotChars; // prev true, next false
                // A space is written before child2 on speculation and removed if child2 produced
                // no characters, so the result never ends with a separator.
                if (gotChars) {
                    sb.append(' ');
                    if (!child2.appendTextAsData(sb, false, false))
                        sb.setLength(sb.length() - 1);
                    return true;
                }
                return child2.appendTextAsData(sb, false, false);
            }
            else if (!child2.isFalseNode()) {
                if (gotChars) {
                    sb.append(' ');
                    // Same speculative space as above, for a true non-text second child whose
                    // subtree may be empty.
                    if (!appendTextAsData(sb, child2))
                        sb.setLength(sb.length() - 1);
                    return true;
                }
                return appendTextAsData(sb, child2);
            }
            return false;
        }

        boolean gotAnyChars = false;
        boolean lastGotChars = false;
        int spaceEnd = -1;	// buffer length just after the most recent separator space

        boolean child0IsText = false;
        boolean child1IsText = child1.isTextNode();
        boolean child2IsText = child2.isTextNode();

        if (child1IsText) {
            lastGotChars = child1.appendTextAsData(sb, false, child2IsText);	// prev false
        } else {
            if (!child1.isFalseNode())
                lastGotChars = appendTextAsData(sb, child1);
        }
        gotAnyChars = lastGotChars;

        // after first time, child1 is set to child2 at the beginning of each subsequent loop
        // loop is iterated from 2 to num children - 1
            while ((child3 = node.getNextSiblingOfChild(child2)) != null) {
                child0IsText = child1IsText;
                child1 = child2;
                child1IsText = child2IsText;
                child2 = child3;
                child2IsText = child2.isTextNode();

            if (child1IsText) {
            //if no previous text and we got chars, then put a space here
            if (! child0IsText && lastGotChars)	{ sb.append(' '); spaceEnd = sb.length(); }
            lastGotChars = child1.appendTextAsData(sb, child0IsText, child2IsText);
            } else if (!child1.isFalseNode()) {
                if (lastGotChars) {
                    sb.append(' ');
                    spaceEnd = sb.length();
                }
                lastGotChars = appendTextAsData(sb, child1);
            } else
                lastGotChars = false;

            if (! gotAnyChars && lastGotChars)
                gotAnyChars = true;

            }

        // The last child is handled after the loop because it has no following sibling, so next is
        // passed as false.
        if (child2IsText) {
            //if no previous text and we got chars, then put a space here
            if (!child1IsText && lastGotChars) { sb.append(' '); spaceEnd = sb.length(); }
            lastGotChars = child2.appendTextAsData(sb, child1IsText, false);	// next false
        } else if (!child2.isFalseNode()) {
            if (lastGotChars) {
                sb.append(' ');
                spaceEnd = sb.length();
            }
            lastGotChars = appendTextAsData(sb, child2);
        } else
            lastGotChars = false;
        if (! gotAnyChars && lastGotChars)
            gotAnyChars = true;

        // Trims one trailing character when the last child produced nothing but earlier children
        // did, and only when that character is the most recent separator space.
        if (gotAnyChars && !lastGotChars) {
            if (sb.length() == spaceEnd)
                sb.setLength(sb.length() - 1);	// remove trailing space
        }

        // True when any child or descendant wrote at least one character.
        return gotAnyChars;
    }

    /** For internal use only &#8212; do not use. */
    boolean appendTextAsData(StringBuffer sb, boolean prevIsText, boolean nextIsText) {
        return false;
    }

    /**
     * For internal use only &#8212; do not use.
     */
    public static String qualifyUrl(String base, String url) {
        // A null base or a null or empty url is returned as given; a url of only whitespace passes
        // this check and is trimmed to empty below.
        if (base == null || url == null || url.length() == 0)
            return url;
        url = url.trim();

        // see if the url is already qualified, if so return it
        String tmp = url.toLowerCase();
        // Fragment-only references and the listed absolute schemes are returned without change;
        // any other scheme is resolved against the base.
        if (tmp.startsWith("#"))
            return url;
        else if (tmp.startsWith("http://"))
            return url;
        else if (tmp.startsWith("https://"))
            return url;
        else if (tmp.startsWith("mailto:"))
            return url;
        else if (tmp.startsWith("javascript:"))
            return url;
        else if (tmp.startsWith("telnet:"))
            return url;
        else if (tmp.startsWith("nntp:"))
            return url;
        else if (tmp.startsWith("news:"))
            return url;
        else if (tmp.startsWith("file:"))
            return url;
        else if (tmp.startsWith("gopher:"))
            return url;
        else if (tmp.startsWith("ftp:"))
            return url;

        String baseHost;
        String basePort;
        String baseProto;
        String baseFile;
        String basePage;

        try {
            URL baseUrl = new URL(base);
            baseHost = baseUrl.getHost();
            int p = baseUrl.getPort();
            basePort = (p >= 0) ? ":" + p : "";
            baseProto = baseUrl.getProtocol();
            baseFile = baseUrl.getFile();
            basePage = baseUrl.getPath();
            // Keeps the directory of the base path without its trailing slash: "/a/b.html" becomes
            // "/a", and "/b.html" or an empty path becomes "".
            int pos = baseFile.lastIndexOf("/");
            if (pos > 0)
                baseFile = baseFile.substring(0, pos);
            else
                baseFile = "";
        } catch (Exception e) {
            return url;
        }

        // Best Guess on what to use
        String qualFile;
        try {
            // Only an absolute url parses here; a relative one throws, and the catch below uses it
            // whole as the file part.
            URL qaulUrl = new URL(url);
            // An absolute url of another scheme replaces the base scheme in the result, while the
            // base host and port are still used.
            baseProto = qaulUrl.getProtocol();
            int colonPos = url.indexOf(":");

            // A url like "http:page.html", whose scheme matches and whose colon is not followed by
            // '/', keeps the part after the colon as a path relative to the base.
            if ( (url.length() > colonPos) &&
                 (url.substring(0, colonPos).equals(baseProto)) &&
                 (url.charAt(colonPos+1) != '/')) {
                qualFile = url.substring(colonPos + 1);
            } else {
                qualFile = qaulUrl.getFile();
            }
        } catch (Exception e) {
            qualFile = url;
        }

        StringBuffer sb = new StringBuffer();
        // A url starting with "//" names its own host; one starting with "?" queries the base page.
        boolean netPath = qualFile.startsWith("//");
        sb.append(baseProto); sb.append(netPath ? ":" : "://");
        if (!netPath) {
            sb.append(baseHost); sb.append(basePort);
        }

        if (qualFile.startsWith("?")) {
            sb.append(basePage);
        } else if (qualFile.length() != 0 && qualFile.charAt(0) != '/') {
            sb.append(baseFile); sb.append('/');
        }
        sb.append(qualFile);
        return sb.toString();
    }

    /**
     * For debugging only.
     */
    public Node getNodePath(int nodeId, List path) throws WMDocumentException {

        if(this.getPosition() == nodeId)
            return this;

        if(path == null) {
            Node foundNode = quickGetNodePath(nodeId, null);
            if(foundNode == null) {
                // The slow search runs only when the document is not XML; for XML documents a
                // failed quick search returns null.
                if( ! isXML())
                    foundNode = slowGetNodePath(nodeId, null);
            }
            return foundNode;
        }

        // The quick search may have pushed entries before failing, so the path is cut back to its
        // starting size before the slow search rebuilds it.
        int originalSize = path.size();
        Node foundNode = quickGetNodePath(nodeId, path);
        if(foundNode == null) {
            if( ! isXML()) {
                path.truncate(originalSize);
                foundNode = slowGetNodePath(nodeId, path);
            }
        }
        return foundNode;
    }

    /**
     * Assumes positions rise along the siblings: it steps to the last child whose position is not
     * above nodeId and descends only into that child, without backtracking. For children at
     * positions 2, 5 and 9 and nodeId 7, only the child at 5 is searched.
     */
    Node quickGetNodePath(int nodeId, List path) throws WMDocumentException {
        Node fc = getFirstChildWm();

        if(fc == null)
            return null;

        Node sib;
        // Stops at the first sibling whose position is above nodeId; a sibling with an equal
        // position is taken, so the child matching nodeId itself is kept.
        while((sib = getNextSiblingOfChild(fc)) != null) {
            if(nodeId >= sib.getPosition())
                fc = sib;
            else
                break;
        }

        if(path != null)
            path.addElement(this);

        if(fc.getPosition() == nodeId)
            return fc;

        // Recurses even when fc is a leaf; a leaf has no first child, so the search ends with null
        // there.
        return fc.quickGetNodePath(nodeId, path);
    }

    Node slowGetNodePath(int nodeId, List path) throws WMDocumentException {
        Node fc = getFirstChildWm();
        if(path == null) {
            // Each child is tested by position before its subtree is searched, so a child whose
            // position equals nodeId ends the loop and is returned as fc.
            while(fc != null && nodeId != fc.getPosition()) {
                Node foundNode = fc.slowGetNodePath(nodeId, null);
                if(foundNode != null)
                    return foundNode;

                fc = getNextSiblingOfChild(fc);
            }
        } else {
            // Path records each level on the way down; the last entry is popped below when no
            // child of this node matched, so a failed branch leaves the list as the caller passed
            // it.
            path.addElement(this);
            while(fc != null && nodeId != fc.getPosition()) {
                Node foundNode = fc.slowGetNodePath(nodeId, path);
                if(foundNode != null)
                    return foundNode;

                fc = getNextSiblingOfChild(fc);
            }

            // fc is null only when every child was searched without a match, so this node's path
            // entry is removed; on a hit the entry stays and fc is returned.
            if(fc == null)
                path.removeLastElement();
        }
        return fc;
    }
    /**
      * Resolve the active namespace for this element with the given prefix.
      * @param prefix the prefix associated with the scope
      * @return the namespace declaration included in this scope that has a
      * namespace prefix equal to that passed in or <code>null</code> if none.
      */
   public NamespaceDecl lookUpInScopeNSDeclByPrefix(Name prefix) { return null; }

    /**
      * Resolve the namespace using the supplied urlName.
      * @param uriName the name of the URI associated with the scope
      * @return the namespace declaration included in this scope that has a
      * namespace URI name equal to that passed in or <code>null</code> if none.
      */
    public NamespaceDecl lookUpInScopeNSDeclByURI(Name uriName) { return null; }


    /**
     * Set the owner document for this node.  If a node was constructed using the constructor
     * that did not pass in an ownerDocument, this method can be used to set it.
     */
    public void setOwnerDocument(Document doc) {
        // Only fills in a missing document; a node that already has one keeps it.
        if (document == null)
            document = doc;
    }

    /**
     * This is where the properties of the node are set to not be re-settable
     * this is used for any node from the Document when inside a flow service
     * pipeline
     * @MT-unsafe
     */
    public boolean isReadOnly() {
        return ((multiflags & FLAG_IS_READ_ONLY) > 0 );
    }

    /**
     * This is where the properties of the node are set to not be re-settable
     * this is used for any node from the Document when inside a flow service
     * pipeline
     * @MT-unsafe
     */
    public void setReadOnly(boolean RO) {
        if (RO)
            multiflags |= FLAG_IS_READ_ONLY;
        else
            multiflags &= ~FLAG_IS_READ_ONLY;
    }

    /**
     * Returns whether DOM level 1 behaviour is enforced for this node.
     * @MT-unsafe
     */
    public boolean getDOM1() {
        return ((multiflags & FLAG_IS_DOM1) > 0 );
    }

    /**
     * Sets whether DOM level 1 behaviour is enforced for this node.
     * @MT-unsafe
     */
    public void setDOM1(boolean D1) {
        if (D1)
            multiflags |= FLAG_IS_DOM1;
        else
            multiflags &= ~FLAG_IS_DOM1;
    }
    /**
     * W3C DOM appendChild implementation
     * @MT-unsafe
     */
    public org.w3c.dom.Node appendChild(org.w3c.dom.Node newChild) {
        if (isReadOnly())
            throw new DOMExceptionImpl(DOMException.NO_MODIFICATION_ALLOWED_ERR, "appendChild");
        // better add to the end of the children list
        if (newChild instanceof DocumentFragment) {
            DocumentFragment frag = (DocumentFragment)newChild;
            // the list is live: each removed child leaves it, so always take the first one
            NodeList children = frag.getChildNodes();
            while (children.getLength() > 0)
                appendChild(frag.removeChild(children.item(0)));
        } else {
            // A node is detached from its current parent first, so it never sits in two child
            // lists at once.
            org.w3c.dom.Node n = newChild.getParentNode();
            if (n != null) {
                n.removeChild(newChild);
            }
            addChild((Node)newChild);
            // fix ns decl if any for newChild
            if(newChild.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
                ElementNodeBase elementNode = (ElementNodeBase) newChild;
                NamespaceDecl firstNSDecl = elementNode.getFirstNamespaceDecl();
                if(firstNSDecl == null) {
                    // patch up the namespace decl lazily
                    // populate from parent, which itself is patched up similarly
                    firstNSDecl = getFirstNamespaceDecl();
                    elementNode.setFirstNamespaceDecl(firstNSDecl);
                } else {
                    // add all ns decls to end of list post owned nsdecl
                    NamespaceDecl lastOwnedNSDecl = null;
                    NamespaceDecl tempNSDecl = firstNSDecl;
                    // Steps over the declarations the element owns itself; the parent's chain is
                    // linked after the last of these, so inherited declarations come after local
                    // ones.
                    while(tempNSDecl != null && tempNSDecl.getOwner() == newChild) {
                        lastOwnedNSDecl = tempNSDecl;
                        tempNSDecl = tempNSDecl.next;
                    }
                    // Replaces whatever followed the element's own declarations, which came from
                    // its former scope, with the new parent's declarations.
                    if(lastOwnedNSDecl != null)
                        lastOwnedNSDecl.next = getFirstNamespaceDecl();
                    else {
                      // patch up the namespace decl lazily
                      // populate from parent, which itself is patched up similarly
                      firstNSDecl = getFirstNamespaceDecl();
                      elementNode.setFirstNamespaceDecl(firstNSDecl);
                    }
                }
            }
        }
        return newChild;
    }

    /**
     * W3C DOM cloneNode implementation
     * @MT-unsafe
     */
    public org.w3c.dom.Node cloneNode(boolean deep) {
        return null;
    }

    /**
     * W3C DOM getAttributes implementation
     * @MT-unsafe
     */
    public NamedNodeMap getAttributes() {
        return null;
    }

    /**
     * W3C DOM getChildNodes implementation
     * @MT-unsafe
     */
    public org.w3c.dom.NodeList getChildNodes() {
        // Each call returns a new list that rebuilds itself from the current children whenever the
        // change number moves, so it stays live across edits.
        NodeListRefresh callback = new GetChildNodesCallback(this);
        return new NodeListImpl(callback);
    }

    /**
     * Internal use only. Implement getChildNodesList.
     * @MT-unsafe
     */
    private java.util.List getChildNodesList() {
        java.util.List list = new ArrayList();

        // Goes through the DOM getFirstChild and getNextSibling, which finish loading the document
        // before the children are collected.
        org.w3c.dom.Node n = getFirstChild();
        while(n != null) {
            list.add(n);
            n = n.getNextSibling();
        }
        return list;
    }

    /**
     * W3C DOM getFirstChild implementation
     * @MT-unsafe
     */
    public org.w3c.dom.Node getFirstChild() {
        //completeLoad must be done
        document.completeLoadDOM();
        try {
            return getFirstChildWm();
        } catch (WMDocumentException excp) {
            throw new DOMException(DOMException.INVALID_ACCESS_ERR, excp.toString());
        }
    }

    /**
     * W3C DOM getLastChild implementation
     * @MT-unsafe
     */
    public org.w3c.dom.Node getLastChild() {
        // completeLoad must be done
        document.completeLoadDOM();
        try {
            return getLastChildWm();
        } catch (WMDocumentException excp) {
            throw new DOMException(DOMException.INVALID_ACCESS_ERR, excp.toString());
        }
    }

    /**
     * W3C DOM getLocalName implementation
     * @MT-unsafe
     */
    public String getLocalName() {
        return null;
    }

    /**
     * W3C DOM getNamespaceURI implementation
     * @MT-unsafe
     */
    public String getNamespaceURI()
    {
        return null;
    }

    /**
     * W3C DOM getNextSibling implementation
     * @MT-unsafe
     */
    public org.w3c.dom.Node getNextSibling() {
        // completeLoad must be done
        document.completeLoadDOM();
        // serve it has been loaded
        return next;
    }

    /**
     * W3C DOM getNodeName implementation
     * @MT-unsafe
     */
    public String getNodeName() { return null; }

    /**
     * W3C DOM getNodeValue implementation
     * @MT-unsafe
     */
    public String getNodeValue() { return null; }

    /**
     * W3C DOM getOwnerDocument implementation
     * @MT-unsafe
     */
    public org.w3c.dom.Document getOwnerDocument() {
        return document;
    }

    /**
     * W3C DOM getParentNode implementation
     * @MT-unsafe
     */
    public org.w3c.dom.Node getParentNode() {
        return parent;
    }

    /**
     * W3C DOM getPrefix implementation
     * @MT-unsafe
     */
    public String getPrefix() {
        return null;
    }

    /**
     * W3C DOM getPrevSibling implementation
     * @MT-unsafe
     */
    public org.w3c.dom.Node getPreviousSibling() {
        // a leading PI node is not reported as a previous sibling
        if (prev instanceof PINode && prev.prev == null)
            return null;
        return prev;
    }


    /**
     * W3C DOM hasAttributes implementation
     * @MT-unsafe
     */
    public boolean hasAttributes()
    {
        return false;
    }

    /**
     * W3C DOM nasChildNodes implementation
     * @MT-unsafe
     */
    public boolean hasChildNodes() {
        // completeLoad must be done
        document.completeLoadDOM();
        // A failure reading the first child is treated as having no children.
        try {
            return getFirstChildWm() != null;
        } catch (WMDocumentException e) {
        }
        return false;
    }

    /**
     * W3C DOM insertBefore implementation
     * @MT-unsafe
     */
    public org.w3c.dom.Node insertBefore(org.w3c.dom.Node newChild, org.w3c.dom.Node refChild) {
        // check the read only flag
        if ( isReadOnly() ) {
            throw new DOMExceptionImpl(DOMException.NO_MODIFICATION_ALLOWED_ERR, "insertBefore");
        }
        // need to complete the load
        document.completeLoadDOM();
        try {
            if (newChild instanceof DocumentFragment) {
                DocumentFragment frag = (DocumentFragment)newChild;
                NodeList children = frag.getChildNodes();
                while(children.getLength() > 0)
                    this.insertBefore(frag.removeChild(children.item(0)), refChild);
            } else {
                // next, check for null ref param, 2 cases
                if (refChild != null) {
                    // need to error check to make sure it is a valid ref Child
                    if (refChild.getParentNode() != this)
                        throw new DOMException(DOMException.NOT_FOUND_ERR, "refChild not in this");
                    insertChildNode((Node)refChild, (Node)newChild);
                } else {
                    // appendChild runs its own read-only check and its namespace fix-up;
                    // insertChildNode, used above, gets neither here.
                    appendChild(newChild);
                }
            }

        }  catch (WMDocumentException e) {
            throw new DOMException(DOMException.INVALID_ACCESS_ERR, e.toString());
        }
        return newChild;
    }

    /**
     * W3C DOM supported implementation
     * @MT-unsafe
     */
    public boolean isSupported(String feature, String version) {
        return domImpl.hasFeature(feature, version);
    }

    /**
     * W3C DOM normalize implementation
     * @MT-unsafe
     */
    public void normalize() {
        // completeLoad must be done
        document.completeLoadDOM();
        NamedNodeMap attributes = getAttributes();
        int i;
        if(attributes != null) {
            for(i = 0; i < attributes.getLength(); i++)
                attributes.item(i).normalize();
        }
        NodeList children = getChildNodes();

        // children is live, items that are deleted in loop (iteratively)
        // need to be accounted for here.
        i = 0;
        // The list is live, and normalising a child may remove nodes from it, so the index moves
        // on only when the length is unchanged.
        while (i < children.getLength()) {
            int s = children.getLength();
            children.item(i).normalize();
            if (s == children.getLength())		// only advance if no child was removed
                i++;
        }
    }

    /**
     * W3C DOM removeChild implementation
     * @MT-unsafe
     */
    public org.w3c.dom.Node removeChild(org.w3c.dom.Node oldChild) {
        // if something is removed from a node, its children should be completeLoadDOM
        document.completeLoadDOM();
        if ( isReadOnly() ) {
            throw new DOMExceptionImpl(DOMException.NO_MODIFICATION_ALLOWED_ERR, "removeChild");
        }
        //call w3c proxy object
        removeChild((Node) oldChild);
        return oldChild;
    }

    /**
     * W3C DOM replaceChild implementation
     * @MT-unsafe
     */
    public org.w3c.dom.Node replaceChild(org.w3c.dom.Node newChild, org.w3c.dom.Node oldChild) {
        if ( isReadOnly() ) {
            throw new DOMExceptionImpl(DOMException.NO_MODIFICATION_ALLOWED_ERR, "replaceChild");
        }
        // completeLoadDOM should be done before insert and remove
        document.completeLoadDOM();
        // The sibling after oldChild is read before the removal; when oldChild is the last child
        // it is null, and insertBefore then appends.
        org.w3c.dom.Node next = oldChild.getNextSibling();
        removeChild(oldChild);
        insertBefore(newChild, next);
        return newChild;
    }


    /**
     * W3C DOM setNodeValue implementation
     * @MT-unsafe
     */
    public void setNodeValue(String nodeValue)  { return; }

    /**
     * W3C DOM setPrefix implementation
     * @MT-unsafe
     */
    public void setPrefix(String prefix) {
        // Only the read-only check is done; the prefix itself is never stored.
        if (isReadOnly())
            throw new DOMExceptionImpl(DOMException.NO_MODIFICATION_ALLOWED_ERR, "setPrefix");
    }

    /**
     * W3C DOM getSchemaTypeInfo implementation
     * @MT-unsafe
     */
    public TypeInfo getSchemaTypeInfo()  { return null; }


    public String getBaseURI() {
        throw new UnsupportedOperationException("Implement for DOM Level 3 compliance");
    }


    public short compareDocumentPosition(org.w3c.dom.Node other)
              throws org.w3c.dom.DOMException{
        throw new UnsupportedOperationException("Implement for DOM Level 3 compliance");
    }


    public String getTextContent() throws org.w3c.dom.DOMException{
        throw new UnsupportedOperationException("Implement for DOM Level 3 compliance");
    }


    public void setTextContent(String textContent) throws org.w3c.dom.DOMException{
        throw new UnsupportedOperationException("Implement for DOM Level 3 compliance");
    }


    public boolean isSameNode(org.w3c.dom.Node other) {
        throw new UnsupportedOperationException("Implement for DOM Level 3 compliance");
    }

    public String lookupPrefix(String namespaceURI) {
        throw new UnsupportedOperationException("Implement for DOM Level 3 compliance");
    }

    public boolean isDefaultNamespace(String namespaceURI) {
        throw new UnsupportedOperationException("Implement for DOM Level 3 compliance");
    }

    public String lookupNamespaceURI(String prefix) {
        throw new UnsupportedOperationException("Implement for DOM Level 3 compliance");
    }


    public boolean isEqualNode(org.w3c.dom.Node arg) {
        throw new UnsupportedOperationException("Implement for DOM Level 3 compliance");
    }


    public Object getFeature(String feature, String version) {
        throw new UnsupportedOperationException("Implement for DOM Level 3 compliance");
    }


    public Object setUserData(String key, Object data, UserDataHandler handler) {
        throw new UnsupportedOperationException("Implement for DOM Level 3 compliance");
    }


    public Object getUserData(String key) {
        throw new UnsupportedOperationException("Implement for DOM Level 3 compliance");
    }



    /**
     * Sets the <code>SOAPElement</code> that is the parent of this object.
     */
    public void setParentElement(SOAPElement newparent) throws SOAPException {
	// Detaches from the old parent before attaching to the new one; a null newparent leaves the
	// node detached with no parent.
	Node oldparent = this.getParent();
	if (oldparent != null )
	    oldparent.removeChild(this);
	Node newParentNode = (Node)newparent;
	if (newParentNode != null)
	    newParentNode.addChild(this);
	// Sets the parent field after addChild, so the node points to its new parent whatever addChild
	// did.
	parent = newParentNode;
    }

    /**
     * Return the <code>SOAPElement</code> that is the parent of this object.
     *
     * @return A <code>SOAPElement</code> that is the parent of this object or
     * <code>null</code> if this object does not have a parent.
     *
     */
    public SOAPElement getParentElement()
    {
	return (SOAPElement) getParent();
    }

    public void detachNode()
    {
	this.parent.removeChild(this);
    }

    public void recycleNode()
    {
	//NO OP
    }


}
