package com.wm.util;

import com.wm.data.IDataCursor;

import java.util.Enumeration;
import java.util.NoSuchElementException;

//
// Enumerates the values of an IData through a cursor, in order. The cursor is
// destroyed when the last value has been read.
//

class IDataValueEnumerator implements Enumeration
{
  IDataCursor cursor;
  boolean ahead;
  boolean more;

  IDataValueEnumerator(IDataCursor cursor)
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

  public Object nextElement()
  {
    if (!hasMoreElements())
      throw new NoSuchElementException();
    ahead = false;
    return cursor.getValue();
  }
}
