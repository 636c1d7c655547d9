package com.wm.soap.coder;

import com.wm.lang.xml.ElementNode;

/**
 * The decoder for elements that claim no encoding style: it reads them literally, without
 * types. An element with child elements becomes an IData of them; any other element becomes its
 * text as a String. The first top element's content is the pipeline.
 */
class BogusDecoder extends StyleDecoder
{
	BogusDecoder(Context context, EncodingRegistry er)
	{
		super(context, er);
	}

	public void startDecoding()
	{
	}

	public void startElement(ElementNode node)
	{
		// Every element starts as a scalar. Child elements added later make endElement store its
		// children instead of its text.
		ProcessingState state = new ProcessingState();
		state.setAccessor(node.getLocalName().toString());
		state.setMode(ProcessingState.MODE_SCALAR);
		_context.pushState(state);
	}

	public void characters(String chars)
	{
		ProcessingState state = _context.getCurrentState();
		Object text = state.getValue();
		// Text arriving in several pieces is joined, so "ab" then "c" gives "abc".
		state.setValue(text == null ? chars : text + chars);
	}

	public void endElement()
	{
		ProcessingState state = _context.popState();
		// Children win over text, so the text of mixed content is dropped.
		Object value = state.getNumberOfChildren() > 0 ? state.getChildren() : state.getValue();
		ProcessingState parent = _context.getCurrentState();
		// No parent is left only when the root state itself was popped, and there is nothing to
		// attach it to.
		if (parent == null)
		{
			return;
		}
		if (parent.isRoot())
		{
			// Only the first top element sets the pipeline; later top elements are dropped.
			if (_context.notProcessedRoot())
			{
				_context.setProcessedRoot(true);
				_context.setPipeline(state.getChildren());
			}
		}
		else
		{
			parent.addChild(state.getAccessor(), value);
		}
		state.clear();
	}

	public void endDecoding()
	{
	}
}
