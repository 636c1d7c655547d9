/*
 * Generates XML Schema text from small document types with XSDGenerator.generateXSD. Each test
 * reads the result IData: isSuccessful as a string and the schema under source. Every check is a
 * substring match or an occurrence count, so the tests fix element names and attribute spellings
 * but not layout. Only the test counting a named simpleType passes true as the second argument.
 */
package com.wm.lang.wsdl.generator;

import static org.junit.Assert.*;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.schema.datatypev2.Constraint;
import com.wm.lang.schema.datatypev2.Datatype;

import org.junit.Test;

/**
 * XML Schema text for a document type.
 */
public class XSDGeneratorTest {

	@Test
	public void documentTypeBecomesAComplexType() {
		NSRecord order = new NSRecord(null);
		// The local part of this name, order, is expected as the complexType name in the output.
		order.setNSName(NSName.create("demo:order"));
		order.addField("id", NSField.FIELD_STRING, NSField.DIM_SCALAR);
		// DIM_ARRAY is expected to appear as maxOccurs="unbounded" for tags.
		order.addField("tags", NSField.FIELD_STRING, NSField.DIM_ARRAY);

		IData result = XSDGenerator.generateXSD(order, false);
		IDataCursor c = result.getCursor();
		assertEquals("true", IDataUtil.getString(c, "isSuccessful"));
		String xsd = IDataUtil.getString(c, "source");
		assertTrue(xsd, xsd.contains("<xsd:complexType name=\"order\""));
		assertTrue(xsd, xsd.contains("name=\"id\""));
		assertTrue(xsd, xsd.contains("name=\"tags\""));
		assertTrue(xsd, xsd.contains("maxOccurs=\"unbounded\""));
	}

	@Test
	public void soapArrayStringTypeIsWrittenOnce() throws Exception {
		NSRecord order = new NSRecord(null);
		order.setNSName(NSName.create("demo:order"));
		order.addField("tags", NSField.FIELD_STRING, NSField.DIM_ARRAY)
				.setContentType(com.wm.lang.schema.datatypev2.Datatype.create("decimal"));

		String xsd = IDataUtil.getString(XSDGenerator.generateXSD(order, true).getCursor(), "source");
		// Split with limit -1 keeps trailing empty strings, so pieces minus one counts every
		// match, even one at the very end; for example, "xAx" split on A gives 2 pieces, one
		// match.
		assertEquals(xsd, 1, xsd.split("<xsd:simpleType name=\"tags\"", -1).length - 1);
	}

	@Test
	public void enumerationValueIsEscaped() throws Exception {
		// Deriving first gives a type whose enumeration can be set without touching the built-in
		// string type.
		Datatype type = (Datatype) Datatype.deriveFrom(Datatype.create("string"));
		type.setConstraints(new Constraint[] {Constraint.create("enumeration", new String[] {"a&b"}, false)});
		NSRecord order = new NSRecord(null);
		order.setNSName(NSName.create("demo:order"));
		order.addField("code", NSField.FIELD_STRING, NSField.DIM_SCALAR).setContentType(type);

		String xsd = IDataUtil.getString(XSDGenerator.generateXSD(order, false).getCursor(), "source");
		// The ampersand in the enumeration value must be written as &amp; inside the attribute.
		assertTrue(xsd, xsd.contains("<xsd:enumeration value=\"a&amp;b\"/>"));
	}
}
