/*
 * Presents a window of a file as an IBlockDevice: the bytes from offset onward, len of them. It
 * does this by subclassing RandomAccessFile and shifting positions by offset. Logical position 0
 * is file position offset. sync and syncData flush through the file descriptor.
 */
package com.wm.driver.data.fs.raf;

import com.wm.io.IBlockDevice;

import java.io.IOException;
import java.io.RandomAccessFile;

final class RandomAccessBlockDev extends RandomAccessFile 
    implements IBlockDevice 
    {
    long offset, len;

    public RandomAccessBlockDev(String file, String mode) throws IOException
    {
        this(file, mode, 0, 0);
    }

    public RandomAccessBlockDev(String file, 
                                String mode,
                                long offset, long len) 
        throws IOException
    {
        super(file, mode);
        
        this.offset = offset;
        // Only an empty file is pre-allocated, to offset + len. Otherwise the len argument is
        // ignored and the length is whatever lies past offset. For example, a 1000-byte file
        // opened at offset 200 gets len 800.
        if(len > 0 && length()==0)
        {
            // Pre-allocate
            setLength(len + offset);
            this.len = len;
        }
        else
            this.len = (length() - offset);
    }

    public String toString()
    {
        try {
            return "<FBD:"+offset+","+len+","+getPosition()+">";
        } catch (Exception e) {
            return "FBD: " + e;
        }
    }
        
    public long getLength() throws IOException{return len;}
        
    public long getPosition() throws IOException{return getFilePointer() - offset;}

    public void setPosition(long pos) throws IOException{super.seek(pos + offset);}

    // Relative seek from the current file pointer
    public void seek(long index) throws IOException
    {
        super.seek(getFilePointer() + index);
    }

    public void sync() throws IOException{getFD().sync();}
    public void syncData() throws IOException{sync();}
    /**
     * Writes go straight to the file with no buffer of their own, so there is nothing to flush.
     */
    public void flush() throws IOException{}
}
