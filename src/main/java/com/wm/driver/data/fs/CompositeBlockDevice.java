/*
 * Presents several equal-length block devices as one logical device laid end to end, optionally
 * starting at an origin offset and capped at a given length. The current position is held
 * physically as a device index plus an offset inside that device. Reads and writes go to the
 * current device and roll over to the start of the next one at a segment boundary. After the last
 * device the cursor is marked end-of-device and further transfers throw. Writes flag their device,
 * and sync and flush act only on flagged devices.
 */
package com.wm.driver.data.fs;

import com.wm.io.IBlockDevice;
import com.wm.util.BasisIOException;

import java.io.IOException;

public class CompositeBlockDevice
      extends CompositeBlockDeviceBase
{
    private static String BUNDLE = "com.wm.driver.data.fs.resources.FSDataExcpMsgs";
    private static String ExcpMsg01 = "BAF.0005.0087";
    private static String ExcpMsg02 = "BAF.0005.0088";
    private static String ExcpMsg05 = "BAF.0005.0091";
    /**
     * Sentinel offset meaning the cursor has run past the last segment.
     */
    private static long END_OF_DEVICE = -1L;
    /**
     * Length of every member device, taken from the first one.
     */
    private long _segLength;
    private int _devices;
    private CbdEntry[] _table;
    private CbdPosition _physical;
    /**
     * Logical position 0 maps to this physical offset.
     */
    private long _origin = 0L;
    private long _length;
    public CompositeBlockDevice(IBlockDevice[] devices)
          throws     IOException
    {
        this(devices, 0L, 0L);
    }
    public CompositeBlockDevice(IBlockDevice[] devices, long off, long len)
          throws     IOException
    {
        _devices = devices.length;
        // An empty device array throws ArrayIndexOutOfBoundsException here.
        _segLength = devices[0].getLength();
        CbdEntry[] tbl = new CbdEntry[_devices];
        for (int i = 0; i < _devices; i++)
        {
            tbl[i] = new CbdEntry();
            tbl[i].dev = devices[i];
            tbl[i].needSync = false;
            // Each member must match the first device's length, or construction fails.
            if (devices[i].getLength() != _segLength)
            {
                throw new BasisIOException(ExcpMsg01, BUNDLE);
            }
        }
        _table = tbl;
        if (off != 0L)
        {
            _origin = off;
        }
        if (len != 0L)
        {
            _length = len;
        }
        else
        {
            // With no explicit length the whole span is used, e.g. 3 devices of 1000 bytes give
            // 3000.
            _length = (_segLength * (long) _devices);
        }
        _physical = new CbdPosition();
        // With a zero origin the cursor stays at index 0, offset 0, and the first device is not
        // repositioned.
        if (_origin != 0L)
        {
            this.setPhysicalPosition(0L);
        }
    }
    /**
     * Pairs a member device with a flag telling whether it was written since its last sync.
     */
    class CbdEntry
    {
        IBlockDevice dev;
        boolean needSync;
    }
    /**
     * Physical cursor; offset holds END_OF_DEVICE after the last segment is used up.
     */
    class CbdPosition
    {
        int index = 0;
        long offset = 0L;
    }
    public long getLength()
          throws     IOException
    {
        return _length;
    }
    public long getPosition()
          throws     IOException
    {
        return this.getLogicalPosition();
    }
    public synchronized void seek(long relpos)
          throws     IOException
    {
        // The argument is relative to the current logical position.
        setPosition(getLogicalPosition() + relpos);
    }
    public synchronized void setPosition(long pos)
          throws     IOException
    {
        // Positions at or beyond the logical length are rejected; the upper bound is checked again
        // against the device count in setPhysicalPosition.
        if (pos >= this.getLength())
        {
            throw new BasisIOException(ExcpMsg02, BUNDLE);
        }
        this.setPhysicalPosition(pos);
    }
    public synchronized void sync()
          throws     IOException
    {
        int devices = _devices;
        CbdEntry[] table = _table;
        for (int i = 0; i < devices; i++)
        {
            if (table[i].needSync)
            {
                table[i].dev.sync();
                // Clearing the flag means the next sync skips this device until it is written
                // again.
                table[i].needSync = false;
            }
        }
    }
    public void syncData()
          throws     IOException
    {
        this.sync();
    }
    public void close()
          throws     IOException
    {
        int devices = _devices;
        CbdEntry[] table = _table;
        for (int i = 0; i < devices; i++)
        {
            table[i].dev.close();
        }
        _table = null;
    }
    public void flush()
          throws     IOException
    {
        int devices = _devices;
        CbdEntry[] table = _table;
        for (int i = 0; i < devices; i++)
        {
            // Flush leaves needSync set, so a later sync still syncs these devices.
            if (table[i].needSync)
                table[i].dev.flush();
        }
    }
    public int readBytes(byte[] ba, int offset, int length, boolean last)
          throws     IOException
    {
        int devices = _devices;
        CbdEntry[] table = _table;
        if (_physical.offset == END_OF_DEVICE)
        {
            throw new BasisIOException(ExcpMsg05, BUNDLE);
        }
        // The whole request is read from the current device, so a request must not cross a segment
        // boundary; leftInSegment gives the room left.
        table[_physical.index].dev.readFully(ba, offset, length);
        _physical.offset += length;
        // E.g. with segments of 1000 bytes, offset 900 plus a 100-byte read reaches 1000, so the
        // cursor moves to offset 0 of the next device.
        if (_physical.offset >= _segLength)
        {
            _physical.offset = 0;
            _physical.index = ((_physical.index + 1) % devices);
            table[_physical.index].dev.setPosition(0L);
            // Wrapping back to index 0 means every segment is used, so the cursor becomes
            // END_OF_DEVICE instead of restarting the first device.
            if (_physical.index == 0)
            {
                _physical.offset = END_OF_DEVICE;
            }
        }
        // Always returns the requested length, since readFully transfers all of it or throws.
        return length;
    }
    public void writeBytes(byte[] ba, int offset, int length, boolean last)
          throws     IOException
    {
        int devices = _devices;
        CbdEntry[] table = _table;
        if (_physical.offset == END_OF_DEVICE)
        {
            throw new BasisIOException(ExcpMsg05, BUNDLE);
        }
        table[_physical.index].dev.write(ba, offset, length);
        // Marks the device so sync and flush will act on it.
        table[_physical.index].needSync = true;
        _physical.offset += length;
        if (_physical.offset >= _segLength)
        {
            _physical.offset = 0;
            _physical.index = ((_physical.index + 1) % devices);
            table[_physical.index].dev.setPosition(0L);
            if (_physical.index == 0)
            {
                _physical.offset = END_OF_DEVICE;
            }
        }
    }
    private void setPhysicalPosition(long offLogical)
          throws     IOException
    {
        int devices = _devices;
        CbdEntry[] table = _table;
        long offPhysical;
        offLogical += _origin;
        // E.g. origin 0, segments of 1000 bytes and logical 2500 give index 2, offset 500.
        int index = (int) (offLogical / _segLength);
        if (index >= devices)
        {
            throw new BasisIOException(ExcpMsg02, BUNDLE);
        }
        offPhysical = offLogical - (index * _segLength);
        _physical.index = index;
        _physical.offset = offPhysical;
        table[index].dev.setPosition(offPhysical);
    }
    private long getLogicalPosition()
    {
        if (_physical.offset == END_OF_DEVICE)
        {
            // At END_OF_DEVICE the position is the full physical span minus the origin.
            return ((long) _devices * _segLength) - _origin;
        }
        // Inverse of setPhysicalPosition: index 2, offset 500, segments of 1000 and origin 0 give
        // 2500.
        return (_physical.index * _segLength)
                          + _physical.offset - _origin;
    }
    protected long leftInSegment()
    {
        return _segLength - _physical.offset;
    }
    public long getPhysicalDeviceLength()
    {
         return _segLength;
     }
    /**
     * Appends a device of the same segment length and extends the logical length by one segment,
     * even when an explicit length was given.
     */
    public synchronized void addDevice(IBlockDevice newDevice)
         throws IOException
    {
        if (newDevice.getLength() != _segLength)
            throw new BasisIOException(ExcpMsg01, BUNDLE);
        CbdEntry[] newTable = new CbdEntry[_table.length + 1];
        System
                .arraycopy(_table, 0, newTable, 0, _table.length);
        newTable[_table.length] = new CbdEntry();
        newTable[_table.length].dev = newDevice;
        newTable[_table.length].needSync = false;
        _table = newTable;
        _devices++;
        _length += _segLength;
    }
}
