/*
 * Builds the source list for a test WSDL that imports one other WSDL and expects two entries. One
 * is the base source, found by WSDUtil and containing the service name. The other is an
 * import-typed source located at calc-msgs.wsdl.
 */
package com.wm.lang.wsdl;

import static org.junit.Assert.*;

import com.wm.data.IData;

import org.junit.Test;

/**
 * A WSDL and its imports collected through wsdl4j.
 */
public class WSDLSourceBuilderTest {

	@Test
	public void sourcesOfTheWsdlAndItsImportAreCollected() throws Exception {
		String url = getClass().getResource("/com/wm/lang/wsdl/calc.wsdl").toString();
		IData[] sources = new WSDLSourceBuilder(new WMWSDLLocator(url)).build();
		assertEquals(2, sources.length);
		WSDLSource given = WSDUtil.getBaseWSDLSource((WSDLSource[]) sources);
		assertTrue(WSDUtil.convertWSDLBytesToString(given.getSource()).contains("CalcService"));
		boolean importFound = false;
		for (IData s : sources) {
			WSDLSource source = (WSDLSource) s;
			importFound |= source.getType() == WSDLSource.TYPE_IMPORT && "calc-msgs.wsdl".equals(source.getLocationURI());
		}
		assertTrue(importFound);
	}
}
