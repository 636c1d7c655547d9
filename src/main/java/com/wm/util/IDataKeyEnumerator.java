package com.wm.util;

import com.wm.data.IDataCursor;

//
// Enumerates the keys of an IData through a cursor, in order. The cursor is
// destroyed when the last key has been read.
//

class IDataKeyEnumerator extends IDataCursorEnumerator<String>
{
  IDataKeyEnumerator(IDataCursor cursor)
  {
    super(cursor);
  }

  /**
   * Called only after the cursor has moved onto an entry, so this reads that entry's key.
   */
  String current(IDataCursor cursor)
  {
    return cursor.getKey();
  }
}
