package com.wm.util;

import com.wm.data.IDataCursor;

import java.util.Enumeration;
import java.util.NoSuchElementException;

//
// Enumerates the entries of an IData through a cursor, in order; the subclass
// reads what each entry gives. The cursor is destroyed when the last entry has
// been read.
//

abstract class IDataCursorEnumerator<T> implements Enumeration<T>
{
  IDataCursor cursor;
  boolean ahead;
  boolean more;

  IDataCursorEnumerator(IDataCursor cursor)
  {
    this.cursor = cursor;
  }

  abstract T current(IDataCursor cursor);

  public boolean hasMoreElements()
  {
    // Ahead records that next() was already called for the entry not yet returned. Without it,
    // repeated hasMoreElements calls would skip entries.
    if (!ahead && cursor != null) {
      more = cursor.next();
      ahead = true;
      if (!more) {
        // After this, cursor is null and more is false, so every later call returns false.
        cursor.destroy();
        cursor = null;
      }
    }
    return ahead && more;
  }

  public T nextElement()
  {
    if (!hasMoreElements())
      throw new NoSuchElementException();
    ahead = false;
    return current(cursor);
  }
}
