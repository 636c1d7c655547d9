/*
 * Turns a raw input stream into an HTTP message reader. readHeader parses a request line or a
 * status line, plus the header fields, into the HttpHeader. It then replaces the underlying stream
 * with a ChunkedInputStream or BoundedInputStream, so later reads return only the body. checkState
 * enforces the call order: readHeader is allowed only while no header has been read, and the read,
 * skip and available methods only afterwards, unless setIgnoreHeaderReadCheck turns the check off.
 * All parser state lives on the HttpHeader object: the current character, the last delimiter, a
 * growable char pool and a byte buffer. setHeader, close, resetStreams and disconnect unwrap the
 * body stream; getClonedStream can copy the body into memory once.
 */
package com.wm.net;

import com.wm.net.resources.HttpFormatExceptionBundle;
import com.wm.net.resources.NetExceptionBundle;
import com.wm.util.Base64;
import com.wm.util.Config;
import com.wm.util.EncUtil;
import com.wm.util.JournalLogger;
import com.wm.util.io.Streams;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.StringTokenizer;

//-----------------------------------------------------------------------------
/**
 * HttpInputStream provides mechanisms for parsing HTTP headers, etc.
 * <p>
 * It handles chunked and bounded data, hiding those details from higher layers.
 */

//-----------------------------------------------------------------------------

//-----------------------------------------------------------------------------
public class HttpInputStream extends InputStream implements Disconnectable {
    private static final String PING_STR = "SAG-RG-PING";
    private static final String RG_BEGIN = "SAG-RG-BEGIN";
    /**
     * Read once when the class loads, with a default of true, and passed to every
     * EncodeURL.unescape call in getUrl.
     */
    private static final boolean preserveReservedChars = Config.getBooleanProperty(true, "watt.server.http.preserveUriReservedChars");

//-----------------------------------------------------------------------------
    protected HttpHeader   header;
    /**
     * True from the end of a successful readHeader until the next setHeader, close, resetStreams
     * or disconnect; checkState tests it before every read.
     */
    protected boolean        headerRead;
    /**
     * Starts as the buffered raw stream. readHeader swaps it for a body wrapper, resetStream peels
     * that wrapper back off, and cloneStream swaps it for an in-memory copy.
     */
    protected InputStream      in;
    /**
     * When true, checkState returns at once, so reads and readHeader work in any order.
     */
    protected boolean        ignoreReadHeaderCheck = false;
    /**
     * When set, close and disconnect also disconnect it, and readAttributes attaches its client id
     * to each Set-Cookie it parses.
     */
    HttpURLConnection urlConnection = null;
    /**
     * Set by readStatus: false when the response produced no status-line token before a space or
     * line feed.
     */
    boolean		          responseValid = true;
    /**
     * Set in readRequest once the RG_BEGIN token has been seen; from then on, the next non-marker
     * token is taken as the method.
     */
    boolean                        rgInitiated = false;
    boolean                        isRGConnection = false;

    /**
     * Body bytes captured by cloneStream; once non-null, cloneStream returns this same array
     * instead of reading again.
     */
    protected byte[]         clonedBytes;
    protected boolean        streamIsCloned = false;
    /**
     * Stays -1 unless a chunked body is cloned; then it holds the total payload bytes copied,
     * without the chunk framing.
     */
    protected long           clonedChunkLength = -1;
    protected boolean        processMSGFilter = false;
   
//-----------------------------------------------------------------------------
//	Methods
//-----------------------------------------------------------------------------
public HttpInputStream(InputStream in, HttpHeader header) {
    // Buffering is needed because headers are read byte by byte, and because readStatus uses
    // mark/reset, which BufferedInputStream supports.
    this.in = new BufferedInputStream(in);
    this.header = header;
    this.headerRead = false;
}
//-----------------------------------------------------------------------------
public HttpInputStream(InputStream in, HttpHeader header, HttpURLConnection urlConnection) {
    this(in, header);
    this.urlConnection = urlConnection;
}
//-----------------------------------------------------------------------------
public int available() throws IOException {
	checkState(true);
    return this.in.available();
}
//-----------------------------------------------------------------------------
public void close() throws IOException {
	// Only the body wrapper is removed here; the underlying stream stays open, so the same
	// connection can read another message.
	if(urlConnection != null ) {
	   urlConnection.disconnect();
	}
	resetStream();
	this.headerRead = false;
}
//-----------------------------------------------------------------------------
public void disconnect() throws IOException {
	if(urlConnection != null ) {
	   urlConnection.disconnect();
	}
	resetStream();
	this.headerRead = false;

    // Unlike close, this also tears down the raw stream, preferring its own disconnect when it
    // offers one.
    if (in instanceof Disconnectable) {
	    Disconnectable dc = (Disconnectable)in;
        dc.disconnect();
    } else {
        in.close();
    }
}
//-----------------------------------------------------------------------------
/**
 * Unwraps the chunked or bounded stream and marks the header as not read.
 */
public void resetStreams() throws IOException{
     resetStream();
	 this.headerRead = false;
}

//-----------------------------------------------------------------------------
public synchronized void mark(int readLimit) {
	// Marks whatever stream is current (raw, bounded or chunked) and skips checkState.
	this.in.mark(readLimit);
}
//-----------------------------------------------------------------------------
public int read() throws IOException {
	checkState(true);
	return this.in.read();
}
//-----------------------------------------------------------------------------
public int read(byte b[]) throws IOException {
	checkState(true);
	// The three-argument overload runs checkState again; the result is the same.
	return this.read(b, 0, b.length);
}
//-----------------------------------------------------------------------------
public int read(byte[] b, int offset, int len) throws IOException {
	checkState(true);
	return this.in.read(b, offset, len);
}
//-----------------------------------------------------------------------------
public synchronized long skip(long n) throws IOException {
	checkState(true);
	return this.in.skip(n);
}
//-----------------------------------------------------------------------------
public boolean hasMoreData() throws IOException {
  checkState(true);
  // Only a Content-Length body can report remaining bytes; a chunked or unframed body always
  // answers false.
  if (in instanceof BoundedInputStream)
    return ((BoundedInputStream) in).hasMoreData();
  else
    return false;
}
//-----------------------------------------------------------------------------
//	New methods
//-----------------------------------------------------------------------------
public void setHeader(HttpHeader header) {
	this.header = header;
	this.headerRead = false;
	// Installing a new header unwraps the old body stream and clears headerRead, so a fresh
	// readHeader is allowed.
	resetStream();
}
//-----------------------------------------------------------------------------
public void readHeader() throws IOException {
	// Throws if a header has already been read and not reset, so two readHeader calls in a row
	// fail.
	checkState(false);
	// Type 1 is parsed as a request line and type 2 as a status line; any other type goes straight
	// to the header fields.
	switch (this.header.hdrType) {
		case 1:
			readRequest();
			break;
		case 2:
			readStatus();
			break;
		default: break;
	}
  // HTTP/0.9 messages carry no header fields. readRequest sets that version when the request line
  // stops after the URL, and readStatus sets it when no status line is found.
  if (! this.header.httpVer.equals("HTTP/0.9")) {
		readAttributes();
  }
	
  // Upon reading an HTTP1.1 request, we may have a HOST attr
  if (this.header.hdrType == 1) {
    if ( this.header.httpVer.equals("HTTP/1.1")) {
        
        // An HTTP/1.1 request without a Host field is rejected with status 400.
        if(this.header.getFieldValue("Host") == null) { // Host attr NOT present ? 
            throw new HttpFormatException(HttpFormatExceptionBundle.class,
                    HttpFormatExceptionBundle.HTTP_BAD_REQUEST, "", 400);
        }
      
		  // Only the "chunked" coding (in any case) is accepted; any other Transfer-Encoding value
		  // is rejected with 501.
		  String TEChunked = this.header.getFieldValue("Transfer-Encoding");
        if (  TEChunked != null) { 
			if ( ! TEChunked.equalsIgnoreCase("chunked")) {
				throw new HttpFormatException(HttpFormatExceptionBundle.class,
							HttpFormatExceptionBundle.HTTP_NOT_IMPLEMENTED, "", 501);
			}
			else {
				this.header.chunked = true;
			}
		}

		// Only "100-continue" is accepted, and it just sets a flag on the header; any other Expect
		// value gives 417.
		String expect = this.header.getFieldValue("Expect");
		if (expect != null) {
			if ( ! expect.equalsIgnoreCase("100-continue")) {
				throw new HttpFormatException(HttpFormatExceptionBundle.class,
							HttpFormatExceptionBundle.HTTP_NOT_EXPECTED, "", 417);
			}
			else {
				this.header.expectContinue = true;
			}
		}
	}
  }
        
	String contentLength = this.header.getFieldValue("Content-Length");
	
	// Content-Length is ignored for chunked bodies. If the value fails to parse, e.g. "12abc",
	// bounded stays false, no wrapper is added, and reads run to the end of the stream. A negative
	// value such as "-1" parses, so it yields a BoundedInputStream that passes everything through.
	if (!this.header.chunked && contentLength != null && contentLength.length() > 0) {
		int len = -1;
		try {
			len = Integer.parseInt(contentLength);
			this.header.bounded = true;
			this.in = new BoundedInputStream(in, len);
		} 
        catch (Exception e) {
			this.header.bounded = false;
		}
	}
	
	// Wraps the stream directly, since the Content-Length branch above is skipped whenever chunked
	// is set.
	if (this.header.chunked) {
		this.in = new ChunkedInputStream(in);
	}
	this.headerRead = true;
}


//-----------------------------------------------------------------------------
public void setIgnoreHeaderReadCheck(boolean flag) {
  this.ignoreReadHeaderCheck = flag;
}

//-----------------------------------------------------------------------------
public boolean isResponseValid() {
return this.responseValid;
}
/**
 * Discards the data currently available on the input.
 */
private void drainInput() throws IOException{
// Reads only what available() reports at this moment, in a single read; errors from either call
// are swallowed.
BufferedInputStream bi = new BufferedInputStream(in); 
int available = 0;
try {
  available = bi.available();
}catch(IOException ioe) {
	available = 0; 
}
if (available <= 0) 
 {
  return;
}
try {
   byte tempIn[] = new byte[available]; 
   bi.read(tempIn);
}catch(IOException ioe) {
	// It does not really matter, 
}
} // drainInput 

protected void readRequest() throws IOException {

  // We have to read until a space or LF whichever comes first,
  // since the requested URL will be read below.
  String reqType = null;
  // Cleared on every request, so each message on an RG connection must send RG_BEGIN again before
  // its method token.
  rgInitiated = false;
  do {
  // Lenient mode first skips up to 100 control or space characters, such as a CRLF left over from
  // the previous message.
  reqType = readUntil(' ', '\n', true);
  // On RG connections, ping tokens and the begin marker are dropped and the char pool is reset to
  // 40 slots. Any other token before the marker causes the pending input to be drained and the
  // loop to read again.
  if(isRGConnection) {
     // endsWith also matches a marker that has stray bytes before it on the same token.
     if(reqType == null || reqType.equals(PING_STR) || reqType.endsWith(PING_STR) ){
            this.header.pool = new char[40];
            continue;
     }else if(reqType.equals(RG_BEGIN) || reqType.endsWith(RG_BEGIN)){
            rgInitiated = true;
            this.header.pool = new char[40];
            continue;
     }else if(reqType.length() == 0 || rgInitiated) {
        break;
     }else {
        try {
        	 drainInput(); 
        }catch(IOException ioe){
        	ioe.printStackTrace();
        }         
        this.header.pool = new char[40];
     }
  } else {
     break;
  }
  
  }while(true);
  if (reqType.length() == 0) {
    throw new NetException(NetExceptionBundle.class, NetExceptionBundle.CONNECTION_CLOSED, "");
  }
  // Method names are matched case-sensitively, so "get" gets a 400. The codes are GET 0, PUT 1,
  // POST 2, HEAD 3, CONNECT 4, OPTIONS 5, DELETE 6 and TRACE 7.
  if (reqType.equals("GET")) {
	this.header.requestType = 0;
  }
  else if (reqType.equals("POST")) {
	this.header.requestType = 2;
  }
  
  else if (reqType.equals("PUT")) {
	this.header.requestType = 1;
  }
  else if (reqType.equals("HEAD")) {
	this.header.requestType = 3;
  }
  else if (reqType.equals("CONNECT")) {
	this.header.requestType = 4;
  }
  else if (reqType.equals("OPTIONS")) {
	this.header.requestType = 5;
  }
  else if (reqType.equals("TRACE")) {
	this.header.requestType = 7;
  }
  else if (reqType.equals("DELETE")) {
	this.header.requestType = 6;
  }
  else {
	throw new HttpFormatException(HttpFormatExceptionBundle.class,
		HttpFormatExceptionBundle.HTTP_BAD_REQUEST, "", 400);
  }
  
  this.header.requestUrl = getUrl();
  
  // An empty target is allowed only for OPTIONS (code 5), which gets "*" in its place.
  if (this.header.requestUrl.length() == 0) {
    if ( this.header.requestType != 5 )
		throw new HttpFormatException(HttpFormatExceptionBundle.class,
		HttpFormatExceptionBundle.HTTP_BAD_REQUEST, "", 400);
	else 
	  this.header.requestUrl = "*";
  }
  if(JournalLogger.isLogEnabledDebugPlus(3, 1, JournalLogger.FAC_HTTPREQ))
  {
	JournalLogger.logDebugPlus(3,1,JournalLogger.FAC_HTTPREQ,reqType + " " + this.header.requestUrl);
  }
  // For CONNECT, the target is appended to a local http prefix to build header.url; a malformed
  // result is only printed and leaves url unchanged.
  if (this.header.requestType == 4) {
	try {
		this.header.url = new URL("http:" +  "//localhost" + this.header.requestUrl);
	}catch(Exception e) {
		e.printStackTrace();
	}
  }
  
  // lastCh was last set by the readUntil that read the method token; getUrl reads through
  // readBytesUntil, which does not update it.
  if (this.header.lastCh == '\n') {  // version not read
    this.header.httpVer = "HTTP/0.9";
    this.header.hasBody = false;
  } 
  else {
    // Only the ending is checked. "HTTP/1.1" or "HTTP/2.1" becomes HTTP/1.1; anything else,
    // including an empty string at end of stream, becomes HTTP/1.0.
    String ver = readUntil('\n');  // we dont verify it.
	if( ver == null || !ver.endsWith(".1")) {
		this.header.httpVer = "HTTP/1.0";
	}
	else {
		this.header.httpVer = "HTTP/1.1";
    }
  }
  
}

//-----------------------------------------------------------------------------
private String readUntil(int ch) throws IOException {
	// Stops at ch or end of stream and drops every CR, so "HTTP/1.1\r\n" returns "HTTP/1.1". The
	// delimiter is not stored in the pool, but it stays in lastCh, which is -1 at end of stream.
	this.header.poolPos = 0;
	while ((this.header.lastCh = in.read()) != -1 && this.header.lastCh != ch) {
	  if(this.header.lastCh != '\r') {
	     bwrite(this.header.lastCh);
	  }
	}

	return bString();
}
//-----------------------------------------------------------------------------
private String readUntil(int ch1, int ch2) throws IOException
{
    return readUntil(ch1, ch2, false);
}

//-----------------------------------------------------------------------------
private String readUntil(int ch1, int ch2, boolean lenient) throws IOException
{
    return readUntil(ch1, ch2, lenient, false);
}

//-----------------------------------------------------------------------------
private String readUntil(int ch1, int ch2, boolean lenient, boolean detectClosed) throws IOException
{
    // Stops at whichever delimiter comes first; callers inspect lastCh afterwards to learn which
    // one, or -1 for end of stream.
    this.header.poolPos = 0;
    this.header.lastCh = in.read();
    // Leniency applies only to leading characters; blanks later in the token still end it at ch1
    // or ch2.
    if (lenient && this.header.lastCh != -1 && this.header.lastCh <= ' ')
      this.header.lastCh = skipNonChars(this.header.lastCh);

    while (this.header.lastCh != -1 && this.header.lastCh != ch1 &&
        this.header.lastCh != ch2)
    {
        if(this.header.lastCh != '\r') 
          bwrite(this.header.lastCh);
        this.header.lastCh = in.read();
    }

    // With detectClosed, reaching end of stream is an error even when some characters were already
    // collected.
    if (detectClosed && this.header.lastCh == -1)
        throw new NetException(NetExceptionBundle.class, NetExceptionBundle.CONNECTION_CLOSED, "");

    return bString();
}
//-----------------------------------------------------------------------------
private void bwrite(int ch) {
	// The pool doubles as soon as the last slot is filled, e.g. 40 to 80 on the 40th character, so
	// the next write always has room.
	this.header.lastCh = ch;
	this.header.pool[this.header.poolPos++] = (char) this.header.lastCh;
	
	if (this.header.poolPos == this.header.pool.length) {
	  char[] npool = new char[this.header.pool.length * 2];
	  System.arraycopy(this.header.pool, 0, npool, 0, this.header.pool.length);
	  
	  this.header.pool = npool;
	}
}
//-----------------------------------------------------------------------------
private String bString() {
	return new String(this.header.pool, 0, this.header.poolPos);
}
//-----------------------------------------------------------------------------
private String parseHeaderName() throws IOException {
  // Starts from header.ch, the character readAttributes already read. It collects until ':' or any
  // control character below 0x20, so a line without a colon makes expect throw. On success,
  // header.ch is left on the character after the colon.
  this.header.bsize = 0;

  while (this.header.ch >= 0x20 && this.header.ch != ':') {
	append( (char) this.header.ch );
	this.header.ch = in.read();
  }
  expect(':');
  // The deprecated constructor with hibyte 0 turns each byte into the char with the same low eight
  // bits.
  return new String( this.header.buffer, 0, 0, this.header.bsize );
}
//-----------------------------------------------------------------------------
private String parseHeaderBody() throws IOException {
  // Reads to the end of the line and folds continuation lines: a line break followed by spaces or
  // tabs is dropped together with that whitespace. No separator is inserted, so "text\r\n\tmore"
  // becomes "textmore".
  int newc;
  this.header.bsize = 0;
  skipSpaces();
  boolean loop = true;
  while (loop) {
	switch (this.header.ch) {
	  // End of stream ends the value with whatever has been collected.
	  case -1:  loop = false; continue;
	  case '\r':
		// A CR not followed by LF is kept in the value. CRLF falls through to the line-feed case.
		if ((this.header.ch = in.read()) != '\n') {
		  append('\r');
		  continue;
		}
	  case '\n':
		newc = in.read();
		// A character other than space or tab after the line break begins the next header line, or
		// the blank line, so it is kept in header.ch for readAttributes.
		if (newc != ' ' && newc != '\t') {
		  this.header.ch = newc;  loop = false;  continue;
		}
		do newc = in.read(); while (newc == ' ' || newc == '\t');
		this.header.ch = newc;
		append(this.header.ch);
		break;
	  default:  append((char) this.header.ch);
		break;
	}
	this.header.ch = in.read();
  }
  return new String( this.header.buffer, 0, 0, this.header.bsize );
}
//-----------------------------------------------------------------------------
private int skipNonChars(int ch) throws IOException
{
    // Caps the skip at 100 reads so a long run of blanks cannot stall the parser. End of stream
    // (-1) also counts as a blank, so at EOF this makes 100 reads and returns -1.
    int count = 0;
    while (ch <= ' ' && count < 100)
    {
        ch = in.read();
        count++;
    }
    return ch;
}
//-----------------------------------------------------------------------------
private void skipSpaces() throws IOException
{
    // Skips only spaces and tabs; line breaks are left for the caller to interpret.
    while (this.header.ch == ' ' || this.header.ch == '\t')
        this.header.ch = in.read();
}
//-----------------------------------------------------------------------------
private void expect(int car) throws IOException {
  if (car != this.header.ch) {
	// The error arguments carry the expected character and its code, the actual character and its
	// code, and the text collected so far in the byte buffer.
	String sc = new Character((char) car).toString();
	String se = new Character((char) this.header.ch).toString();
	Object[] args = new Object[] {
		sc, new Integer(car), se, new Integer(this.header.ch),
		new String( this.header.buffer, 0, 0, this.header.bsize ) };
	throw new NetException(NetExceptionBundle.class, NetExceptionBundle.EXPECTING_ERROR, "", args);
  }
  // Consumes the matched character so parsing resumes after it.
  this.header.ch = in.read();
}
//-----------------------------------------------------------------------------
private final void append(int c) {
  // Grows once bsize + 1 reaches the length, so one slot is always left spare; each value is
  // stored as its low eight bits.
  if (this.header.bsize + 1 >= this.header.buffer.length) {
	byte[] nb = new byte[this.header.buffer.length * 2];
	System.arraycopy(this.header.buffer, 0, nb, 0, this.header.buffer.length);
	this.header.buffer = nb;
  }
  this.header.buffer[this.header.bsize++] = (byte) c;
}
//-----------------------------------------------------------------------------
private String getUrl() throws IOException {
  String ret = null;
  // Reads the raw target bytes up to the next space or line feed, consuming the delimiter.
  byte ba[] = readBytesUntil(' ','\n');
  byte baout[] = null;
  
  
  // Tries the network encoding first, then the URL encoding, then the default unescape; the first
  // non-null result wins.
  ret = EncodeURL.unescape(ba, EncUtil.getNetEncoding(), 63, preserveReservedChars);

  if (ret == null) {
	ret = EncodeURL.unescape(ba, EncUtil.getURLEncoding(), 63, preserveReservedChars);
	if (ret == null)
	  ret = EncodeURL.unescape(ba, 63, preserveReservedChars);
  }
  // When every decoding fails, an empty string is returned, which readRequest rejects with 400
  // except for OPTIONS.
  if (ret != null)
	return ret;
  else
	return new String();
}
//-----------------------------------------------------------------------------
private byte[] readBytesUntil(int ch1, int ch2) throws IOException {
  // The delimiter is consumed but not recorded anywhere, unlike readUntil, which leaves it in
  // lastCh.
  ByteArrayOutputStream bos = new ByteArrayOutputStream();
  int data;
  while ((data = in.read()) != -1 && data != ch1 && data != ch2) bos.write(data);
  return bos.toByteArray();
}
//-----------------------------------------------------------------------------
protected void readAttributes() throws IOException
{
    // Handles one header line per pass and returns on the blank line, which may be CRLF or a bare
    // LF. A CR followed by anything else hands that character to parseHeaderName. End of stream
    // makes parseHeaderName fail in expect.
    for (this.header.ch = in.read(); ; ) {
      if (this.header.ch == '\r') {
        this.header.ch = in.read();
        if (this.header.ch == '\n')
          return;
      } else if (this.header.ch == '\n')
        return;
      String attr  = parseHeaderName();
      skipSpaces();
      String val = parseHeaderBody();
      // Each Set-Cookie value becomes its own cookie, tied to header.url and, when the connection
      // has one, to its client id.
      if (attr.equalsIgnoreCase("Set-Cookie"))
      {
          JournalLogger.logDebugPlus( 4, 1, JournalLogger.FAC_HTTPCOOK, val );
          if((urlConnection != null ) && (urlConnection.getClientId() != null)) {
              this.header.cookies.addElement(new HttpCookie(val, this.header.url, urlConnection.getClientId()));
          }else {
              this.header.cookies.addElement(new HttpCookie(val, this.header.url));
          }
      }
      else if (attr.equalsIgnoreCase("WWW-Authenticate")) {
          // Splits on spaces and quotes. For Digest realm="r", nonce="n" the tokens are Digest,
          // realm=, r, ",", nonce= and n. Five tokens remain after the scheme, so the realm
          // becomes r. The realm is kept only when at least three tokens follow the scheme.
          StringTokenizer st = new StringTokenizer(val, " \"");
          this.header.authType = new String( st.nextToken() );
          if((this.header.authType.equalsIgnoreCase("Basic") ||
                    this.header.authType.equalsIgnoreCase("Digest")) &&
                    st.countTokens() >= 3) {
              st.nextToken();  // ignore realm=
              this.header.authRealm = new String( st.nextToken() );
          }
      }
      else if (attr.equalsIgnoreCase("Content-Base")) {
          JournalLogger.logDebugPlus( 3, 2, JournalLogger.FAC_HTTPHDR, val );
          this.header.baseUrl = val;
      }

      // When this log level is on, Authorization values are masked. Digest values are logged
      // whole; any other value shows only what decodeAuthField returns, followed by asterisks.
      if ( JournalLogger.isLogEnabledDebugPlus( 3, 2, JournalLogger.FAC_HTTPHDR ) ){
          if( attr.equalsIgnoreCase("Authorization") || attr.equalsIgnoreCase("Proxy-Authorization")) {
              if (val.indexOf("Digest") != -1){
                  JournalLogger.logDebugPlus(3,2, JournalLogger.FAC_HTTPHDR,"<-- " + attr + ": " + val);
              }else {
                  JournalLogger.logDebugPlus(3,2, JournalLogger.FAC_HTTPHDR,"<-- " + attr + ": " + decodeAuthField(val) + ":" + "****");
              }
          }
          else {
              JournalLogger.logDebugPlus(3,2, JournalLogger.FAC_HTTPHDR,"<-- " + attr + ": " + val);
          }
      }
      // Every field, including the ones handled above, is also stored in the header's field list.
      this.header.addField(attr, val);
      }
}
    /**
     * Decodes the text after the first five characters as Base64 and returns the part before the
     * first colon; a null or empty value is returned unchanged.
     */
    private String decodeAuthField(String authVal) {
        String[] val = null; 
        String decodedVal = "";
                if(authVal != null && !"".equalsIgnoreCase(authVal)) {
                        decodedVal = Base64.decode(authVal.substring(5));   
                        val = decodedVal.split(":");
                        return val[0];
                }
                return authVal;
    }
//-----------------------------------------------------------------------------
protected void readStatus() throws IOException {
  // Marks 20 bytes so a response that lacks a status line can be rewound and read as body.
  boolean isMarked = false;
  if(in.markSupported()) {
  	 in.mark(20);
     isMarked = true;
  } 

  String http = readUntil((int)' ', (int)'\n', false);
  // An empty first token marks the response invalid, but parsing continues; the "http/" check
  // below then sends it down the rewind path.
  if(http == null || http.length() == 0) {
  	// in http/1.0 if client returns without status line, just assume the
  	// response is return as 200 
  	    this.responseValid = false;
  }
  else {
        this.responseValid = true;
  }
  // If the first token is not "http/" in any case, the stream is rewound and treated as an
  // HTTP/0.9 body with status 200 OK. Without mark support, it is an error instead.
  if(!http.toLowerCase().startsWith("http/")) {
  	if(!isMarked) {
 		throw new NetException(NetExceptionBundle.class, NetExceptionBundle.INVALID_HTTP_RESP, "",http);
  	}
  	in.reset();
    this.header.stat = 200;
    this.header.statMessage = "OK";
    this.header.httpVer = "HTTP/0.9";
    return;
  }
  
  // Only exactly "HTTP/1.1" or "HTTP/1.0" calls setHttpVersion; a token like "HTTP/2" leaves the
  // header's version as it was.
  if (http.equalsIgnoreCase("HTTP/1.1")) {
	this.header.setHttpVersion(1);
  }
  if (http.equalsIgnoreCase("HTTP/1.0")) {
	this.header.setHttpVersion(0);
  }

  String statM = readUntil((int)' ', (int)'\n');
  
  if ( JournalLogger.isLogEnabledDebugPlus( 3, 1, JournalLogger.FAC_HTTPRSP ) )
      JournalLogger.logDebugPlus(3,1,JournalLogger.FAC_HTTPRSP,http + " " + statM);
  
  // A missing code leaves stat unchanged and statusIsValid unset; a non-numeric code is an error.
  if (statM != null && statM.length() > 0) {
	try {
	  this.header.stat = Integer.parseInt(statM);
          this.header.statusIsValid = true;
	}
	catch (NumberFormatException e) {
	  throw new NetException(NetExceptionBundle.class, NetExceptionBundle.INVALID_HTTP_RESP_STATUS, "");
	}
  }
  
  // The line ended right after the code, so no reason phrase follows.
  if (this.header.lastCh == '\n') return;
  
  this.header.statMessage = readStatusMessage((int)'\n');
}
//-----------------------------------------------------------------------------
private String readStatusMessage(int ch) throws IOException {
  // Reads the rest of the line without CRs and decodes it as UTF-8, whereas header values map each
  // byte straight to a char.
  ByteArrayOutputStream bos = new ByteArrayOutputStream();
  while ((this.header.lastCh = in.read()) != -1 && this.header.lastCh != ch) {
      if(this.header.lastCh != '\r') {
        bos.write(this.header.lastCh);
    }
  }
    byte ba[] = bos.toByteArray();
    return new String(ba, "UTF8");
}
//-----------------------------------------------------------------------------
public void setRGConnection(boolean flag) {
    this.isRGConnection = flag;
}
//-----------------------------------------------------------------------------
protected void checkState(boolean mustHaveReadHdr) throws IOException {
  if (this.ignoreReadHeaderCheck) {
    return;
  }
  if (mustHaveReadHdr && ! this.headerRead) {
	throw new NetException(NetExceptionBundle.class, NetExceptionBundle.HTTP_HEADER_NOT_READ, "");
  }
  if (!mustHaveReadHdr && this.headerRead) {
	throw new NetException(NetExceptionBundle.class, NetExceptionBundle.HTTP_HEADER_READ, "");
  }
}
//-----------------------------------------------------------------------------
private void resetStream() {
  // Removes only one layer. After cloneStream, this yields the in-memory copy rather than the
  // original connection stream.
  if (this.in instanceof ChunkedInputStream)
    this.in = ((ChunkedInputStream) this.in).getStream();
  else if (this.in instanceof BoundedInputStream)
    this.in = ((BoundedInputStream) this.in).getStream();
}
 //==============================================================================
 //	Inner Classes
 //==============================================================================
 //-----------------------------------------------------------------------------
protected class ChunkedInputStream extends FilterInputStream implements Disconnectable {
	/**
	 * Once true, every read returns -1 and readChunk returns null.
	 */
	protected boolean reachedEOF;
	/**
	 * -1 means the next size line has not been read yet, or that getChunkLength hit end of stream.
	 * 0 means the last chunk was reached and trailers are pending. A positive value is the number
	 * of bytes still due in the current chunk.
	 */
	protected int chunkLength;
	protected byte[]  oneByteBuffer;
//-----------------------------------------------------------------------------
	public ChunkedInputStream(InputStream inputStream) {
	  super(inputStream);
	  this.reachedEOF  = false;
	  this.chunkLength = -1;
	  this.oneByteBuffer = new byte[1];
	}
//-----------------------------------------------------------------------------
	InputStream getStream() { return in; }
//-----------------------------------------------------------------------------
	public synchronized int read() throws IOException {
	  int b = read(oneByteBuffer, 0, 1);
	  // The mask keeps a 0xFF data byte from being returned as the end-of-stream value -1.
	  return b == 1 ? oneByteBuffer[0] & 0xff : -1;
	}
//-----------------------------------------------------------------------------
	public synchronized int read(byte[] buffer, int offset, int length)
	throws IOException {
	  if (reachedEOF)  { return -1;  }
	  // The size line is read lazily, on the first read into each chunk.
	  if (chunkLength == -1) {
		chunkLength = getChunkLength();
	  }
	  if (chunkLength > 0) {
		// A call never crosses a chunk boundary: with 5 bytes left and 100 requested, at most 5
		// are returned.
		if (length > chunkLength) {
		  length = chunkLength;
		}
		int totalRead = in.read(buffer, offset, length);
		if (totalRead == -1) {
		  throw new EOFException("eof has been reached too early");
		}
		chunkLength = chunkLength - totalRead;
		if (chunkLength == 0) {
		  // The CRLF after the chunk data is consumed without being checked.
		  in.read();				// \r
		  in.read(); 				// \n
		  chunkLength = -1;
		}
		return totalRead;
	  }
	  else if (chunkLength == -1) {  
		this.reachedEOF = true;
		return -1;
	  }
	  else {
		// A size of 0 (a blank size line also gives 0) ends the body; trailer lines are discarded
		// up to a blank line or end of stream. A negative size such as "-5" also lands here.
		String buf = null;
		do {
		  buf = com.wm.util.Streams.readLine(in);
		} while (buf != null && ! buf.equals(""));
		this.reachedEOF = true;
		return -1;
	  }
	}
//-----------------------------------------------------------------------------
      /**
       * Reads a complete chunk and returns.
       *
       */
      public byte [] readChunk() throws IOException
      {
          // Unlike read, this loops until the whole remainder of the current chunk has arrived,
          // copying through a buffer of at most 8192 bytes. A 20000-byte chunk is read in pieces
          // of up to 8192. If read already consumed part of the chunk, only the rest is returned.
          byte buffer[] = null;
          if (reachedEOF)
              return null;

          if (chunkLength == -1)
          {
              chunkLength = getChunkLength();
          }
          if (chunkLength > 0)
          {
              int bufSize = Math.min(chunkLength, 8192);
              ByteArrayOutputStream bos = new ByteArrayOutputStream(bufSize);
              byte tmp[] = new byte[bufSize];
              int totalRead = 0;

              int diff = chunkLength;
              while (diff != 0)
              {
                  int read = in.read(tmp, 0, Math.min(tmp.length, diff));
                  if (read == -1)
                  {
                      throw new EOFException("eof has been reached too early");
                  }
                  bos.write(tmp, 0, read);
                  totalRead += read;
                  diff = chunkLength - totalRead;            
              }
              buffer = bos.toByteArray();

              chunkLength = chunkLength - totalRead;
              if (chunkLength == 0)
              {
                  in.read();			// \r
                  in.read(); 			// \n
                  chunkLength = -1;
              }
              return buffer;
          }
          else if (chunkLength == -1)
          {  
              this.reachedEOF = true;
              return null;
          }
          else
          {
              String buf = null;
              do
              {
                  buf = com.wm.util.Streams.readLine(in);
              } while (buf != null && ! buf.equals(""));
              this.reachedEOF = true;
              return null;
          }
      }
 //----------------------------------------------------------------------------
      public boolean markSupported()
      {
          // Chunk position state is not saved, so mark/reset is reported as unsupported.
          return false;
      }

//-----------------------------------------------------------------------------
      public void close() {
      }
//-----------------------------------------------------------------------------
      public void disconnect() {
	  		// Failures while tearing down the wrapped stream are swallowed.
	  		try {

          	 if (in instanceof Disconnectable) {
	    	    Disconnectable dc = (Disconnectable)in;
        	    dc.disconnect();
             } else {
        	    in.close();
             }
			}catch(Exception ioe) {
	   			       // ignore
			}
      }

//-----------------------------------------------------------------------------
	protected int getChunkLength() throws IOException {
		// Drops any extension after ';' and parses the rest as hex, so "1a;name=v" gives 26. End
		// of stream gives -1, a blank line gives 0, and non-hex text is an IOException naming the
		// line.
		String chunkLengthLine = com.wm.util.Streams.readLine(in);
		if (chunkLengthLine == null) {
		  return -1;
		}
		
		if (chunkLengthLine.equals("")) {
		  return 0;
		}

                int index = chunkLengthLine.indexOf(';');
                if (index != -1)
                    chunkLengthLine = chunkLengthLine.substring(0, index);

		try {
		  return Integer.parseInt(chunkLengthLine.trim(), 16);
		}
		catch (NumberFormatException nfe) {
		  throw new IOException("can not find valid chunk length "+ chunkLengthLine);
		}
	}
}
 //==============================================================================
 
 //-----------------------------------------------------------------------------
protected class BoundedInputStream extends FilterInputStream implements Disconnectable  {
	/**
	 * Bytes still allowed from the wrapped stream. A negative value means no limit, and every
	 * method passes straight through.
	 */
	int left;
	/**
	 * Copy of left taken by mark and restored by reset.
	 */
	int markLeft;
//-----------------------------------------------------------------------------
	public BoundedInputStream(InputStream is, int left) {
	  super(is);
	  this.left = left;
	  this.markLeft = left;
	}
//-----------------------------------------------------------------------------
	InputStream getStream() { return in; }
//-----------------------------------------------------------------------------
	boolean hasMoreData() { return left > 0; }
//-----------------------------------------------------------------------------
	public int available() throws IOException {
	  if (this.left < 0) return in.available();
	  return Math.min(in.available(), left);
	}
//-----------------------------------------------------------------------------
	public void close() throws IOException {
	}
//-----------------------------------------------------------------------------
    public void disconnect() throws IOException {
	    if (in instanceof Disconnectable) {
	        Disconnectable dc = (Disconnectable)in;
            dc.disconnect();
        } else {
            in.close();
        }
	}
//-----------------------------------------------------------------------------
	public void mark(int limit) {
	  // Saves the count together with the wrapped mark: marked with 100 left, then 30 read, reset
	  // gives back 100.
	  in.mark(limit);
	  markLeft = left;
	}
//-----------------------------------------------------------------------------
	public void reset() throws IOException {
	  in.reset();
	  left = markLeft;
	}
//-----------------------------------------------------------------------------
	public boolean markSupported() {
	  return in.markSupported();
	}
//-----------------------------------------------------------------------------
	public long skip(long n) throws IOException {
	  if (this.left < 0) return in.skip(n);
	  // Never skips past the declared length, and counts the skipped bytes against it.
	  long skipped = in.skip(Math.min(n, left));
	  this.left -= skipped;
	  return skipped;
	}
//-----------------------------------------------------------------------------
	public int read() throws IOException {
	  // Each byte read lowers the count; at zero, -1 is returned without touching the wrapped
	  // stream.
	  if (this.left < 0) return in.read();
	  if ( this.left > 0) {
		this.left--;
		return in.read();
	  }
	  else {
		return -1;
	  }
	}
//-----------------------------------------------------------------------------
    public int read(byte[] b) throws IOException {
      return read(b, 0, b.length);
    }
//-----------------------------------------------------------------------------
	public int read(byte[] b, int off, int len)  throws IOException {
	  if (this.left < 0) return in.read(b, off, len);
	  if (this.left ==0) return -1;
	  // The request is capped at the remaining count, so bytes of a following message are never
	  // consumed.
	  int read = in.read(b, off, Math.min(this.left, len));
	  // If the stream ends early, the count drops to zero, so later calls return -1 at once and
	  // hasMoreData turns false.
	  if (read == -1) {
		this.left = 0;
		return -1;
	  }
	  this.left -= read;
	  return read;
	}
}

     
     protected int getHeaderType()
     {  
         return header.hdrType;
     }
      protected String getHeaderVersion()
     {
         return header.httpVer;
     }

  /**
   * Sets the chunked attribute in the header.
   */
  protected void setChunkedInHeader(boolean chunked){
        header.chunked = chunked;
  }

  /**
   * Sets the expect-continue attribute in the header.
   * @param expectContinue, boolean value which says whether expect-continue is true or false.
   */
   
   protected void setExpectContinueInHeader(boolean expectContinue){
        header.expectContinue = expectContinue;
   }

   /**
   * Set the bounded attribute in the header.
    * @param bounded, boolean value which says whether the data is bounded or not.
   */       
   protected void setBoundedInHeader(boolean bounded){
        header.bounded = bounded;
   }
   
   /**
    * Stays -1 unless cloneStream copied a chunked body; then it is the payload byte count.
    */
   public long getClonedChunkLength(){
       return clonedChunkLength;
   }
   
   public boolean isStreamIsCloned() {
       return streamIsCloned;
   }
   /**
    * Reads the whole body into memory, at most once. Only a chunked body or one with a positive
    * Content-Length is copied; otherwise this returns null and leaves the stream untouched.
    * Afterwards, in is replaced by a buffered copy, wrapped the same way, so later reads decode it
    * as before.
    */
   private byte[] cloneStream(long max) throws IOException {

       if (this.clonedBytes != null) {
           return this.clonedBytes;
       }

       String contentLength = this.header.getFieldValue("Content-Length");
       int len = -1;
       if (!this.header.isChunked() && contentLength != null && contentLength.length() > 0) {

           try {
               len = Integer.parseInt(contentLength);
           } 
           catch (Exception e) { ; }

       }

       if (this.header.isChunked() || len > 0) { 	

           ByteArrayOutputStream bos = new ByteArrayOutputStream();
           long totalBytes = -1;

           if (!this.header.isChunked())
               totalBytes = Streams.pipe(in, bos	, 2048, -1, false);
           else
               totalBytes = copyChunkedStreamToByteArray((ChunkedInputStream) in, bos, 2048, max, false);
           this.clonedBytes = bos.toByteArray();
           this.in = new BufferedInputStream(new ByteArrayInputStream(this.clonedBytes));
           if (this.header.isChunked()) {
               this.in= new ChunkedInputStream(this.in);
               clonedChunkLength = totalBytes;
           }
           if (!this.header.isChunked() && len > 0) {
               this.in = new BoundedInputStream(this.in, len);
           }
           this.streamIsCloned = true;
           return this.clonedBytes;

       }
       return null;
   }
   
   /**
    * Clones on the first call. Each call returns a new reader over the same bytes, wrapped like
    * the current stream. If cloning produced nothing or an empty array, this returns null, and a
    * later call will try to clone again.
    */
   public InputStream getClonedStream(long max) throws IOException{
       
       if (!this.streamIsCloned) {
           cloneStream(max);
       }
       if (this.clonedBytes != null && this.clonedBytes.length > 0) {
           BufferedInputStream bis= new BufferedInputStream(new ByteArrayInputStream(this.clonedBytes));
           if (this.in instanceof ChunkedInputStream)
               return new ChunkedInputStream(bis);
           else if (this.in instanceof BoundedInputStream) {
               String contentLength = this.header.getFieldValue("Content-Length");
               int len = -1;
               if (!this.header.isChunked() && contentLength != null && contentLength.length() > 0) {

                   try {
                       len = Integer.parseInt(contentLength);
                   } 
                   catch (Exception e) { ; }

               }
               return new BoundedInputStream(bis, len);
           }
           return bis;
       }
       return null;
   }
     
    public void reset() throws IOException {
		// Resets whichever stream is current, without checkState.
		this.in.reset();
    }
//-----------------------------------------------------------------------------
    public boolean markSupported() {
         return this.in.markSupported();
	  }

    /**
     * Re-frames each chunk as a lowercase hex size plus "; ", CRLF, the data and CRLF; a 300-byte
     * chunk gets "12c; ". An EOFException is taken as the end of input. A max of zero or less
     * means no limit. Otherwise the check runs after a chunk is written, so the output can pass
     * max by up to one chunk before this throws.
     */
    private Long copyChunkedStreamToByteArray(ChunkedInputStream is,
                                 OutputStream os,
                                 int bsize,
                                 Long max,
                                 boolean flush) throws IOException {
        byte[]	EOL	=	{ '\r', '\n' };
        // Counts payload bytes only, not the framing; cloneStream stores this total in
        // clonedChunkLength.
        Long tot = 0L;
        byte tempIn[] = new byte[0];
        do
        {
            try
            {
                tempIn = is.readChunk();
            }
            catch (EOFException e)
            {
                // If we got EOFException while reading then assume that
                // we have finished reading the stream.
                tempIn = null;
            }
            if (tempIn != null &&
                tempIn.length > 0)
            {
                tot += tempIn.length;
                String chunkLen = Integer.toHexString(tempIn.length) + "; ";
                os.write(com.wm.util.EncUtil.getBytes(1,chunkLen));
                os.write(EOL);
                os.write(tempIn, 0, tempIn.length);
                os.write(EOL);
                if (flush)
                {
                    os.flush();
                }
                if (max > 0 && tot >  max)
                    throw new IOException("Size exceed.");
            }
        }while (tempIn != null);
        return tot;
    }
}
//-----------------------------------------------------------------------------
