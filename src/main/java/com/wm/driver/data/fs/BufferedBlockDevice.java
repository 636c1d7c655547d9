package com.wm.driver.data.fs;

import com.wm.io.IBlockDevice;
import com.wm.util.BasisIOException;

import java.io.IOException;

/**
 * Base class for buffered block devices.
 * <code>BufferedBlockDevice</code> is the base class and generic implementation 
 * of input/output methods found within <code>java.io.RandomAccessFile</code>.  
 * The following methods must be implemented at the subclass layer.
 * <ul><li><code>bd_open</code>
 * <li><code>bd_fsync</code>
 * <li><code>bd_fdatasync</code>
 * <li><code>bd_read</code>
 * <li><code>bd_write</code>
 * <li><code>bd_seek</code>
 * <li><code>bd_length</code>
 * <li><code>bd_close</code>
 * </ul>
 * This is an implementation of the buffer method specified in the IBlockDevice 
 * interface.  It is not thread-safe, so only used from one thread at a time.
 */
public abstract class BufferedBlockDevice implements IBlockDevice {
	private static final String BUNDLE = "com.wm.driver.data.fs.resources.FSDataExcpMsgs";
	static final int OPEN_READONLY = 0;
	static final int OPEN_READWRITE = 1;

	static final int MODE_NONE = 0;
	static final int MODE_READ = 1;
	static final int MODE_WRITE = 2;
	
	/*
	 * Default buffering size
	 */
	static final int DEF_BLOCK_SIZE = 4096;

	/**
	 * Returns a string representation of the block device.
	 * @return A string representation of the block device.
	 */
	public String toString() {
		// Short class name plus offset, length and position, as in "<[X]:0:4096:12>".
		String nm = getClass().getName();
		nm = nm.substring(nm.lastIndexOf('.') + 1);
		return "<[" + nm + "]:" + offset + ":" + length + ":" + pos + ">";
	}

	private long pos;	/* position of the block device */
	private long offset;	/* offset from beginning of device */
	private long length;	/* length of this block device */
	/* buffering variables */
	private byte[] buf = new byte[DEF_BLOCK_SIZE];
	private int bufPos = 0;
	private int bufRem = 0;
	private int bufLen = 0;
	private int bufMode = MODE_NONE;

	/**
	 * Constructs a new <code>BufferedBlockDevice</code> instance,
	 * given the name and access mode.
	 * @param file The file name.
	 * @param mode The mode flag has values "rw" and "r", signifying read/write and read only respectively.
	 * @exception IOException
	 */
	public BufferedBlockDevice(String file, String mode) throws IOException {
		this(file, mode, 0, 0);
	}

	/**
	 * Constructs a new <code>BufferedBlockDevice</code> instance,
	 * given the name, access mode, offset and length.
	 * @param file The file name.
	 * @param mode The mode flag has values "rw" and "r", signifying read/write and read only respectively.
	 * @param off The offset into the file.
	 * @param len The length of the file.
	 * @exception IOException
	 */
	public BufferedBlockDevice(String file, String mode, long off, long len) throws IOException {
		// Any mode other than "r" or "rw", including null, is rejected before anything is opened.
		if ((mode != null) && (mode.equals("rw") || mode.equals("r")))
			bd_open(file, mode.equals("r") ? OPEN_READONLY : OPEN_READWRITE);
		else
			throw new BasisIOException("BAF.0005.0097", BUNDLE, new String[] {mode});

		/* We start at 0. */
		pos = 0;

		/* If we're dealing with an extent, then we can easily tell what
		 * the length and offset are.
		 */
		offset = off;
		// With a positive len a new empty file is extended by writing one zero byte at its last
		// position, e.g. off 100 and len 50 write at 149.
		if (len > 0) {
			/* prealocate the extent */
			if (bd_length() == 0) {
				byte[] ba = new byte[] {0};
				bd_seek((len+offset) - 1);
				bd_write(ba, 0, 1);
				bd_fsync();
			}
			length = len;
		} else {
			// With no length given, the region runs from off to the current end of the file.
			length = bd_length() - off;
		}

		/* If zero-length, probe for the actual length of the device.
		 * Make the tentative length large by doubling from the block size,
		 * then reduce it by shifting down in steps of 0xffff.  This is not a
		 * very optimal algorithm, but it will get the job done.
		 */
		if (length == 0) {
			byte[] b = new byte[1];

			/* First we probe our way out to the hoped-for max file size.
			 */
			long pos = DEF_BLOCK_SIZE;
			for (;;) {
				// Doubling from 4096 gives 8192, 16384 and so on until a seek fails or a read hits
				// end of data.
				pos *= 2;
				try {
					bd_seek(pos);
				} catch (Exception e) {
					break;
				}
				if (bd_read(b, 0, 1) < 0)
					break;
			}

			/* Next we shift back to the block just before the one we can't
			 * seek to.
			 */
			for (;;) {
				// Steps back 65535 bytes at a time until a readable position is found; falling
				// below zero means nothing was readable.
				pos -= 0xffff;
				if (pos < 0)
					throw new BasisIOException("BAF.0005.0098", BUNDLE);
				try {
					bd_seek(pos);
				} catch (Exception e) {
					// ignore, the read below decides
				}
				if (bd_read(b, 0, 1) >= 0)
					break;
			}

			/* Finally we probe our way up in one-byte increments
			 * until we find the end of the file.
			 */
			for (;;) {
				// Steps forward one byte until a seek fails or a read returns end of data.
				pos += 1;
				try {
					bd_seek(pos);
				} catch (Exception e) {
					break;
				}
				if (bd_read(b, 0, 1) < 0)
					break;
			}

			// The found length counts from position 0 of the file, not from off.
			length = pos - 1;
		}
		// The position is returned to the region start after any preallocation writes or probe
		// reads.
		bd_seek(off);
	}

	/**
	 * Opens the underlying file.
	 * @param file The file to open.
	 * @param readonly <code>OPEN_READONLY</code> or <code>OPEN_READWRITE</code>.
	 * @exception IOException
	 */
	public abstract void bd_open(String file, int readonly) throws IOException;

	/**
	 * Synchronizes the data and metadata for the underlying file.
	 * @exception IOException
	 */
	public abstract void bd_fsync() throws IOException;

	/**
	 * Synchronizes the data for the underlying file.
	 * @exception IOException
	 */
	public abstract void bd_fdatasync() throws IOException;

	/**
	 * Performs an I/O read for the underlying file.
	 * @param buffer The input buffer.
	 * @param offset The offset within the buffer within which to start filling the buffer.
	 * @param len The number of bytes to read.
	 * @return The number of bytes that were actually read.
	 * @exception IOException
	 */
	public abstract int bd_read(byte[] buffer, int offset, int len) throws IOException;

	/**
	 * Performs an I/O write for the underlying file.
	 * @param buffer The output buffer.
	 * @param offset The offset within the buffer within which to start flushing the buffer.
	 * @param len The number of bytes to write.
	 * @return The number of bytes that were actually written.
	 * @exception IOException
	 */
	public abstract int bd_write(byte[] buffer, int offset, int len) throws IOException;

	/**
	 * Performs an I/O seek for the underlying file.
	 * @param position The position to which we need to seek.
	 * @exception IOException
	 */
	public abstract void bd_seek(long position) throws IOException;

	/**
	 * Returns the length of the underlying file.
	 * @return The length of the underlying file.
	 */
	public abstract long bd_length() throws IOException;

	/**
	 * Closes the underlying file.
	 */
	public abstract void bd_close() throws IOException;

	/*
	 * Check whether more data can be read and ready the buffer.
	 */
	private final int prepRead(int reqd) throws IOException {
		// A refill is needed when switching from writing or when fewer than reqd bytes remain;
		// flush first writes pending output.
		if ((bufMode != MODE_READ) || (reqd > bufRem)) {
			flush();
			if (buf.length < reqd)
				buf = new byte[reqd];
			/* Read more data. */
			int remain = reqd;
			for (;;) {
				if (remain <= 0)
					break;
				// Requesting the rest of the buffer refills it whole, but the count read
				// is still judged against reqd.
				int read = bd_read(buf, reqd - remain, buf.length - (reqd - remain));
				if (read <= 0)
					break;
				remain -= read;
			}
			// bufLen counts only the first reqd bytes, so extra bytes read into buf are ignored
			// and the file position has moved past them.
			bufLen = reqd - remain;
			bufPos = 0;
			bufRem = bufLen;
			bufMode = MODE_READ;
		}
		if (bufRem >= reqd)
			return bufRem;
		// Thrown when end of data leaves fewer than reqd bytes available.
		throw new BasisIOException("BAF.0005.0099", BUNDLE, new String[] {""+reqd});
	}

	/*
	 * Check whether more data can be written and ready the buffer.
	 */
	private final int prepWrite(int len) throws IOException {
		// A write needing more room than is left, or following reads, flushes first; the buffer
		// grows only to fit a single request.
		if ((bufMode != MODE_WRITE) || (bufRem < len)) {
			flush();
			if (buf.length < len)
				buf = new byte[len];
			bufLen = buf.length;
			bufPos = 0;
			bufRem = bufLen;
			bufMode = MODE_WRITE;
		}
		if (bufRem >= len)
			return bufRem;
		throw new BasisIOException("BAF.0005.0100", BUNDLE);
	}

	/**
	 * Returns the current offset for this <code>BlockDevice</code>
	 * @return The current offset for this <code>BlockDevice</code>
	 * @exception IOException
	 */
	public final long getOffset() throws IOException {
		return offset;
	}

	/**
	 * Returns the current length for this <code>BlockDevice</code>
	 * @return The current length for this <code>BlockDevice</code>
	 * @exception IOException
	 */
	public final long getLength() throws IOException {
		return length;
	}

	/**
	 * Returns the current position for this <code>BlockDevice</code>
	 * @return The current position for this <code>BlockDevice</code>
	 * @exception IOException
	 */
	public final long getPosition() throws IOException {
		return pos;
	}

	/**
	 * Sets the absolute position for this <code>BlockDevice</code>.
	 * @param newpos The absolute position to set for this <code>BlockDevice</code>.
	 * @exception IOException
	 */
	public final void setPosition(long newpos) throws IOException {
		if (newpos == pos)
			return;
		flush();
		// Positions are relative to the region, so the file position adds offset.
		bd_seek(newpos + offset);
		pos = newpos;
	}

	/**
	 * Sets the relative position for this <code>BlockDevice</code>.
	 * @param bytes The number of bytes to shift from the current position to set for this <code>BlockDevice</code>.
	 * @exception IOException
	 */
	public final void seek(long bytes) throws IOException {
		if (bytes == 0)
			return;
		flush();
		// Relative seek; negative values move backward, and nothing bounds the result by length.
		bd_seek(pos + bytes + offset);
		pos += bytes;
	}

	/**
	 * Flushes the data and metadata for this <code>BlockDevice</code>.
	 * @exception IOException
	 */
	public final void sync() throws IOException {
		flush();
		bd_fsync();
	}

	/**
	 * Flushes the data for this <code>BlockDevice</code>.
	 * @exception IOException
	 */
	public final void syncData() throws IOException {
		flush();
		bd_fdatasync();
	}

	/**
	 * Reads a unsigned byte.
	 * @return The value of the unsigned byte as an integer.
	 * @exception IOException
	 */
	public final int read() throws IOException {
		prepRead(1);
		bufRem-=1;
		pos+=1;
		return buf[bufPos++] & 0xFF;
	}

	/**
	 * Reads up to <code>buf.length</code> bytes of data into the
	 * provided array. An attempt is made to read as many bytes as
	 * possible, but a smaller number may be read, possibly zero.  
	 * The number of bytes actually read is returned as an integer.
	 * @param b The buffer to fill.
	 * @return The number of bytes actually read.
	 * @exception IOException
	 */
	public final int read(byte[] b) throws IOException {
		return this.read(b, 0, b.length);
	}

	/**
	 * Reads up to <code>len</code> bytes of data into the provided array.
	 * An attempt is made to read as many bytes as possible, but a smaller
	 * number may be read, possibly zero. The number of bytes actually 
	 * read is returned as an integer.
	 * @param b The buffer to fill.
	 * @param offset The offset within the buffer to start filling.
	 * @param len The number of bytes to read.
	 * @return The number of bytes actually read.
	 * @exception IOException
	 */
	public final int read(byte[] b, int offset, int len) throws IOException {
		// At most one buffer of bytes is returned per call, so callers needing an exact count use
		// readFully.
		int maxRead = Math.min(prepRead(1), len);
		System.arraycopy(buf, bufPos, b, offset, maxRead);
		bufRem -= maxRead;
		bufPos += maxRead;
		pos += maxRead;
		return maxRead;
	}

	/**
	 * Reads a fully populated array.
	 * @param b The buffer to fill.
	 * @exception IOException
	 */
	public final void readFully(byte[] b) throws IOException {
		readFully(b, 0, b.length);
	}

	/**
	 * Reads a fully populated array, given the offset and length.
	 * @param b The buffer to fill.
	 * @param offset The offset within the buffer to start filling.
	 * @param len The number of bytes to read.
	 * @exception IOException
	 */
	public final void readFully(byte[] b, int offset, int len) throws IOException {
		int read = 0;
		// Loops until len bytes are read; the end of data ends the loop by an exception from
		// prepRead.
		while (read < len)
			read += read(b, offset+read, len-read);
	}

	/**
	 * Reads a <code>boolean</code>.
	 * @return The value of the <code>boolean</code> read.
	 * @exception IOException
	 */
	public final boolean readBoolean() throws IOException {
		prepRead(1);
		bufRem-=1;
		pos+=1;
		return buf[bufPos++] != 0;
	}

	/**
	 * Reads a byte (8-bits).
	 * @return The value of the byte read.
	 * @exception IOException
	 */
	public final byte readByte() throws IOException {
		prepRead(1);
		bufRem-=1;
		pos+=1;
		return buf[bufPos++];
	}

	/**
	 * Reads a character (16-bits).
	 * @return The value of the character read.
	 * @exception IOException
	 */
	public final char readChar() throws IOException {
		return (char)readShort();
	}

	/**
	 * Reads a short integer (16-bits).
	 * @return The value of the short integer read.
	 * @exception IOException
	 */
	public final short readShort() throws IOException {
		prepRead(2);
		bufRem-=2;
		pos+=2;
		int ch1 = buf[bufPos++] & 0xFF;
		int ch2 = buf[bufPos++] & 0xFF;
		// Bytes are big-endian: the first byte read is the high byte.
		return (short)((ch1 << 8) | (ch2 << 0));
	}

	/**
	 * Reads an integer (32-bits).
	 * @return The value of the integer read.
	 * @exception IOException
	 */
	public final int readInt() throws IOException {
		prepRead(4);
		bufRem-=4;
		pos+=4;
		int ch1 = buf[bufPos++] & 0xFF;
		int ch2 = buf[bufPos++] & 0xFF;
		int ch3 = buf[bufPos++] & 0xFF;
		int ch4 = buf[bufPos++] & 0xFF;
		return ((ch1 << 24) | (ch2 << 16) | (ch3 << 8) | (ch4 << 0));
	}

	/**
	 * Reads a long integer (64-bits).
	 * @return The value of the long integer read.
	 * @exception IOException
	 */
	public final long readLong() throws IOException {
		prepRead(8);
		bufRem-=8;
		pos+=8;
		long ch1 = buf[bufPos++] & 0xFF;
		long ch2 = buf[bufPos++] & 0xFF;
		long ch3 = buf[bufPos++] & 0xFF;
		long ch4 = buf[bufPos++] & 0xFF;
		long ch5 = buf[bufPos++] & 0xFF;
		long ch6 = buf[bufPos++] & 0xFF;
		long ch7 = buf[bufPos++] & 0xFF;
		long ch8 = buf[bufPos++] & 0xFF;
		return ((ch1 << 56) | (ch2 << 48) | (ch3 << 40) | (ch4 << 32) | (ch5 << 24) | (ch6 << 16) | (ch7 << 8) | (ch8 << 0));
	}

	/**
	 * Reads a float.
	 * @return The value of the float read.
	 * @exception IOException
	 */
	public final float readFloat() throws IOException {
		return Float.intBitsToFloat(readInt());
	}

	/**
	 * Reads a double.
	 * @return The value of the double read.
	 * @exception IOException
	 */
	public final double readDouble() throws IOException {
		return Double.longBitsToDouble(readLong());
	}

	/**
	 * Reads an unsigned byte.
	 * @return The value of the unsigned byte read.
	 * @exception IOException
	 */
	public final int readUnsignedByte() throws IOException {
		return readByte() & 0xFF;
	}

	/**
	 * Reads an unsigned short.
	 * @return The value of the unsigned short read.
	 * @exception IOException
	 */
	public final int readUnsignedShort() throws IOException {
		return readShort() & 0xFFFF;
	}

	/**
	 * Reads a UTF String.
	 * @return The <code>String</code> of the UTF String read.
	 * @exception IOException
	 */
	public final String readUTF() throws IOException {
		// The unsigned two-byte prefix holds the encoded byte count, so one string carries at most
		// 65535 bytes.
		byte[] b = new byte[this.readUnsignedShort()];
		this.readFully(b);
		return new String(b, "UTF8");
	}

	/**
	 * Writes an unsigned byte to the block deivce.
	 * @param b The unsigned byte to write to the block deivce.
	 * @exception IOException
	 */
	public final void write(int b) throws IOException {
		prepWrite(1);
		bufRem-=1;
		pos+=1;
		buf[bufPos++] = (byte)b;
	}

	/**
	 * Writes a byte array to the block deivce.
	 * @param b The byte array to write to the block deivce.
	 * @exception IOException
	 */
	public final void write(byte[] b) throws IOException {
		this.write(b, 0, b.length);
	}

	/**
	 * Writes a byte array, given the offset and length to the block deivce.
	 * @param b The byte array to write to the block deivce.
	 * @param offset The offset within the buffer from which to start flushing.
	 * @param len The number of bytes to write.
	 * @exception IOException
	 */
	public final void write(byte[] b, int offset, int len) throws IOException {
		int written = 0;
		while (written < len) {
			// Copies at most the room left in the buffer, then prepWrite flushes on the next pass
			// when it is full.
			int maxWrite = Math.min(prepWrite(1), len - written);
			System.arraycopy(b, offset + written, buf, bufPos, maxWrite);
			written += maxWrite;
			bufPos += maxWrite;
			bufRem -= maxWrite;
			pos += maxWrite;
		}
	}

	/**
	 * Writes a boolean to the block deivce.
	 * @param b The boolean to write to the block deivce.
	 * @exception IOException
	 */
	public final void writeBoolean(boolean b) throws IOException {
		prepWrite(1);
		bufRem-=1;
		pos+=1;
		buf[bufPos++] = (byte)(b ? 1 : 0);
	}

	/**
	 * Writes a byte to the block deivce.
	 * @param b The byte to write to the block deivce.
	 * @exception IOException
	 */
	public final void writeByte(int b) throws IOException {
		prepWrite(1);
		bufRem-=1;
		pos+=1;
		buf[bufPos++] = (byte)b;
	}

	/**
	 * Writes a string to the block deivce.
	 * @param s The string to write to the block deivce.
	 * @exception IOException
	 */
	public final void writeBytes(String s) throws IOException {
		byte[] b = s.getBytes("UTF8");
		write(b);
	}

	/**
	 * Writes a character to the block deivce.
	 * @param c The character to write to the block deivce.
	 * @exception IOException
	 */
	public final void writeChar(int c) throws IOException {
		writeShort(c);
	}

	/**
	 * Writes a string of characters to the block deivce.
	 * @param s The string of characters to write to the block deivce.
	 * @exception IOException
	 */
	public final void writeChars(String s) throws IOException {
		// Space for all characters is reserved at once; a string longer than the buffer enlarges
		// it.
		prepWrite(s.length() * 2);
		for (int i=0; i<s.length(); i++) {
			writeChar(s.charAt(i));
		}
	}

	/**
	 * Writes a short integer to the block deivce.
	 * @param s The short integer to write to the block deivce.
	 * @exception IOException
	 */
	public final void writeShort(int s) throws IOException {
		prepWrite(2);
		buf[bufPos++] = (byte)((s >> 8) & 0xFF);
		buf[bufPos++] = (byte)((s >> 0) & 0xFF);
		bufRem-=2;
		pos+=2;
	}

	/**
	 * Writes an integer to the block deivce.
	 * @param i The integer to write to the block deivce.
	 * @exception IOException
	 */
	public final void writeInt(int i) throws IOException {
		prepWrite(4);
		buf[bufPos++] = (byte)((i >> 24) & 0xFF);
		buf[bufPos++] = (byte)((i >> 16) & 0xFF);
		buf[bufPos++] = (byte)((i >>  8) & 0xFF);
		buf[bufPos++] = (byte)((i >>  0) & 0xFF);
		bufRem-=4;
		pos+=4;
	}

	/**
	 * Writes a long integer to the block deivce.
	 * @param l The long integer to write to the block deivce.
	 * @exception IOException
	 */
	public final void writeLong(long l) throws IOException {
		prepWrite(8);
		buf[bufPos++] = (byte)((l >> 56) & 0xFF);
		buf[bufPos++] = (byte)((l >> 48) & 0xFF);
		buf[bufPos++] = (byte)((l >> 40) & 0xFF);
		buf[bufPos++] = (byte)((l >> 32) & 0xFF);
		buf[bufPos++] = (byte)((l >> 24) & 0xFF);
		buf[bufPos++] = (byte)((l >> 16) & 0xFF);
		buf[bufPos++] = (byte)((l >>  8) & 0xFF);
		buf[bufPos++] = (byte)((l >>  0) & 0xFF);
		bufRem-=8;
		pos+=8;
	}

	/**
	 * Writes a float to the block deivce.
	 * @param f The float to write to the block deivce.
	 * @exception IOException
	 */
	public final void writeFloat(float f) throws IOException {
		writeInt(Float.floatToIntBits(f));
	}

	/**
	 * Writes a double to the block deivce.
	 * @param d The double to write to the block deivce.
	 * @exception IOException
	 */
	public final void writeDouble(double d) throws IOException {
		writeLong(Double.doubleToLongBits(d));
	}

	/**
	 * Writes a UTF String to the block deivce.
	 * @param s The UTF string to write to the block deivce.
	 * @exception IOException
	 */
	public final void writeUTF(String s) throws IOException {
		// the length prefix is the encoded byte count, as readUTF expects
		byte[] b = s.getBytes("UTF8");
		// Lengths above 65535 keep only the low 16 bits, which readUTF would then misread.
		writeShort(b.length);
		write(b);
	}

	/**
	 * Skips the provided number of bytes and returns the number of 
	 * bytes successfully skipped.
	 * @param b The number of bytes to skip.
	 * @return The number of bytes successfully skipped.
	 * @exception IOException
	 */
	public final int skipBytes(int b) throws IOException {
		// Needs the b bytes to be available; an unsigned short end of data throws before seeking.
		prepRead(b);
		seek(b);
		return b;
	}

	/**
	 * Flushes any oustanding data for the block deivce.
	 * @exception IOException
	 */
	public final void flush() throws IOException {
		if (bufMode == MODE_WRITE) {
			int writ = 0;
			for (;;) {
				if (writ >= bufPos)
					break;
				// Loops until all buffered bytes are passed on, since bd_write may write fewer
				// than asked.
				int written = bd_write(buf, writ, bufPos - writ);
				writ += written;
			}
			bufPos = 0;
			bufLen = 0;
			bufRem = buf.length;
		} else if (bufMode == MODE_READ) {
			// Read-ahead moved the file past pos, so the file is reset to the logical position.
			bd_seek(pos + offset);
		}
		bufMode = MODE_NONE;
	}

	/**
	 * Closes the file for this block deivce.
	 * @exception IOException
	 */
	public final void close() throws IOException {
		flush();
		// Forces written data to storage before the file is closed.
		bd_fsync();
		bd_close();
	}

}
