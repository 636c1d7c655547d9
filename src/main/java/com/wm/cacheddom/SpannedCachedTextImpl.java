/*
 * Text node form of spanned character data. It reports TEXT_NODE and "#text" and prints its
 * rebuilt data in walk. splitText and replaceWholeText are rejected as read only, and getWholeText
 * and isElementContentWhitespace are unsupported.
 */
package com.wm.cacheddom;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class SpannedCachedTextImpl extends SpannedCachedCharacterDataImpl implements Text  {
	 SpannedCachedTextImpl(CachedDocumentImpl doc) {
		setDoc(doc);
	 }
	 
	 SpannedCachedTextImpl() {
	 }

	@Override
	public short getNodeType() {
		return Node.TEXT_NODE;
	}

	/**
	 * Indents by the first n chars of PAD. getData fetches every partition that holds a segment.
	 */
	@Override
	public void walk(int n) {
		System.out.println(PAD.substring(0, n) + "Text: " + getData());
	}

	@Override
	public Text splitText(int offset) throws DOMException {
		throw new DOMException(
				DOMException.NO_MODIFICATION_ALLOWED_ERR,
				READ_ONLY_IMPL);
	}

	@Override
	public Text replaceWholeText(String content) throws DOMException {
		throw new DOMException(
				DOMException.NO_MODIFICATION_ALLOWED_ERR,
				READ_ONLY_IMPL);
	}

	@Override
	public String getWholeText() {
		throw new DOMException(
				DOMException.NOT_SUPPORTED_ERR,
				MISSING_IMPL);
	}

	@Override
	public boolean isElementContentWhitespace() {
		throw new DOMException(
				DOMException.NOT_SUPPORTED_ERR,
				MISSING_IMPL);
	}

	@Override
	public String getNodeName() {
		return "#text";
	}
	

}
