/*
 * Supplies the text of the consistency checker's log messages as a ListResourceBundle, keyed by
 * plain numeric strings. Unlike the exception bundle, these patterns number their placeholders
 * from {0}.
 */
package com.wm.driver.data.fs.resources;

import java.util.ListResourceBundle;

public class FSDataLogMsgs extends ListResourceBundle
{
    /**
     * Kept protected, as ListResourceBundle declares it, so outside code reaches the messages only
     * through the bundle's lookup methods.
     */
    protected Object[][] getContents()
    {
        return contents;
    }

    /**
     * Keys are strings, not integers, so a caller must look up "5" rather than 5. There is no key
     * "2", and looking it up raises MissingResourceException.
     */
    static final Object [][] contents = 
    {
        { "1", "FSData full consistency check is being performed. Db:{0}" },
        { "3", "FSData checker debug. Db:{0} {1}" },
        { "4", "FSData checker repair attempted. Zero length file deleted. {0}" },
        { "5", "FSData repair attempted. {0}:{1}" },
        { "6", "FSData checker. Entry not in any chain. {0}" },
        { "7", "FSData checker. {0} entrys not in any chain." },
        { "8", "FSData checker repair attempted. Bad NULL list entry removed. {0}" },
        { "9", "FSData checker. Entry in {0} list has bad prev pointer. {1}" },
        { "10", "FSData checker. Entry in {0} list has wrong type. {1} != {2} {3}" },
        { "11", "FSData checker. Duplicate entry in {0} list. {1}" },
        { "12", "FSData checker. Entry in {0} list contains bad reference count. {1}" },
        { "13", "FSData checker. Data node has wrong type. {0}" },
        { "14", "FSData checker. Hash tree node has wrong type. {0}" },
        { "15", "FSData checker. Free byte count is wrong. {0} != {1}" },
        { "16", "FSData checker repair attempted. {0} orphaned NULLs recovered." },
        { "17", "FSData checker. Entry is in multiple chains. {0}" },
        { "18", "FSData checker. Repair attempted - full check will be run again." },
        { "19", "FSData checker. Attempting to recover orphaned NULL and EMPTY entries." },
        { "20", "FSData checker repair attempted. Orphaned EMPTY entry bytes recovered. {0}." },
        { "21", "FSData checker. Dir entry has bad last node pointer. {0}" },
        { "22", "FSData checker repair attempted. Bad EMPTY list entry removed. {0}" }
    };
}
