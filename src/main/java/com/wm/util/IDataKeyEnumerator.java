package com.wm.util;

import com.wm.data.IDataCursor;

import java.util.Enumeration;
import java.util.NoSuchElementException;

//
// Enumerates the keys of an IData through a cursor, in order. The cursor is
// destroyed when the last key has been read.
//

class IDataKeyEnumerator implements Enumeration<String>
{
  IDataCursor cursor;
  boolean ahead;
  boolean more;

  IDataKeyEnumerator(IDataCursor cursor)
  {
    this.cursor = cursor;
  }

  public boolean hasMoreElements()
  {
    if (!ahead && cursor != null) {
      more = cursor.next();
      ahead = true;
      if (!more) {
        cursor.destroy();
        cursor = null;
      }
    }
    return ahead && more;
  }

  public String nextElement()
  {
    if (!hasMoreElements())
      throw new NoSuchElementException();
    ahead = false;
    return cursor.getKey();
  }
}
