package com.wm.soap.coder;

import static org.junit.Assert.*;

import com.wm.soap.encoding.DateCoder;
import com.wm.soap.encoding.HexBinaryCoder;
import com.wm.util.Name;
import com.wm.util.QName;

import java.math.BigDecimal;

import org.junit.Test;

/**
 * J1: single values through the coders found in the SOAP 1.1 registry.
 */
public class EncodingRegistryTest {

	private static EncodingRegistry registry() {
		return EncodingStyles.current().getEncodingRegistry(SoapConstants.SOAP_ENCODING_11_NS);
	}

	private static ISimpleTypeCoder coder(Name ns, String local) {
		return (ISimpleTypeCoder) registry().getTypeCoder(QName.create(ns, Name.create(local)));
	}

	@Test
	public void schemaTypesDecodeAndEncodeThroughTheRegistry() {
		ISimpleTypeCoder intCoder = coder(SoapConstants.SCHEMA_10_NS, "int");
		assertEquals(Integer.valueOf(42), intCoder.decode("42"));
		assertEquals("42", intCoder.encode(Integer.valueOf(42)));
		assertEquals(new BigDecimal("1.50"), coder(SoapConstants.SCHEMA_10_NS, "decimal").decode("1.50"));
		assertEquals(Boolean.TRUE, ((ISimpleTypeCoder) registry().getTypeCoder(Boolean.class)).decode(" 1 "));
	}

	@Test
	public void bootstrapRegistersPastHexBinary() {
		ISimpleTypeCoder hex = coder(SoapConstants.SCHEMA_10_NS, "hexBinary");
		assertTrue(hex instanceof HexBinaryCoder);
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
			new DateCoder().decode("2001-8-13");
			fail();
		} catch (SoapCoderRuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Invalid date"));
		}
	}

	@Test
	public void registeringAnEncodingStyleTwiceIsRefused() throws Exception {
		try {
			EncodingStyles.main(new String[0]);
			fail();
		} catch (SoapCoderException e) {
			assertTrue(e.getMessage().contains(SoapConstants.SOAP_ENCODING_11_NS.toString()));
		}
	}
}
