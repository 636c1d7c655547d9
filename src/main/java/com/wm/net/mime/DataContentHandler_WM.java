/*
 * Converts between MIME-typed data and Java objects in both directions. getContent parses the
 * source's content type and picks one of three results. Multipart other than multipart/signed
 * becomes a MimeMultipart_WM built from the source. Any other non-text type is returned as the raw
 * input stream. Text is read fully and decoded to a String. writeTo is the reverse step: it parses
 * the given MIME type and then dispatches on the object's runtime class to write bytes.
 */
package com.wm.net.mime;

import com.wm.net.mime.resources.MimeExceptionBundle;
import com.wm.util.EncUtil;
import com.wm.util.JournalLogger;

import java.awt.datatransfer.DataFlavor;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import javax.activation.DataContentHandler;
import javax.activation.DataSource;
import javax.mail.MessagingException;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.mail.internet.ParseException;

public class DataContentHandler_WM implements DataContentHandler {

    public DataContentHandler_WM() {}

    public Object getContent(DataSource ds) throws IOException {
	String contentType = ds.getContentType();
        ContentType ct;
	try {
	    ct = new ContentType(contentType);
	} catch (ParseException pe) {
	    // Only the parse message survives; the ParseException itself is not kept as the cause.
	    throw new IOException(pe.getMessage());
	}
	ct.getBaseType();
        
	String primtype = ct.getPrimaryType();
	String subtype = ct.getSubType();

        // we will construct MimeMultipart_WM from multipart objects - except for 'signed' type,
        // we will let mime handler handle the parsing
	if (primtype.equalsIgnoreCase("multipart") == true &&
            subtype.equalsIgnoreCase("signed") == false) {
	    try {
		return (Object) new MimeMultipart_WM(ds);
	    } catch (MessagingException me) {
		throw new IOException(me.getMessage());
	    }
	} else if (primtype.equalsIgnoreCase("text") == false) {
	    // The stream is handed back unread and unclosed; the caller owns it.
	    return ds.getInputStream();
	} else {
	    InputStream instream = ds.getInputStream();
	    ByteArrayOutputStream outstream = new ByteArrayOutputStream();
	    int read;
	    byte buf[] = new byte[8192];
	    // Buffers the whole body in memory; the loop ends when read returns 0 or -1.
	    while ( (read = instream.read(buf)) > 0) {
		outstream.write(buf,0,read);
	    }
	    outstream.flush();
	    String charset = ct.getParameter("charset");
	    String content = null;
	    byte b[] = outstream.toByteArray();
	    // Without a charset parameter the encoding is guessed from the bytes by
	    // EncUtil.detectEncoding.
	    if (charset == null) {
		charset = EncUtil.detectEncoding(b);
	    }
	    // javaCharset maps the MIME charset name to a Java name; a name Java does not support
	    // makes the String constructor throw UnsupportedEncodingException, an IOException.
	    content = new String(b, MimeUtility.javaCharset(charset));
	    return content;
	}
    }

    public Object getTransferData(DataFlavor df, DataSource ds)
    throws IOException {
	// The requested flavor is ignored, so every flavor yields the same object that getContent
	// gives.
	return getContent(ds);
    }

    /**
     * Gets the data flavors that help us find the correct data contenthandler
     *
     */
    public DataFlavor[] getTransferDataFlavors() {
	DataFlavor[] flavors = new DataFlavor[2];
	flavors[0] = DataFlavor.stringFlavor;
	flavors[1] = DataFlavor.plainTextFlavor;
	return flavors;
    }

    /**
     * Writes the obj out as a mime stream - will honor 'charset' parameter
     *
     */
    public void writeTo(Object obj, String mimeType, OutputStream os)
    throws IOException {
	// Checking the level first avoids building the argument array when this verbose level is off.
	if (JournalLogger.isLogEnabled(2, JournalLogger.FAC_CTHANDLER, JournalLogger.VERBOSE3)) {
	    JournalLogger.log(
                          2, JournalLogger.FAC_CTHANDLER, JournalLogger.VERBOSE3,
                          new Object[] { mimeType }
			      );
	}

        ContentType ct;
	try {
	    ct = new ContentType(mimeType);
	} catch (ParseException pe) {
	    throw new IOException(pe.getMessage());
	}
	ct.getBaseType();
        
	String primtype = ct.getPrimaryType();
	String subtype = ct.getSubType();

        // we will construct MimeMultipart_WM from multipart objects - except for 'signed' type,
        // we will let mime handler handle the parsing
	if (primtype.equalsIgnoreCase("multipart") == true &&
            subtype.equalsIgnoreCase("signed") == false) {
	    if (obj instanceof MimeMultipart_WM) {
		try {
		    ((MimeMultipart_WM)obj).writeTo(os);
		} catch (MessagingException me) {
		    throw new IOException(me.getMessage());
		}
	    } else if (obj instanceof MimeMultipart) {
		try {
		    ((MimeMultipart)obj).writeTo(os);
		} catch (MessagingException me) {
		    throw new IOException(me.getMessage());
		}
	    } else {
		throw new MimeDataException(MimeExceptionBundle.class,
                                            MimeExceptionBundle.CONTENT_DOES_NOT_MATCH,
                                            "", mimeType);
	    }
	} else if (obj instanceof String) {
	    String charset = ct.getParameter("charset");
	    byte[] outarray;
	    String str = (String)obj;
	    if (charset == null) {
		// With no charset parameter the String is encoded by EncUtil.getNetBytes.
		outarray = EncUtil.getNetBytes(str);
	    } else {
		outarray = str.getBytes(MimeUtility.javaCharset(charset));
	    }
	    os.write(outarray);
	} else if (obj instanceof InputStream) {
	    InputStream instream = (InputStream)obj;
	    byte b[] = new byte[8192];
	    int read;
	    // Copies until read returns 0 or -1; neither stream is closed here.
	    while ( (read = instream.read(b)) > 0) {
		os.write(b,0,read);

            }
	} else if (obj instanceof InputStreamReader) {
	    String charset = ct.getParameter("charset");
	    if (charset == null) {
		// Characters from a reader need an output encoding, so EncUtil.getNetEncoding is the
		// default when the type names none.
		charset = EncUtil.getNetEncoding();
	    }
	    InputStreamReader isr = (InputStreamReader)obj;
	    OutputStreamWriter osw = new OutputStreamWriter(os,
                                                        MimeUtility.javaCharset(charset));
	    char[] b = new char[8192];
	    int read;
	    while ( (read = isr.read(b, 0, b.length)) > 0) {
		osw.write(b, 0, read);
	    }
	    // OutputStreamWriter holds encoded bytes in its own buffer; without this flush the tail
	    // could stay unwritten. os stays open for the caller.
	    osw.flush();
	} else if (obj instanceof byte[]) {
	    // Byte arrays are written as is; an object of any other class writes nothing and raises
	    // nothing.
	    os.write((byte[])obj);
	}
    }
}
