package com.wm.util;

import com.wm.data.IDataCursor;

//
// Enumerates the values of an IData through a cursor, in order. The cursor is
// destroyed when the last value has been read.
//

class IDataValueEnumerator extends IDataCursorEnumerator<Object>
{
  IDataValueEnumerator(IDataCursor cursor)
  {
    super(cursor);
  }

  /**
   * Called only after the cursor has moved onto an entry, so this reads that entry's value.
   */
  Object current(IDataCursor cursor)
  {
    return cursor.getValue();
  }
}
