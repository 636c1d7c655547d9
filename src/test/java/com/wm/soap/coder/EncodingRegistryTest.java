/*
 * Checks the SOAP 1.1 encoding registry and single coders. registry fetches the registry for the
 * SOAP 1.1 encoding namespace from the current EncodingStyles, and coder looks up a simple-type
 * coder by namespace and local name. The tests decode and encode ints, decimals, booleans,
 * hexBinary, dates, QNames and times, and check that a malformed date and a repeated style
 * registration are refused.
 */
package com.wm.soap.coder;

import static org.junit.Assert.*;

import com.wm.soap.encoding.DateCoder;
import com.wm.soap.encoding.DateTimeCoder;
import com.wm.soap.encoding.HexBinaryCoder;
import com.wm.soap.encoding.QNameCoder;
import com.wm.soap.encoding.TimeCoder;
import com.wm.util.Name;
import com.wm.util.QName;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.Test;

/**
 * Single values through the coders found in the SOAP 1.1 registry.
 */
public class EncodingRegistryTest {

	private static EncodingRegistry registry() {
		return EncodingStyles.current().getEncodingRegistry(SoapConstants.SOAP_ENCODING_11_NS);
	}

	/**
	 * If no coder is registered the lookup returns whatever getTypeCoder gives, and a null passes
	 * the cast, which is what the assertNotNull checks rely on.
	 */
	private static ISimpleTypeCoder coder(Name ns, String local) {
		return (ISimpleTypeCoder) registry().getTypeCoder(QName.create(ns, Name.create(local)));
	}

	@Test
	public void schemaTypesDecodeAndEncodeThroughTheRegistry() {
		ISimpleTypeCoder intCoder = coder(SoapConstants.SCHEMA_10_NS, "int");
		assertEquals(Integer.valueOf(42), intCoder.decode("42"));
		assertEquals("42", intCoder.encode(Integer.valueOf(42)));
		// BigDecimal equality counts scale, so the decoded 1.50 must keep two decimal places.
		assertEquals(new BigDecimal("1.50"), coder(SoapConstants.SCHEMA_10_NS, "decimal").decode("1.50"));
		// The lookup here is by Java class instead of schema name; surrounding spaces are trimmed,
		// and 1 reads as true.
		assertEquals(Boolean.TRUE, ((ISimpleTypeCoder) registry().getTypeCoder(Boolean.class)).decode(" 1 "));
	}

	@Test
	public void bootstrapRegistersPastHexBinary() {
		ISimpleTypeCoder hex = coder(SoapConstants.SCHEMA_10_NS, "hexBinary");
		assertTrue(hex instanceof HexBinaryCoder);
		// Decoding accepts mixed case, while encoding writes upper case: the bytes 0x0F and 0xA0
		// come out as 0FA0.
		assertArrayEquals(new byte[] { 0x0F, (byte) 0xA0 }, (byte[]) hex.decode("0fA0"));
		assertEquals("0FA0", hex.encode(new byte[] { 0x0F, (byte) 0xA0 }));
		// entries after hexBinary and the other namespaces are there too
		assertNotNull(coder(SoapConstants.SCHEMA_10_NS, "unsignedShort"));
		assertNotNull(coder(SoapConstants.SCHEMA_OCTOBER_2000_NS, "timeInstant"));
		assertNotNull(coder(SoapConstants.SOAP_ENCODING_11_NS, "string"));
	}

	@Test
	public void malformedDateRaisesInvalidDatePattern() {
		try {
			// A one-digit month and day do not fit the date pattern, so decode throws with an
			// Invalid date message.
			new DateCoder().decode("2001-8-13");
			fail();
		} catch (SoapCoderRuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Invalid date"));
		}
	}

	@Test
	public void registeringAnEncodingStyleTwiceIsRefused() throws Exception {
		try {
			// main repeats a registration that has already been made, and the refusal names the
			// SOAP 1.1 encoding namespace.
			EncodingStyles.main(new String[0]);
			fail();
		} catch (SoapCoderException e) {
			assertTrue(e.getMessage().contains(SoapConstants.SOAP_ENCODING_11_NS.toString()));
		}
	}

	@Test
	public void dateEncodesPaddedAndDecodesBack() {
		DateCoder coder = new DateCoder();
		// GregorianCalendar months count from 0, so 2 is March; month and day are padded to two
		// digits, giving 2001-03-05.
		String text = coder.encode(new GregorianCalendar(2001, 2, 5));
		assertEquals("2001-03-05", text);
		// The Date constructor counts years from 1900, so 101 is 2001; DateCoder decodes to a Date
		// and DateTimeCoder to a GregorianCalendar.
		assertEquals(new Date(101, 2, 5), coder.decode(text));
		assertEquals(new GregorianCalendar(2001, 2, 5), new DateTimeCoder().decode(text));
	}

	@Test
	public void qnameWithUriNamespaceRoundTrips() {
		// A namespace URI that itself contains colons must survive the encode and decode round
		// trip.
		QName q = QName.create("urn:a:b", "c");
		QNameCoder coder = new QNameCoder();
		assertEquals(q, coder.decode(coder.encode(q)));
	}

	@Test
	public void timeFractionIsDecimalAndOffsetCountsDaylightSaving() {
		TimeZone saved = TimeZone.getDefault();
		// The default zone is set to UTC and restored in finally, so the decoded calendar does not
		// depend on the host's zone.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		try {
			TimeCoder coder = new TimeCoder();
			// The fraction .5 is read as a decimal, half a second, giving 500 ms rather than 5.
			Calendar half = (Calendar) coder.decode("10:00:00.5Z");
			assertEquals(500, half.get(Calendar.MILLISECOND));
			// On 1 July 2020 New York is on daylight saving time, so the offset must be -04:00,
			// not -05:00; 5 ms prints as .005.
			GregorianCalendar july = new GregorianCalendar(TimeZone.getTimeZone("America/New_York"));
			july.clear();
			july.set(2020, 6, 1, 12, 0, 0);
			july.set(Calendar.MILLISECOND, 5);
			assertEquals("12:00:00.005-04:00", coder.encode(july));
		} finally {
			TimeZone.setDefault(saved);
		}
	}
}
