/*
 * Tests registering a handler in the shared JAX-RPC handler registry, looking it up by name, by
 * object and by header, and unregistering it. Recorder counts its init and destroy calls, so the
 * test can check that register calls init once and unregister calls destroy once. Unregistering
 * sits in a finally block so the shared registry does not keep the entry.
 */
package com.wm.lang.jaxrpc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.xml.namespace.QName;
import javax.xml.rpc.handler.HandlerInfo;

import org.junit.Test;

/** The JAX-RPC handler registry. */
public class JAXHandlerRegistryTest
{
	/**
	 * Recorder reports this header, so findHandlers(HEADER, ...) finds it.
	 */
	static final QName HEADER = new QName("urn:test", "Auth");

	/**
	 * Counts init and destroy calls, and accepts every request, response and fault by returning
	 * true.
	 */
	static class Recorder implements IHandler
	{
		int inits, destroys;
		public void init(HandlerInfo info) { inits++; }
		public QName[] getHeaders() { return new QName[] {HEADER}; }
		public boolean handleRequest(Object context) { return true; }
		public boolean handleResponse(Object context) { return true; }
		public boolean handleFault(Object context) { return true; }
		public void destroy() { destroys++; }
	}

	@Test
	public void registersFindsAndUnregisters() throws Exception
	{
		JAXHandlerRegistry registry = JAXHandlerRegistry.current();
		Recorder handler = new Recorder();
		assertTrue(registry.register("test.auth", handler, JAXHandlerRegistry.INBOUND));
		try {
			assertEquals(1, handler.inits);
			assertSame(handler, registry.find("test.auth", true));
			assertEquals("test.auth", registry.find(handler, true));
			// Looking the name up with false finds nothing for this handler.
			assertNull(registry.find("test.auth", false));
			assertArrayEquals(new Object[] {handler}, registry.findHandlers(HEADER, true));
			try {
				// A second handler under a name already in use is refused with JAXRPCException.
				registry.register("test.auth", new Recorder(), true);
				fail();
			}
			catch (javax.xml.rpc.JAXRPCException expected) {
			}
		}
		finally {
			assertTrue(registry.unregister("test.auth", true));
		}
		assertEquals(1, handler.destroys);
		// After unregistering, the header lookup returns null rather than an empty array.
		assertNull(registry.findHandlers(HEADER, true));
	}
}
