/*
 * Supplies the text of the filesystem's exception messages as a ListResourceBundle. Each key has
 * the form "BAF.group.number", and each value is a MessageFormat pattern. The number runs as one
 * sequence across groups, and 0072 and 0076 each appear under two groups with different text.
 * Messages in group 0003 begin "TransactionException:", group 0004 "Data:" and group 0005
 * "IOException:". The placeholders here begin at {2}, so any code that formats these patterns must
 * place a message's own values at argument index 2 and above.
 */
package com.wm.driver.data.fs.resources;

import java.util.ListResourceBundle;

/**
 * Keys are looked up with getString. A key that is not in the table raises
 * MissingResourceException rather than returning null.
 */
public class FSDataExcpMsgs extends ListResourceBundle
{
    /**
     * Declared public, which widens the protected method of ListResourceBundle. It returns the
     * shared static array itself on every call, not a copy.
     */
    public Object [][] getContents()
    {
        return contents;
    }

    /**
     * Each row is a key followed by its pattern, and all keys and values here are Strings.
     * ListResourceBundle reads this table when the bundle is first queried and builds its lookup
     * map from it. If a key were listed twice, the later row would replace the earlier one.
     */
    static final Object [][] contents = 
    {
        { "BAF.0002.0000", "Wrapped Exception:" },
        { "BAF.0000.0001", "No file or properites specified" },
        { "BAF.0000.0002", "Illegal set_mode: {2}" },
        { "BAF.0000.0003", "FSDirCursor _encode exception"},
        { "BAF.0000.0004", "A minimum of three log segments required only {2} found"},
        { "BAF.0000.0005", "Unsupported BlockDevice specified: {2}"},
        { "BAF.0000.0006", "BlockDevice Exception:"},
        { "BAF.0000.0007", "Unable to open FSData devices"},
        { "BAF.0000.0008", "Wrong number of Data Extents:{2} != {3}"},
        { "BAF.0000.0009", "Invalid dataMaxExtents specified:{2}"},
        { "BAF.0000.0010", "Invalid indexMaxExtents specified:{2}"},
        { "BAF.0000.0011", "Invalid dataMaxExtents:{2} must be between 1 and {3}"},
        { "BAF.0000.0012", "Invalid indexMaxExtents:{2} must be between 1 and {3}"},
        { "BAF.0000.0013", "Invalid dataThreshold specified:{2}"},
        { "BAF.0000.0014", "Invalid indexThreshold specified:{2}"},
        { "BAF.0000.0015", "Invalid dataThreshold:{2} must be between 50% and 99%"},
        { "BAF.0000.0016", "Invalid indexThreshold:{2} must be between 50% and 99%"},
        { "BAF.0000.0017", "Log offset:{2} inside Superblock"},
        { "BAF.0000.0018", "Log offset:{2} > Meta offset:{3}"},
        { "BAF.0000.0019", "Meta offset{2} > Data offset:{3}"},
        { "BAF.0000.0020", "Error during create - Data store already exists"},
        { "BAF.0000.0021", "Exception during checkDataDevices:"},
        { "BAF.0000.0022", "Exception during newHashCode:"},
        { "BAF.0000.0023", "Unknown log type:{2}"},
        { "BAF.0000.0024", "NOT RETURNABLE in finalize:{2}"},
        { "BAF.0000.0025", "Finalizing undestroyed cursor (p={2} d={3})" },
        { "BAF.0000.0026", "No more null entries after {2} in {3}" },
        { "BAF.0000.0027", "Filesystem full ({2} < {3})" },
        { "BAF.0000.0028", "Block write failure" },
        { "BAF.0000.0029", "Unable to locate block of sufficient size" },
        { "BAF.0000.0030", "Cannot unlink last remaining empty" },
        { "BAF.0000.0031", "Data Expansion required but Maximum Data Exceeded" },
        { "BAF.0000.0032", "Index expansion requested but maximum are allocated" },
        { "BAF.0000.0033", "CreateIndexExtent, unable to alloc block" },
        { "BAF.0000.0034", "Mismatch:{2} {3} != {4}" },
        { "BAF.0001.0035", "Fatal Runtime Exception:{2}" },
        { "BAF.0001.0036", "No open TXN for dirty entry" },
        { "BAF.0001.0037", "Filesystem is in an invalid state" },
        { "BAF.0001.0038", "Improper deleted type:(2}" },
        { "BAF.0001.0039", "Can't unlink:(2}" },
        { "BAF.0001.0040", "Can't add first empty back to empty list" },
        { "BAF.0001.0041", "FreeBytes mismatch:{2} != {3}" },
        { "BAF.0001.0042", "Out of order merge:{2} & {3}" },
        { "BAF.0001.0043", "First null entry cannot be null" },
        { "BAF.0001.0044", "First empty entry cannot be null" },
        { "BAF.0001.0045", "Transaction has no members:{2}" },
        { "BAF.0000.0046", "Warning {2} failed" },
        { "BAF.0000.0047", "Notify() on null ref idx={2} hc={3} : {4}" },
        { "BAF.0000.0048", "Transaction has no members:{2}" },
        { "BAF.0001.0049", "Cannot use destroyed cursor" },
        { "BAF.0001.0050", "EndTXN called outside of a transaction" },
        { "BAF.0001.0051", "AbortTXN called outside of a transaction:{2}" },
        { "BAF.0001.0052", "Log is not open" },
        { "BAF.0001.0053", "Log is not closed" },
        { "BAF.0001.0054", "Log is smaller than max block ({2} < {3})" },
        { "BAF.0001.0055", "Transaction larger than total log" },
        { "BAF.0001.0056", "Cursors already @ 0:{2}" },
        { "BAF.0001.0057", "References negative!:{2}" },
        { "BAF.0001.0058", "Entry is already unlinked!:{2}" },
        { "BAF.0001.0059", "No backup to revert to:{2}" },
        { "BAF.0001.0060", "Type mismatch: {2} != {3} on {4}" },
        { "BAF.0001.0061", "Data length ({2}) != expected length:{3}" },
        { "BAF.0004.0062", "Data: Unable to get cursor lock" },
        { "BAF.0004.0063", "Data: Cannot get key, cursor is unpositioned" },
        { "BAF.0004.0064", "Data: Cannot get value, cursor is unpositioned" },
        { "BAF.0004.0065", "Data: Cannot get value reference, cursor is unpositioned" },
        { "BAF.0004.0066", "Data: Cursor is unpositioned" },
        { "BAF.0004.0067", "Data: Unable to delete: {2}" },
        { "BAF.0004.0068", "Data: Can not clone a destroyed cursor" },
        { "BAF.0004.0069", "Data: Referenced object has been deleted" },
        { "BAF.0003.0070", "TransactionException: Wait to start transaction interrupted" },
        { "BAF.0003.0071", "TransactionException: Resource already in a transaction" },
        { "BAF.0003.0072", "TransactionException: Wait to start transaction not allowed" },
        { "BAF.0000.0072", "Error during open - Log File does not exist" },
        { "BAF.0000.0073", "Error during create - Log File already exists" },
        { "BAF.0000.0074", "Error during create - Average Block Size or entries must be specified"},
        { "BAF.0000.0075", "Error during create - NumEntries exceeds size of integer"},
        { "BAF.0000.0076", "Error during open - data file segments do not match, input {2}, output {3}" },
        { "BAF.0001.0076", "Illegal state change from {2} to {3}" },
        { "BAF.0005.0077", "IOException: No Properties provied to JDBCBlockDev" },
        { "BAF.0005.0078", "IOException: No JDBC Driver provided to JDBCBlockDev" },
        { "BAF.0005.0079", "IOException: No URL provided to JDBCBlockDev" },
        { "BAF.0005.0080", "IOException: Unable to create table:{2}" },
        { "BAF.0005.0081", "IOException: {2} JDBCBlockDevice doesn't support Logical Devices - offset:{3}" },
        { "BAF.0005.0082", "IOException: {2} Attempted to write past final segment: {3}" },
        { "BAF.0005.0083", "IOException: {2} Attempted to read past final segment: {3}" },
        { "BAF.0005.0084", "IOException: {2} Blob length: {3} != Segment size:{4}" },
        { "BAF.0005.0085", "IOException: {2} Not Found:" },
        { "BAF.0005.0086", "IOException: {2} Unable to Connect - Retries Exhausted" },
        { "BAF.0005.0087", "IOException: All component files must be the same length" },
        { "BAF.0005.0088", "IOException: Invalid logical position specified" },
        { "BAF.0005.0089", "IOException: Read error" },
        { "BAF.0005.0090", "IOException: Write error" },
        { "BAF.0005.0091", "IOException: Invalid Physical position" },
        { "BAF.0005.0092", "IOException: SplitExtent failed - Extent not found:{2}" },
        { "BAF.0005.0093", "IOException: Unable to allocate new IBlockDevice in Device Group" },
        { "BAF.0005.0094", "IOException: Invalid Log Region detected - Timestamp mismatch" },
        { "BAF.0005.0095", "IOException: CompositeBlockDevice read error" },
        { "BAF.0005.0096", "IOException: missing {2} properties file" },
        { "BAF.0005.0097", "IOException: Illegal mode {2}. Must be 'rw' or 'r'" },
        { "BAF.0005.0098", "IOException: block device has 0 length" },
        { "BAF.0005.0099", "IOException: Unable to read {2} bytes" },
        { "BAF.0005.0100", "IOException: Unable to allocate write buffer" },
        { "BAF.0005.0101", "IOException: Native library unavailable" },
        { "BAF.0000.0102", "The FSData is damaged, see the journal log for details" },
        { "BAF.0000.0103", "FSData checker. Bad NULL entry chain" }
    };
}
