/*
 * Fills an endpoint reference from IData that holds an address map, under ADDRESS, whose VALUE is
 * the URL, and reads the address back. A second reference rebuilt from the first's getIData must
 * report the same address.
 */
package com.wm.lang.websvc;

import static org.junit.Assert.*;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import org.junit.Test;

/**
 * WS-Addressing endpoint references to and from IData.
 */
public class EndpointReferenceTest {

	@Test
	public void endpointReferenceAddressRoundTrips() throws Exception {
		IData address = IDataFactory.create();
		IDataCursor a = address.getCursor();
		a.insertAfter(EndpointReference.VALUE, "http://localhost:5555/reply");
		a.destroy();
		IData data = IDataFactory.create();
		IDataCursor c = data.getCursor();
		c.insertAfter(EndpointReference.ADDRESS, address);
		c.destroy();
		// Both references share the name ReplyTo and the CONSUMER role, so only the data differs
		// between them.
		EndpointReference epr = new EndpointReference("ReplyTo", WSEndpoint.CONSUMER);
		epr.setIData(data);
		assertEquals("http://localhost:5555/reply", epr.getAddress());
		EndpointReference copy = new EndpointReference("ReplyTo", WSEndpoint.CONSUMER);
		copy.setIData(epr.getIData());
		assertEquals(epr.getAddress(), copy.getAddress());
	}
}
