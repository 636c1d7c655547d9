/*
 * Implements the buffered block device's bd_ hooks by forwarding each one to a native method,
 * passing the descriptor that bd_open stored in fd. A static initializer tries once to load the
 * NBM library and records whether it succeeded, and both constructors refuse to build an instance
 * when it did not. Every read, write, seek, sync, length and close call after bd_open uses that
 * same descriptor.
 */
package com.wm.driver.data.fs;

import com.wm.util.BasisIOException;

import java.io.IOException;

public final class BufferedNativeBlockDev extends BufferedBlockDevice {
	private static final String BUNDLE =
			"com.wm.driver.data.fs.resources.FSDataExcpMsgs";
	/**
	 * Set after the first load attempt so later calls to loadSysLib return at once, whatever the
	 * outcome.
	 */
	static boolean nbmload = false;
	/**
	 * True only when System.loadLibrary returned normally.
	 */
	static boolean nbmok = false;
	private int fd;
	static
	{
		loadSysLib();
	}
	public static void loadSysLib()
	{
		if(nbmload)
			return;
		nbmok = false;
		try
		{
			System.loadLibrary("NBM");
			nbmok = true;
		}
		catch(Throwable t){}
		// Setting the reportNativeBD system property to any value prints the load outcome to
		// standard error.
		if(System.getProperty("reportNativeBD")!=null)
		{
			System.err.println("native block device : "+nbmok);
		}
		nbmload = true;
	}
	public static boolean hasSysLib()
	{
		loadSysLib();
		return nbmok;
	}
	public BufferedNativeBlockDev(String file, String mode)
	throws     IOException
	{
		this(file, mode, 0, 0);
	}
	public BufferedNativeBlockDev(String file, String mode,
	                              long off, long len)
	throws     IOException
	{
		super(file, mode, off, len);
		// This check runs only after the superclass constructor has completed.
		if(!hasSysLib())
		{
			throw new BasisIOException("BAF.0005.0101", BUNDLE);
		}
	}
	public void bd_open(String filename, int mode)
	throws     IOException
	{
		fd = open(filename, mode);
	}
	public void bd_fsync()
	throws     IOException
	{
		fsync(fd);
	}
	public void bd_fdatasync()
	throws     IOException
	{
		fdatasync(fd);
	}
	public int bd_read(byte b[], int off, int len)
	throws     IOException
	{
		return read(fd, b, off, len);
	}
	public int bd_write(byte b[], int off, int len)
	throws     IOException
	{
		return write(fd, b, off, len);
	}
	public void bd_seek(long offset)
	throws     IOException
	{
		seek(fd, offset);
	}
	public long bd_length()
	throws     IOException
	{
		return length(fd);
	}
	public void bd_close()
	throws     IOException
	{
		close(fd);
	}
	public native int open(String filename, int mode)
				throws     IOException;
	public native void fsync(int fd)
				throws     IOException;
	public native void fdatasync(int fd)
				throws     IOException;
	public native int read(int fd, byte b[], int off, int len)
				throws     IOException;
	public native int write(int fd, byte b[], int off, int len)
				throws     IOException;
	public native void seek(int fd, long offset)
				throws     IOException;
	public native long length(int fd)
				throws     IOException;
	public native void close(int fd)
				throws     IOException;
}
