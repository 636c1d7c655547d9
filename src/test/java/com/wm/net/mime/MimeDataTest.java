/*
 * Covers MimeData and MimeDataUtil. A multipart message is built, written with getEnvelopeStream
 * and parsed again, and S/MIME input is refused with a MimeDataException that describes it.
 * Headers must survive copy, and SMimeCanonicalizer must turn line ends into CRLF on output and on
 * input. text drains a content stream into a US-ASCII string, and bytes wraps a string as a
 * stream.
 */
package com.wm.net.mime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.junit.Test;

/** Building, writing and parsing MIME data, and telling S/MIME content. */
public class MimeDataTest {

	/**
	 * Reads a byte at a time until -1; the object must be an InputStream or the cast throws.
	 */
	static String text(Object o) throws IOException {
		InputStream in = (InputStream) o;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1)
			out.write(b);
		return out.toString("US-ASCII");
	}

	static InputStream bytes(String s) {
		return new ByteArrayInputStream(s.getBytes());
	}

	@Test
	public void buildsWritesAndParsesMultipart() throws Exception {
		IData hdrs = IDataFactory.create();
		IDataCursor c = hdrs.getCursor();
		c.insertAfter("Subject", "parts");
		c.destroy();
		// Creates a multipart/mixed message carrying a Subject header; body parts are then
		// appended in order.
		MimeData md = (MimeData) MimeDataUtil.createMimeMessage(null, "mixed", hdrs);
		MimeDataUtil.addBodyPart(md, bytes("first"), "text/plain", "7bit", null, true, false, null);
		// This part is base64 encoded when written, yet after parsing its content reads back as
		// the original text.
		MimeDataUtil.addBodyPart(md, bytes("<b>second</b>"), "text/html", "base64", null, true, false, null);
		assertEquals(2, MimeDataUtil.getNumParts(md));

		// Round trip: the envelope stream is parsed into a new MimeData that must show the same
		// parts, header and content type.
		MimeData parsed = MimeData.create(MimeDataUtil.getEnvelopeStream(md));
		assertEquals(2, MimeDataUtil.getNumParts(parsed));
		assertEquals("parts", MimeDataUtil.getHeaderValue(MimeDataUtil.getMimeHeader(parsed), "Subject"));
		assertTrue(MimeDataUtil.getContentType(parsed).startsWith("multipart/mixed"));
		// Part indexes start at 0.
		assertEquals("first", text(MimeDataUtil.getBodyPartContent(parsed, 0, null)));
		assertEquals("<b>second</b>", text(MimeDataUtil.getBodyPartContent(parsed, 1, null)));
		assertFalse(MimeDataUtil.isSigned(parsed));
	}

	@Test
	public void detectsSignedAndEncryptedMessages() throws Exception {
		// A multipart/signed message with boundary b, a text part and a pkcs7-signature part,
		// written with CRLF line ends.
		String signed = "Content-Type: multipart/signed; protocol=\"application/pkcs7-signature\"; boundary=\"b\"\r\n\r\n" +
			"--b\r\nContent-Type: text/plain\r\n\r\nsigned text\r\n" +
			"--b\r\nContent-Type: application/pkcs7-signature\r\nContent-Transfer-Encoding: base64\r\n\r\nAAAA\r\n--b--\r\n";
		String enveloped = "Content-Type: application/pkcs7-mime; smime-type=enveloped-data\r\n" +
			"Content-Transfer-Encoding: base64\r\n\r\nAAAA\r\n";
		// Both messages must be refused by the constructor; the exception reports S/MIME, which
		// kind it is, and the headers read so far. The == checks compare references, which works
		// because msg is always one of these two strings.
		for (String msg : new String[] { signed, enveloped }) {
			try {
				new MimeData(bytes(msg));
				fail("S/MIME content loaded as parts");
			} catch (MimeDataException e) {
				assertTrue(e.isSMime());
				assertEquals(msg == signed, e.isSigned());
				assertEquals(msg == enveloped, e.isEncrypted());
				assertEquals(msg == signed, MimeDataUtil.isSigned(e.getHeaders()));
			}
		}
	}

	@Test
	public void readsContentTypeAndCopiesHeaders() throws Exception {
		MimeData md = new MimeData(bytes("Subject: s\r\nContent-Type: text/html\r\n\r\n<b>x</b>"));
		assertEquals("text/html", md.getContentType());
		assertEquals("s", MimeDataUtil.getHeaderValue(MimeDataUtil.getMimeHeader(md.copy()), "Subject"));
	}

	@Test
	public void canonicalizerKeepsLineBreaks() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Every bare CR or LF becomes CRLF, even across writes: the CR ending a\r is not followed
		// by LF, and the LF in \nd follows c, so both become CRLF.
		OutputStream c = new SMimeCanonicalizer().canonicalizeOutputStream(out, null, null);
		for (String s : new String[] { "a\r", "bc", "\nd" })
			c.write(s.getBytes());
		assertEquals("a\r\nbc\r\nd", out.toString("US-ASCII"));
		// On input, bare LFs become CRLF and the line end just before the --b boundary is dropped,
		// leaving the header, a blank line and body.
		assertEquals("h: v\r\n\r\nbody", text(new SMimeCanonicalizer().canonicalizeInputStream(
			new iaik.utils.LineInputStream(bytes("h: v\n\nbody\n--b\n")), "b")));
	}
}
