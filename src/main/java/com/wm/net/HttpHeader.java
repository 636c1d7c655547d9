package com.wm.net;

import java.io.IOException;
import java.net.URL;
import java.util.Vector;

/**
 * The header of an HTTP request (type 1) or response (type 2): the request or status line and the
 * header fields in the order they were added. HttpInputStream parses into the package fields below
 * and HttpOutputStream writes from them.
 */
public class HttpHeader {

	/** Line end of the request line, status line and fields. */
	public static final byte[] EOL = { '\r', '\n' };

	/** Size of the chunks of a chunked body. */
	public static final int HTTP_CHUNK_SIZE = 4096;

	/** Request methods by request type: 0 GET, 1 PUT, 2 POST, 3 HEAD, 4 CONNECT, 5 OPTIONS, 6 DELETE, 7 TRACE. */
	public static final String[] reqStrType = { "GET", "PUT", "POST", "HEAD", "CONNECT", "OPTIONS", "DELETE", "TRACE" };

	/** One header field. */
	public static class header {
		public String attr;
		public String val;

		public header(String attr, String val) {
			this.attr = attr;
			this.val = val;
		}

		public String toString() {
			return attr + ": " + val;
		}
	}

	/** 1 for a request, 2 for a response. */
	int hdrType;
	URL url;
	String requestUrl;
	/**
	 * A header is HTTP/1.1 until setHttpVersion(0).
	 */
	String httpVer = "HTTP/1.1";
	int requestType;
	int connectPort;
	boolean usingProxy;
	int stat;
	String statMessage;
	boolean statusIsValid;
	boolean chunked;
	boolean bounded;
	boolean expectContinue;
	boolean hasBody = true;
	String authType;
	String authRealm;
	String baseUrl;
	Vector cookies = new Vector();

	/**
	 * The fields, each a {@link header}. Removing a field name (a String) removes the fields of
	 * that name.
	 */
	Vector attrs = new Vector() {
		// Any other object is removed by equality, and only its first occurrence.
		public synchronized boolean removeElement(Object obj) {
			if (!(obj instanceof String))
				return super.removeElement(obj);
			boolean found = false;
			// Walks from the end, so removing an element does not shift the ones still to be
			// visited.
			for (int i = size() - 1; i >= 0; i--) {
				if (((header) elementAt(i)).attr.equalsIgnoreCase((String) obj)) {
					removeElementAt(i);
					found = true;
				}
			}
			return found;
		}
	};

	// scratch state of HttpInputStream's parser
	char[] pool = new char[40];
	int poolPos;
	int lastCh;
	int ch;
	byte[] buffer = new byte[256];
	int bsize;

	public HttpHeader(int hdrType, URL url) {
		this.hdrType = hdrType;
		this.url = url;
	}

	/** The request type of a method name (any case), or -1. */
	public static int getMethodValue(String method) {
		if (method != null)
			for (int i = 0; i < reqStrType.length; i++)
				if (reqStrType[i].equalsIgnoreCase(method))
					return i;
		return -1;
	}

	/** Decodes the %xx escapes of a URL string (as UTF-8, else ISO-8859-1); null gives null. */
	public static String unescape(String s) {
		if (s == null)
			return null;
		byte[] b;
		try {
			// ISO-8859-1 maps each char from 0 to 255 back to the single byte it came from.
			b = s.getBytes("ISO-8859-1");
		} catch (java.io.UnsupportedEncodingException e) {
			return s;
		}
		String r = EncodeURL.unescape(b, "UTF-8", -1, false);
		// Bytes that are not valid UTF-8 are read as ISO-8859-1, one char for each byte. For
		// example, "%E9" alone gives "é".
		return r != null ? r : EncodeURL.unescape(b, -1, false);
	}

	/** Reads this header from the stream, which then reads the body. */
	public void read(HttpInputStream in) throws IOException {
		// The stream parses into its own header, so it is bound to this one first.
		if (in.header != this)
			in.setHeader(this);
		in.readHeader();
	}

	/** Writes this header to the stream, which then takes the body. */
	public void write(HttpOutputStream out) throws IOException {
		if (out.header != this)
			out.setHeader(this);
		out.writeHeader();
	}

	public void setHttpVersion(int minor) {
		// Any minor version other than 0 gives HTTP/1.1.
		httpVer = minor == 0 ? "HTTP/1.0" : "HTTP/1.1";
	}

	public String getVersion() {
		return httpVer;
	}

	public int getResponseCode() {
		return stat;
	}

	public String getResponseMessage() {
		return statMessage;
	}

	public int getRequestType() {
		return requestType;
	}

	public void setRequestType(int type) {
		requestType = type;
	}

	public String getRequestUrl() {
		return requestUrl;
	}

	public void setRequestUrl(URL url) {
		this.url = url;
	}

	public void setConnectPort(int port) {
		connectPort = port;
	}

	public boolean getUsingProxy() {
		return usingProxy;
	}

	public void setUsingProxy(boolean usingProxy) {
		this.usingProxy = usingProxy;
	}

	public boolean isChunked() {
		return chunked;
	}

	public Vector getCookies() {
		return cookies;
	}

	/** The Content-Base of a response. */
	public String getBaseURL() {
		return baseUrl;
	}

	public int getNumFields() {
		return attrs.size();
	}

	public String getFieldAttribute(int i) {
		// An index out of range gives null instead of throwing an exception.
		return i >= 0 && i < attrs.size() ? ((header) attrs.elementAt(i)).attr : null;
	}

	public String getFieldValue(int i) {
		return i >= 0 && i < attrs.size() ? ((header) attrs.elementAt(i)).val : null;
	}

	/** The value of the first field of the name (any case), or null. */
	public String getFieldValue(String attr) {
		for (int i = 0; i < attrs.size(); i++) {
			header h = (header) attrs.elementAt(i);
			if (h.attr.equalsIgnoreCase(attr))
				return h.val;
		}
		return null;
	}

	/** Adds a field, keeping fields of the same name; a null value adds nothing. */
	public void addField(String attr, String val) {
		if (attr == null || val == null)
			return;
		attrs.addElement(new header(attr, val));
		noteField(attr, val);
	}

	/** Sets the field to one value, in the place of the first of that name; null removes it. */
	public void setField(String attr, String val) {
		if (attr == null)
			return;
		if (val == null) {
			clearField(attr);
			return;
		}
		boolean set = false;
		for (int i = 0; i < attrs.size(); i++) {
			header h = (header) attrs.elementAt(i);
			if (h.attr.equalsIgnoreCase(attr)) {
				if (set) {
					// Later fields of the name are removed. The i-- looks again at the index the
					// next field has shifted into.
					attrs.removeElementAt(i--);
				} else {
					h.val = val;
					set = true;
				}
			}
		}
		if (!set)
			attrs.addElement(new header(attr, val));
		// Transfer-Encoding also updates the chunked flag.
		noteField(attr, val);
	}

	public void clearField(String attr) {
		attrs.removeElement(attr);
		// Removing Transfer-Encoding also clears the chunked flag.
		if ("Transfer-Encoding".equalsIgnoreCase(attr))
			chunked = false;
	}

	private void noteField(String attr, String val) {
		if ("Transfer-Encoding".equalsIgnoreCase(attr))
			chunked = val.toLowerCase().indexOf("chunked") >= 0;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		if (hdrType == 1)
			sb.append(requestType >= 0 && requestType < reqStrType.length ? reqStrType[requestType] : "?").append(' ')
			  .append(requestUrl != null ? requestUrl : url).append(' ').append(httpVer);
		else
			sb.append(httpVer).append(' ').append(stat).append(statMessage == null ? "" : " " + statMessage);
		for (int i = 0; i < attrs.size(); i++)
			sb.append("\r\n").append(attrs.elementAt(i));
		return sb.toString();
	}
}
