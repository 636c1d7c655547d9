package com.wm.lang.wsdl.compiler;

import static org.junit.Assert.*;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.wsdl.Binding;
import com.wm.lang.wsdl.Folder;
import com.wm.lang.wsdl.Operation;
import com.wm.lang.wsdl.Service;
import com.wm.lang.wsdl.WSD;
import com.wm.lang.wsdl.resources.WSDMessageBundle;
import com.wm.util.QName;
import com.wm.util.Values;

import java.util.Locale;

import org.junit.Test;

/**
 * J2: a WSDL and the WSDL it imports compiled into the WSD model; a broken one gives errors.
 */
public class WSDCompilerTest {

	static String url(String name) {
		return WSDCompilerTest.class.getResource("/com/wm/lang/wsdl/" + name).toString();
	}

	@Test
	public void wsdlWithImportCompilesIntoTheModel() throws Exception {
		IData result = WSDCompiler.compile(null, url("calc.wsdl"), Locale.ENGLISH);
		IDataCursor c = result.getCursor();
		assertEquals("true", IDataUtil.getString(c, "isSuccessful"));
		WSD wsd = (WSD) IDataUtil.get(c, "wsdObj");
		assertEquals("Calc", wsd.getName());
		assertEquals("urn:calc", wsd.getTargetNamespace());

		Binding binding = wsd.getBinding(QName.create("urn:calc", "CalcBinding"));
		assertEquals(2, binding.getProtocol()); // SOAP
		Folder portType = binding.getPortType();
		Operation add = portType.getOperations()[0];
		assertEquals("add", add.getName());
		assertEquals(2, add.getInput().getMessage().getParts().length);
		assertEquals("urn:calc#add", binding.getOperationInfo("add").getExtendedElement(
				QName.create("http://schemas.xmlsoap.org/wsdl/soap/", "operation"))
				.getExtAttr(QName.create((String) null, "soapAction")).getValue());
		Service service = wsd.getServices()[0];
		assertSame(binding, service.getPort("CalcPort").getBinding());
	}

	@Test
	public void brokenWsdlReportsErrorsAndWarnings() throws Exception {
		IData result = WSDCompiler.compile(null, url("broken.wsdl"), Locale.ENGLISH);
		IDataCursor c = result.getCursor();
		assertEquals("false", IDataUtil.getString(c, "isSuccessful"));
		Values[] errors = (Values[]) IDataUtil.get(c, "errors");
		assertEquals(WSDMessageBundle.ELEMENT_AND_TYPE_CANNOT_COEXIST, errors[0].getString("errorCode"));
		Values[] warnings = (Values[]) IDataUtil.get(c, "warnings");
		assertEquals(WSDMessageBundle.WS_UNSUPPORTED_EXTENSION, warnings[0].getString("warningCode"));
	}
}
