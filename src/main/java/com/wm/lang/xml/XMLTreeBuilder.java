package com.wm.lang.xml;

import com.wm.lang.xml.token.AttListDecl;
import com.wm.lang.xml.token.ExternalID;
import com.wm.lang.xml.token.Token;
import com.wm.lang.xml.token.TokenAttribute;
import com.wm.lang.xml.token.TokenException;
import com.wm.lang.xml.token.resources.TokenExceptionBundle;
import com.wm.util.List;
import com.wm.util.Name;

import java.io.IOException;

/**
 * Constructs XML trees from a token stream.
 *
 */
public class XMLTreeBuilder extends DocumentTreeBuilder {

    /**
     * The node that will be the parent of the next added node.
     */
    protected ElementNodeBase parent;

    /**
     * Storage for ancestor nodes that have already been started.
     */
    List ancestors;

    /**
     * The DTD declaration.
     */
    DTD dtd;

    //
    // All trees start with the following namespace decls
    //
    public static NamespaceDecl defaultNamespaceDecl =
            new NamespaceDecl(null, null, null);
    public static NamespaceDecl xmlNamespaceDecl =
            new NamespaceDecl
            (Document.xmlName,
                    Name.create("http://www.w3.org/XML/1998/namespace"));
    public static NamespaceDecl dtNamespaceDecl =
            new NamespaceDecl
            (Document.dtName,
                    Name.create("urn:uuid:C2F41010-65B3-11d1-A29F-00AA00C14882/"));

    private static final String WEBM_DEFAULT_NAMESPACE_DEFAULT = "http://www.webMethods.com/noNamespace/";
    private static final String WATT_DEFAULT_NAMESPACE = "watt.server.ws.defaultNamespace";

    // A document is instantiated once when this class is loaded.
    static {
        // Creating a Document here runs its static setup before the Name fields below are created.
        new Document();
    }

    /**
     * The system property overrides the default namespace URI; it is read once, when the class
     * loads.
     */
    private static final String WEBM_DEFAULT_NAMESPACE_STRING = System.getProperty(WATT_DEFAULT_NAMESPACE, WEBM_DEFAULT_NAMESPACE_DEFAULT);
    private static final Name WEBM_DEFAULT_NAMESPACE = Name.create(WEBM_DEFAULT_NAMESPACE_STRING);


    /**
     * Creates a new <code>XMLTreeBuilder</code> object that will construct
     * the tree whose root is specified as the argument.
     *
     * @param docnode   the document to create the tree on.
     */
    protected XMLTreeBuilder(Document docnode) {
        super(docnode);
        init();
    }

    /**
     * Creates a new <code>XMLTreeBuilder</code> object that will construct
     * the tree whose root is the document controlled by a given tree builder.
     *
     * @param treeBuilder   the tree builder that contains the document.
     */
    protected XMLTreeBuilder(DocumentTreeBuilder treeBuilder) {
        super(treeBuilder);
        init();
    }

    /**
     * Initiates the tree builder.
     */
    private final void init() {
        // The document root is the first parent; ancestors stays empty until an element opens.
        this.parent = root;
        this.ancestors = new List();
        this.root.setNamespaceDecl(defaultNamespaceDecl);
        this.root.setFirstNamespaceDecl(defaultNamespaceDecl);
        // The shared static declarations are linked once, giving the chain default, then dt, then
        // xml. Every document's namespace lookup ends in this chain.
        if (defaultNamespaceDecl.next == null) {
            defaultNamespaceDecl.next = dtNamespaceDecl;
            dtNamespaceDecl.next = xmlNamespaceDecl;
        }
    }

    /**
     * Completes the document tree after the last token is processed.
     *
     * @exception TokenException   can be thrown if a syntax error is detected.
     *
     * @see DocumentTreeBuilder#completeDocumentTree
     */
    void completeDocumentTree() throws TokenException {

        this.tokenSource.close();

        this.root.isComplete(true);

        // A non-empty ancestor stack means an element is still open, and it is reported by name.
        if (this.ancestors.size() > 0) {
            XmlName name = new XmlName(this.parent.getNamespacePrefix(),
                    this.parent.getLocalNameWm());
            throw new TokenException(TokenExceptionBundle.class, TokenExceptionBundle.ELEMENT_MISSING_END_TAG, "",
                    name.toString());
        }

        //
        // the document's source range ends with its last loaded child
        //
        Node lastChild = this.root.getLastLoadedChild();
        // A negative end index means no source position is known, so the document range is left
        // unset.
        if ((lastChild != null) && (lastChild.getEndSourceIndex() >= 0)) {
            this.root.startSourceIndex = 0;
            this.root.endSourceIndex = lastChild.getEndSourceIndex();
        }
    }

    /**
     * Identifies the next token.
     * For each Token, it will create and add node to the document
     *
     * @see DocumentTreeBuilder#processNextToken
     */
    public void processNextToken(Token token)
            throws IOException, TokenException {

        Node node = null;

        switch (token.type) {

            //	Element Node
            case Token.STARTELEMENT:
                node = new ElementNode(this.root, token);
                addNodeToDocument(token, node);
                break;

            //	End tag
            case Token.ENDELEMENT:
                endElement(token);
                break;

            //	Empty element
            case Token.EMPTYELEMENT:
                // An empty element is pushed as the parent and popped straight away, so it takes
                // no children.
                node = new ElementNode(this.root, token);
                addNodeToDocument(token, node);
                endElement(token);
                node.isShownAsEmpty(true);
                break;

                //	Text Node
            case Token.TEXT:
                node = new TextNode(this.root, token);
                addNodeToDocument(token, node);
                break;

            //	Comment Node
            case Token.COMMENT:
                node = new CommentNode(this.root, token);
                addNodeToDocument(token, node);
                break;

            //	CDATA Node
            case Token.CDATA:
                node = new CDataNode(this.root, token);
                addNodeToDocument(token, node);
                break;

            //	PI Node
            case Token.PI:
                node = new PINode(this.root, token);
                addNodeToDocument(token, node);
                break;

            //	Document type declaration <!DOCTYPE ...
            case Token.DOCTYPESTART:
                addDTD(token);
                break;

            //	Element declaration <!ELEMENT ...
            case Token.ELEMENTDECL:
                // Declarations flagged as ignored do not reach the DTD.
                if (!token.ignore) {
                    addElementDecl(token);
                }
                break;

            //	Attribute list declaration <!ATTLIST ...
            case Token.ATTLISTDECL:
                if (!token.ignore) {
                    addAttListDecl(token);
                }
                break;

            default:
                break;
        }
    }


    /**
     * Adds a node under the current parent.
     *
     * @param   token   the token the node was created from.
     * @param   node    the node to add.
     */
    protected void addNodeToDocument(Token token, Node node)
            throws TokenException {

        // Nodes can be added only under an open parent; adding under a closed one is a structure
        // error.
        if (!this.parent.isComplete()) {
            this.parent.addChild(node);
            // element node
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                // Namespaces are resolved while the old parent is still current, because the
                // lookup chain links into the parent's declarations.
                assignNamespaces(token, (ElementNode) node);
                this.ancestors.addElement(this.parent);
                this.parent = (ElementNode) node;
            }
            else {
                node.isComplete(true);
            }
            // Positions count up across the whole document, in document order, starting at 1.
            node.setPosition(++this.root.lastPosition);
        } else {
            throw new TokenException(TokenExceptionBundle.class, TokenExceptionBundle.ERROR_IN_TREE_STRUCTURE, "");
        }
    }

    /**
     * Closes the current element, or fails on a mismatched end tag.
     *
     * @param   token   the end tag token.
     */
    protected void endElement(Token token) throws TokenException {

        // Identity comparison of the Name objects; the prefix and the local name must both match
        // the open element.
        if (token.localName == this.parent.getLocalNameWm() &&
                token.nsPrefix == this.parent.getNamespacePrefix()) {
            this.parent.isComplete(true);
            this.parent.endSourceIndex = token.endSourceOffset;
            NamespaceDecl nsDecl = this.parent.getNamespaceDecl();
            Name parentUri = null;
            if (nsDecl != null) {
              parentUri = nsDecl.getUri();
              // An element bound to the configured default namespace has that binding cleared once
              // it closes.
              if (parentUri!=null && parentUri == WEBM_DEFAULT_NAMESPACE) {
              // clear default namespace name
              this.parent.setNamespaceDecl(null);
              }
            }
            // clear default namespace name for each attribute
            // if default namespace declared on parent is the
            // same as default namespace for this attribute
            Attribute attr = this.parent.getFirstAttribute();
            while (attr !=null) {
              Name uri = attr.getNamespaceUri();
              if (uri !=null && uri == WEBM_DEFAULT_NAMESPACE) {
              // An attribute's binding is cleared only when it has the default URI and the element
              // had the same one.
              if (parentUri == uri) {
                attr.setNamespaceDecl(null);
              }}
              attr = attr.getNext();
            }
            // now pop ancestor
            this.parent = (ElementNodeBase) this.ancestors.removeLastElement();
        } else {
            XmlName actualName = new XmlName(token.nsPrefix, token.localName);
            XmlName expectedName = new XmlName(this.parent.getNamespacePrefix(),
                    this.parent.getLocalNameWm());
            String[] names = new String[] {expectedName.toString(),
                    actualName.toString()};
            throw new TokenException(TokenExceptionBundle.class, TokenExceptionBundle.EXPECTING_GOT, "", names);
        }
    }

    /**
     * Assigns namespace declarations to an element and its attributes.
     *
     * @param   token   the element's token.
     * @param   node    the element node.
     */
    void assignNamespaces(Token token, ElementNode node)
            throws TokenException {

        NamespaceDecl nsDecl = node.getFirstNamespaceDecl();
        // With no declarations of its own, the element uses its parent's chain; otherwise its own
        // list is linked in front of the parent's.
        if (nsDecl == null) {
            nsDecl = this.parent.getFirstNamespaceDecl();
            node.setFirstNamespaceDecl(nsDecl);
        } else {
            NamespaceDecl decl = nsDecl;
            while (decl.next != null) {
                decl = decl.next;
            }
            decl.next = this.parent.getFirstNamespaceDecl();
        }

        // A null prefix finds the default declaration, since the chain always holds one; an
        // undeclared prefix is an error.
        NamespaceDecl nodeNamespaceDecl = nsDecl.lookupByPrefix(token.nsPrefix);

        if (nodeNamespaceDecl != null) {
            node.setNamespaceDecl(nodeNamespaceDecl);
        } else {
            String[] elementArgs = new String[] {token.nsPrefix.toString(), token.localName.toString()};
            throw new TokenException(TokenExceptionBundle.class, TokenExceptionBundle.NS_NOT_DEFINED_ELEMENT, "",
                    elementArgs);
        }

        TokenAttribute ta = token.firstAssignedAttribute;
        while (ta != null) {
            Attribute attribute = ta.actual;
            Name prefix = ta.nsPrefix;
            // Attributes with no prefix get no namespace here.
            if (attribute != null && prefix != null) {
                // An attribute with the element's prefix reuses the element's binding without a
                // second lookup.
                if (prefix == token.nsPrefix) {
                    attribute.setNamespaceDecl(nodeNamespaceDecl);
                } else {
                    // Assign namespace based on prefix of the attribute.
                    NamespaceDecl attributeNamespaceDecl = nsDecl.lookupByPrefix(prefix );
                    if (attributeNamespaceDecl == null) {
                        String[] attributeArgs = new String[] {
                                prefix.toString(), ta.localName.toString(),
                                token.nsPrefix == null ?
                                "" : token.nsPrefix.toString(),
                                node.getLocalNameWm().toString()};
                        throw new TokenException
                                (TokenExceptionBundle.class, 
                                 TokenExceptionBundle.NS_NOT_DEFINED_ATTRIBUTE,
                                 "", attributeArgs);
                    }
                    attribute.setNamespaceDecl(attributeNamespaceDecl);
                }
            }
            ta = ta.next;
        }
    }

    /**
     * Adds a DTD to the document.
     *
     * @param   token   the document type declaration token.
     */
    protected void addDTD(Token token) {

        this.dtd = new DTD(this.root);
        this.root.setDTD(this.dtd);
        this.dtd.rootElementName = new XmlName(token.nsPrefix, token.localName);
        // An external ID is recorded only when a system ID is present.
        if (this.tokenSource.getSystemID() != null) {
            this.dtd.externalID =
            new ExternalID(this.tokenSource.getPublicID(),
                    this.tokenSource.getSystemID());
        }
    }

    /**
     * Adds an implicitly defined DTD to the document. The DOCTYPE tag is
     * what adds the root name.
     */
    void addImplicitDTD() {
        this.dtd = new DTD(this.root);
        this.root.setDTD(this.dtd);
    }

    /**
     * Adds an element definition to the DTD. The DTD, if not otherwise specified,
     * is implicit.
     *
     * @param   token   the element declaration token.
     */
    protected void addElementDecl(Token token) {
        if (this.dtd == null) {
            addImplicitDTD();
        }
        if (token.localName == null) {
            // no element name to declare
            return;
        }
        this.dtd.addElement(new ElementDef(token.nsPrefix, token.localName,
                token.text));
    }

    /**
     * Adds an attribute list definition to the DTD. The DTD, if not otherwise
     * specified, is implicit.
     *
     * @param   token   the attribute list declaration token.
     */
    protected void addAttListDecl(Token token) {
        if (this.dtd == null) {
            addImplicitDTD();
        }
        AttListDecl attListDecl = token.attListDecl;
        if (attListDecl.firstAttributeDef != null) {
            this.dtd.addAttributes(attListDecl);
        }
        // Declaring an ID attribute lets the root register it, whether or not the list has
        // attribute definitions.
        if (token.idAttributeLocalName != null) {
            this.root.declareIdAttribute(attListDecl.elementNSPrefix,
                    attListDecl.elementLocalName,
                    token.idAttributeNSPrefix,
                    token.idAttributeLocalName);
        }
    }
}
