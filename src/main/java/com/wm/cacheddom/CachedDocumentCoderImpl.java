package com.wm.cacheddom;

import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xml.XmlName;
import com.wm.lang.xml.token.SourceBuffer;
import com.wm.lang.xml.token.Token;
import com.wm.lang.xml.token.TokenAttribute;
import com.wm.lang.xml.token.TokenException;
import com.wm.lang.xml.token.TokenProcessor;
import com.wm.lang.xml.token.TokenSource;
import com.wm.lang.xml.token.TokenSourceFactory;
import com.wm.lang.xml.token.WMTokenSource;
import com.wm.lang.xml.token.WmDocReader;
import com.wm.lang.xml.token.resources.TokenExceptionBundle;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * <p>
 * Overview</br>
 * The parser of cached documents: reads XML with the native tokenizer and encodes each node
 * into the partitions of a new CachedDocumentImpl as it goes, so only the open elements and the
 * partitions in the pool stay on the heap. The source text is dropped as soon as it is encoded.
 * </br></br>
 * Implementation</br>
 * Nodes are encoded in document order; the links that are only known later (next sibling, first
 * and last child) are written back into the records of the parent and of the previous sibling.
 * Text that would not fit well into a node partition goes into text-only partitions, in segments.
 * </p>
 */
public class CachedDocumentCoderImpl {

	static final String XMLNS_URI = "http://www.w3.org/2000/xmlns/";
	static final String XML_URI = "http://www.w3.org/XML/1998/namespace";

	/** an open element: its id, its last child and the namespaces it declares */
	static final class Frame {
		int id;
		int lastChild;
		String qname;
		HashMap<String, String> namespaces;
		Frame parent;

		/**
		 * The innermost declaration wins. A prefix mapped to null (from xmlns="" or xmlns:p="")
		 * stops the search and gives null. "xml" resolves to its fixed URI only when no frame
		 * declares it.
		 */
		String lookup(String prefix) {
			for (Frame f = this; f != null; f = f.parent) {
				if (f.namespaces != null && f.namespaces.containsKey(prefix))
					return f.namespaces.get(prefix);
			}
			if ("xml".equals(prefix))
				return XML_URI;
			return null;
		}
	}

	CachedDocumentImpl doc;
	PartitionTable ptable;
	/** texts longer than this go into text-only partitions */
	int inlineLimit;

	public CachedDocumentImpl parse(InputStream in, String systemId, XMLStore store) throws IOException, WMDocumentException {
		return parse(in, null, systemId, store);
	}

	public CachedDocumentImpl parse(InputStream in, String encoding, String systemId, XMLStore store)
			throws IOException, WMDocumentException {
		WmDocReader reader = WmDocReader.create(in, systemId, encoding);
		// Transcoding is turned on only when the caller names no encoding.
		if (encoding == null)
			reader.allowTranscoding(true);
		return parse(reader, systemId, store);
	}

	public CachedDocumentImpl parse(Reader reader, final String systemId, XMLStore store) throws IOException, WMDocumentException {
		int partitionBytes = store.getDefaultPartitionBytes();
		doc = new CachedDocumentImpl(store, partitionBytes);
		doc.documentURI = systemId;
		ptable = doc.ptable;
		// For example, 65536-byte partitions give 4096 chars; very small partitions still inline
		// up to 16 chars.
		inlineLimit = Math.max(16, partitionBytes / 16);
		// This processor takes no action on tokens, because build pulls each token itself with
		// nextToken. It only supplies the base URL.
		TokenProcessor processor = new TokenProcessor() {
			TokenSource source;

			public void setTokenSource(TokenSource s) {
				source = s;
			}

			public TokenSource getTokenSource() {
				return source;
			}

			public String getBaseURL() {
				return systemId;
			}

			public void processNextToken(Token token) {
			}
		};
		// On a token error or runtime exception, the half-built document's partitions go back to
		// the store before the exception leaves.
		try {
			WMTokenSource ts = new WMTokenSource(processor, reader, true, TokenSourceFactory.SYNTAX_XML, false);
			try {
				build(ts);
			} finally {
				ts.close();
			}
		} catch (TokenException e) {
			doc.release();
			if (e.getInfo() != null)
				throw new WMDocumentException(e.getInfo());
			throw new WMDocumentException(e.getMessage());
		} catch (RuntimeException e) {
			doc.release();
			throw e;
		}
		return doc;
	}

	void build(WMTokenSource ts) throws IOException, TokenException {
		SourceBuffer buf = ts.getSourceBuffer();
		Frame top = new Frame();
		// The document record is encoded before any other. A frame with no parent stands for the
		// document level.
		top.id = encode(Node.DOCUMENT, 0, 0, 0, null);
		XmlName xmlName = new XmlName();
		Token token;
		while ((token = ts.nextToken()) != null) {
			// Source before the current token is no longer needed; offsets inside this token stay
			// valid.
			if (token.startSourceOffset > 0)
				buf.purge(token.startSourceOffset);
			switch (token.type) {
				case Token.STARTELEMENT:
				case Token.EMPTYELEMENT:
					top = startElement(token, top);
					// An empty element gets its record and its attributes but never becomes the
					// open element.
					if (token.type == Token.EMPTYELEMENT)
						top = top.parent;
					break;
				case Token.ENDELEMENT: {
					String name = new XmlName(token.nsPrefix, token.localName).toString();
					// An end tag must match the open element's qualified name; one at document
					// level is an error.
					if (top.parent == null || !name.equals(top.qname))
						throw new TokenException(TokenExceptionBundle.class, TokenExceptionBundle.EXPECTING_GOT, "",
							new String[] { top.parent == null ? "" : top.qname, name });
					top = top.parent;
					break;
				}
				case Token.TEXT:
				case Token.CDATA: {
					// Text at document level, including whitespace around the document element,
					// makes no node.
					if (top.parent == null)
						break; // text outside the document element
					String text = token.text != null ? token.text : buf.getString(token.startTextOffset, token.endTextOffset);
					// Empty text makes no node, but an empty CDATA section does.
					if (text.length() > 0 || token.type == Token.CDATA)
						link(top, encode(token.type == Token.TEXT ? Node.TEXT : Node.CDATA, top.id, text.length(), 0, text));
					break;
				}
				case Token.COMMENT:
					if (!token.ignore)
						link(top, encode(Node.COMMENT, top.id, 0, 0,
							buf.getString(token.startTextOffset, token.endTextOffset)));
					break;
				case Token.PI: {
					String target = token.localName.toString();
					String data = token.text != null ? token.text : buf.getString(token.startTextOffset, token.endTextOffset);
					// The XML declaration makes no node. A missing encoding leaves null; a missing
					// version keeps "1.0".
					if (target.equals("xml")) {
						doc.xmlEncoding = pseudoAttribute(data, "encoding");
						String version = pseudoAttribute(data, "version");
						if (version != null)
							doc.xmlVersion = version;
						doc.xmlStandalone = "yes".equals(pseudoAttribute(data, "standalone"));
						break;
					}
					link(top, encode(Node.PI, top.id, doc.nameIndex(target), 0, data));
					break;
				}
				case Token.ATTLISTDECL:
					// Only the local name is kept, so the ID rule applies to that attribute name
					// on every element.
					if (token.idAttributeLocalName != null)
						doc.idAttributes.add(token.idAttributeLocalName.toString());
					break;
				default:
					break;
			}
		}
		// Input ended while an element was still open.
		if (top.parent != null)
			throw new TokenException(TokenExceptionBundle.class, TokenExceptionBundle.ELEMENT_MISSING_END_TAG, "",
				top.qname);
	}

	Frame startElement(Token token, Frame parent) throws TokenException {
		Frame frame = new Frame();
		frame.parent = parent;
		frame.qname = new XmlName(token.nsPrefix, token.localName).toString();
		// the token lists the attributes in reverse order
		ArrayList<TokenAttribute> attrs = new ArrayList<TokenAttribute>();
		// Inserting at 0 turns the token's reverse order back into source order: c, b, a becomes
		// a, b, c.
		for (TokenAttribute a = token.firstAssignedAttribute; a != null; a = a.next)
			attrs.add(0, a);
		// Declarations are gathered before any name is resolved, so the element and its attributes
		// see the namespaces declared on the element itself.
		for (TokenAttribute a : attrs) {
			String p = a.nsPrefix == null ? null : a.nsPrefix.toString();
			String l = a.localName.toString();
			if ("xmlns".equals(p) || (p == null && "xmlns".equals(l))) {
				if (frame.namespaces == null)
					frame.namespaces = new HashMap<String, String>();
				// The default namespace is kept under the key null. An empty value is stored as
				// null, which undeclares the prefix for lookup.
				frame.namespaces.put(p == null ? null : l, a.value.length() == 0 ? null : a.value);
			}
		}
		String prefix = token.nsPrefix == null ? null : token.nsPrefix.toString();
		String uri = frame.lookup(prefix);
		if (prefix != null && uri == null)
			throw new TokenException(TokenExceptionBundle.class, TokenExceptionBundle.NS_NOT_DEFINED_ELEMENT, "",
				new String[] { prefix, token.localName.toString() });
		// The URI index is multiplied by 16777216 and added to the name index, so the name index
		// must stay below 16777216. For example, URI 2 and name 5 give 33554437.
		int name = doc.uriIndex(uri) * 16777216 + doc.nameIndex(frame.qname);
		// The attributes are encoded right after this record, with nothing in between, because
		// CachedElementImpl finds attribute i at the element id + 1 + i.
		frame.id = encode(Node.ELEMENT, parent.id, name, attrs.size(), null);
		link(parent, frame.id);
		int prevAttr = 0;
		for (TokenAttribute a : attrs) {
			String p = a.nsPrefix == null ? null : a.nsPrefix.toString();
			String l = a.localName.toString();
			String attrUri = null;
			// Declarations take the xmlns namespace; unprefixed attributes take no namespace, not
			// the default one.
			if ("xmlns".equals(p) || (p == null && "xmlns".equals(l)))
				attrUri = XMLNS_URI;
			else if (p != null) {
				attrUri = frame.lookup(p);
				if (attrUri == null)
					throw new TokenException(TokenExceptionBundle.class, TokenExceptionBundle.NS_NOT_DEFINED_ATTRIBUTE, "",
						new String[] { p, l, prefix == null ? "" : prefix, token.localName.toString() });
			}
			String qname = p == null ? l : p + ":" + l;
			int id = encode(Node.ATTRIBUTE, frame.id, doc.uriIndex(attrUri) * 16777216 + doc.nameIndex(qname), 0, a.value);
			// Attributes are chained through R_NEXT only; they are never in the child list.
			if (prevAttr != 0)
				set(prevAttr, CachedNodeImpl.R_NEXT, id);
			prevAttr = id;
			// The first element with a given ID value keeps it; later duplicates are ignored.
			if (doc.idAttributes.contains(l) && !doc.ids.containsKey(a.value))
				doc.ids.put(a.value, frame.id);
		}
		return frame;
	}

	static String pseudoAttribute(String data, String name) {
		// The first occurrence of name anywhere in data is used, then the next '=', then a value
		// in either quote. For example, version="1.0" encoding='UTF-8' gives "UTF-8" for encoding.
		// It returns null when the name, '=' or closing quote is missing.
		int i = data.indexOf(name);
		if (i < 0)
			return null;
		i = data.indexOf('=', i);
		if (i < 0)
			return null;
		i++;
		while (i < data.length() && Character.isWhitespace(data.charAt(i)))
			i++;
		if (i >= data.length())
			return null;
		char quote = data.charAt(i);
		int end = data.indexOf(quote, i + 1);
		return end < 0 ? null : data.substring(i + 1, end);
	}

	/** node types, as in org.w3c.dom.Node */
	interface Node {
		int ELEMENT = 1;
		int ATTRIBUTE = 2;
		int TEXT = 3;
		int CDATA = 4;
		int PI = 7;
		int COMMENT = 8;
		int DOCUMENT = 9;
	}

	/**
	 * Encodes one node record and returns its id. text, when given, is written into segments.
	 */
	int encode(int type, int parent, int name, int count, String text) {
		int[] segs = null;
		int inlineChars = 0;
		if (text != null) {
			// Short text goes into this node's own partition as one segment. Longer text is
			// written to text-only partitions before the record is reserved.
			if (text.length() <= inlineLimit)
				inlineChars = CachedPartitionImpl.segmentSize(text.length());
			else
				segs = writeTextOnly(text);
			// For nodes with text, count becomes the number of segments, overriding the given
			// value.
			count = segs == null ? 1 : segs.length / 2;
		}
		// Room is reserved for the record, two props per segment and the inline chars, so the
		// record and its inline text share one partition.
		ptable.reserve(CachedNodeImpl.R_SEGS + (count > 0 && text != null ? count * 2 : 0), inlineChars);
		// Inline chars are encoded before the record so that their partition index and offset can
		// be written into it.
		if (text != null && segs == null) {
			CachedPartitionImpl p = ptable.curPartition;
			char[] chars = text.toCharArray();
			segs = new int[] { p.tableIndex, p.encodeChars(chars, 0, chars.length) };
		}
		int id = ptable.encodeEvent(type, (byte) 0, (char) 0);
		ptable.encodeProp(parent);  // R_PARENT
		ptable.encodeProp(0);       // R_NEXT
		ptable.encodeProp(0);       // R_PREV
		ptable.encodeProp(0);       // R_FIRST
		ptable.encodeProp(0);       // R_LAST
		ptable.encodeProp(name);    // R_NAME (the text length for text nodes)
		ptable.encodeProp(count);   // R_COUNT
		if (segs != null) {
			for (int i = 0; i < segs.length; i++)
				ptable.encodeProp(segs[i]);
		}
		return id;
	}

	/**
	 * Writes text into text-only partitions and returns the pairs of partition index and offset
	 * of its segments.
	 */
	int[] writeTextOnly(String text) {
		char[] chars = text.toCharArray();
		ArrayList<Integer> segs = new ArrayList<Integer>();
		int done = 0;
		while (done < chars.length) {
			// a partition that went to the store is not written to again
			if (ptable.curTextOnlyPartition != null && !ptable.pool.contains(ptable.curTextOnlyPartition))
				ptable.alloc(true, 0, 0);
			int avail = ptable.getAvailCharSpace();
			// Each segment takes the chars still to write, at most the available space less 2.
			int len = Math.min(chars.length - done, avail - 2);
			CachedPartitionImpl p = ptable.curTextOnlyPartition;
			segs.add(p.tableIndex);
			segs.add(p.encodeChars(chars, done, len));
			done += len;
		}
		int[] result = new int[segs.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = segs.get(i);
		return result;
	}

	/**
	 * Links a new child into its parent's child list.
	 */
	void link(Frame parent, int child) {
		// Links are written back into earlier records, because a node's next sibling and last
		// child are only known after later tokens. R_LAST always moves to the new child.
		if (parent.lastChild == 0)
			set(parent.id, CachedNodeImpl.R_FIRST, child);
		else {
			set(parent.lastChild, CachedNodeImpl.R_NEXT, child);
			set(child, CachedNodeImpl.R_PREV, parent.lastChild);
		}
		set(parent.id, CachedNodeImpl.R_LAST, child);
		parent.lastChild = child;
	}

	void set(int nodeId, int offset, int value) {
		ptable.getLocator(nodeId).set(offset, value);
	}
}
