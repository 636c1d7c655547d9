package com.wm.io;

import java.io.DataOutput;
import java.io.IOException;

/**
 * A random access store of bytes, read and written at a current position: the
 * reads of DataInput that its callers use and the writes of DataOutput, with calls to
 * move the position and to force the data to the storage.
 */
public interface IBlockDevice extends DataOutput
{
	/**
	 * Returns the number of bytes the device holds.
	 */
	public long getLength() throws IOException;

	/**
	 * Returns the current position.
	 */
	public long getPosition() throws IOException;

	/**
	 * Moves the current position to pos.
	 */
	public void setPosition(long pos) throws IOException;

	/**
	 * Moves the current position to the given index.
	 */
	public void seek(long index) throws IOException;

	/**
	 * Forces the data and the metadata written so far to the storage.
	 */
	public void sync() throws IOException;

	/**
	 * Forces the data written so far to the storage.
	 */
	public void syncData() throws IOException;

	/**
	 * Writes out any buffered bytes.
	 */
	public void flush() throws IOException;

	/**
	 * close is declared here because DataOutput has no close.
	 */
	public void close() throws IOException;

	/**
	 * These reads have the signatures of java.io.DataInput, which the interface does not extend,
	 * so a device cannot be passed where a DataInput is required.
	 */
	public int read() throws IOException;

	public int read(byte[] b, int off, int len) throws IOException;

	public void readFully(byte[] b) throws IOException;

	public void readFully(byte[] b, int off, int len) throws IOException;

	public byte readByte() throws IOException;

	public short readShort() throws IOException;

	public int readUnsignedShort() throws IOException;

	public int readInt() throws IOException;

	public long readLong() throws IOException;
}
