package com.wm.lang.wsdl;

import static org.junit.Assert.*;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

/**
 * A WSDL packaged with the WSDL it imports.
 */
public class WSDSourcePackagerTest {

	@Test
	public void wsdlIsPackagedWithItsImport() throws Exception {
		String url = getClass().getResource("/com/wm/lang/wsdl/calc.wsdl").toString();
		// The importing WSDL's text sits under "source", and the imported one is a nested IData
		// under "import-wsd" with its own "source".
		IData wsd = WSDSourcePackager.build(url);
		IDataCursor c = wsd.getCursor();
		assertTrue(IDataUtil.getString(c, "source").contains("CalcPortType"));
		IData imported = (IData) IDataUtil.get(c, "import-wsd");
		assertTrue(IDataUtil.getString(imported.getCursor(), "source").contains("addResponse"));

		// the flat list holds both documents, and the listing numbers the import (third entry) 3.1
		assertEquals(2, WSDSourcePackager.makeItSimple(wsd).length);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		WSDSourcePackager.writeToStream(out, wsd);
		assertTrue(out.toString("UTF-8").contains("-----3.1-"));
	}
}
