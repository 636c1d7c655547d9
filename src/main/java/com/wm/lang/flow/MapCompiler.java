package com.wm.lang.flow;

import com.wm.lang.ns.NSRecord;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.Vector;

/**
 * Prepares the steps of a MAP and puts them in the order they run in:
 * the transformers (by their invoke order), each followed by the copies of its output map,
 * then the copies, then the set values, and last the deletes, which only mark their fields;
 * FlowMap removes the marked fields after the last step.
 */
public class MapCompiler implements Cloneable
{
	FlowMap map;
	Object[] execNodes;
	FlowMapDelete[] deleteMaps;
	boolean clonePipeline;

	public MapCompiler(FlowMap map)
	{
		this.map = map;
	}

	/**
	 * Prepares every step of the map against the source and target schemas and builds the
	 * execution order.
	 */
	public void init(NSRecord source, NSRecord target)
	{
		FlowElement[] nodes = map.getNodes();
		// An empty map has no steps to run and no pipeline to copy.
		if (nodes == null || nodes.length == 0) {
			execNodes = null;
			deleteMaps = null;
			clonePipeline = false;
			return;
		}
		Vector invokes = new Vector();
		Vector copies = new Vector();
		Vector sets = new Vector();
		Vector deletes = new Vector();
		for (int i = 0; i < nodes.length; i++) {
			FlowElement node = nodes[i];
			// Every step implementing MapIf is prepared, whatever group it falls in.
			if (node instanceof MapIf)
				((MapIf) node).init(source, target);
			// Nodes of any other type are prepared but never added to the execution order.
			if (node instanceof FlowMapInvoke)
				invokes.addElement(node);
			else if (node instanceof FlowMapCopy)
				copies.addElement(node);
			else if (node instanceof FlowMapSet)
				sets.addElement(node);
			else if (node instanceof FlowMapDelete)
				deletes.addElement(node);
		}

		FlowMapInvoke[] invokeArray = new FlowMapInvoke[invokes.size()];
		invokes.copyInto(invokeArray);
		// a stable sort keeps the map's own order among transformers of equal invoke order
		Arrays.sort(invokeArray, new Comparator() {
			public int compare(Object a, Object b) {
				return ((FlowMapInvoke) a).getInvokeOrder() - ((FlowMapInvoke) b).getInvokeOrder();
			}
		});

		Vector order = new Vector();
		for (int i = 0; i < invokeArray.length; i++) {
			FlowMapInvoke invoke = invokeArray[i];
			invoke.donor = invoke;
			order.addElement(invoke);
			FlowMap output = invoke.getOutputMap();
			FlowElement[] outNodes = (output == null) ? null : output.getNodes();
			// Each copy of a transformer's output map is paired with that transformer and runs
			// right after it, before the next transformer.
			if (outNodes != null)
				for (int j = 0; j < outNodes.length; j++)
					if (outNodes[j] instanceof FlowMapCopy)
						order.addElement(new SuperMapCopy(invoke, (FlowMapCopy) outNodes[j]));
		}
		for (int i = 0; i < copies.size(); i++)
			order.addElement(copies.elementAt(i));
		for (int i = 0; i < sets.size(); i++)
			order.addElement(sets.elementAt(i));
		// Deletes come last, so no later step reads a field after it has been marked.
		for (int i = 0; i < deletes.size(); i++)
			order.addElement(deletes.elementAt(i));

		execNodes = new Object[order.size()];
		order.copyInto(execNodes);
		// deleteMaps holds the delete steps on their own, for FlowMap's removal pass after the
		// last step.
		if (deletes.isEmpty())
			deleteMaps = null;
		else {
			deleteMaps = new FlowMapDelete[deletes.size()];
			deletes.copyInto(deleteMaps);
		}
		// copies and transformers read the pipeline as it was when the map started
		clonePipeline = !copies.isEmpty() || !invokes.isEmpty();
	}

	/**
	 * Returns the steps in execution order, or null for an empty map.
	 */
	public Object[] getExecNodes()
	{
		return execNodes;
	}

	/**
	 * Returns the delete steps, or null when there are none.
	 */
	public FlowMapDelete[] getDeleteMaps()
	{
		return deleteMaps;
	}

	/**
	 * Returns true if the steps must read a copy of the pipeline taken before the map runs.
	 */
	public boolean clonePipeline()
	{
		return clonePipeline;
	}

	public Object clone()
	{
		try {
			// This is a shallow copy: the clone shares execNodes and deleteMaps with this
			// compiler.
			return super.clone();
		}
		catch (CloneNotSupportedException e) {
			// This cannot happen, since the class implements Cloneable.
			throw new InternalError(e.toString());
		}
	}

	/**
	 * Returns the values of the map ordered by their keys, which are int[] positions compared
	 * item by item (a shorter position that is a prefix of a longer one comes first).
	 */
	public static Object[] lazySort(Map order)
	{
		// Arrays hash by identity, so two keys with equal contents are still distinct map entries.
		Object[] keys = order.keySet().toArray();
		Arrays.sort(keys, new Comparator() {
			public int compare(Object a, Object b) {
				int[] x = (int[]) a;
				int[] y = (int[]) b;
				int n = Math.min(x.length, y.length);
				// Items are compared with < rather than subtraction, so large positions cannot
				// overflow.
				for (int i = 0; i < n; i++)
					if (x[i] != y[i])
						return (x[i] < y[i]) ? -1 : 1;
				// For example, [1] < [1,0] < [1,2] < [2].
				return x.length - y.length;
			}
		});
		Object[] values = new Object[keys.length];
		for (int i = 0; i < keys.length; i++)
			values[i] = order.get(keys[i]);
		return values;
	}
}
