/*
 * Compiles WSDL files into the WSD object model and inspects the result IData: isSuccessful, the
 * wsdObj model, and the error and warning lists. One test follows a resource WSDL with an import
 * from binding to port type, operation, message parts and SOAP action. Another writes a
 * two-service WSDL to a temporary file to check that ports stay with their own service. The last
 * expects specific error and warning codes from a broken resource.
 */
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

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A WSDL and the WSDL it imports compiled into the WSD model; a broken one gives errors.
 */
public class WSDCompilerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Resolves a test resource next to the calc WSDLs to a URL string; a missing resource makes
	 * getResource return null, so toString throws NullPointerException.
	 */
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
		// Operations are reached through the binding's port type, and message parts through the
		// operation's input message.
		assertEquals(2, add.getInput().getMessage().getParts().length);
		// The SOAP action is read from the soap:operation extension element kept on the binding's
		// operation info, as an unqualified soapAction attribute.
		assertEquals("urn:calc#add", binding.getOperationInfo("add").getExtendedElement(
				QName.create("http://schemas.xmlsoap.org/wsdl/soap/", "operation"))
				.getExtAttr(QName.create((String) null, "soapAction")).getValue());
		Service service = wsd.getServices()[0];
		assertSame(binding, service.getPort("CalcPort").getBinding());
	}

	@Test
	public void eachServiceKeepsOnlyItsOwnPorts() throws Exception {
		File f = tmp.newFile("two.wsdl");
		// Both services point at the same binding, so only the service element can tell which port
		// belongs to which service.
		Files.write(f.toPath(), ("<wsdl:definitions targetNamespace='urn:calc' xmlns:wsdl='http://schemas.xmlsoap.org/wsdl/'"
				+ " xmlns:soap='http://schemas.xmlsoap.org/wsdl/soap/' xmlns:tns='urn:calc'><wsdl:message name='m'/>"
				+ "<wsdl:portType name='PT'><wsdl:operation name='op'><wsdl:input message='tns:m'/></wsdl:operation></wsdl:portType>"
				+ "<wsdl:binding name='B' type='tns:PT'><soap:binding style='document' transport='http://schemas.xmlsoap.org/soap/http'/>"
				+ "<wsdl:operation name='op'><soap:operation soapAction='op'/><wsdl:input><soap:body use='literal'/></wsdl:input>"
				+ "</wsdl:operation></wsdl:binding>"
				+ "<wsdl:service name='S1'><wsdl:port name='P1' binding='tns:B'><soap:address location='http://localhost:5555/a'/></wsdl:port></wsdl:service>"
				+ "<wsdl:service name='S2'><wsdl:port name='P2' binding='tns:B'><soap:address location='http://localhost:5555/b'/></wsdl:port></wsdl:service>"
				+ "</wsdl:definitions>").getBytes("UTF-8"));
		// A file URI from toURI serves as the WSDL location in the same way as the resource URLs.
		WSD wsd = (WSD) IDataUtil.get(WSDCompiler.compile(null, f.toURI().toString(), Locale.ENGLISH).getCursor(), "wsdObj");
		Service second = wsd.getService(QName.create("urn:calc", "S2"));
		assertEquals(1, second.getPorts().length);
		assertEquals("P2", second.getPorts()[0].getName());
	}

	@Test
	public void brokenWsdlReportsErrorsAndWarnings() throws Exception {
		IData result = WSDCompiler.compile(null, url("broken.wsdl"), Locale.ENGLISH);
		IDataCursor c = result.getCursor();
		assertEquals("false", IDataUtil.getString(c, "isSuccessful"));
		Values[] errors = (Values[]) IDataUtil.get(c, "errors");
		// Only the first error and the first warning are checked, each by its message bundle code.
		assertEquals(WSDMessageBundle.ELEMENT_AND_TYPE_CANNOT_COEXIST, errors[0].getString("errorCode"));
		Values[] warnings = (Values[]) IDataUtil.get(c, "warnings");
		assertEquals(WSDMessageBundle.WS_UNSUPPORTED_EXTENSION, warnings[0].getString("warningCode"));
	}
}
