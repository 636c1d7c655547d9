/*
 * Checks that HandlerExceptionErrorMsgUtil.buildJAXRPCException words its message by the handler
 * type and the message kind, puts the given handler name into it, and hands back a Throwable found
 * among the arguments as the exception's linked cause.
 */
package com.wm.soap.handler;

import static org.junit.Assert.*;

import javax.xml.rpc.JAXRPCException;

import org.junit.Test;

/**
 * The handler registry's errors: message by kind of handler, cause kept.
 */
public class HandlerExceptionErrorMsgUtilTest {

	@Test
	public void messageNamesTheKindOfHandlerAndKeepsTheCause() {
		JAXRPCException e = HandlerExceptionErrorMsgUtil.buildJAXRPCException(HandlerType.JAXRPC_HANDLER,
				HandlerExceptionErrorMsgType.HANDLER_ALREADY_REGISTERED, "", "audit");
		assertEquals("SOAP handler audit is already registered", e.getMessage());

		IllegalStateException cause = new IllegalStateException("boom");
		// The arguments go in as an array so that the cause can follow the name. Only the start of
		// the message is checked, so anything after it is left open.
		e = HandlerExceptionErrorMsgUtil.buildJAXRPCException(HandlerType.SERVICE_HANDLER,
				HandlerExceptionErrorMsgType.HANDLER_INIT_ERROR, "", new Object[] { "audit", cause });
		assertTrue(e.getMessage().startsWith("Service handler audit could not be initialized"));
		assertSame(cause, e.getLinkedCause());
	}
}
