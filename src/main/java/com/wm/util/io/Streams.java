/*
 * Static helpers that drain an InputStream into a byte array or copy it to an OutputStream through
 * fixed buffers. Each loop treats a -1 return and an EOFException alike as end of input, and no
 * method closes either stream.
 */
package com.wm.util.io;

import com.wm.util.EncUtil;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 *	Stream utilities
 */
public final class Streams {
	// methods:
	public static byte[] readFully(InputStream is) throws IOException {
		int len = 0;

		BufferedInputStream bi = new BufferedInputStream(is);
		ByteOutputBuffer os = new ByteOutputBuffer();

		byte[] tempIn = new byte[2048];

		while (len != -1) {
			try { len = bi.read(tempIn); }
			catch (EOFException e) { len = -1; }
			if (len > 0) os.write(tempIn, 0, len);
		}
		return os.toByteArray();
	}

	public static byte[] readBytes(InputStream is, long size) throws IOException {
		int bread;
		int total;

		ByteOutputBuffer os = new ByteOutputBuffer();
		byte[] b = new byte[1024];

		// Narrows size to int and asks for at most the bytes still owed, so a size of 3000 is
		// requested as 1024, 1024, then 952 when every read fills its buffer.
		total = (int)size;

		while(total > 0) {
			try { bread = is.read(b, 0, Math.min(b.length, total)); }
			catch (EOFException e) { bread = -1; }
			// Early end of input returns the bytes read so far, which may be fewer than size.
			if (bread == -1) return os.toByteArray();
			if (bread > 0) os.write(b, 0, bread);
			total = total - bread;
		}
		return os.toByteArray();
	}

	public static void pipe(InputStream is, OutputStream os) throws IOException { pipe(is, os, 2048, 0, true); }

	public static int pipe(InputStream is, OutputStream os, int bsize, int max, boolean flush) throws IOException {
		int tot = 0;
		int len = 0;

		byte[] tempIn = new byte[2048];

		while (len != -1) {
			try { len=is.read(tempIn); }
			catch (EOFException e) { len = -1; }
			if (len > 0) {
				tot += len;
				os.write(tempIn, 0, len);
				if (flush) os.flush();
				// The limit is checked only after the write, so one more read of up to 2048 bytes
				// past max may already have reached os; a max of 0 or less disables the limit.
				if (max > 0 && tot > max) {
					break;
				}
			}
		}

		return tot;
	}

  public static Long copyChunkedStreamToByteArray(InputStream is, OutputStream os, int bsize, Long max, boolean flush) throws IOException {

		byte [] EOL 			= new byte[]{0xd, 0xa};

		Long  tot     		= 0L;
		Integer len   		= 0;

		byte[] tempIn 		= new byte[2048];

		while (len != -1) {

			try { len=is.read(tempIn); }
			catch (EOFException e) { len = -1; }
			if (len > 0) {
					tot	+= len;

	        //write the chunk header: hex length and an empty extension
	        String chunkLen = Integer.toHexString(len)+"; ";
	        // Each read becomes one chunk framed as hex length, "; ", CRLF, body, CRLF, so a
	        // 300-byte read gets the header 12c.
	        os.write(EncUtil.getBytes(1, chunkLen  ));
	        os.write(EOL);
	        //chunk body
	        os.write(tempIn, 0, len);
	        os.write(EOL);
					if (flush) os.flush();

					if (max > 0 && tot > max) {
						String mes = "Size exceed.";
						throw new IOException(mes);
					}

			}
  	}

		return tot;
	}

}
