/*
 * Tests the pipeline signature that getSignatureState works out at a chosen step of a flow, given
 * the service's input signature. The first test checks that earlier MAP steps add and remove
 * fields. The second checks that a LOOP turns its arrays into single elements inside its body and
 * back into arrays after it.
 */
package com.wm.lang.flow.sig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.wm.lang.flow.FlowElement;
import com.wm.lang.flow.FlowRoot;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSSignature;
import com.wm.util.Values;

import org.junit.Test;

/** The pipeline signature at a step of a flow. */
public class SignatureStateTest
{
	@Test
	public void pipelineAtAStepHasTheFieldsOfTheStepsBefore()
	{
		Values copy = new Values(new Object[][] {{"type", "MAPCOPY"}, {"from", "/in;1;0"}, {"to", "/doc;2;0/out;1;0"}});
		Values drop = new Values(new Object[][] {{"type", "MAPDELETE"}, {"field", "/in;1;0"}});
		Values first = new Values(new Object[][] {{"type", "MAP"}, {"mode", "STANDALONE"}, {"nodes", new Values[] {copy, drop}}});
		// The empty second MAP is only the step whose incoming pipeline is inspected.
		Values second = new Values(new Object[][] {{"type", "MAP"}, {"mode", "STANDALONE"}});
		FlowRoot root = new FlowRoot(new Values(new Object[][] {{"type", "ROOT"}, {"nodes", new Values[] {first, second}}}));

		NSRecord input = new NSRecord(null);
		// The service input declares one field "in", matching the path /in;1;0 used by the copy.
		input.addField("in", 1, 0);
		NSSignature service = new NSSignature(input, new NSRecord(null));

		FlowElement at = root.getNodeAt(1);
		// The signature at "at" describes the pipeline as the steps before it leave it, and its
		// input record holds those fields.
		NSSignature sig = root.getSignatureState(null, service).getPipelineSignature(at);
		NSRecord pipe = sig.getInput();
		// The first MAP deleted "in" and created the record "doc" holding "out".
		assertNull(pipe.getFieldByName("in"));
		NSRecord doc = (NSRecord) pipe.getFieldByName("doc");
		assertNotNull(doc);
		assertNotNull(doc.getFieldByName("out"));
	}

	@Test
	public void loopArraysAreElementsInsideAndArraysAfter()
	{
		// Before the loop, the MAP copies the whole items array into copied, so both fields are
		// arrays.
		Values copy = new Values(new Object[][] {{"type", "MAPCOPY"}, {"from", "/items;1;1"}, {"to", "/copied;1;1"}});
		Values map = new Values(new Object[][] {{"type", "MAP"}, {"mode", "STANDALONE"}, {"nodes", new Values[] {copy}}});
		Values inner = new Values(new Object[][] {{"type", "MAP"}, {"mode", "STANDALONE"}});
		Values loop = new Values(new Object[][] {{"type", "LOOP"}, {"in-array", "/items;1;1"}, {"out-array", "/copied;1;1"},
				{"nodes", new Values[] {inner}}});
		Values branch = new Values(new Object[][] {{"type", "BRANCH"}});
		FlowRoot root = new FlowRoot(new Values(new Object[][] {{"type", "ROOT"}, {"nodes", new Values[] {map, loop, branch}}}));

		NSRecord input = new NSRecord(null);
		input.addField("items", 1, 1);
		NSSignature service = new NSSignature(input, new NSRecord(null));

		// Root child 1 is the loop, and its child 0 is the step inside the body, where both loop
		// fields have 0 dimensions.
		NSRecord inside = root.getSignatureState(null, service).getPipelineSignature(root.getNodeAt(1).getNodeAt(0)).getInput();
		assertEquals(0, inside.getFieldByName("items").getDimensions());
		assertEquals(0, inside.getFieldByName("copied").getDimensions());
		// The branch at root child 2 comes after the loop, where items and copied have one
		// dimension again.
		NSRecord after = root.getSignatureState(null, service).getPipelineSignature(root.getNodeAt(2)).getInput();
		assertEquals(1, after.getFieldByName("items").getDimensions());
		assertEquals(1, after.getFieldByName("copied").getDimensions());
	}
}
