package com.wm.data;

/**
 * Enumerates the values of the first occurrence of each distinct key of an IData.
 */
class ValuesEmulatorValueEnumerator extends ValuesEmulatorEnumerator
{
  ValuesEmulatorValueEnumerator(IDataCursor n)
  {
    super(n);
  }

  /**
   * Called with the cursor on the entry to report; it yields that entry's value.
   */
  public Object getValue(IDataCursor cursor)
  {
    return cursor.getValue();
  }
}
