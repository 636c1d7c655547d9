package com.wm.lang.xml;

import com.wm.dom.DOMExceptionImpl;
import com.wm.dom.DocumentTypeImpl;
import com.wm.lang.xml.resources.WMDocumentExceptionBundle;
import com.wm.lang.xml.token.HtmlType;
import com.wm.lang.xml.token.SourceBuffer;
import com.wm.lang.xml.token.TokenException;
import com.wm.lang.xml.token.TokenSourceFactory;
import com.wm.lang.xml.token.WMTokenSourceFactory;
import com.wm.lang.xml.token.WmDocReader;
import com.wm.util.List;
import com.wm.util.Name;
import com.wm.util.Values;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMConfiguration;
import org.w3c.dom.DOMException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

/**
 * The root node of a document tree, and its W3C DOM Document.
 * <p>
 * A document is read from a stream, reader or string by a token source that feeds a tree builder:
 * an XMLTreeBuilder for XML, or an UndecidedTreeBuilder that picks XML or HTML from the first
 * tokens. Loading is lazy: nodes pull more tokens when their children or siblings are asked for,
 * and completeLoad() reads the rest. The token source's buffer stays as sourceBuffer, so nodes can
 * give back their original markup.
 */
public class Document extends ElementNodeBase implements org.w3c.dom.Document
{
	// interned names used throughout the tree; compared by reference
	public static final Name xmlnsName = Name.create("xmlns");
	/**
	 * The interned names make reference comparison possible in the tree code.
	 */
	public static final Name xmlnsUri = Name.create("http://www.w3.org/2000/xmlns/");
	public static final Name xmlName = Name.create("xml");
	public static final Name XMLName = Name.create("XML");
	public static final Name dtName = Name.create("dt");
	public static final Name defaultUri = Name.create("http://www.w3.org/XML/1998/namespace");

	/**
	 * Both are static and shared by every document.
	 */
	static XmlHostServices hostServices = new DefaultXmlHostServices();
	static TokenSourceFactory tokenSourceFactory = new WMTokenSourceFactory();

	/** the buffer that source offsets of the nodes refer to */
	public SourceBuffer sourceBuffer;
	/** the last position given to a node */
	int lastPosition;
	/** local names of declared ID attributes; null until one is declared */
	List idAttrLocalNames;
	/**
	 * Kept equal to idAttrLocalNames.size() whenever a name is added.
	 */
	int idAttrLocalNameCount;
	/** declared ID attributes as "elementPrefix:element/attrPrefix:attr" */
	Map idAttrDecls;
	/** element of each ID value */
	Map idCache;

	/**
	 * Null for a document built through the DOM. completeLoad then has nothing to read.
	 */
	DocumentTreeBuilder treeBuilder;
	DTD dtd;
	String baseURL;
	boolean canonicalize;
	DocumentType docType;
	String documentURI;
	String xmlVersion = "1.0";
	boolean xmlStandalone;
	boolean strictErrorChecking = true;

	/**
	 * Creates an empty document, such as for building a tree through the DOM.
	 */
	public Document()
	{
		// The document is its own document and is complete at once, so an empty document never
		// tries to read tokens.
		super();
		document = this;
		position = 0;
		isComplete(true);
	}

	/**
	 * Reads a document from a stream; with no encoding given, it is guessed from the first bytes.
	 *
	 * @param expandDTD whether an external DTD subset is read
	 * @param isXml     XML when set; otherwise the first tokens decide between XML and HTML
	 */
	public Document(InputStream in, String url, String encoding, boolean expandDTD, boolean isXml)
		throws IOException, WMDocumentException
	{
		this();
		load(reader(in, url, encoding), url, syntax(isXml), expandDTD);
	}

	/**
	 * This constructor does not use the encoding argument, because the source is already
	 * characters. A load failure is rethrown as an IOException that keeps only the message.
	 */
	public Document(String source, String url, String encoding, boolean expandDTD, boolean isXml)
		throws IOException
	{
		this();
		try
		{
			load(new StringReader(source), url, syntax(isXml), expandDTD);
		}
		catch (WMDocumentException e)
		{
			throw new IOException(e.getMessage());
		}
	}

	public Document(Reader reader, String url, String encoding, boolean expandDTD, boolean isXml)
		throws IOException, WMDocumentException
	{
		this();
		load(reader, url, syntax(isXml), expandDTD);
	}

	/**
	 * Reads an XML document.
	 */
	public Document(Reader reader, String url, String encoding, boolean expandDTD)
		throws IOException, WMDocumentException
	{
		// Always XML.
		this(reader, url, encoding, expandDTD, true);
	}

	public Document(Reader reader, String url, String encoding, int syntax)
		throws IOException, WMDocumentException
	{
		this();
		// This form always reads the external DTD subset.
		load(reader, url, syntax, true);
	}

	/**
	 * Opens the stream; with no encoding given, the reader guesses one from the first bytes and
	 * switches to the one that an XML declaration or HTML META tag names.
	 */
	static WmDocReader reader(InputStream in, String url, String encoding)
		throws IOException
	{
		WmDocReader reader = WmDocReader.create(in, url, encoding);
		// An encoding the caller gives is used as given, with no switching.
		if (encoding == null)
			reader.allowTranscoding(true);
		return reader;
	}

	/**
	 * XML when isXml is set; otherwise the first tokens decide between XML and HTML.
	 */
	static int syntax(boolean isXml)
	{
		return isXml ? TokenSourceFactory.SYNTAX_XML : TokenSourceFactory.SYNTAX_UNKNOWN;
	}

	/**
	 * Starts reading a document in the given syntax (one of TokenSourceFactory.SYNTAX_*). The
	 * tree is built as its nodes are asked for; completeLoad() reads the rest.
	 */
	void load(Reader reader, String url, int syntax, boolean expandDTD)
		throws WMDocumentException
	{
		// Marked incomplete so that nodes pull tokens as they are asked for.
		isComplete(false);
		baseURL = url;
		documentURI = url;
		DocumentTreeBuilder builder;
		// SOAP is read by the XML builder. Any syntax other than XML, SOAP or HTML gets the
		// undecided builder.
		if (syntax == TokenSourceFactory.SYNTAX_XML || syntax == TokenSourceFactory.SYNTAX_SOAP)
			builder = new XMLTreeBuilder(this);
		else if (syntax == TokenSourceFactory.SYNTAX_HTML)
			builder = new HTMLTreeBuilder(this);
		else
			builder = new UndecidedTreeBuilder(this);
		treeBuilder = builder;
		try
		{
			tokenSourceFactory.create(builder, reader, expandDTD, true, syntax, true);
		}
		catch (TokenException e)
		{
			// The structured error info is kept when the token error has it; otherwise only the
			// message is kept.
			if (e.getInfo() != null)
				throw new WMDocumentException(e.getInfo());
			throw new WMDocumentException(e.getMessage());
		}
		// Node offsets refer to this buffer, which getClone shares with the copy.
		sourceBuffer = builder.getTokenSource().getSourceBuffer();
	}

	// ------------------------------------------------------------------ statics

	public static XmlHostServices getHostServices()
	{
		return hostServices;
	}

	/**
	 * Throws INVALID_CHARACTER_ERR unless name is an XML name (a null name passes).
	 */
	public static void checkValidName(String name) throws DOMException
	{
		if (name == null)
			return;
		// An empty name fails. The first character must be a name start character or ':', and the
		// rest name characters or ':'. Example: "a:b" passes, while "1a" and "" fail.
		boolean ok = name.length() > 0;
		for (int i = 0; ok && i < name.length(); i++)
		{
			char c = name.charAt(i);
			if (i == 0)
				ok = com.wm.lang.xml.token.WMTokenSource.isNameStartChar(c) || c == ':';
			else
				ok = com.wm.lang.xml.token.WMTokenSource.isNameChar(c) || c == ':';
		}
		if (!ok)
			throw new DOMExceptionImpl(DOMException.INVALID_CHARACTER_ERR, name);
	}

	/**
	 * Escapes text for canonical XML: carriage returns, tabs and line feeds in escaped text
	 * become character references.
	 */
	public static String canonicalizeText(String text)
	{
		// Null stays null. Text without carriage returns, tabs or line feeds is returned as the
		// same instance, with no copy made. Example: "a\tb" becomes "a&#x9;b".
		if (text == null)
			return null;
		StringBuffer sb = null;
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			String ref = null;
			if (c == '\r')
				ref = "&#xD;";
			else if (c == '\t')
				ref = "&#x9;";
			else if (c == '\n')
				ref = "&#xA;";
			// The buffer is created at the first character that needs a reference, and the
			// unchanged prefix is copied into it.
			if (ref != null && sb == null)
			{
				sb = new StringBuffer(text.length() + 16);
				sb.append(text, 0, i);
			}
			if (sb != null)
			{
				if (ref != null)
					sb.append(ref);
				else
					sb.append(c);
			}
		}
		return sb == null ? text : sb.toString();
	}

	// ------------------------------------------------------------------ loading

	public DocumentTreeBuilder getTreeBuilder()
	{
		return treeBuilder;
	}

	public void setTreeBuilder(DocumentTreeBuilder builder)
	{
		treeBuilder = builder;
	}

	/**
	 * Reads the rest of the document.
	 */
	public void completeLoad() throws WMDocumentException
	{
		// Stops when the document is complete, when there is no builder, or when processNextToken
		// returns false.
		while (!isComplete() && treeBuilder != null && treeBuilder.processNextToken())
			;
	}

	/**
	 * completeLoad for the DOM methods, which report failures as DOMException.
	 */
	public void completeLoadDOM()
	{
		try
		{
			completeLoad();
		}
		catch (WMDocumentException e)
		{
			// Load failures become INVALID_STATE_ERR, with the original exception attached.
			throw new DOMExceptionImpl(DOMException.INVALID_STATE_ERR, e);
		}
	}

	public boolean isXML() throws WMDocumentException
	{
		// the kind of an undecided document is known once its builder is chosen
		while (!isComplete() && treeBuilder instanceof UndecidedTreeBuilder && treeBuilder.processNextToken())
			;
		return (multiflags & FLAG_IS_HTML) == 0;
	}

	public String getBaseURL()
	{
		return baseURL;
	}

	public void setBaseURL(String url)
	{
		baseURL = url;
	}

	/**
	 * Returns whether the document was read by the native tokenizer, which keeps the source
	 * offsets that reconstituting the original markup needs.
	 */
	public boolean usesWMParser()
	{
		// A document with no builder, such as one built through the DOM, counts as natively
		// parsed.
		return treeBuilder == null
			|| !(treeBuilder.getTokenSource() instanceof com.wm.lang.xml.token.SaxTokenSource);
	}

	/**
	 * Returns the URL the document was read from, or null.
	 */
	public String getURL()
	{
		// Returns baseURL, which setBaseURL changes. documentURI is kept separately.
		return baseURL;
	}

	/**
	 * Returns the system id of the document type declaration, or null.
	 */
	public String getSystemId() throws WMDocumentException
	{
		DTD d = getDTD();
		return d == null ? null : d.getSystemID();
	}

	/**
	 * Returns the public id of the document type declaration, or null.
	 */
	public String getPublicId() throws WMDocumentException
	{
		DTD d = getDTD();
		return d == null ? null : d.getPublicID();
	}

	public boolean isCanonicalize()
	{
		return canonicalize;
	}

	/**
	 * Returns the DTD, declared or implied by markup declarations; null if there is none.
	 */
	public DTD getDTD() throws WMDocumentException
	{
		// The DTD is set as tokens are read, so the whole document is loaded first.
		completeLoad();
		return dtd;
	}

	public void setDTD(DTD dtd)
	{
		this.dtd = dtd;
	}

	// ------------------------------------------------------------------ tree

	public short getNodeType()
	{
		return org.w3c.dom.Node.DOCUMENT_NODE;
	}

	public String getNodeName()
	{
		return "#document";
	}

	public String getLocalName()
	{
		return null;
	}

	public String getTextContent()
	{
		return null;
	}

	/**
	 * Ignored: the text content of a document is always null.
	 */
	public void setTextContent(String textContent)
	{
	}

	public Name getLocalNameWm()
	{
		return null;
	}

	/**
	 * The HTML tree builder treats the document as the outermost HTML element.
	 */
	public HtmlType getHtmlType()
	{
		return HtmlType.getType(HtmlType.docTag);
	}

	public boolean appendGeneratedStartTag(StringBuffer sb)
	{
		return true;
	}

	void appendGeneratedEndTag(StringBuffer sb)
	{
	}

	public void appendGeneratedMarkup(StringBuffer sb) throws WMDocumentException
	{
		for (Node n = getFirstChildWm(); n != null; n = n.getNextSiblingWm())
		{
			// False nodes are skipped in both forms of markup.
			if (!n.isFalseNode())
				n.appendGeneratedMarkup(sb);
		}
	}

	public void appendOriginalMarkup(StringBuffer sb) throws WMDocumentException
	{
		// Reading the original markup needs the whole source, so the rest of the document is
		// loaded first.
		completeLoad();
		for (Node n = getFirstChildWm(); n != null; n = n.getNextSiblingWm())
		{
			if (!n.isFalseNode())
				n.appendOriginalMarkup(sb);
		}
	}

	/**
	 * The copy shares its child nodes, namespace declarations, DTD and source buffer with this
	 * document. It has no tree builder, so it never loads more itself.
	 */
	public Node getClone()
	{
		Document copy = new Document();
		copy.baseURL = baseURL;
		copy.dtd = dtd;
		copy.multiflags = multiflags;
		copy.firstChild = firstChild;
		copy.lastChild = lastChild;
		copy.firstNamespaceDecl = firstNamespaceDecl;
		copy.sourceBuffer = sourceBuffer;
		return copy;
	}

	public String toString()
	{
		return DOCUMENT_STR;
	}

	/**
	 * Returns the first element child of the document (the root element), or null.
	 */
	public ElementNode getFirstElement() throws WMDocumentException
	{
		// Moving through the siblings pulls tokens as needed. A non-false reference node that
		// points to an element also counts as the root element.
		for (Node n = getFirstChildWm(); n != null; n = n.getNextSiblingWm())
		{
			if (n instanceof ElementNode)
				return (ElementNode) n;
			if (n.getReferenceNode() instanceof ElementNode && !n.isFalseNode())
				return (ElementNode) n.getReferenceNode();
		}
		return null;
	}

	/**
	 * Returns a node standing for the siblings from start to end, which must have the same parent.
	 * The include flags say whether start and end themselves belong to the region.
	 */
	public Node getRegionNode(Node start, boolean startInclude, Node end, boolean endInclude)
		throws WMDocumentException
	{
		// Both ends must be non-null and have the same non-null parent; otherwise a
		// WMDocumentException is thrown.
		if (start == null || end == null)
			throw new WMDocumentException(WMDocumentExceptionBundle.class,
				WMDocumentExceptionBundle.NODE_REFERENCE_NULL, "");
		Node parent = start.getParent();
		if (parent == null || parent != end.getParent())
			throw new WMDocumentException(WMDocumentExceptionBundle.class,
				WMDocumentExceptionBundle.NOT_A_SIBLING, "");
		// An excluded end is replaced by its neighbouring sibling. Example: over siblings a, b, c,
		// with a and c excluded, the region is b. If there is no neighbour, an empty
		// FalseElementNode is returned.
		Node first = startInclude ? start : parent.getNextSiblingOfChild(start);
		Node last = endInclude ? end : parent.getPreviousSiblingOfChild(end);
		if (first == null || last == null)
			return new FalseElementNode(this, null, null);
		return new SiblingRegionNode(this, first, last, null, null);
	}

	/**
	 * Returns the prefixes declared anywhere in the document, each mapped to its uri (a Name);
	 * the first declaration of a prefix wins.
	 */
	public Values getNamespaces() throws WMDocumentException
	{
		// The keys are prefix strings.
		Values decls = new Values();
		collectNamespaces(this, decls);
		return decls;
	}

	void collectNamespaces(Node node, Values decls) throws WMDocumentException
	{
		for (Node n = node.getFirstChildWm(); n != null; n = n.getNextSiblingWm())
		{
			// Non-elements and false nodes are skipped together with everything below them.
			if (n.getNodeType() != org.w3c.dom.Node.ELEMENT_NODE || n.isFalseNode())
				continue;
			// Only declarations owned by this element are read; the walk stops at the first one
			// that belongs to another node. Because the search is depth-first, the first
			// declaration in document order wins.
			for (NamespaceDecl d = n.getFirstNamespaceDecl(); d != null && d.owner == n; d = d.next)
			{
				if (d.prefix != null && d.uri != null && decls.get(d.prefix.toString()) == null)
					decls.put(d.prefix.toString(), d.uri);
			}
			collectNamespaces(n, decls);
		}
	}

	// ------------------------------------------------------------------ IDs

	/**
	 * Declares attrPrefix:attrLocalName as the ID attribute of elements named
	 * elemPrefix:elemLocalName.
	 */
	public void declareIdAttribute(Name elemPrefix, Name elemLocalName, Name attrPrefix, Name attrLocalName)
	{
		// The three structures are created together, so idAttrDecls and idCache are non-null
		// whenever idAttrLocalNames is.
		if (idAttrLocalNames == null)
		{
			idAttrLocalNames = new List();
			idAttrDecls = new HashMap();
			idCache = new HashMap();
		}
		// Each local name is listed once, whichever element declares it.
		if (!idAttrLocalNames.contains(attrLocalName))
		{
			idAttrLocalNames.addElement(attrLocalName);
			idAttrLocalNameCount = idAttrLocalNames.size();
		}
		idAttrDecls.put(idKey(elemPrefix, elemLocalName, attrPrefix, attrLocalName), Boolean.TRUE);
	}

	static String idKey(Name elemPrefix, Name elemLocalName, Name attrPrefix, Name attrLocalName)
	{
		return new XmlName(elemPrefix, elemLocalName) + "/" + new XmlName(attrPrefix, attrLocalName);
	}

	/**
	 * Records node under the ID value if the attribute is a declared ID attribute of the element
	 * and no other element has that ID yet. Returns whether the node was recorded.
	 */
	public boolean cacheIfUnique(ElementNode node, Name elemPrefix, Name elemLocalName, Name attrPrefix,
		Name attrLocalName, String value)
	{
		if (idAttrDecls == null || value == null
			|| idAttrDecls.get(idKey(elemPrefix, elemLocalName, attrPrefix, attrLocalName)) == null)
			return false;
		// The first element with a given value keeps it. Later duplicates are not recorded and
		// return false.
		if (idCache.containsKey(value))
			return false;
		idCache.put(value, node);
		return true;
	}

	/**
	 * Returns the element whose ID attribute has the given value, or null.
	 */
	public Node getNodeById(String id) throws IOException, WMDocumentException
	{
		// IDs are recorded as elements are read, so the whole document is loaded before the
		// lookup.
		completeLoad();
		return idCache == null ? null : (Node) idCache.get(id);
	}

	// ------------------------------------------------------------------ org.w3c.dom.Document

	public DocumentType getDoctype()
	{
		completeLoadDOM();
		// A DocumentType child is returned first. Otherwise one is built from the DTD once and
		// kept. Its name stays null when the DTD gives no root name or fails.
		for (Node n = firstChild; n != null; n = n.next)
		{
			if (n instanceof DocumentType)
				return (DocumentType) n;
		}
		if (docType == null && dtd != null)
		{
			String name = null;
			try
			{
				XmlName root = dtd.getRootElementName();
				name = root == null ? null : root.toString();
			}
			catch (WMDocumentException e)
			{
			}
			docType = new DocumentTypeImpl(name, dtd.getPublicID(), dtd.getSystemID(), this);
		}
		return docType;
	}

	public DOMImplementation getImplementation()
	{
		return domImpl;
	}

	public Element getDocumentElement()
	{
		try
		{
			return getFirstElement();
		}
		catch (WMDocumentException e)
		{
			throw new DOMExceptionImpl(DOMException.INVALID_STATE_ERR, e);
		}
	}

	public Element createElement(String tagName) throws DOMException
	{
		checkValidName(tagName);
		ElementNode e = new ElementNode(this, null, Name.create(tagName));
		e.setDOM1(true);
		// Marked complete because no tokens are still to come for it.
		e.isComplete(true);
		return e;
	}

	public Element createElementNS(String namespaceURI, String qualifiedName) throws DOMException
	{
		checkValidName(qualifiedName);
		int colon = qualifiedName.indexOf(':');
		Name prefix = colon < 0 ? null : Name.create(qualifiedName.substring(0, colon));
		Name local = Name.create(colon < 0 ? qualifiedName : qualifiedName.substring(colon + 1));
		// A prefix requires a non-empty namespace, and the prefix "xml" requires the XML
		// namespace; either breach throws NAMESPACE_ERR.
		if (prefix != null && (namespaceURI == null || namespaceURI.length() == 0))
			throw new DOMExceptionImpl(DOMException.NAMESPACE_ERR, qualifiedName);
		if (prefix == xmlName && !defaultUri.toString().equals(namespaceURI))
			throw new DOMExceptionImpl(DOMException.NAMESPACE_ERR, qualifiedName);
		ElementNode e = new ElementNode(this, null, local);
		if (namespaceURI != null && namespaceURI.length() > 0)
		{
			// The namespace is declared on the element itself and becomes the element's own
			// namespace.
			e.assignNamespaceDecl(prefix, Name.create(namespaceURI));
			e.setNamespaceDecl(e.getFirstNamespaceDecl());
		}
		e.isComplete(true);
		return e;
	}

	public DocumentFragment createDocumentFragment()
	{
		throw new DOMExceptionImpl(DOMException.NOT_SUPPORTED_ERR, "createDocumentFragment");
	}

	public Text createTextNode(String data)
	{
		TextNode t = new TextNode(this, data);
		t.isComplete(true);
		return t;
	}

	public Comment createComment(String data)
	{
		CommentNode c = new CommentNode(this, data);
		c.isComplete(true);
		return c;
	}

	public CDATASection createCDATASection(String data) throws DOMException
	{
		CDataNode c = new CDataNode(this, data);
		c.isComplete(true);
		return c;
	}

	public ProcessingInstruction createProcessingInstruction(String target, String data) throws DOMException
	{
		checkValidName(target);
		PINode pi = new PINode(this, Name.create(target), data);
		pi.isComplete(true);
		return pi;
	}

	public Attr createAttribute(String name) throws DOMException
	{
		checkValidName(name);
		Attribute a = new Attribute(this, null, Name.create(name), "");
		a.setDOM1(true);
		return a;
	}

	public Attr createAttributeNS(String namespaceURI, String qualifiedName) throws DOMException
	{
		checkValidName(qualifiedName);
		int colon = qualifiedName.indexOf(':');
		Name prefix = colon < 0 ? null : Name.create(qualifiedName.substring(0, colon));
		Name local = Name.create(colon < 0 ? qualifiedName : qualifiedName.substring(colon + 1));
		if (prefix != null && (namespaceURI == null || namespaceURI.length() == 0))
			throw new DOMExceptionImpl(DOMException.NAMESPACE_ERR, qualifiedName);
		Attribute a = new Attribute(this, null, local, "");
		if (namespaceURI != null && namespaceURI.length() > 0)
			a.setNamespaceDecl(new NamespaceDecl(prefix, Name.create(namespaceURI)));
		return a;
	}

	public EntityReference createEntityReference(String name) throws DOMException
	{
		throw new DOMExceptionImpl(DOMException.NOT_SUPPORTED_ERR, "createEntityReference");
	}

	/**
	 * Copies a node of this or another DOM into this document.
	 */
	public org.w3c.dom.Node importNode(org.w3c.dom.Node node, boolean deep) throws DOMException
	{
		org.w3c.dom.Node copy;
		switch (node.getNodeType())
		{
		case org.w3c.dom.Node.ELEMENT_NODE:
		{
			// An element with no local name is copied as a level-1 element. Attributes that have a
			// namespace are copied with it.
			Element e = (node.getLocalName() == null)
				? createElement(node.getNodeName())
				: createElementNS(node.getNamespaceURI(), node.getNodeName());
			NamedNodeMap attrs = node.getAttributes();
			for (int i = 0; attrs != null && i < attrs.getLength(); i++)
			{
				org.w3c.dom.Node a = attrs.item(i);
				if (a.getLocalName() == null || a.getNamespaceURI() == null)
					e.setAttribute(a.getNodeName(), a.getNodeValue());
				else
					e.setAttributeNS(a.getNamespaceURI(), a.getNodeName(), a.getNodeValue());
			}
			copy = e;
			break;
		}
		case org.w3c.dom.Node.TEXT_NODE:
			copy = createTextNode(node.getNodeValue());
			break;
		case org.w3c.dom.Node.CDATA_SECTION_NODE:
			copy = createCDATASection(node.getNodeValue());
			break;
		case org.w3c.dom.Node.COMMENT_NODE:
			copy = createComment(node.getNodeValue());
			break;
		case org.w3c.dom.Node.PROCESSING_INSTRUCTION_NODE:
			copy = createProcessingInstruction(node.getNodeName(), node.getNodeValue());
			break;
		case org.w3c.dom.Node.ATTRIBUTE_NODE:
		{
			Attr a = (node.getLocalName() == null || node.getNamespaceURI() == null)
				? createAttribute(node.getNodeName())
				: createAttributeNS(node.getNamespaceURI(), node.getNodeName());
			a.setValue(node.getNodeValue());
			// Attributes return here, so their children are not imported even when deep is set.
			return a;
		}
		default:
			// Any other node type, such as a document or document type, throws NOT_SUPPORTED_ERR.
			throw new DOMExceptionImpl(DOMException.NOT_SUPPORTED_ERR, "importNode");
		}
		if (deep)
		{
			// Children are imported in order and recursively. An unsupported child type throws
			// partway through the copy.
			for (org.w3c.dom.Node c = node.getFirstChild(); c != null; c = c.getNextSibling())
				copy.appendChild(importNode(c, true));
		}
		return copy;
	}

	public org.w3c.dom.Node adoptNode(org.w3c.dom.Node source) throws DOMException
	{
		// A node of this document is returned as it is, still attached. Any other node is removed
		// from its parent, and a deep copy is returned in place of the node itself.
		if (source instanceof Node && ((Node) source).getDocument() == this)
			return source;
		org.w3c.dom.Node parent = source.getParentNode();
		if (parent != null)
			parent.removeChild(source);
		return importNode(source, true);
	}

	public Element getElementById(String elementId)
	{
		try
		{
			Node n = getNodeById(elementId);
			return (n instanceof Element) ? (Element) n : null;
		}
		catch (IOException e)
		{
			throw new DOMExceptionImpl(DOMException.INVALID_STATE_ERR, e);
		}
		catch (WMDocumentException e)
		{
			throw new DOMExceptionImpl(DOMException.INVALID_STATE_ERR, e);
		}
	}

	public String getInputEncoding()
	{
		// Always null.
		return null;
	}

	public String getXmlEncoding()
	{
		try
		{
			return getDocumentEncoding();
		}
		catch (WMDocumentException e)
		{
			// A failure while reading the encoding gives null instead of an exception.
			return null;
		}
	}

	public boolean getXmlStandalone()
	{
		return xmlStandalone;
	}

	public void setXmlStandalone(boolean xmlStandalone) throws DOMException
	{
		this.xmlStandalone = xmlStandalone;
	}

	public String getXmlVersion()
	{
		return xmlVersion;
	}

	public void setXmlVersion(String xmlVersion) throws DOMException
	{
		this.xmlVersion = xmlVersion;
	}

	public boolean getStrictErrorChecking()
	{
		return strictErrorChecking;
	}

	public void setStrictErrorChecking(boolean strictErrorChecking)
	{
		this.strictErrorChecking = strictErrorChecking;
	}

	public String getDocumentURI()
	{
		return documentURI;
	}

	public void setDocumentURI(String documentURI)
	{
		this.documentURI = documentURI;
	}

	public DOMConfiguration getDomConfig()
	{
		// There is no DOMConfiguration, so this is always null.
		return null;
	}

	public void normalizeDocument()
	{
		normalize();
	}

	public org.w3c.dom.Node renameNode(org.w3c.dom.Node n, String namespaceURI, String qualifiedName)
		throws DOMException
	{
		throw new DOMExceptionImpl(DOMException.NOT_SUPPORTED_ERR, "renameNode");
	}

	public NodeList getElementsByTagName(String tagname)
	{
		return super.getElementsByTagName(tagname);
	}
}
