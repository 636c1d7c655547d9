package com.wm.net.mime;

import iaik.security.smime.Canonicalizer;
import iaik.utils.LineInputStream;

import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Produces CRLF line ends for S/MIME. On output, bare LF and bare CR become CRLF. On input, header
 * and boundary lines are rebuilt with CRLF.
 */
public class SMimeCanonicalizer implements Canonicalizer
{
	/**
	* Get a canonicalizing output stream to which the content of the MimePart will be written out.
	*
	* @param output Where the canonicalized content will be written to.
	* @param contentType Content Type line of MimeHeader. If null, there was none.
	* @param encoding Encoding line of MimeHeader. If null, there was none.
	* @return OutputStream that canonicalizes the output, or output itself for binary encoding
	*/
	public OutputStream canonicalizeOutputStream(final OutputStream output, final String contentType, final String encoding)
	{
		// Any encoding containing "binary" passes bytes through unchanged.
		if(encoding != null && encoding.indexOf("binary") != -1)  // binary, no canonicalizing
			return output;
		return new CanonicalizeOutputStream(output);
	}

	/**
	* Get a canonicalizing InputStream from which we can read from.
	* @param lineinputstream InputStream which is read from
	* @param boundary Current boundary
	* @return InputStream which reads from lineinputstream, encoded
	* 
	*/
	public InputStream canonicalizeInputStream(final LineInputStream lineinputstream, final String boundary)
	{
		return new CanonicalizeInputStream(new SMimeLineInputStream(lineinputstream), boundary);
	}

	/**
	 * lastByte holds the last byte seen across calls. skipLf is set after a CR whose LF was
	 * already written, so an LF arriving next is dropped instead of doubled. For "a\nb\rc\r\n" the
	 * output is "a\r\nb\r\nc\r\n".
	 */
	class CanonicalizeOutputStream extends FilterOutputStream
	{
		private boolean skipLf = false;
		private int lastByte;

		public void write(byte[] buf, int off, int len) throws IOException
		{
			int start = 0;
			for(int idx = 0; idx < len; idx++)
			{
				byte cur = buf[off + idx];

				// we have a lf which does not start with a cr, write out crlf
				if(cur == '\n')
				{
					// if this lf starts the buffer and needs to be skipped, increase start and don't flush buffer
					if(idx == 0 && lastByte == '\n' && skipLf)
					{
						start++;
						skipLf = false;
					}
					else
					{
						// if the byte before the lf isn't a cr, insert one
						skipLf = false;
						// At index 0 the byte before is the lastByte kept from the previous call.
						if(idx > 0)
							lastByte = buf[off + idx - 1];
						if(lastByte != '\r')
						{
							out.write(buf, off + start, idx - start);
							out.write('\r');
							// The LF itself is written later, with the rest of the run starting
							// here.
							start = idx;
						}
					}
				}
				/* a single CR is also replaced by CRLF */
				else if(cur == '\r')
				{
					skipLf = false;
					out.write(buf, off + start, idx - start);

					// write the cr
					out.write('\r');
					lastByte = '\n'; // pretend that we inserted a lf
					idx++;

					// keep a following lf, otherwise insert one
					if(idx < len)
					{
						byte next = buf[off + idx];
						if(next == '\n')
							start = idx;
						else
						{
							out.write('\n');
							// This steps back so the loop's increment revisits the byte after the
							// CR. start then points at that byte.
							idx--;
							start = idx + 1;
						}
					}
					else
					{
						// a following lf may start the next buffer, so it is skipped there
						out.write('\n');
						// A CR that ends the buffer has already got its LF, so an LF opening the
						// next buffer is dropped.
						skipLf = true;
						start = idx;
					}
				}
				else
					skipLf = false;
			}
			// lastByte is not updated while skipLf is set, so it keeps the '\n' pretended for the
			// final CR.
			out.write(buf, off + start, len - start);

			// be sure to save the end of this buffer in case we need to insert an lf to continue our crlf thing
			if(!skipLf)
				if(len > 0)
					lastByte = buf[off + len - 1];
		}

		public void write(int b) throws IOException
		{
			if(b == '\n')
			{
				if(skipLf)
				{
					skipLf = false;
					return;
				}
				if(lastByte != '\r')
				{
					out.write('\r');
					out.write(b);
					lastByte = b;
				}
			}
			else 
			{
				skipLf = false;
				out.write(b);
				if(b == '\r')
				{
					// write the lf right away and skip a following lf
					out.write('\n');
					skipLf = true;
					lastByte = '\n';
				}
				else lastByte = b;
			}
		}

		CanonicalizeOutputStream(OutputStream output)
		{
			super(output);
		}
	}

	/**
	 * Reads one line at a time and re-adds the delimiters. The cast in read requires an
	 * SMimeLineInputStream as the source. Reading ends at the first line equal to "--" + boundary,
	 * or at end of input.
	 */
	class CanonicalizeInputStream extends FilterInputStream
	{
		private byte[] delimiter;
		private final byte[] crlf = new byte[] { '\r', '\n' };
		private int available;
		private int readPos;
		private byte[] buffer;
		private boolean inPart;
		private boolean useCrlf;
		private boolean firstLine = true;
		private boolean eof;

		private String boundaryPrefix;
		private String endMarker;

		public int read(byte[] dest, int destOff, int destLen) throws IOException
		{
			try
			{
				// Each refill adds one line, and a call returns at most what is buffered, so
				// several calls may drain one line.
				if(available <= 0)
				{
					if(eof)
						return -1;
					String line = ((SMimeLineInputStream)in).readLine();
					if(line == null || line.equals(endMarker))
					{
						eof = true;
						inPart = false;
						useCrlf = true;
						return -1;
					}
					else
					{
						if(boundaryPrefix != null && !inPart && line.startsWith(boundaryPrefix))
							useCrlf = true;
						String lower = line.toLowerCase();
						if(lower.indexOf("boundary=") != -1)
							boundaryPrefix = extractBoundary(line);
						else inPart = true;

						// readLine removes crlf
						if(!firstLine)
							append(delimiter);
						firstLine = false;
						append(((LineInputStream)in).getBuffer());
						// The delimiter is chosen before the blank-line check, so the blank line
						// ending a header block is still followed by CRLF.
						if(useCrlf)
							delimiter = crlf;
						else
							delimiter = ((LineInputStream)in).getLineDelimiter();
						// A blank line inside a part ends its headers. Later lines keep the source
						// delimiter until a boundary line outside a part switches back to CRLF.
						if(inPart && line.length() == 0)
						{
							inPart = false;
							useCrlf = false;
						}
					}
				}
			}
			catch(IOException ex)
			{
				throw ex;
			}

			int count = available <= destLen ? available : destLen;

			System.arraycopy(buffer, readPos, dest, destOff, count);
			available -= count;
			readPos += count;
			return count;
		}

		public int read() throws IOException
		{
			byte[] one = new byte[1];
			int n;
			do
				n = read(one, 0, 1);
			while(n == 0);
			return n == -1 ? -1 : one[0] & 0xff;
		}

		private String extractBoundary(String line)
		{
			// For boundary="abc" this returns "--abc".
			int start = line.indexOf("boundary=") + 9;
			String value = line.substring(start).trim();
			if(value.startsWith("\"") && value.endsWith("\""))
				return "--" + value.substring(1, value.length() - 1);
			else return "--" + value;
		}

		private void append(byte[] data)
		{
			// Once the buffer is drained, writing restarts at offset 0.
			if(available == 0)
				readPos = 0;
			int len = data.length;
			if(readPos + available + len > buffer.length)
			{
				// The buffer grows to twice its old length plus the line, and unread bytes keep
				// their offsets. With 1024 bytes, readPos 1000, 20 unread and a 100-byte line,
				// 1120 exceeds 1024. The new buffer then has 2248 bytes, and the line lands at
				// 1020..1119.
				byte[] grown = new byte[2 * (buffer.length + len)];
				System.arraycopy(buffer, readPos, grown, readPos, available);
				buffer = grown;
			}
			int end = (readPos + available);
			System.arraycopy(data, 0, buffer, end, len);
			available += len;
		}

		public CanonicalizeInputStream(final LineInputStream lineinputstream, final String boundary)
		{
			super(lineinputstream);
			// The stream starts in header mode, so lines get CRLF until a blank line inside a
			// part.
			useCrlf = true;
			inPart = false;
			buffer = new byte[1024];
			delimiter = crlf;
			endMarker = "--" + boundary;
		}
	}
}
