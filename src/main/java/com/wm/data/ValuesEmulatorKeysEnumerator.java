package com.wm.data;

/**
 * Enumerates the distinct keys of an IData, each at its first occurrence.
 */
class ValuesEmulatorKeysEnumerator extends ValuesEmulatorEnumerator
{
  ValuesEmulatorKeysEnumerator(IDataCursor n)
  {
    super(n);
  }

  /**
   * Called with the cursor on the entry to report; it yields that entry's key.
   */
  public Object getValue(IDataCursor cursor)
  {
    return cursor.getKey();
  }
}
