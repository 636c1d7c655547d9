package com.wm.lang.flow.sig;

import com.wm.lang.flow.FlowBranch;
import com.wm.lang.flow.FlowElement;
import com.wm.lang.flow.FlowExit;
import com.wm.lang.flow.FlowInvoke;
import com.wm.lang.flow.FlowLoop;
import com.wm.lang.flow.FlowMap;
import com.wm.lang.flow.FlowRetry;
import com.wm.lang.flow.FlowRoot;
import com.wm.lang.flow.FlowSequence;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;
import com.wm.lang.ns.NSRecordUtil;
import com.wm.lang.ns.NSRecordWmPathProcessor;
import com.wm.lang.ns.NSSignature;
import com.wm.lang.ns.Namespace;
import com.wm.lang.ns.WmPathInfo;
import com.wm.lang.ns.WmPathItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SignatureState {
	FlowRoot root;
	Namespace namespace;
	NSSignature serviceSig;
	FlowElement lastNode;

	public SignatureState(FlowRoot root, Namespace namespace, NSSignature serviceSig) {
		this.root = root;
		this.namespace = namespace;
		this.serviceSig = serviceSig;
	}

	public NSSignature getPipelineSignature(FlowElement selected) {
		// create an empty signature
		NSRecord in = new NSRecord(namespace);
		NSRecord out = new NSRecord(namespace);

		// add the service input signature
		if (this.serviceSig != null && this.serviceSig.getInput() != null) {
			NSRecord input = (NSRecord) this.serviceSig.getInput().deepClone();
			Signature.markNode(input, false);
			NSRecordUtil.merge(input, in);
		}

		NSSignature sig = new NSSignature(in, out);

		// walk the children and process the tree
		FlowElement[] nodes = this.root.getNodes();

		if (nodes == null || nodes.length == 0)
			return sig;

		for (int i = 0; i < nodes.length; i++) {
			// Loop children could depend on the service output... bring it in
			if (nodes[i] instanceof FlowLoop && this.serviceSig != null && this.serviceSig.getOutput() != null) {
				NSRecord output = (NSRecord) this.serviceSig.getOutput().deepClone();
				Signature.markNode(output, false);
				NSRecordUtil.merge(output, sig.getOutput(), false);
			}

			// A true result means the selected step has been reached or collection must stop, so
			// later steps are ignored.
			boolean done = collectSignature(sig, nodes[i], selected, this.namespace);
			if (done)
				break;
		}

		// if there is a service output, merge that in after processing the
		// steps
		if (this.serviceSig != null && this.serviceSig.getOutput() != null && isLastNode(selected)) {
			NSRecord serviceOutput = (NSRecord) this.serviceSig.getOutput().deepClone();
			Signature.markNode(serviceOutput, false);
			// Service output is merged last so it reflects the pipeline after the steps, without
			// duplicating fields of the same type and dimension.
			customMerge(serviceOutput, sig.getOutput(), selected);
			// reduce the dimensions of the loop arrays when the selected step is inside loops
			adjustLastMapOrInvokeInALoop(selected, sig.getOutput());

		}

		return sig;
	}

	/**
	 * This method merges  2 pipeline records. It ensures that the same field with the same
	 * dimensionality is not added multiple times in the output pipeline.
	 * 
	 * @param source
	 * @param destination
	 */
	public static void customMerge(NSRecord source, NSRecord destination, final FlowElement selected) {

		if (destination == null || source == null) {
			return;
		}

		// nothing to merge
		if (source.getFieldCount() < 1)
			return;

		// Works on a shallow clone so handled fields can be struck off without changing the
		// caller's source; whatever is left afterwards is appended.
		NSRecord cloneOfSource = (NSRecord) source.clone();
		NSField[] destinationFields = destination.getFieldNodes();
		// Walks a snapshot of the destination fields taken before any additions, so fields added
		// inside this loop are not revisited and the index i still matches the position used by
		// insertFieldAt.
		for (int i = 0; i < destinationFields.length; i++) {
			NSField sourceField = cloneOfSource.getFieldByName(destinationFields[i].getName());

			if (sourceFieldExists(sourceField)) {

				// skip a record source field whose destination is a record reference
				if (sourceField.getType() != NSField.FIELD_RECORD || destinationFields[i].getType() != NSField.FIELD_RECORDREF) {
					// if the type or the dimension of the fields differ
					if (eitherTypeOrDimensionDoNotMatch(sourceField, destinationFields[i], selected)) {
						NSField[] fs = destination.getFieldsByName(destinationFields[i].getName());
						// A single field of this name with a different type or dimension keeps the
						// existing one and adds the source field beside it, so both shapes appear
						// in the pipeline.
						if (fs.length == 1) {
							destination.addField(sourceField);
						} else {
							// multiple duplicate fields
							boolean foundSameField = false;
							// With duplicates, the source field is added only when no other
							// duplicate already matches its type and dimensions, so the same field
							// with the same shape is never added twice.
							for (int j = 0; j < fs.length; j++) {

								if (fs[j].equals(destinationFields[i])) {
									continue;
								} else if (!eitherTypeOrDimensionDoNotMatch(fs[j], sourceField, selected)) {
									foundSameField = true;
								}
							}

							if (!foundSameField)
								destination.addField(sourceField);
						}
					}

					// record references are left as they are
					else if (destinationFields[i] instanceof NSRecordRef) {

					}
					// replace deepCloned static record
					else if (destinationFields[i] instanceof NSRecord) {
						// Nested records merge field by field instead of being replaced, keeping
						// children that exist only in the destination.
						customMerge((NSRecord) sourceField, (NSRecord) destinationFields[i], selected);
					} else {
						// A scalar with matching type and dimension is swapped for the source
						// field at the same position, keeping field order stable.
						destination.removeField(destinationFields[i]);
						destination.insertFieldAt(sourceField, i);
					}
				}
				// the field has been handled, do not add it again below
				cloneOfSource.removeField(sourceField);
			}
		}

		// nothing to add to destination
		if (cloneOfSource.getFieldCount() < 1)
			return;

		destinationFields = cloneOfSource.getFieldNodes();

		for (int i = 0; i < destinationFields.length; i++) {
			destination.addField(destinationFields[i]);
		}
	}

	private static boolean sourceFieldExists(NSField sourceField) {
		return sourceField != null;
	}

	private static boolean eitherTypeOrDimensionDoNotMatch(NSField sourceField, NSField destinationField, final FlowElement selected) {
		List inArrayPaths = getInArrayPathsOfLoopAncestors(selected);
		List outArrayPaths = getOutArrayPathsOfLoopAncestors(selected);

		String sourcePath = getSourcePath(sourceField);
		int sourceFieldDimensions = sourceField.getDimensions();

		// Fields named as an in-array or out-array of an enclosing loop count one dimension fewer,
		// so a string list iterated by the loop compares equal to a plain string in the
		// destination.
		if (inArrayPaths.contains(sourcePath) || outArrayPaths.contains(sourcePath)) {
			sourceFieldDimensions--;
		}

		// Two record references of type 4 differ when they point at different target records, even
		// if their type and dimension agree.
		if (sourceField.getType() == NSField.FIELD_RECORDREF && destinationField.getType() == NSField.FIELD_RECORDREF) {
			String sourceRecName = ((NSRecordRef) sourceField).getTargetName().toString();
			String destRecName = ((NSRecordRef) destinationField).getTargetName().toString();
			if (!sourceRecName.equals(destRecName)) {
				return true;
			}
		}

		return (sourceField.getType() != destinationField.getType() || sourceFieldDimensions != destinationField.getDimensions());
	}

	/**
	 * Rebuilds the path as "/name/name" from the parsed path items, dropping any extra detail in
	 * the verbose form, so it can be compared with loop array paths.
	 */
	private static String getSourcePath(NSField sourceField) {
		String sourceVerbosePath = sourceField.getPath();
		WmPathItem[] wmPathItems = WmPathInfo.parsePath(sourceVerbosePath);
		StringBuffer buffer = new StringBuffer();
		for (int j = 0; j < wmPathItems.length; j++) {
			WmPathItem wmPathItem = wmPathItems[j];
			buffer.append("/");
			buffer.append(wmPathItem.getName());
		}
		return buffer.toString();
	}

	private static List getInArrayPathsOfLoopAncestors(final FlowElement selected) {
		// Only a selected map or invoke step has its loop ancestors taken into account; any other
		// selection gets an empty list and no dimension is reduced.
		if (notAMapOrAnInvoke(selected))
			return Collections.EMPTY_LIST;

		List inArrayPaths = new ArrayList();

		// The walk stops at the element whose parent is null, so the root itself is never checked
		// for being a loop.
		for (FlowElement currentElement = selected; currentElement.getParent() != null; currentElement = currentElement.getParent()) {
			if (!(currentElement instanceof FlowLoop))
				continue;
			String inArrayPath = ((FlowLoop) currentElement).getInArray();
			inArrayPaths.add(inArrayPath);
		}

		return inArrayPaths;
	}

	private static List getOutArrayPathsOfLoopAncestors(final FlowElement selected) {
		if (notAMapOrAnInvoke(selected))
			return Collections.EMPTY_LIST;

		List outArrayPaths = new ArrayList();

		for (FlowElement currentElement = selected; currentElement.getParent() != null; currentElement = currentElement.getParent()) {
			if (!(currentElement instanceof FlowLoop))
				continue;
			String outArrayPath = ((FlowLoop) currentElement).getOutArray();
			outArrayPaths.add(outArrayPath);
		}
		return outArrayPaths;
	}

	/**
	 * Runs only for a selected map or invoke inside at least one loop; the innermost loop's
	 * in-array and out-array are each reduced once per enclosing loop.
	 */
	private void adjustLastMapOrInvokeInALoop(final FlowElement selected, NSRecord outputPipeline) {
		if (notAMapOrAnInvoke(selected))
			return;
		int loopAncestorCount = 0;
		FlowLoop firstLoopAncestor = null;
		for (FlowElement currentElement = selected; currentElement.getParent() != null; currentElement = currentElement.getParent()) {
			if (currentElement instanceof FlowLoop) {
				loopAncestorCount++;
				if (firstLoopAncestor == null)
					firstLoopAncestor = (FlowLoop) currentElement;
			}
		}

		if (loopAncestorCount == 0)
			return;

		String inArrayPath = firstLoopAncestor.getInArray();
		reduceArrayPath(outputPipeline, inArrayPath, loopAncestorCount);

		String outArrayPath = firstLoopAncestor.getOutArray();
		reduceArrayPath(outputPipeline, outArrayPath, loopAncestorCount);

	}

	private static boolean notAMapOrAnInvoke(final FlowElement selected) {
		boolean isAMap = selected instanceof FlowMap;
		boolean isAnInvoke = selected instanceof FlowInvoke;
		return !isAMap && !isAnInvoke;
	}

	private void reduceArrayPath(NSRecord outputPipeline, String arrayPath, int loopAncestorCount) {
		NSField arrayField = NSRecordWmPathProcessor.get(outputPipeline, arrayPath);
		// A path absent from the output pipeline is skipped, so no reduction is attempted on a
		// missing field.
		if (arrayField == null)
			return;
		for (int i = 0; i < loopAncestorCount; i++) {
			LoopSignature.dimReduction(outputPipeline, arrayPath);
		}
	}

	/**
	 * This static method dispatch the collection process to the appropriate step if the FlowElement
	 * type.
	 * 
	 * 
	 * @param sig,
	 *            the signature
	 * @param node,
	 *            the node to collect from
	 * @param selected,
	 *            the selected NodeItem
	 * @return true if the collection is done, else false
	 */
	public static boolean collectSignature(NSSignature sig, FlowElement node, final FlowElement selected, final Namespace ns) {
		if (node instanceof FlowInvoke) {
			InvokeSignature collector = new InvokeSignature((FlowInvoke) node, ns);
			collector.addSignature(sig, selected);
			return collector.isDone();
		} else if (node instanceof FlowMap) {
			MapSignature collector = new MapSignature((FlowMap) node, ns);
			collector.addSignature(sig, selected);
			return collector.isDone();
		} else if (node instanceof FlowBranch) {
			BranchSignature collector = new BranchSignature((FlowBranch) node, ns);
			collector.addSignature(sig, selected);
			return collector.isDone();
		} else if (node instanceof FlowLoop) {
			LoopSignature collector = new LoopSignature((FlowLoop) node, ns);
			collector.addSignature(sig, selected);
			return collector.isDone();
		} else if (node instanceof FlowRetry) {
			RetrySignature collector = new RetrySignature((FlowRetry) node, ns);
			collector.addSignature(sig, selected);
			return collector.isDone();
		} else if (node instanceof FlowSequence) {
			Signature collector = new Signature((FlowSequence) node, ns);
			collector.addSignature(sig, selected);
			return collector.isDone();
		} else if (node instanceof FlowExit) {
			// An exit step does not end collection; later steps are still processed.
			return false;
		} else {
			// Any unrecognised element type stops collection at that point.
			return true;
		}
	}

	boolean isLastNode(final FlowElement selected) {
		this.lastNode = findLastNode(this.root);

		// unwrap the exits from branches.
		if (this.lastNode.getParent() instanceof FlowBranch) {
			this.lastNode = this.lastNode.getParent();
		}

		// The service output is merged only when the selection is the last step or a direct child
		// of it.
		return (this.lastNode == null) || (this.lastNode == selected) || (selected.getParent() == this.lastNode);
	}

	FlowElement findLastNode(FlowElement element) {
		// do not even go inside a map!
		if (element instanceof FlowMap) {
			return element;
		} else if (element instanceof FlowInvoke) {
			return element;
		}

		// if the element is disabled, consider it as the last node.
		if (!element.isEnabled())
			return element;

		FlowElement[] nodes = element.getNodes();

		if (nodes == null || nodes.length == 0)
			return element;

		// Searches children from the end and descends into the last enabled one; if every child is
		// disabled, the element itself is returned.
		for (int i = nodes.length - 1; i >= 0; i--) {
			// filter out disabled nodes
			if (nodes[i].isEnabled()) {
				return findLastNode(nodes[i]);
			}
		}

		return element;
	}

}
