/*
 * One class serves four DOM node kinds. getNodeName picks a fixed name from the record's node
 * type, or falls back to the record's qualified name. Data, node value, text content, length and
 * substrings are all derived from the string readText returns. Every method that would change the
 * node throws NO_MODIFICATION_ALLOWED_ERR.
 */
package com.wm.cacheddom;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMException;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

/**
 * <p>
 * Overview</br>
 * Read-only text, CDATA section, comment or processing instruction of a cached document; the
 * node type comes from its record. Its text is kept in segments in the partitions; a text node
 * whose text spans several partitions is a SpannedCachedTextImpl.
 * </p>
 */
public class CachedCharacterDataImpl extends CachedNodeImpl implements Text, CDATASection, Comment,
		ProcessingInstruction {

	CachedCharacterDataImpl() {
	}

	@Override
	public String getNodeName() {
		// Text, CDATA and comment nodes get the fixed DOM names. Any other type this class stands
		// for, a processing instruction, uses its record's qualified name, which is also what
		// getTarget returns.
		switch (getNodeType()) {
			case TEXT_NODE:
				return "#text";
			case CDATA_SECTION_NODE:
				return "#cdata-section";
			case COMMENT_NODE:
				return "#comment";
			default:
				return qname();
		}
	}

	public String getData() throws DOMException {
		// getNodeValue and getTextContent return this same string, and getLength and substringData
		// measure and slice it.
		return readText();
	}

	@Override
	public String getNodeValue() {
		return getData();
	}

	@Override
	public String getTextContent() {
		return getNodeValue();
	}

	public int getLength() {
		// Obtains the whole data string just to count its chars.
		return getData().length();
	}

	public String substringData(int offset, int count) throws DOMException {
		String data = getData();
		// An offset equal to the length is allowed and yields an empty string. A negative count,
		// or an offset outside 0..length, throws INDEX_SIZE_ERR.
		if (offset < 0 || offset > data.length() || count < 0)
			throw new DOMException(DOMException.INDEX_SIZE_ERR, "offset " + offset);
		// The end is clipped to the data length, so a count past the end returns the rest: with
		// data "hello", offset 3 and count 10 give "lo".
		return data.substring(offset, Math.min(data.length(), offset + count));
	}

	public String getTarget() {
		// A processing instruction's target is its record name, the same string getNodeName
		// returns for it.
		return qname();
	}

	public void setData(String data) throws DOMException {
		// Every mutator in this class, splitText and replaceWholeText included, throws instead of
		// changing the record.
		throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, READ_ONLY_IMPL);
	}

	public void appendData(String arg) throws DOMException {
		throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, READ_ONLY_IMPL);
	}

	public void insertData(int offset, String arg) throws DOMException {
		throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, READ_ONLY_IMPL);
	}

	public void deleteData(int offset, int count) throws DOMException {
		throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, READ_ONLY_IMPL);
	}

	public void replaceData(int offset, int count, String arg) throws DOMException {
		throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, READ_ONLY_IMPL);
	}

	public Text splitText(int offset) throws DOMException {
		throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, READ_ONLY_IMPL);
	}

	public boolean isElementContentWhitespace() {
		// Always false: no text node is flagged as ignorable whitespace, whatever the DTD
		// declares.
		return false;
	}

	public String getWholeText() {
		StringBuilder sb = new StringBuilder(getData());
		// Only following siblings are gathered, and the walk stops at the first sibling that is
		// neither text nor CDATA. For text "a", CDATA "b", a comment, then text "c", calling this
		// on the first node gives "ab". Adjacent text before this node is not included.
		for (org.w3c.dom.Node n = getNextSibling(); n != null
				&& (n.getNodeType() == TEXT_NODE || n.getNodeType() == CDATA_SECTION_NODE); n = n.getNextSibling())
			sb.append(n.getNodeValue());
		return sb.toString();
	}

	public Text replaceWholeText(String content) throws DOMException {
		throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, READ_ONLY_IMPL);
	}
}
