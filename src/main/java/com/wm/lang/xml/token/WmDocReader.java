package com.wm.lang.xml.token;

import com.wm.util.EncodingNames;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.Reader;
import java.io.UTFDataFormatException;
import java.io.UnsupportedEncodingException;

/** <br/>The WmDocReader is a Reader which gets data from an InputStream, after
 * first determining the encoding of the stream. The encoding is determined
 * by checking the value of the first few bytes in the stream (for
 * the "byte order mark" of certain UTF encodings) and by (optional) reading
 * the beginning of a document for an &lt;xml&gt; or &lt;meta&gt; declaration.
 * If there are any problems detecting the encoding, the stream
 * is assumed to be ISO-8859-1 (or UTF-8 when it is known to be XML).
 * <br/>If the document specifies the encoding in an &lt;xml&gt; or
 * &lt;meta&gt; declaration, that may cause the WmDocReader to
 * change its encoding of the stream in mid-stream.
 *
 * IMPORTANT: After the constructor returns, you must _not_ make any further
 * references to the passed-in InputStream, as the WmDocReader might not
 * hold it open for you to use! In other words, if you need to read
 * characters from the stream, use <i>this</i> reader, not the stream that
 * was passed in.
 */
public class WmDocReader extends Reader
{
    /** Document type: unknown. */
    public static final int DOCTYPE_UNKNOWN = 0;
    /** Document type: HTML. */
    public static final int DOCTYPE_HTML = 1;
    /** Document type: XML. */
    public static final int DOCTYPE_XML = 2;


    // Java encoding names
    private static final String JAVA_UTF8            = "UTF8";
    private static final String JAVA_8859_1          = "8859_1";
    private static final String JAVA_8859_2          = "ISO8859_2";
    private static final String JAVA_8859_3          = "ISO8859_3";
    private static final String JAVA_8859_4          = "ISO8859_4";
    private static final String JAVA_8859_5          = "ISO8859_5";
    private static final String JAVA_8859_6          = "ISO8859_6";
    private static final String JAVA_8859_7          = "ISO8859_7";
    private static final String JAVA_8859_8          = "ISO8859_8";
    private static final String JAVA_8859_9          = "ISO8859_9";
    private static final String JAVA_8859_15         = "ISO8859_15_FDIS";
    private static final String JAVA_2022_JP         = "ISO2022JP";
    private static final String JAVA_SHIFT_JIS       = "SJIS";
    private static final String JAVA_EUC_JP          = "EUC_JP";
    private static final String JAVA_UCS             = "Unicode";
    private static final String JAVA_UCS_BIG         = "UnicodeBig";
    private static final String JAVA_UCS_LITTLE      = "UnicodeLittle";
    private static final String JAVA_EBCDIC          = "Cp037";
    private static final String JAVA_BIG5            = "Big5";
    private static final String JAVA_GB2312          = "GB2312";

    private boolean              _debug = false;
    private int                  _pushbackSize = 8192;
    private PushbackInputStream  _baseInputStream;
    private String               _baseStreamUrl;
    private Reader               _theReader;
    private boolean              _ourReader = false;
    private String               _encoding;
    private boolean              _allowTranscoding = false;
    private int                  _docType = DOCTYPE_UNKNOWN;
    private WmDocReaderXmlScanner _xmlScanner = null;
    private WmDocReaderHtmlScanner _htmlScanner = null;

    public static WmDocReader create(InputStream is, String url) throws IOException
    {
	return new WmDocReader(is,url,null,0,false);
    }

    public static WmDocReader create(InputStream is, String url, boolean isXml) throws IOException
    {
	return new WmDocReader(is,url,null,0,isXml);
    }

    public static WmDocReader create(InputStream is, String url, String encoding) throws IOException
    {
	return new WmDocReader(is,url,encoding,0,false);
    }

    public static WmDocReader create(InputStream is, String url, String encoding, boolean isXml) throws IOException
    {
	return new WmDocReader(is,url,encoding,0,isXml);
    }
    public static WmDocReader create(InputStream is, String url, String encoding, int bufferSize) throws IOException
    {
	return new WmDocReader(is,url,encoding,bufferSize,false);
    }

    private WmDocReader(InputStream is, String url, String encoding, int bufferSize, boolean isXml) throws IOException
    {
	// Sizes below 16 are ignored and the 8192 default is kept, so the six-byte signature probe and
	// the three-byte BOM check always fit in the pushback buffer.
	if (bufferSize >= 16)
	    _pushbackSize = bufferSize;

	// The pushback buffer must hold every byte the detection step and a closed inner reader may
	// unread; a reader's buffer is sized from _pushbackSize, so closeBuf can unread at most that
	// many bytes.
	_baseInputStream = new PushbackInputStream(is,_pushbackSize);
	_baseStreamUrl = url;

	if (encoding != null)
	{
	    _encoding = encoding;
	    // if UTF-8, need to check for BOM here
	    if (_encoding.equalsIgnoreCase("utf-8") ||
		_encoding.equalsIgnoreCase(JAVA_UTF8))
	    {
		// With an explicit UTF-8 encoding no detection runs, so a leading BOM has to be stripped
		// here or it would reach the caller as a U+FEFF character.
		removeUTF8BOM();
	    }
	}
	else
	{
	    detectEncoding(isXml);

	    if (_debug)
	    {
		System.out.print("WmDocReader: detected: encoding="+_encoding+" docType=");
		switch (_docType)
		{
		    case DOCTYPE_HTML:
			System.out.println("HTML");
			break;
		    case DOCTYPE_XML:
			System.out.println("XML");
			break;
		    default:
			System.out.println("UNKNOWN");
			break;
		}
	    }
	}

	// The inner reader is chosen only after detection has unread its probe bytes, so it starts at
	// the first byte of the document.
	_theReader = createReader(_baseInputStream,_encoding);
    }

    /*******************************************************
     * Reader overload
     */
    public int read(char[] cbuf, int off, int len) throws IOException
    {
	// Scanning reads one char at a time, so the fast bulk path is used whenever no declaration is
	// being looked for.
	if (_allowTranscoding)
	    return readWithScan(cbuf,off,len);

	// else
	return _theReader.read(cbuf,off,len);
    }
    public void close() throws IOException
    {
	_theReader.close();
	_baseInputStream.close();
    }

    /*******************************************************
     * accessors
     */
    public void setDocType(int type)
    {
	switch (type)
	{
	    case DOCTYPE_HTML:
		_docType = DOCTYPE_HTML;
		break;
	    case DOCTYPE_XML:
		_docType = DOCTYPE_XML;
		break;
	    default:
		_docType = DOCTYPE_UNKNOWN;
	}
	// Re-applying the current flag creates whichever scanners the new document type needs; it does
	// nothing while a non-local reader is in use.
	allowTranscoding(_allowTranscoding);
    }

    /** Turn on or off scanning the document for a declaration of its
	encoding (only possible while one of our own readers is in use).
     */
    public void allowTranscoding(boolean b)
    {
	// An InputStreamReader buffers bytes it cannot give back, so switching encoding mid-stream is
	// only possible with the local readers, whose close pushes unread bytes back.
	if (!_ourReader)
	    return;

	_allowTranscoding = b;
	if (_allowTranscoding)
	{
	    if ((_docType == DOCTYPE_UNKNOWN || _docType == DOCTYPE_XML) &&
		_xmlScanner == null)
	    {
		_xmlScanner = new WmDocReaderXmlScanner();
	    }
	    if ((_docType == DOCTYPE_UNKNOWN || _docType == DOCTYPE_HTML) &&
		_htmlScanner == null)
	    {
		_htmlScanner = new WmDocReaderHtmlScanner();
	    }
	}
    }

    /** Returns the base stream URL. */
    public String getBaseStreamUrl()
    {
	return _baseStreamUrl;
    }

    /** Returns the encoding that _may_ be used; it might not
	actually be the encoding, though! When transcoding is enabled,
	this method might be called at a later time and return a
	_different_ encoding! Generally, only use this method _before_
	transcoding is enabled (ie, at the start of the input stream).
     */
    public String getEncoding()
    {
	// _theReader is created only by createReader in the shown code, so this branch is never taken
	// there and _encoding is returned.
	if (_theReader instanceof WmDocReader)
	    return ((WmDocReader)_theReader)._encoding;

	// else
	return _encoding;
    }

    /*******************************************************
     * helper methods
     */
    private int readWithScan(char[] cbuf, int off, int len) throws IOException
    {
	int count = 0;
	int i, iChar;
	char c;
	int ixOff = off;

	// Once a switch turns transcoding off, the rest of the request is filled in bulk from the new
	// reader.
	while (count < len)
	{
	    if (_allowTranscoding)
	    {
		iChar = _theReader.read();
		if (iChar != -1)
		{
		    cbuf[ixOff++] = c = (char)iChar;
		    count++;
		    // Each char is fed to the scanners after it is stored, so a switch takes effect from
		    // the next char read.
		    scanForEncoding(c);
		}
		else
		{
		    // Reader contract: -1 only when nothing was read; a partial count is returned as is.
		    if (count == 0)
			count = -1;
		    break;
		}
	    }
	    else
	    {
		i = _theReader.read(cbuf,off+count,len-count);
		if (i != -1)
		    count += i;
		else
		    break;
	    }
	}

        return count;
    }


    // This should only be called _before_ we construct the reader.
    // It is intended to remove a UTF-8 BOM.
    private void removeUTF8BOM()
    {
	int i=0;
	// the BOM is encoded in UTF-8 as EF BB BF
	byte[] possibleBOMData = new byte[3];
	char c1, c2, c3;

	try
	{
	    // Repeats so that several back-to-back BOMs are all removed; each pass unreads what it
	    // read first, so fewer than three bytes stay in the stream untouched.
	    do
	    {
		// A single read may return fewer than three bytes even before end of stream; then the loop
		// stops without skipping anything.
		i = _baseInputStream.read(possibleBOMData);
		if (i > 0)
		    _baseInputStream.unread(possibleBOMData,0,i);
		if (i != 3)
		    break;

		// else
		c1 = (char)(possibleBOMData[0] & 0xFF);
		c2 = (char)(possibleBOMData[1] & 0xFF);
		c3 = (char)(possibleBOMData[2] & 0xFF);
		if (c1 == 0xEF &&
		    c2 == 0xBB &&
		    c3 == 0xBF)
		{
		    // eat it!
		    _baseInputStream.skip(3);
		    continue;
		}
		else
		    break;
	    } while (true);
	}
	catch (IOException eof)
	{
	}
    }


    /**
     * Only the defaults are set when fewer than six bytes are available; those bytes are pushed
     * back and read normally.
     */
    private void detectEncoding(boolean isXml)
    {
	/**********
	    Here is a table of signatures:
	    FF FE		UTF-16, little endian
	    FE FF		UTF-16, big endian
	    EF BB BF	UTF-8
	*/
	byte[] first6 = new byte[6];
	char c1, c2, c3, c4, c5, c6;
	int i;

	/***********
	    the safe default. if we lose on encoding, so be it.
	    make sure to remove a UTF-8 BOM if one is there.
	*/
	if (isXml)
	{
	    _docType = DOCTYPE_XML;
	    _encoding = JAVA_UTF8;
	}
	else
	{
	    _encoding = JAVA_8859_1;
	    _docType = DOCTYPE_UNKNOWN;
	}

	try
	{
	    // remove any UTF-8 BOM bytes
	    removeUTF8BOM();

	    // read off the first several bytes of data
	    i = _baseInputStream.read(first6);
	    if (i <= 0)
		return;

	    // The probe bytes are always returned to the stream, so detection consumes nothing except
	    // a UTF-8 BOM.
	    _baseInputStream.unread(first6,0,i);
	    if (i < 6)
		return;

	    c1 = (char)(first6[0] & 0xFF);
	    c2 = (char)(first6[1] & 0xFF);
	    c3 = (char)(first6[2] & 0xFF);
	    c4 = (char)(first6[3] & 0xFF);
	    c5 = (char)(first6[4] & 0xFF);
	    c6 = (char)(first6[5] & 0xFF);

	    // Use the easiest to check encodings first

	    // <?xm
	    if (c1 == '<' && c2 == '?' &&
		Character.toLowerCase(c3) == 'x' &&
		Character.toLowerCase(c4) == 'm')
	    {
		_docType = DOCTYPE_XML;
		_encoding = JAVA_UTF8;
	    }
	    // <htm
	    else if (c1 == '<' && Character.toLowerCase(c2) == 'h' &&
		     Character.toLowerCase(c3) == 't' &&
		     Character.toLowerCase(c4) == 'm')
	    {
		_docType = DOCTYPE_HTML;
		_encoding = JAVA_8859_1;
	    }
	    // UCS-2 BIG
	    else if (c1 == 0 && c2 == '<')
	    {
		_encoding = JAVA_UCS_BIG;
		if (c4 == '?')
		{
		    _docType = DOCTYPE_XML;
		}
		else if (c4 == 'H' || c4 == 'h')
		{
		    _docType = DOCTYPE_HTML;
		}
	    }
	    // UCS-2 LITTLE
	    else if (c1 == '<' && c2 == 0)
	    {
		_encoding = JAVA_UCS_LITTLE;
		if (c3 == '?')
		{
		    _docType = DOCTYPE_XML;
		}
		else if (c3 == 'H' || c3 == 'h')
		{
		    _docType = DOCTYPE_HTML;
		}
	    }
	    // L.. (EBCDIC '<')
	    else if (c1 == 'L')
	    {
		_encoding = JAVA_EBCDIC;
		if (c2 == 'o')
		{
		    _docType = DOCTYPE_XML;
		}
		else if (c2 == 0xC8 || c2 == 0x88)
		{
		    _docType = DOCTYPE_HTML;
		}
	    }
	    // big-endian UCS-2 BOM
	    else if (c1 == 0xFE && c2 == 0xFF)
	    {
		_encoding = JAVA_UCS;
		if (c4 == '<' &&
		    c6 == '?')
		{
		    _docType = DOCTYPE_XML;
		}
		else if (c4 == '<' &&
		    (c6 == 'H' || c6 == 'h'))
		{
		    _docType = DOCTYPE_HTML;
		}
	    }
	    // little-endian UCS-2 BOM
	    else if (c1 == 0xFF && c2 == 0xFE)
	    {
		_encoding = JAVA_UCS;
		if (c3 == '<' &&
		    c5 == '?')
		{
		    _docType = DOCTYPE_XML;
		}
		else if (c3 == '<' &&
		    (c5 == 'H' || c5 == 'h'))
		{
		    _docType = DOCTYPE_HTML;
		}
	    }
	}
	catch (IOException eof) {}
    }

    private void scanForEncoding(char c)
    {
	String encoding=null;

	if (_xmlScanner != null)
	{
	    encoding = _xmlScanner.process(c);
	    if (_xmlScanner.hasNoDeclarationLine())
	    {
		// it looked like an XML doc, but no &lt;?xml&gt; tag,
		// so turn off the XML scanner
		encoding = null;
		_xmlScanner = null;
	    }
	}
	if (encoding == null && _htmlScanner != null)
	{
	    encoding = _htmlScanner.process(c);
	}

	// If we found an encoding in the document, then switch
	// away from the current encoding to whatever we are told to use.
	if (encoding == null)
	    return;
	// An empty string means a declaration was seen without an encoding, so scanning stops and the
	// current reader is kept.
	if (encoding.equals(""))
	{
	    // the document doesn't actually specify an encoding
	    allowTranscoding(false);
	    return;
	}

	// we now have a different encoding!
	if (_debug)
	    System.out.println("<<<WmDocReader: transcoding: "+encoding+">>>");

	// Scanning is off before the reader is swapped, so a failed switch leaves the old encoding and
	// no further scanning.
	allowTranscoding(false);
	_xmlScanner = null;
	_htmlScanner = null;
	try
	{
	    // closing the current reader pushes its unread buffered
	    // bytes back into the base stream.
	    _theReader.close();
	    
	    // adjust pushback downward according to the current size
	    // of the stream's internal buffer.
	    // This should ensure that after we construct the new reader
	    // that some of its internal data isn't silently lost.
	    int availableBytes = _baseInputStream.available();
	    // A later local reader's buffer is sized from _pushbackSize; capping it at the bytes
	    // available keeps a later close from unreading more than the pushback buffer can hold. A
	    // count of zero or less leaves the size as is.
	    if (availableBytes > 0 && availableBytes < _pushbackSize)
		_pushbackSize = availableBytes;

	    Reader newReader = createReader(_baseInputStream,encoding);
	    _theReader = newReader;

	    // Set only after the new reader exists, so a failed switch leaves _encoding describing the
	    // reader still in use.
	    _encoding = encoding;
	}
	catch (IOException e)
	{
	    if (_debug)
		System.out.println("<<<WmDocReader: new encoding exception: "+e+">>>");
	    return;
	}
	catch (IllegalArgumentException e)
	{
	    if (_debug)
		System.out.println("<<<WmDocReader: new encoding exception: "+e+">>>");
	    return;
	}
    }

    private Reader createReader(PushbackInputStream is, String enc) throws UnsupportedEncodingException
    {
	// Names are mapped to Java names first, so "utf-8" and "UTF8" both select the local UTF-8
	// reader.
	enc = EncodingNames.getJavaName(enc);
	if (enc.equals(JAVA_UTF8))
	{
	    _ourReader = true;
	    return new WmDocReaderUtf8(is);
	}
	else if (enc.equals(JAVA_8859_1) || enc.equals(EncodingNames.getJavaName(JAVA_8859_1)))
	{
	    _ourReader = true;
	    return new WmDocReader8859_1(is);
	}
	else if (enc.equals("ASCII"))
	{
	    _ourReader = true;
	    return new WmDocReaderASCII(is);
	}
	else
	{
	    _ourReader = false;
	    // The JDK reader cannot push bytes back, so scanning is turned off for good whenever it is
	    // chosen.
	    _allowTranscoding = false;
	    return new InputStreamReader(is,enc);
	}
    }



    abstract class WmDocReaderBase extends Reader
    {
	/**
	 * Sized when the reader is made, which is why _pushbackSize is lowered before a new reader is
	 * built.
	 */
	private byte[] _buffer = new byte[_pushbackSize];
	protected PushbackInputStream _input;
	private int _inBufCount = 0;
	protected int _inBufNext = 0;
	private int _inBufLeft = 0;

	public WmDocReaderBase(PushbackInputStream is)
	{
	    super();
	    _input = is;
	}

	private int fillBuffer() throws IOException
	{
	    int i;
	    try
	    {
		i = _input.read(_buffer);
	    }
	    catch (EOFException eof)
	    {
		i = -1;
	    }

	    _inBufCount = i;
	    _inBufNext = 0;
	    if (i > 0)
		_inBufLeft = i;
	    else
		_inBufLeft = 0;

	    return i;
	}

	public int readBuf() throws IOException
	{
	    int ret;

	    if (_inBufLeft == 0)
	    {
		if (fillBuffer() == -1)
		    return -1;
	    }

	    ret = _buffer[_inBufNext++] & 0xFF; // convert to 0-255;
	    --_inBufLeft;
	    return ret;
	}
	public int readBuf(byte[] buf, int off, int len) throws IOException
	{
	    int count = 0;

	    if (_inBufLeft == 0)
	    {
		if (fillBuffer() == -1)
		    return -1;
	    }
	    // Copies whole buffers until the rest fits; on end of stream it returns the partial count,
	    // which can be 0.
	    while (len > _inBufLeft)
	    {
		System.arraycopy(_buffer, _inBufNext, buf, off, _inBufLeft);
		count += _inBufLeft;
		off += _inBufLeft;
		len -= _inBufLeft;
		if (fillBuffer() == -1)
		    return count;
	    }

	    System.arraycopy(_buffer, _inBufNext, buf, off, len);
	    count += len;
	    _inBufNext += len;
	    _inBufLeft -= len;

	    return count;
	}

	// pushes any unread buffered bytes back into the input stream
	public void closeBuf() throws IOException
	{
	    // Returns buffered bytes not yet decoded to the base stream so the next reader starts
	    // where this one stopped.
	    if (_inBufLeft > 0)
		_input.unread(_buffer, _inBufNext, _inBufLeft);
	    _inBufLeft = 0;
	}
    }





    class WmDocReaderUtf8 extends WmDocReaderBase
    {
	public WmDocReaderUtf8(PushbackInputStream is)
	{
	    super(is);
	}
	public int read(char[] cbuf, int off, int len) throws IOException
	{
	    int ix = 0;
	    int b1, b2, b3, b4;
	    int iChar;

	    while (ix < len)
	    {
		b1 = readBuf();
		if (b1 == -1)
		    break;
	
		if ((b1 & 0x80) == 0x00)
		{
		    iChar = b1;
		}
		else if ((b1 & 0xE0) == 0xC0)
		{
		    b2 = readBuf();
		    if (b2 == -1)
			throw new UTFDataFormatException();

		    // Example: C3 A9 gives (0x03<<6)|0x29 = 0xE9.
		    iChar = (b1 & 0x1F) << 6;
		    iChar |= (b2 & 0x3F);
		}
		else if ((b1 & 0xF0) == 0xE0)
		{
		    b2 = readBuf();
		    b3 = readBuf();

		    if (b2 == -1 || b3 == -1)
			throw new UTFDataFormatException();
	
		    iChar = (b1 & 0x0F) << 12;
		    iChar |= (b2 & 0x3F) << 6;
		    iChar |= (b3 & 0x3F);
		}
		else if ((b1 & 0xF8) == 0xF0)
		{
		    b2 = readBuf();
		    b3 = readBuf();
		    b4 = readBuf();

		    if (b2 == -1 || b3 == -1 || b4 == -1)
			throw new UTFDataFormatException();
	
		    // Four-byte sequences give values above 0xFFFF; the char cast keeps only the low 16
		    // bits, with no surrogate pair.
		    iChar = (b1 & 0x07) << 18;
		    iChar |= (b2 & 0x3F) << 12;
		    iChar |= (b3 & 0x3F) << 6;
		    iChar |= (b4 & 0x3F);
		}
		else
		    throw new UTFDataFormatException("char="+(char)b1+"; offset="+_inBufNext);

		cbuf[off++] = (char)iChar;
		ix++;
	    }

	    if (ix == 0)
		ix = -1;
	    return ix;
	}
        public void close() throws IOException
	{
	    closeBuf();
	}
    }



    class WmDocReader8859_1 extends WmDocReaderBase
    {
	public WmDocReader8859_1(PushbackInputStream is)
	{
	    super(is);
	}
	public int read(char[] cbuf, int off, int len) throws IOException
	{
	    int ix = 0;
	    int iChar;

	    while (ix < len)
	    {
		iChar = readBuf();
		if (iChar == -1)
		    break;

		cbuf[off++] = (char)iChar;
		ix++;
	    }

	    if (ix == 0)
		ix = -1;
	    return ix;
	}
        public void close() throws IOException
	{
	    closeBuf();
	}
    }





    class WmDocReaderASCII extends WmDocReaderBase
    {
	public WmDocReaderASCII(PushbackInputStream is)
	{
	    super(is);
	}
	public int read(char[] cbuf, int off, int len) throws IOException
	{
	    int ix = 0;
	    int iChar;

	    while (ix < len)
	    {
		iChar = readBuf();
		if (iChar == -1)
		    break;

		cbuf[off++] = (char)iChar;
		ix++;
	    }

	    if (ix == 0)
		ix = -1;
	    return ix;
	}
        public void close() throws IOException
	{
	    closeBuf();
	}
    }



    /**
	local implementation of UCS-2
	*/
    class WmDocReaderUnicode extends WmDocReaderBase
    {
	boolean _firstTime = true;
	boolean _littleEndian = false;
	byte[] _bData = new byte[2];

	public WmDocReaderUnicode(PushbackInputStream is)
	{
	    super(is);
	}

	public int read(char[] cbuf, int off, int len) throws IOException
	{
	    int i, ix=0;

	    while (ix < len)
	    {
		i = readBuf(_bData,0,2);
		if (i < 2)
		    break;

		// UCS-2 always in pairs of two, no UTF-16 support
		if (_firstTime)
		{
		    _firstTime = false;
		    // A leading BOM sets the byte order and is not passed on; without one, big-endian is
		    // assumed.
		    if ((_bData[0]&0xFF) == 0xfe && (_bData[1]&0xFF) == 0xFF)
			continue;
		    else if ((_bData[0]&0xFF) == 0xff && (_bData[1]&0xFF) == 0xFE)
		    {
			_littleEndian = true;
			continue;
		    }
		}

		if (!_littleEndian)
		{
		    i = ((_bData[0] & 0xFF) << 8) | (_bData[1] & 0xFF);
		    cbuf[off++] = (char)i;
		}
		else
		{
		    i = ((_bData[1] & 0xFF) << 8) | (_bData[0] & 0xFF);
		    cbuf[off++] = (char)i;
		}

		++ix;
	    }

	    if (ix == 0)
		ix = -1;
	    return ix;
	}

	public void close() throws IOException
	{
	    closeBuf();
	}
    }
}
