/*
 * Parses SOAP-over-JMS URIs into JMSTransportInfo and checks the settings read, the URIs written
 * back and the malformed URIs refused.
 */
package com.wm.lang.websvc;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * SOAP-over-JMS URIs parsed into their settings and written back.
 */
public class JMSTransportInfoTest {

	@Test
	public void uriGivesSettingsAndIsWrittenBack() throws Exception {
		// The jndi- prefix is stripped, so jndi-user becomes user in both JNDI property views. The
		// unknown custom key goes to the other properties.
		JMSTransportInfo info = new JMSTransportInfo(
				"jms:jndi:orders?targetService=svc&priority=7&timeToLive=0&replyToName=replies"
				+ "&jndiURL=tcp://localhost&jndi-user=bob&custom=1");
		assertEquals("jndi", info.getLookupVariant());
		assertEquals("orders", info.getDestinationName());
		assertEquals(7, info.getPriorityAsInt());
		// No reply destination type is given, and queue is reported.
		assertEquals("queue", info.getReplyToDestinationType());
		assertEquals("bob", info.getOtherJndiProperties().get("user"));
		assertEquals("1", info.getOtherProperties().get("custom"));
		assertEquals("bob", info.getJndiProperties().getProperty("user"));
		// defaults (time to live 0) are left out
		assertEquals("jms:jndi:orders?targetService=svc&priority=7&replyToName=replies",
				info.getURI(true, false, true, true, true, false));
	}

	@Test
	public void extraJndiSettingsSurviveARebuiltUri() throws Exception {
		JMSTransportInfo info = new JMSTransportInfo("jms:jndi:orders?jndiURL=tcp://localhost&jndi-user=bob");
		// A URI written with other flags, then reparsed, must still carry the extra JNDI user
		// setting.
		JMSTransportInfo back = new JMSTransportInfo(info.getURI(true, true, true, true, true, false));
		assertEquals("bob", back.getJndiProperties().getProperty("user"));
	}

	@Test
	public void malformedUrisAreRefused() {
		// These cover a wrong scheme, a missing destination part, an empty lookup variant and an
		// empty destination name.
		String[] bad = { "http:queue:x", "jms:queue", "jms::x", "jms:queue:" };
		for (String uri : bad) {
			try {
				new JMSTransportInfo(uri);
				fail(uri);
			} catch (Exception e) {
				// Each refusal must raise an exception whose message starts with "Invalid JMS
				// URI".
				assertTrue(uri, e.getMessage().startsWith("Invalid JMS URI"));
			}
		}
	}
}
