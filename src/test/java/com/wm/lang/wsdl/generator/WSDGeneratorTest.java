/*
 * Builds a WSD from the compiled calc WSDL's services, bindings and folders, plus one hand-made
 * addRequest message backed by a one-field document type, and generates WSDL text from it. With a
 * type URI, the test checks the url, the complex type, and a wsdl4j reread of binding, port type,
 * operation and port. Without a type URI, it checks the target namespace, the tns prefix and the
 * complex type.
 */
package com.wm.lang.wsdl.generator;

import static org.junit.Assert.*;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.wsdl.ExtendedElement;
import com.wm.lang.wsdl.Message;
import com.wm.lang.wsdl.WSD;
import com.wm.lang.wsdl.compiler.WSDCompiler;
import com.wm.util.QName;

import java.io.StringReader;
import java.util.Locale;

import javax.wsdl.Definition;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;

import org.junit.Test;
import org.xml.sax.InputSource;

/**
 * WSDL text generated from a WSD (a document type's message, and the port type, binding and
 * service of a compiled WSDL) reads back with wsdl4j.
 */
public class WSDGeneratorTest {

	/** The compiled calc WSDL with one addRequest message of the given type name URI. */
	private WSD calcWsd(String typeNameUri) throws Exception {
		String url = getClass().getResource("/com/wm/lang/wsdl/calc.wsdl").toString();
		WSD compiled = (WSD) IDataUtil.get(WSDCompiler.compile(null, url, Locale.ENGLISH).getCursor(), "wsdObj");

		// A document type with a single scalar string field a backs the message; the tests expect
		// it to appear as the addRequest complex type.
		NSRecord add = new NSRecord(null);
		add.setNSName(NSName.create("calc:addRequest"));
		add.addField("a", NSField.FIELD_STRING, NSField.DIM_SCALAR);
		Message msg = Message.create(QName.create("urn:calc", "addRequest"), null);
		msg.setNSRecord(add);
		msg.setTypeNameURI(typeNameUri);
		// Literal use is set for both callers; only the type name URI differs between them.
		msg.setUseSoapLiteral(true);
		// This single message replaces the compiled messages, while services, bindings and folders
		// come from the compiled model and no extended elements are passed.
		return WSD.create(compiled.getServices(), compiled.getBindings(), new Message[] { msg },
				compiled.getFolders(), new ExtendedElement[0], "Calc", "urn:calc");
	}

	@Test
	public void wsdGeneratesReadableWsdl() throws Exception {
		WSD wsd = calcWsd("urn:calc");
		IData result = new WSDGenerator().generate(wsd);
		IDataCursor c = result.getCursor();
		// The generated file name is expected to be the port type name followed by .wsdl.
		assertEquals("CalcPortType.wsdl", IDataUtil.getString(c, "url"));
		String source = IDataUtil.getString(c, "source");
		assertTrue(source, source.contains("<xsd:complexType name=\"addRequest\""));

		WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
		reader.setFeature("javax.wsdl.verbose", false);
		Definition def = reader.readWSDL(null, new InputSource(new StringReader(source)));
		javax.wsdl.Binding binding = def.getBinding(new javax.xml.namespace.QName("urn:calc", "CalcBinding"));
		assertEquals("CalcPortType", binding.getPortType().getQName().getLocalPart());
		assertNotNull(binding.getBindingOperation("add", null, null));
		assertNotNull(def.getService(new javax.xml.namespace.QName("urn:calc", "CalcService")).getPort("CalcPort"));
	}

	@Test
	public void singleMessageWithoutTypeUriGeneratesTypes() throws Exception {
		WSD wsd = calcWsd(null);
		String source = IDataUtil.getString(new WSDGenerator().generate(wsd).getCursor(), "source");
		// With no type URI, the output is expected to declare urn:calc both as the target
		// namespace and as the tns prefix.
		assertTrue(source, source.contains("targetNamespace=\"urn:calc\" xmlns:tns=\"urn:calc\""));
		assertTrue(source, source.contains("<xsd:complexType name=\"addRequest\""));
	}
}
