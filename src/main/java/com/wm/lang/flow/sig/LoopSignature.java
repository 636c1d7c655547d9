package com.wm.lang.flow.sig;

import com.wm.lang.flow.FlowElement;
import com.wm.lang.flow.FlowLoop;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordWmPathProcessor;
import com.wm.lang.ns.NSSignature;
import com.wm.lang.ns.WmPathInfo;
import com.wm.lang.ns.Namespace;

/**
 * Signature of a LOOP step. Inside the loop the in-array and the out-array stand for one
 * element each, so their dimension is one less than outside; after the loop the out-array is
 * an array again.
 */
public class LoopSignature extends Signature
{
	public LoopSignature(FlowLoop n, Namespace name)
	{
		super(n, name);
	}

	public void addSignature(NSSignature sig, FlowElement input)
	{
		if (sig == null)
			return;
		// Reaching the selected step itself ends the walk before any dimension changes.
		if (node == input) {
			done = true;
			return;
		}
		if (!node.isEnabled())
			return;
		FlowElement[] nodes = node.getNodes();
		if (nodes == null || nodes.length == 0)
			return;
		FlowLoop loop = (FlowLoop) node;
		NSSignature newSig = createScope(sig);
		String inArray = loop.getInArray();
		String outArray = loop.getOutArray();
		// Both arrays lose one dimension before the children are walked, so the children see one
		// element of each.
		dimReduction(newSig.getInput(), inArray);
		dimReduction(newSig.getInput(), outArray);
		for (int i = 0; i < nodes.length && !done; i++)
			done = SignatureState.collectSignature(newSig, nodes[i], input, namespace);
		// A walk that stopped inside keeps the reduced dimensions, since the selected step sees
		// elements.
		if (done) {
			sig.setInput(newSig.getInput());
			sig.setOutput(newSig.getOutput());
			return;
		}
		// Only after walking the whole loop; the array shape comes back before the pipeline is
		// merged.
		dimIncrease(newSig.getInput(), inArray);
		dimIncrease(newSig.getInput(), outArray);
		recoverScope(sig.getInput(), newSig.getInput());
	}

	/**
	 * Lowers the dimension of the field at the path by one, if it is an array.
	 */
	public static void dimReduction(NSRecord pipeline, String path)
	{
		NSField field = getField(pipeline, path);
		// A field that is not an array keeps dimension 0.
		if (field != null && field.getDimensions() > 0)
			field.setDimensions(field.getDimensions() - 1);
	}

	/**
	 * Raises the dimension of the field at the path by one, up to a table.
	 */
	public static void dimIncrease(NSRecord pipeline, String path)
	{
		NSField field = getField(pipeline, path);
		// Capped at 2; a scalar reduced and then raised ends up at dimension 1.
		if (field != null && field.getDimensions() < 2)
			field.setDimensions(field.getDimensions() + 1);
	}

	static NSField getField(NSRecord pipeline, String path)
	{
		// No pipeline or path means no field and no dimension change.
		if (pipeline == null || path == null || path.length() == 0)
			return null;
		return NSRecordWmPathProcessor.get(pipeline, WmPathInfo.parsePath(path), false);
	}
}
