/*
 * Checks that reliable-messaging settings survive a trip through IData. Values written by getIData
 * are read back by setIData on a fresh instance. Entries deleted from the IData fall back to
 * defaults, and an unknown time unit makes setIData throw ValidationException. Each test edits a
 * default instance's IData with a cursor.
 */
package com.wm.lang.websvc;

import static org.junit.Assert.*;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.util.ValidationException;

import org.junit.Test;

/**
 * WS-RM settings to and from IData.
 */
public class ReliableMessagingConfigurationTest {

	@Test
	public void settingsRoundTripThroughIData() throws Exception {
		ReliableMessagingConfiguration rm = new ReliableMessagingConfiguration();
		rm.setInvokeInOrder(false);
		rm.setInactivityTimeout(90);
		ReliableMessagingConfiguration back = new ReliableMessagingConfiguration();
		back.setIData(rm.getIData());
		assertFalse(back.getInvokeInOrder());
		assertEquals(90, back.getInactivityTimeout());
		// Storage type stays at its default on both sides, so this checks that the default value
		// also round-trips.
		assertEquals(rm.getStorageType(), back.getStorageType());
	}

	@Test
	public void missingEntriesTakeTheirDefaults() throws Exception {
		IData data = new ReliableMessagingConfiguration().getIData();
		IDataCursor c = data.getCursor();
		// first moves the cursor onto the named key so that delete removes that entry; the test
		// then expects invoke-in-order to be true and enable to be false.
		c.first(ReliableMessagingConfiguration.INVOKE_IN_ORDER_FIELD);
		c.delete();
		c.first(ReliableMessagingConfiguration.ENABLE_FIELD);
		c.delete();
		c.destroy();
		ReliableMessagingConfiguration rm = new ReliableMessagingConfiguration();
		rm.setIData(data);
		assertTrue(rm.getInvokeInOrder());
		assertFalse(rm.isEnabled());
	}

	@Test(expected = ValidationException.class)
	public void unknownTimeUnitIsRefused() throws Exception {
		IData data = new ReliableMessagingConfiguration().getIData();
		IDataCursor c = data.getCursor();
		c.first(ReliableMessagingConfiguration.INACTIVITY_TIMEOUT_MEASURE_FIELD);
		c.setValue("weeks");
		c.destroy();
		new ReliableMessagingConfiguration().setIData(data);
	}
}
