/*
 * Writes one HTTP message to a wrapped stream: first the request or status line and header fields,
 * then the body, framed as chunks when the header is chunked. Every write and flush goes through
 * checkState, which writes the header on demand if the header carries chunked Transfer-Encoding, a
 * Content-Length, or the proxy flag, and throws otherwise. writeHeader then points out at a
 * ChunkedOutputStream over the buffered stream when chunked. close ends a chunked body, restores
 * the plain stream and clears headerWritten, so setHeader and writeHeader can start another
 * message on the same stream.
 */
package com.wm.net;

import com.softwareag.net.IPAddressUtil;
import com.wm.net.resources.NetExceptionBundle;
import com.wm.util.Base64;
import com.wm.util.Config;
import com.wm.util.EncUtil;
import com.wm.util.JournalLogger;
import com.wm.util.Strings;

import java.io.BufferedOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * HTTP output stream.
 */
public class HttpOutputStream extends OutputStream {

	protected HttpHeader header;
	protected boolean headerWritten;

	/**
	 * headerOut always stays the buffered stream; out is where body bytes go, and writeHeader and
	 * close replace it.
	 */
	protected OutputStream headerOut;
	protected OutputStream out;
	/**
	 * Read only when writeHeader builds the chunk stream, so setChunkSize must come before the
	 * header is written.
	 */
	protected int chunkSize =
		HttpHeader.HTTP_CHUNK_SIZE;


	public HttpOutputStream(OutputStream out, HttpHeader header) {
		this.out = new BufferedOutputStream(out);
		this.headerOut = this.out;
		this.header = header;
		headerWritten = false;
	}

	/**
	 * Neither branch closes the wrapped stream; the chunked branch writes the final zero-length
	 * chunk, then unwraps back to the buffered stream.
	 */
	public void close() throws IOException {
		if (out instanceof ChunkedOutputStream) {
			out.close();
			out = ((ChunkedOutputStream)out).getStream();
		}
		else {
			out.flush();
		}
		headerWritten = false;
	}

	public void flush() throws IOException {
		flush(false);
	}

	/**
	 * Only eof on a chunked body ends it; plain flush() leaves the chunked body open and keeps any
	 * partly filled chunk buffered.
	 */
	public void flush(boolean eof) throws IOException {
		checkState(true);
		if (eof && header.isChunked() && out instanceof ChunkedOutputStream) {
			((ChunkedOutputStream)out).flush(eof);
		}
		else {
			out.flush();
		}
	}

	public void write(byte b[], int off, int len)
		throws IOException
	{
		checkState(true);
		out.write(b, off, len);
	}

	public void write(byte b[])
		throws IOException
	{
		checkState(true);
		out.write(b);
	}

	public void write(int b)
		throws IOException
	{
		checkState(true);
		out.write(b);
	}

	/**
	 * Does not restore out, so a previous chunked message should be closed first.
	 */
	public void setHeader(HttpHeader header) {
		this.header = header;
		headerWritten = false;
	}

	public void writeHeader() throws IOException
	{
		this.writeHeader(false);
	}

	public void writeHeader(boolean flush) throws IOException
	{
		String headLine = null;

		// Repeated calls return early, so the header is written only once per message.
		if (headerWritten) return;

		if (header.hdrType == 1 && header.url != null)
		{
			if (header.usingProxy)
			{
				String localAddress = Config.getLocalHost().getHostAddress();

				// With requestType 4, the target is host and connectPort joined by IPAddressUtil
				// rather than a path.
				if (header.requestType == 4) {

					String host = header.url.getHost();
					// Always send the local ip address instead of localhost
					if (host.equalsIgnoreCase("localhost")) {
						host = localAddress;
					}
					headLine = HttpHeader.reqStrType[header.requestType] +
						" " + IPAddressUtil.concatHostAndPortString(host, header.connectPort) +
						" " + header.httpVer;
				} else {
					// Through a proxy, a non-http URL is sent as its path only, while an http URL
					// is sent whole.
					if (!(header.url.getProtocol()).equals("http")) {

						String filename = header.url.getFile();
						if ((filename == null) || (filename.length() == 0)) {
							filename = "/";
						}
						headLine = HttpHeader.reqStrType[header.requestType] +
							" " + filename +
							" " + header.httpVer;
					} else {
					String urlString = header.url.toString();
					if (urlString.indexOf("localhost") != -1) {
						urlString = urlString.replaceFirst("localhost", localAddress);
					}

					String filename = header.url.getFile();
					if (((filename == null) || (filename.length() == 0)) &&
					    (header.url.getRef() == null))
							urlString = urlString.concat("/");

					headLine = HttpHeader.reqStrType[header.requestType] +
						" " + urlString +
						" " + header.httpVer;
					}
				}
			} else {
				String filename = header.url.getFile();
				if (filename == null || filename.length() == 0) filename = "/";
				headLine = Strings.cat(HttpHeader.reqStrType[header.requestType],
					" ",
					filename,
					" ",
					header.httpVer);
			}
		} 
		else if(header.hdrType == 1 && header.getRequestUrl() != null) {
			headLine = Strings.cat(HttpHeader.reqStrType[header.requestType],
							" ",
							header.getRequestUrl(),
							" ",
							header.httpVer);

		}
		else {
			// Status line, e.g. stat 404 with statMessage "Not Found" gives httpVer followed by "
			// 404 Not Found"; without a message only the code follows.
			if (header.statMessage == null)
				headLine = Strings.cat(header.httpVer,
					" ",
					Integer.toString(header.stat));
			else
				headLine = Strings.cat(header.httpVer,
					" ",
					Integer.toString(header.stat),
					" ",
					header.statMessage);
		}
		headerOut.write(headLine.getBytes("UTF8"));
		headerOut.write(HttpHeader.EOL);

		// log the request/status line
		if (JournalLogger.isLogEnabledDebugPlus(3, 2, JournalLogger.FAC_HTTPHDR))
			JournalLogger.logDebugPlus(3, 2, JournalLogger.FAC_HTTPHDR,
					                     "--> " + headLine);

		// remove Content-Length when the body is chunked
		if (header.isChunked())
			header.attrs.removeElement("Content-Length");

		// Fields go out in the order they sit in attrs.
		int aSize = header.attrs.size();
		for (int i=0; i<aSize; i++)
		{
			HttpHeader.header cur = (HttpHeader.header)header.attrs.elementAt(i);
			Strings.writeLow(headerOut, cur.attr);
			headerOut.write(':');
			headerOut.write(' ');
			Strings.writeLow(headerOut, cur.val);
			headerOut.write(HttpHeader.EOL);

            // write debug, but mask the password
			if (JournalLogger.isLogEnabledDebugPlus(3, 2, JournalLogger.FAC_HTTPHDR))
                if (cur.attr.equalsIgnoreCase("Authorization") || cur.attr.equalsIgnoreCase("Proxy-Authorization"))
					JournalLogger.logDebugPlus(3, 2, JournalLogger.FAC_HTTPHDR,
												"--> " + cur.attr + ": " + decodeAuthField(cur.val) + ":****" );
                else
					JournalLogger.logDebugPlus(3, 2, JournalLogger.FAC_HTTPHDR,
							                    "--> " + cur.attr + ": " + cur.val);
		}
		// The empty line ends the header section; any body follows it.
		headerOut.write(HttpHeader.EOL);
		if (flush)
			headerOut.flush();
		// Set before out is switched, so later writes pass checkState without rewriting the
		// header.
		headerWritten = true;

		if (header.isChunked())
			out = new ChunkedOutputStream(headerOut, chunkSize);
		else
			out = headerOut;
	}

	/**
	 * Drops the first five characters, Base64-decodes the rest and returns the text before the
	 * first colon; null or empty input comes back unchanged, and a value with no colon comes back
	 * whole.
	 */
	private String decodeAuthField(String authVal) {

		String[] val = null;
		String decodedVal = "";
		if( authVal == null || "".equalsIgnoreCase(authVal))
			return authVal;

		// HTTP basic authentication
		// decode username:password
		decodedVal = Base64.decode(authVal.substring(5));
		val = decodedVal.split(":");
		return val[0];
	}

	public void setChunkSize(int size)
	{
		chunkSize = size;
	}

	/**
	 * With haveHeader true, an unwritten header is either written now by canWriteHeader or the
	 * call fails with HTTP_HEADER_NOT_WRITTEN.
	 */
	private void checkState(boolean haveHeader)
		throws IOException
	{
		if (haveHeader && !headerWritten) {
			if (!canWriteHeader())
				throw new NetException(NetExceptionBundle.class,
				NetExceptionBundle.HTTP_HEADER_NOT_WRITTEN, "");
		}
		if (!haveHeader && headerWritten)
			throw new NetException(NetExceptionBundle.class,
			NetExceptionBundle.HTTP_HEADER_WRITTEN, "");
	}

	/**
	 * Writes the header only when the body size or framing is known from the fields, or when a
	 * proxy is in use.
	 */
	private boolean canWriteHeader() throws IOException{

		boolean rc = false;
		String chunked = header.getFieldValue("Transfer-Encoding");
		String contentLen = header.getFieldValue("Content-Length");
		boolean usingProxy = header.getUsingProxy();

		if ((chunked != null && chunked.equalsIgnoreCase("chunked")) ||
				(contentLen != null && contentLen.length() > 0) ||
				usingProxy) {
			writeHeader();
			rc = true;
		}

		return rc;
    }


	//*****************************************************************************
	class ChunkedOutputStream extends FilterOutputStream {

		private int chunkSize = 0;
		/**
		 * chunk holds body bytes not yet sent; currentByte is how many of them are filled.
		 */
		private byte[] chunk;
		private int currentByte = 0;
		/**
		 * Guards against writing the terminating chunk twice, so close after flush(true) only
		 * flushes.
		 */
		private boolean eofWritten = false;

		public ChunkedOutputStream(OutputStream out, int size) {

			super(out);
			chunkSize = size;
			chunk = new byte[chunkSize];
			currentByte = 0;
		}

		OutputStream getStream() {
			return out;
		}

		public void close() throws IOException {
			// flush chunk with EOF
			flush(true);
		}

		/**
		 * With eof, pending bytes go out as a last data chunk, then a zero-length chunk and the
		 * empty trailer line.
		 */
		public void flush(boolean eof) throws IOException {
			if (eof && !eofWritten) {
				// write chunk & chunk terminator
				if (currentByte > 0) {
					writeChunkSegment(chunk, currentByte);
					currentByte = 0;
				}
				writeChunkSegment(chunk, 0);
				// end of the (empty) trailer section
				out.write(HttpHeader.EOL);
				eofWritten = true;
			}
			out.flush();
		}

		public void write(byte b[],int off,int len)
			throws IOException
		{
			writeChunk(b, off, len);
		}

		public void write(byte b[])
			throws IOException
		{
			writeChunk(b);
		}

		public void write(int b)
			throws IOException
		{
			byte[] buf = new byte[1];
			buf[0] = (byte)b;
			writeChunk(buf);
		}

		private void writeChunk(byte b[])
			throws IOException
		{
			writeChunk(b,0,b.length);
		}

		/**
		 * A full buffer is sent only when another byte arrives, e.g. chunkSize 4 and 10 bytes
		 * written sends 4 and 4 and keeps 2 until the next write or flush(true).
		 */
		private void writeChunk(byte b[],int off,int len)
			throws IOException
		{
			int offset = off;
			int remaining = len;
			while (remaining > 0) {
				if (currentByte >= chunk.length) {
					// reached a full chunk
					writeChunkSegment(chunk, chunk.length);
					currentByte = 0;
				}
				chunk[currentByte++] = b[offset++];
				remaining--;
			}
		}

		/**
		 * Size line is the hex length plus "; ", e.g. 255 gives "ff; "; a zero length writes only
		 * the size line and no data or trailing EOL.
		 */
		private void writeChunkSegment(byte data[], int len)
			throws IOException
		{
			// write length (in ASCII hex), followed by CRLF
			String chunkLen = Integer.toHexString(len);

			// append a chunk extension separator
			chunkLen += "; ";

			out.write(EncUtil.getBytes(1, chunkLen));
			out.write(HttpHeader.EOL);

			if (len > 0) {
				// write chunk
				out.write(data, 0, len);

				// write CRLF
				out.write(HttpHeader.EOL);
			}
		}
	}

}
