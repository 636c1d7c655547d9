/*
 * Finds the character encoding of an XML or HTML stream and uses it to load a document from a URL.
 * getEncodingSpec reads up to 64 leading bytes and pushes them back, so the caller can still read
 * the stream from its start. getEncodingJavaName turns that label into a Java charset name,
 * falling back to UTF8.
 */
package com.wm.lang.xml;

import com.wm.util.EncodingNames;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.io.UnsupportedEncodingException;

public class XmlUtil {
    public static String getEncodingSpec(PushbackInputStream in) {
        byte[] b = new byte[64];
        String header;
        int len = 0;
        try {
            len = in.read(b, 0, b.length);
            // empty stream
            if (len < 0) {
                return null;
            }
            // Push back exactly the bytes read so the parser later sees the untouched input.
            in.unread(b, 0, len);
            header = new String(b, 0, len, "ASCII");
        }
        catch (UnsupportedEncodingException e) {
            return null;
        }
        catch (IOException e) {
            return null;
        }
        // byte order mark of UTF-16 in either byte order
        if (((b[0] & 0xFF) == 255 && (b[1] & 0xFF) == 254) || ((b[0] & 0xFF) == 254 && (b[1] & 0xFF) == 255)) {
            return "Unicode";
        }
        int start = header.indexOf("encoding=");
        if (start == -1) {
            return null;
        }
        char c;
        // Skip the nine characters of encoding= and require a quote; for encoding='UTF-8' c is the
        // single quote.
        if ((c = header.charAt(start += 9)) != '\"' && c != '\'') {
            return null;
        }
        int end;
        // Look for the same kind of quote after the opening one, so 'UTF-8' yields UTF-8.
        if ((end = header.indexOf(c, ++start)) == -1) {
            return null;
        }
        return header.substring(start, end);
    }

    public static final String getEncodingJavaName(InputStream anXmlInputStream)
            throws IOException {
        String encoding;
        PushbackInputStream pushbackStream = null;
        try {
            pushbackStream = new PushbackInputStream(anXmlInputStream, 8192);
            encoding = EncodingNames.getJavaName(getEncodingSpec(pushbackStream));
        }
        finally {
            if (pushbackStream != null) {
                pushbackStream.close();
            }
        }
        return encoding != null ? encoding : "UTF8";
    }

    public static final Document urlToDocument(String htmlOrXmlUrl)
            throws IOException, WMDocumentException {
        if (htmlOrXmlUrl == null) {
            throw new IllegalArgumentException();
        }
        // getEncodingJavaName closes the stream it reads, so a second stream is opened here for
        // parsing.
        String enc = getEncodingJavaName(Document.getHostServices().getInputStream(htmlOrXmlUrl));
        Document d = new Document(Document.getHostServices().getInputStream(htmlOrXmlUrl), htmlOrXmlUrl, enc, true, true);
        d.completeLoad();
        return d;
    }
}
