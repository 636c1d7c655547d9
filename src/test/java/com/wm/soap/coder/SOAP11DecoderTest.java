/*
 * Drives the SOAP 1.1 style decoder and encoder directly. decode parses a body into a Document,
 * calls startDecoding, reports each element and text through walk, then calls endDecoding and
 * returns the pipeline the Context collected. The tests decode typed values, href forward
 * references, arrays and nil, and refuse a malformed arrayType. They also encode IData, with the
 * encoder directly or through encodeOne, and decode the result again.
 */
package com.wm.soap.coder;

import static org.junit.Assert.*;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.xml.Document;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.Node;

import java.io.StringWriter;

import org.junit.Test;

/**
 * A SOAP 1.1 RPC/encoded body decoded into IData, and an IData encoded back.
 */
public class SOAP11DecoderTest {

	/**
	 * Declarations for the xsi, xsd and SOAP-ENC prefixes, spliced into the hand-written Body
	 * start tags.
	 */
	static final String NS = " xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'"
			+ " xmlns:xsd='http://www.w3.org/2001/XMLSchema'"
			+ " xmlns:SOAP-ENC='http://schemas.xmlsoap.org/soap/encoding/'";

	/** Reports the elements under the body to the decoder, as the SOAP processor does. */
	static IData decode(String body) throws Exception {
		Document doc = new Document(body, null, "UTF-8", true, true);
		Context context = new Context();
		// The decoder writes its results into context; startDecoding must come before the first
		// element and endDecoding after the last.
		StyleDecoder decoder = EncodingStyles.createStyleDecoder(SoapConstants.SOAP_ENCODING_11_NS, context);
		decoder.startDecoding();
		// Only element children of the root are reported, since node type 1 is an element; text
		// directly under Body is skipped.
		for (Node n = ((ElementNode) doc.getFirstElement()).getFirstChildWm(); n != null; n = n.getNextSiblingWm()) {
			if (n.getNodeType() == 1)
				walk(decoder, (ElementNode) n);
		}
		decoder.endDecoding();
		return context.getPipeline();
	}

	/**
	 * Depth-first: startElement, then the children in order (elements recurse, and text nodes of
	 * type 3 go to characters), then endElement, matching the nesting of the document.
	 */
	static void walk(StyleDecoder decoder, ElementNode e) throws Exception {
		decoder.startElement(e);
		for (Node n = e.getFirstChildWm(); n != null; n = n.getNextSiblingWm()) {
			if (n.getNodeType() == 1)
				walk(decoder, (ElementNode) n);
			else if (n.getNodeType() == 3)
				decoder.characters(n.getText());
		}
		decoder.endElement();
	}

	@Test
	public void rpcBodyWithTypesArrayAndForwardReference() throws Exception {
		// b refers by href to multiRef id1, which appears later in the body, so its value can only
		// be filled in once that element has been decoded.
		IData out = decode("<Body" + NS + ">"
				+ "<m:add xmlns:m='urn:calc'>"
				+ "<a xsi:type='xsd:int'>3</a>"
				+ "<b href='#id1'/>"
				+ "<list xsi:type='SOAP-ENC:Array' SOAP-ENC:arrayType='xsd:string[2]'><item>x</item><item>y</item></list>"
				+ "<n xsi:nil='true'/>"
				+ "</m:add>"
				+ "<multiRef id='id1' xsi:type='xsd:double'>2.5</multiRef>"
				+ "</Body>");
		IDataCursor c = out.getCursor();
		assertTrue(c.first("a"));
		assertEquals(Integer.valueOf(3), c.getValue());
		assertTrue(c.first("b"));
		// b takes the xsd:double value of the multiRef it points to, 2.5.
		assertEquals(Double.valueOf(2.5), c.getValue());
		assertTrue(c.first("list"));
		assertArrayEquals(new String[] { "x", "y" }, (Object[]) c.getValue());
		assertTrue(c.first("n"));
		// xsi:nil yields a key that is present with a null value.
		assertNull(c.getValue());
	}

	@Test(expected = SoapCoderRuntimeException.class)
	public void malformedArrayTypeIsRefused() throws Exception {
		// An arrayType missing its opening bracket is refused with SoapCoderRuntimeException.
		decode("<Body" + NS + "><m:f xmlns:m='urn:x'><list SOAP-ENC:arrayType='xsd:string2]'/></m:f></Body>");
	}

	@Test
	public void encoderWritesWhatTheDecoderReads() throws Exception {
		IData in = IDataFactory.create();
		IDataCursor c = in.getCursor();
		c.insertAfter("a", Integer.valueOf(7));
		c.insertAfter("names", new String[] { "p", "q" });
		c.insertAfter("rows", new String[][] { { "r" }, { "s", "t" } });
		c.destroy();
		StringWriter w = new StringWriter();
		EncodingStyles.createStyleEncoder(SoapConstants.SOAP_ENCODING_11_NS, w, new Context()).encode("m:op", in);
		// A declaration for prefix m is added to the start tag so that the Document can parse the
		// encoded text.
		String xml = w.toString().replaceFirst("<m:op ", "<m:op xmlns:m='urn:x' ");

		// Unlike the first test, this Body declares no namespaces, so any the decoder needs must
		// come from the encoded XML itself.
		IData out = decode("<Body>" + xml + "</Body>");
		IDataCursor oc = out.getCursor();
		assertTrue(oc.first("a"));
		assertEquals(Integer.valueOf(7), oc.getValue());
		assertTrue(oc.first("names"));
		assertArrayEquals(new String[] { "p", "q" }, (Object[]) oc.getValue());
		// A String[][] is encoded as an array of string arrays: arrayType xsd:string[][2] for its
		// two rows.
		assertTrue(xml, xml.contains("arrayType=\"xsd:string[][2]\""));
		assertTrue(oc.first("rows"));
		// Rows of different lengths, 1 and 2, come back as a jagged array with each row intact.
		assertArrayEquals(new Object[] { new String[] { "r" }, new String[] { "s", "t" } }, (Object[]) oc.getValue());
	}

	/**
	 * Encodes a one-key IData as operation m:op and returns the XML with prefix m declared, ready
	 * for decode.
	 */
	static String encodeOne(String name, Object value) throws Exception {
		IData in = IDataFactory.create();
		IDataCursor c = in.getCursor();
		c.insertAfter(name, value);
		c.destroy();
		StringWriter w = new StringWriter();
		EncodingStyles.createStyleEncoder(SoapConstants.SOAP_ENCODING_11_NS, w, new Context()).encode("m:op", in);
		return w.toString().replaceFirst("<m:op ", "<m:op xmlns:m='urn:x' ");
	}

	@Test
	public void emptyNestedArrayIsEncoded() throws Exception {
		String xml = encodeOne("rows", new String[0][]);
		// An outer array of length 0 still carries its nested element type, written as
		// xsd:string[][0].
		assertTrue(xml, xml.contains("arrayType=\"xsd:string[][0]\""));
	}

	@Test
	public void elementNodeArrayRoundTrips() throws Exception {
		// An ElementNode value must decode back as an ElementNode array whose first element keeps
		// the local name r.
		ElementNode e = new Document("<r>x</r>", null, "UTF-8", false, true).getFirstElement();
		IDataCursor oc = decode("<Body>" + encodeOne("els", new ElementNode[] { e }) + "</Body>").getCursor();
		assertTrue(oc.first("els"));
		assertEquals("r", ((ElementNode[]) oc.getValue())[0].getLocalNameWm().toString());
	}
}
