/*
 * Implements BufferedBlockDevice's bd_ file operations (open, seek, read, write, length, sync,
 * close) on a single RandomAccessFile. The constructors only pass their arguments to the
 * superclass. raf is assigned only in bd_open, so every other bd_ method depends on bd_open having
 * run first.
 */
package com.wm.driver.data.fs.raf;

import com.wm.driver.data.fs.BufferedBlockDevice;

import java.io.IOException;
import java.io.RandomAccessFile;

/** Buffered RandomAccessFile backend */

final class BufferedRandomAccessBlockDev extends BufferedBlockDevice
{
    private RandomAccessFile raf;

    public BufferedRandomAccessBlockDev(String file, String mode) 
        throws IOException
    {
        this(file, mode, 0L, 0L);
    }
    
    public BufferedRandomAccessBlockDev(String file, String mode, long off, long len) 
        throws IOException
    {
        super(file, mode, off, len);
    }

    public void bd_open(String filename, int mode) throws IOException
    {
        // mode 0 opens read-only
        raf = new RandomAccessFile(filename, 
                                   (mode == 0)?"r":"rw"); 
    }

    /** Block until all writes have been flushed */
    public void bd_fsync() throws IOException
    {
        raf.getFD().sync();
    }

    /** Block until all buffers have been flushed */
    public void bd_fdatasync() throws IOException
    {
        // FileDescriptor has only a full sync, so the data-only variant does the same work as
        // bd_fsync.
        bd_fsync();
    }

    public int bd_read(byte []b, int off, int len) 
        throws IOException
    {
        // Returns RandomAccessFile's count unchanged, so the result may be smaller than len, and
        // is -1 at end of file.
        return raf.read(b, off, len);
    }
    
    public int bd_write(byte []b, int off, int len) 
        throws IOException
    {
        raf.write(b, off, len);
        // RandomAccessFile.write returns nothing and either writes every byte or throws, so len is
        // reported as the count written.
        return len;
    }

    public void bd_seek(long offset) throws IOException
    {
        raf.seek(offset);
    }

    public long bd_length() throws IOException
    {
        return raf.length();
    }

    public void bd_close() throws IOException
    {
        raf.close();
    }
}
