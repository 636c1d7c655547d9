package com.wm.soap.coder;

import com.wm.lang.xml.ElementNode;

/**
 * Decodes the elements of one encoding style. The caller reports each element as it walks the
 * body: startElement, characters for its text, endElement; the result is the context's pipeline.
 */
public abstract class StyleDecoder
{
	/**
	 * Decoded values go into the context, and its pipeline is the result.
	 */
	protected Context _context;
	protected EncodingRegistry _er;

	protected StyleDecoder(Context context, EncodingRegistry er)
	{
		_context = context;
		_er = er;
	}

	public abstract void startDecoding();

	/**
	 * Called for each element in document order. The characters and endElement calls that follow
	 * belong to this element.
	 */
	public abstract void startElement(ElementNode node);

	public abstract void characters(String chars);

	/**
	 * No node is passed in, so an implementation must track the open elements itself to know which
	 * one ends.
	 */
	public abstract void endElement();

	public abstract void endDecoding();
}
