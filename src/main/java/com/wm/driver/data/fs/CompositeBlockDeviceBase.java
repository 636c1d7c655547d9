/*
 * Turns every read and write of a segmented device into a loop over pieces that fit the current
 * segment: readFully and write ask room how large the next piece may be, then pass it to the
 * subclass. A change of segment happens only in room, which sets the position again once the
 * current segment is used up. The single-byte, number and string calls all end in those two loops,
 * so locking and splitting are done in one place.
 */
package com.wm.driver.data.fs;

import com.wm.io.IBlockDevice;

import java.io.EOFException;
import java.io.IOException;
import java.io.UTFDataFormatException;

/**
 * Base of the block devices that are made of segments (CompositeBlockDevice, JDBCBlockDev).
 * It implements the data input and output of IBlockDevice on three methods of the subclass:
 * readBytes and writeBytes, which move bytes within the current segment, and leftInSegment,
 * the room left there. Each request is split at the segment ends; <code>last</code> is true
 * on the last piece of a request. Numbers are big-endian, as in java.io.DataInput.
 */
public abstract class CompositeBlockDeviceBase
      implements IBlockDevice
{
    /**
     * Moves exactly length bytes from the current segment into ba at offset; length never exceeds
     * what leftInSegment last reported.
     */
    protected abstract int readBytes(byte[] ba, int offset, int length, boolean last)
          throws IOException;

    protected abstract void writeBytes(byte[] ba, int offset, int length, boolean last)
          throws IOException;

    /**
     * Zero or less means the current segment is used up or none is selected, which makes room set
     * the position again.
     */
    protected abstract long leftInSegment();

    /**
     * The room in the current segment; where no segment is current, the device is first set to
     * its position.
     */
    private int room(int wanted)
          throws IOException
    {
        long left = leftInSegment();
        if (left <= 0)
        {
            // Setting the position to itself lets the subclass select the segment that holds it;
            // if that still leaves no room, the position is past the last segment, and reads and
            // writes both stop with EOFException.
            setPosition(getPosition());
            left = leftInSegment();
            if (left <= 0)
            {
                throw new EOFException();
            }
        }
        // Example: with 3 bytes left and 10 wanted the piece is 3 bytes; with 100 left it is 10.
        return (int) Math.min(left, wanted);
    }

    public int read()
          throws IOException
    {
        byte[] b = new byte[1];
        readFully(b, 0, 1);
        // The mask gives 0 to 255; at the end of the device readFully throws EOFException, so this
        // never returns -1.
        return b[0] & 0xFF;
    }

    public int read(byte[] b, int off, int len)
          throws IOException
    {
        // readFully fills all len bytes or throws, so the count returned is always len, never a
        // short read.
        readFully(b, off, len);
        return len;
    }

    public void readFully(byte[] b)
          throws IOException
    {
        readFully(b, 0, b.length);
    }

    public synchronized void readFully(byte[] b, int off, int len)
          throws IOException
    {
        // Synchronized so that the pieces of one request do not interleave with another thread's
        // on the shared position. Example: len 10 with 4 bytes left gives a piece of 4 with last
        // false, then a piece of up to 6; last is true only on the piece that reaches len. A len
        // of 0 never calls readBytes.
        int done = 0;
        while (done < len)
        {
            int n = room(len - done);
            readBytes(b, off + done, n, done + n == len);
            done += n;
        }
    }

    public byte readByte()
          throws IOException
    {
        return (byte) read();
    }

    public short readShort()
          throws IOException
    {
        return (short) readNumber(2);
    }

    public int readUnsignedShort()
          throws IOException
    {
        // readNumber builds the value from unsigned bytes, so two bytes give 0 to 65535 here,
        // while readShort's cast brings back the sign.
        return (int) readNumber(2);
    }

    public int readInt()
          throws IOException
    {
        return (int) readNumber(4);
    }

    public long readLong()
          throws IOException
    {
        return readNumber(8);
    }

    private long readNumber(int size)
          throws IOException
    {
        byte[] b = new byte[size];
        readFully(b, 0, size);
        long v = 0L;
        for (int i = 0; i < size; i++)
        {
            // Example: bytes 0x01 0x02 give (1 << 8) | 2 = 258; the mask keeps a byte such as 0xFF
            // from spreading its sign into the higher bits.
            v = (v << 8) | (b[i] & 0xFF);
        }
        return v;
    }

    public void write(int b)
          throws IOException
    {
        write(new byte[] {(byte) b}, 0, 1);
    }

    public void write(byte[] b)
          throws IOException
    {
        write(b, 0, b.length);
    }

    public synchronized void write(byte[] b, int off, int len)
          throws IOException
    {
        int done = 0;
        while (done < len)
        {
            int n = room(len - done);
            // The same splitting as readFully; room throws EOFException when no segment is left to
            // write into.
            writeBytes(b, off + done, n, done + n == len);
            done += n;
        }
    }

    public void writeBoolean(boolean v)
          throws IOException
    {
        write(v ? 1 : 0);
    }

    public void writeByte(int v)
          throws IOException
    {
        write(v);
    }

    public void writeShort(int v)
          throws IOException
    {
        writeNumber(v, 2);
    }

    public void writeChar(int v)
          throws IOException
    {
        writeNumber(v, 2);
    }

    public void writeInt(int v)
          throws IOException
    {
        writeNumber(v, 4);
    }

    public void writeLong(long v)
          throws IOException
    {
        writeNumber(v, 8);
    }

    public void writeFloat(float v)
          throws IOException
    {
        writeInt(Float.floatToIntBits(v));
    }

    public void writeDouble(double v)
          throws IOException
    {
        writeLong(Double.doubleToLongBits(v));
    }

    public void writeBytes(String s)
          throws IOException
    {
        byte[] b = new byte[s.length()];
        for (int i = 0; i < b.length; i++)
        {
            // Keeps only the low eight bits of each char.
            b[i] = (byte) s.charAt(i);
        }
        write(b);
    }

    public void writeChars(String s)
          throws IOException
    {
        for (int i = 0; i < s.length(); i++)
        {
            writeChar(s.charAt(i));
        }
    }

    public void writeUTF(String s)
          throws IOException
    {
        byte[] b = s.getBytes("UTF8");
        // The length prefix is two unsigned bytes, so an encoding longer than 65535 bytes is
        // refused before anything is written.
        if (b.length > 0xFFFF)
        {
            throw new UTFDataFormatException();
        }
        writeShort(b.length);
        write(b);
    }

    private void writeNumber(long v, int size)
          throws IOException
    {
        byte[] b = new byte[size];
        for (int i = size - 1; i >= 0; i--)
        {
            // Fills from the last byte back, taking the low eight bits each time, so the most
            // significant byte comes first: 258 in two bytes becomes 0x01 0x02.
            b[i] = (byte) v;
            v >>>= 8;
        }
        write(b, 0, size);
    }
}
