package com.wm.lang.flow.sig;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.lang.flow.FlowElement;
import com.wm.lang.flow.FlowMapSet;
import com.wm.lang.flow.MapWmPathInfo;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordWmPathProcessor;
import com.wm.lang.ns.NSSignature;
import com.wm.lang.ns.Namespace;

/**
 * Collects the pipeline signature (the fields present before and after a step) while walking a
 * flow up to a selected step. This base class handles the steps that just run their children in
 * order (sequences); the subclasses handle invokes, maps, branches, loops and repeats. done is
 * set once the selected step has been reached, which ends the walk.
 */
public class Signature
{
	protected FlowElement node;
	protected Namespace namespace;
	/**
	 * Once true, the loop over the remaining children stops.
	 */
	protected boolean done;

	public Signature(FlowElement node, Namespace namespace)
	{
		this.node = node;
		this.namespace = namespace;
	}

	public boolean isDone()
	{
		return done;
	}

	/**
	 * Adds the signature of this step's children, in order, to sig, stopping at the selected
	 * step. Reaching the step itself ends the walk with the pipeline as it is before the step.
	 */
	public void addSignature(NSSignature sig, FlowElement input)
	{
		if (sig == null)
			return;
		// The step counts as reached before its children, so sig holds the pipeline before the
		// step.
		if (node == input) {
			done = true;
			return;
		}
		// Disabled steps add nothing to the signature.
		if (!node.isEnabled())
			return;
		FlowElement[] nodes = node.getNodes();
		if (nodes == null || nodes.length == 0)
			return;
		NSSignature newSig = createScope(sig);
		for (int i = 0; i < nodes.length && !done; i++)
			done = SignatureState.collectSignature(newSig, nodes[i], input, namespace);
		if (done) {
			// When the walk stopped inside, the children's signature replaces the outer one.
			sig.setInput(newSig.getInput());
			sig.setOutput(newSig.getOutput());
		}
		else
			recoverScope(sig.getInput(), newSig.getInput());
	}

	/**
	 * Returns the signature the step's children see: the document at the step's scope when it
	 * has one, else the pipeline itself.
	 */
	NSSignature createScope(NSSignature sig)
	{
		String scope = node.getScope();
		NSRecord in = sig.getInput();
		// An empty scope counts as no scope.
		if (scope != null && scope.length() > 0 && in != null) {
			NSField field = NSRecordWmPathProcessor.get(in, scope);
			// A scope that is missing or not a document gives the children an empty document.
			NSRecord scoped = (field instanceof NSRecord) ? (NSRecord) field : new NSRecord(namespace);
			// A scoped step starts with an empty output.
			return new NSSignature(scoped, new NSRecord(namespace));
		}
		// Without a scope the children use the same records, so their changes land in place.
		return new NSSignature(in, sig.getOutput());
	}

	/**
	 * Carries the pipeline the children left back into the enclosing pipeline: into the
	 * document at the step's scope, or in place of the pipeline's own fields.
	 */
	void recoverScope(NSRecord pipeline, NSRecord scoped)
	{
		if (pipeline == null || scoped == null)
			return;
		String scope = node.getScope();
		if (scope != null && scope.length() > 0) {
			NSField field = NSRecordWmPathProcessor.get(pipeline, scope);
			// The children worked on the scoped document itself; nothing is left to copy.
			if (field == scoped)
				return;
			NSRecord target = (field instanceof NSRecord) ? (NSRecord) field : null;
			if (target == null) {
				// A missing scope document is created in the pipeline before the fields are copied
				// in.
				field = NSRecordWmPathProcessor.create(pipeline, scope);
				target = (field instanceof NSRecord) ? (NSRecord) field : null;
			}
			if (target != null)
				replaceFields(target, scoped);
			return;
		}
		// When createScope shared the record there is nothing to copy.
		if (pipeline != scoped)
			replaceFields(pipeline, scoped);
	}

	static void replaceFields(NSRecord target, NSRecord source)
	{
		NSField[] fields = source.getFieldNodes();
		// All target fields go first, so fields the children removed are gone; the source's field
		// objects are added, not copies.
		target.removeAllFields();
		if (fields != null)
			for (int i = 0; i < fields.length; i++)
				target.addField(fields[i]);
	}

	/**
	 * Marks the fields of the record, and of the documents in it, as editable or not.
	 */
	public static void markNode(NSRecord record, boolean editable)
	{
		if (record == null)
			return;
		record.setUIEditable(editable);
		NSField[] fields = record.getFieldNodes();
		if (fields == null)
			return;
		for (int i = 0; i < fields.length; i++) {
			// Documents recurse so nested fields get the same flag; each document's own flag is
			// set at the top of the call.
			if (fields[i] instanceof NSRecord)
				markNode((NSRecord) fields[i], editable);
			else
				fields[i].setUIEditable(editable);
		}
	}

	/**
	 * Adds the field a MAP set value writes to the record; when the value set is a document,
	 * its keys become fields of that document too.
	 */
	static void addFieldsFromData(NSRecord pipeline, FlowMapSet set)
	{
		MapWmPathInfo path = set.getParsedPath();
		if (pipeline == null || path == null)
			return;
		NSField field = NSRecordWmPathProcessor.get(pipeline, path.getPathItems());
		// The field is created when the path does not exist yet.
		if (field == null)
			field = NSRecordWmPathProcessor.create(pipeline, path.getPathItems());
		Object data = set.getInput();
		// Only a document field set from an IData value gains subfields.
		if (!(field instanceof NSRecord) || !(data instanceof IData))
			return;
		NSRecord record = (NSRecord) field;
		IDataCursor cursor = ((IData) data).getCursor();
		try {
			while (cursor.next()) {
				String key = cursor.getKey();
				// Existing fields are kept; only new keys are added, typed from their sample
				// values.
				if (key != null && record.getFieldByName(key) == null) {
					NSField sample = NSRecord.createFromSample(cursor.getValue(), key);
					// A value createFromSample cannot type adds no field.
					if (sample != null)
						record.addField(sample);
				}
			}
		}
		finally {
			cursor.destroy();
		}
	}
}
