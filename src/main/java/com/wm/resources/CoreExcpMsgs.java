/*
 * Supplies message texts keyed by string codes through Java's ListResourceBundle mechanism. The
 * contents table pairs each code with a text, and ListResourceBundle reads that table through
 * getContents to answer getString or getObject lookups by key. Several texts hold
 * MessageFormat-style placeholders such as {2}, {3} or {0}. These stay literal until a caller
 * formats them with arguments, since this class does no formatting itself.
 */
package com.wm.resources;

import java.util.ListResourceBundle;

/**
 * As a ListResourceBundle subclass it can be found by ResourceBundle.getBundle using this fully
 * qualified class name as the base name. Locale variants would be sibling classes whose names add
 * a locale suffix, and any key they lack falls back to this class.
 */
public class CoreExcpMsgs extends ListResourceBundle
{
  /**
   * ListResourceBundle calls this when it first needs its lookup table and copies every pair into
   * its own map, so the table is read once per bundle instance. Each row must be a String key
   * followed by a non-null value, or that load fails.
   */
  public Object[][] getContents()
  {
    // Returns the shared static array itself rather than a copy, so every call sees the same rows.
    return contents;
  }

  /**
   * Keys have three dot-separated parts, and lookup always uses the whole string. The last part
   * alone is not unique: 0021 and 0022 occur both under 0004 and under 0006. Within the 0003,
   * 0005, 0006, 0007 and 0010 groups every text starts with the same exception class label, while
   * the 0001 group mixes RuntimeException texts with others. If a key appeared twice,
   * ListResourceBundle would keep the later row. Placeholder numbers index the formatting
   * arguments from zero, so {2} takes the third argument and {0} in the final row takes the first.
   */
  static final Object[][] contents = 
  {
    {"BAC.0000.0001","Function not supported"},
    {"BAC.0002.0000","Wrapped Exception:"},
    {"BAC.0005.0001","CodecException: Unencodable entity: {2}"},
    {"BAC.0005.0002","CodecException: Unable to instantiate IData {2}"},
    {"BAC.0005.0003","CodecException: Premature end of stream reading bytes"},
    {"BAC.0005.0004","CodecException: Unknown Object Type {2}"},
    {"BAC.0005.0005","CodecException: Class: {2}"},
    {"BAC.0007.0006","TreePathException: Malformed index: {2}"},
    {"BAC.0004.0007","Transaction lock request interrupted"},
    {"BAC.0004.0008","Deadlock detected, transaction rolled back"},
    {"BAC.0004.0009","getValue internal error, returning null value"},
    {"BAC.0004.0010","getValue internal error, key is null"},
    {"BAC.0004.0011","Unable to get cursor lock"},
    {"BAC.0004.0012","Can not get key, cursor is unpositioned"},
    {"BAC.0004.0013","Can not get value, cursor is unpositioned"},
    {"BAC.0004.0014","Can not get value reference, cursor is unpositioned"},
    {"BAC.0004.0015","Cursor is unpositioned"},
    {"BAC.0004.0016","Cursor has been destroyed"},
    {"BAC.0004.0017","Internal error, destroyed node not unlinked"},
    {"BAC.0004.0018","no active transaction, cursor operations not allowed " +
                     "outside a transaction"},
    {"BAC.0004.0019","Can not store circular reference to root IData"},
    {"BAC.0004.0020","Referenced object has been deleted"},
    {"BAC.0004.0021","Cursor is stale, referenced IData has changed, " + 
                     "refresh cursor"},
    {"BAC.0004.0022","IData is stale, referenced IData has changed or " + 
                     "deleted, refresh IData"},
    
    {"BAC.0006.0021","CommException: Factory with name: {2} already registered"},
    {"BAC.0006.0022","CommException: No matching factory: {2}"},
    {"BAC.0006.0023","CommException: Connection closed"},
    {"BAC.0006.0024","CommException: Wait for reply timed out"},

    {"BAC.0003.0025","TransactionException: Resource already in transaction"},
    {"BAC.0003.0026","TransactionException: Cursor has been destroyed"},
    {"BAC.0003.0027","TransactionException: Already in a transaction"},
    {"BAC.0003.0028","TransactionException: Transaction is not in a started state, has been committed or aborted"},
    {"BAC.0003.0029","TransactionException: Transactions not supported"},
    {"BAC.0008.0030","IllegalMonitorStateException: Unlocking {2} is not owner"},
    {"BAC.0009.0031","IllegalArgumentException: {2}"},
    {"BAC.0001.0032","RuntimeException: invalid return"},
    {"BAC.0001.0033","RuntimeException: unsupported cursor {2}"},
    {"BAC.0001.0034","RuntimeException: unable to create shared cursor:"},
    {"BAC.0001.0035","RuntimeException: cursors already @ 0: {2}"},
    {"BAC.0001.0036","RuntimeException: internal error - {2} on Root node not allowed"},
    {"BAC.0001.0037","RuntimeException: commit failed due to exception:"},
    {"BAC.0001.0038","RuntimeException: internal error - unexpected dirty node; status={2}, key={3}"},
    {"BAC.0001.0039","RuntimeException: transaction is not in a started state, has been committed or aborted"},
    {"BAC.0001.0040","RuntimeException: deadlock detected, transaction rolled back"},
    {"BAC.0001.0041","RuntimeException: transaction lock request interrupted"},
    {"BAC.0001.0042","RuntimeException: no backing store, possible nested transactions and parent not yet committed"},
    {"BAC.0001.0043", ""},
    {"BAC.0001.0044","RuntimeException: IData was deleted. Unable to get cursor."},
    {"BAC.0001.0045","RuntimeException: IData is stale, refresh reference"},
    {"BAC.0001.0046","RuntimeException: Global uninitialized"},
    {"BAC.0001.0047","RuntimeException: {2} unusable as tempDir"},
    {"BAC.0001.0048","RuntimeException: returning unused object!"},
    {"BAC.0001.0049","RuntimeException: root must have null parent"},
    {"BAC.0001.0050","RuntimeException: cannot find child to replace"},
    {"BAC.0001.0051","RuntimeException: insertAbove must match keys"},
    {"BAC.0001.0052","RuntimeException: insertBelow must match keys"},
    {"BAC.0001.0053","RuntimeException: {2} > 0 when last == null"},
    {"BAC.0001.0054","RuntimeException: {2} > 0 when first == null"},
    {"BAC.0001.0055","RuntimeException: one item already pushed back!"},
    
    {"BAC.0010.0056","IOException: Stream is already closed"},
    {"BAC.0010.0057","IOException: Source directory does not exist"},
    {"BAC.0010.0058","IOException: Source File not a directory"},
    
    {"BAC.0001.0059","RuntimeException: Cursor is stale, refresh cursor"},
    {"BAC.0001.0060","RuntimeException: cannot insert null key"},

    {"BAC.0001.0061","Step {0} timed out. Raising the timeout event."},
  };
}
