package com.wm.driver.data.fs.jdbc;

import com.wm.driver.data.fs.BlockDeviceGroup;
import com.wm.driver.data.fs.FSData;
import com.wm.io.IBlockDevice;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 *  A JDBCBlockDev extent device group.  Open an arbitrary
 * number of extents, delete, create, and split extents.
 */

public class JDBCBlockDeviceGroup extends BlockDeviceGroup
{
    /**
     * Construct a JDBCBlockDeviceGroup.
     * @param fs file system defining handles for assisting in
     *   disk IO.
     * @param extentDir device group holding the extents.
     * @param basename basename for extents.
     * @param readonly whether the group is opened read only.
     * @param prop system properties.
     *
     */
    public JDBCBlockDeviceGroup(FSData fs, String extentDir,
            String basename, boolean readonly, Properties prop)
            throws IOException
    {
        // The superclass receives every argument unchanged; this class adds only the JDBC-specific
        // extent operations.
        super(fs, extentDir, basename, readonly, prop);
    }

    /**
     * Locate the extents in the extent device.
     */
    public String[]
    locateExtents(String extentDevice, String basename, Properties prop)
    {
        // Names are probed in index order from 0, so the result lists only the unbroken run of
        // extents; one missing index hides every extent after it.
        List fileList = new ArrayList();
        boolean looping = true;
        // temp extent to get
        String ext;
        JDBCBlockDev jbd;
        // index for naming the extents
        int i = 0;

        // while there are extents to get
        while (looping)
        {
            // add index to file name for get current extent
            ext = formatExtentName(i);

            try {
                // Opening read-only with length 0 and the create flag false works purely as an
                // existence test; the device is closed at once.
                jbd = new JDBCBlockDev(fs, ext, "r", 0L, (long) 0, prop,
                                    false);
                jbd.close();
                // if this doesn't throw an IOException, then the extent
                // belongs in the extents list
                fileList.add(ext);
            }
            catch (IOException ex) {
                // IO exception means that this is the end of the
                // extents in this extent device
                looping = false;
            }

            // increment to test next file name
            i++;
        }

        // Return string array representation of the list of files
        return (String[])fileList.toArray(new String[fileList.size()]);
    }

    /**
     * Open an existing extent.
     */
    public IBlockDevice
    openExtent(String extentDir, String name, String mode,
            long off, long len, Properties prop)
            throws IOException
    {
        // The create flag is false, so an extent that does not exist is not made here; extentDir
        // is not passed to the device.
        return new JDBCBlockDev(fs, name, mode, off, len, prop, false);
    }

    /**
     * Create a new extent.
     */
    public IBlockDevice
    createExtent(String extentDir, String name,
            long len, Properties prop)
            throws IOException
    {
        // A new extent is always opened "rw" at offset 0 with the create flag true.
        return new JDBCBlockDev(fs, name, "rw", 0L, len, prop, true);
    }

    /**
     * Delete an extent.
     */
    public void
    removeExtent(String extentDir, String name, Properties prop)
            throws IOException
    {
        // create JDBC block device to access extent
        JDBCBlockDev dev = new JDBCBlockDev(fs, name,
                                    "rw", 0L, (long) 0, prop, false);
        // The drop comes before close so it runs on a still-open device; if drop throws, close is
        // skipped.
        dev.drop();             // removes table
        dev.close();
    }

    /**
     * Rename an extent.
     */
    public void
    renameExtent(String extentDir, String oldname, String newname,
            Properties prop)
            throws IOException
    {
        // Every call fails with an IOException, so callers cannot rename extents in this group.
        throw new IOException("JDBCBlockDeviceGroup renameExtent not yet implemented");
    }

    /**
     * Split an extent into several extents.
     */
    public IBlockDevice[]
    splitExtent(String name, int splitCount)
            throws IOException
    {
        // if same number of split are requested, just return extents
        IBlockDevice ddr[] = this.getIBlockDevices();
        // When the group already has splitCount devices they are returned as they are, whether or
        // not they came from name.
        if (ddr.length == splitCount) {
            return ddr;
        }

        // otherwise, re-split extent data
        JDBCBlockDev ibd = new JDBCBlockDev(fs, name,
                                    "r", 0L, 0L, _prop);

        // The length and the data are read before deleteExtents runs, since after deletion the
        // source data is gone.
        long len = ibd.getLength();
        byte[] data = new byte[(int) len];
        ibd.readFully(data);
        ibd.close();

        this.deleteExtents();

        // Devices are added until the count reaches splitCount, each sized len/splitCount with
        // integer division and filled with its part of the data; for example 1000 bytes split 3
        // ways gives three 333-byte devices and the last byte is not covered.
        int off = 0;
        while(this.getIBlockDevices().length < splitCount) {
            this.createIBlockDevice(len/splitCount).write(data, off, (int) (len/splitCount));
            off += len/splitCount;
        }

        return getIBlockDevices();
    }

}
