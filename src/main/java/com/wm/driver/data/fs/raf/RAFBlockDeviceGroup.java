/*
 * Maps a device group's extents to plain files inside one directory. locateExtents finds them by
 * listing that directory, openExtent and createExtent wrap them as block devices, and removeExtent
 * and renameExtent act on the files themselves. Every path is the device directory, the platform
 * separator and the extent name joined together. Opening and creating choose a backend in the same
 * order. If the system property fsnobuf is set, the unbuffered RandomAccessBlockDev is used.
 * Otherwise the native buffered device is used when its library is present, and the buffered
 * RandomAccessFile device when it is not.
 */
package com.wm.driver.data.fs.raf;

import com.wm.driver.data.fs.BlockDeviceGroup;
import com.wm.driver.data.fs.BufferedNativeBlockDev;
import com.wm.driver.data.fs.FSData;
import com.wm.io.IBlockDevice;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

/** This is a BlockDeviceGroup manager which uses the RAF block device
 */

public class RAFBlockDeviceGroup extends BlockDeviceGroup
{
    public RAFBlockDeviceGroup(FSData fs,
                               String devGroup, 
                               String baseName,
                               boolean readonly,
                               Properties prop)
        throws IOException
    {
        super(fs, devGroup, baseName, readonly, prop);
    }

    /**
     * Returns bare file names, not paths, of regular files in deviceName that isExtent accepts. If
     * deviceName is not a directory, the array is empty. Subdirectories are not searched.
     */
    public String[] locateExtents(String deviceName, 
                                  String baseName, 
                                  Properties prop)
    {
        List matchingFiles = new Vector();

        File dev = new File(deviceName);
        if(dev.isDirectory())
        {
            String [] allFiles = dev.list();            
            for(int i=0; i<allFiles.length; i++)
            {
                File f = new File(dev, allFiles[i]);

                if(f.isFile())
                {
                    // Any zero-length regular file is deleted during the scan, whether or not
                    // isExtent would accept it, and the result of the delete is ignored. Such a
                    // file is never returned.
                    if(f.length() == 0)
                        f.delete();
                    else if(isExtent(allFiles[i]))
                        matchingFiles.add(allFiles[i]);
                }
            }
        }

        return (String[])matchingFiles.toArray(new String[matchingFiles.size()]);
    }

    public IBlockDevice openExtent(String deviceName, 
                                   String extentName,
                                   String mode,
                                   long off, 
                                   long len, 
                                   Properties prop) 
        throws IOException
    {
        String name = deviceName + File.separator + extentName;        
        IBlockDevice dev;

        // Any value of fsnobuf, even an empty one, selects the unbuffered device. The property is
        // read on every call, so a later open can choose differently.
        if(System.getProperty("fsnobuf") != null)
        {
            dev = new RandomAccessBlockDev(name, mode, off, len);
        }
        else if(BufferedNativeBlockDev.hasSysLib())
        {
            dev = new BufferedNativeBlockDev(name, mode, off, len);
        }
        else
        {
            dev = new BufferedRandomAccessBlockDev(name, mode, off, len);
        }

        return dev;
    }

    public IBlockDevice createExtent(String devName, 
                                     String extentName,
                                     long length,
                                     Properties prop)
        throws IOException
    {       
        String name = devName + File.separator + extentName;

        // check to see if the extent contains a directory
        // if it does then create the directory
        char [] fs = new char [1];
        fs[0]  = File.separatorChar;
        // Only the last separator counts. For device "/data" and extent "sub/x", idx points at the
        // slash before "x", and "/data/sub" is created if missing. An idx of 0 (a name such as
        // "/x") creates nothing, and the result of mkdirs is ignored.
        int idx = name.lastIndexOf(new String(fs)); 
        if(idx > 0)
        {
            String dir = name.substring(0, idx);
            File d = new File(dir);
            if(!d.exists())
                d.mkdirs();
            d = null;
        }

        IBlockDevice dev;

        if(System.getProperty("fsnobuf") != null)
        {
            // A new extent always starts at offset 0 in "rw" mode, and the requested length is
            // passed on as the device length.
            dev = new RandomAccessBlockDev(name, "rw", 0, length);
        }
        else if(BufferedNativeBlockDev.hasSysLib())
        {
            dev = new BufferedNativeBlockDev(name, "rw", 0, length);
        }
        else
        {
            dev = new BufferedRandomAccessBlockDev(name, "rw", 0, length);
        }

        return dev;
    }

    public void removeExtent(String devName, 
                              String extentName,
                              Properties prop) 
        throws IOException
    {
        String name = devName + File.separator + extentName;

        File d = new File(name);
        // A missing file is not an error. Only a failed delete of an existing file throws.
        if(d.exists())
        {
            boolean ret = d.delete();
            if(!ret)
            {
                throw new IOException ("IOException removing extent " + name);
            }
        }
    }

    public void renameExtent(String devName, 
                              String extentName,
                              String newExtentName,
                              Properties prop) 
        throws IOException
    {
        String name = devName + File.separator + extentName;
        String newname = devName + File.separator + newExtentName;

        File d = new File(name);
        File newd = new File(newname);

        // Renaming an extent that does not exist does nothing. An existing one that renameTo
        // cannot move raises IOException with both paths.
        if(d.exists())
        {
            boolean ret = d.renameTo(newd);
            if(!ret)
            {
                throw new IOException ("IOException renaming extent from " + name + " to " + newname);
            }
        }
    }
}
