/*
 * Enumerates each distinct key of a cursor once, at its first occurrence. The constructor collects
 * the keys through a clone so that the shared cursor does not move. nextElement skips entries
 * whose key was already returned, and a subclass extracts what each entry yields.
 */
package com.wm.data;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;

abstract class ValuesEmulatorEnumerator implements Enumeration
{

  Hashtable<String, Object> notfound = new Hashtable<String, Object>();

  IDataCursor next;

  ValuesEmulatorEnumerator(IDataCursor n)
  {
    this.next = n;

    IDataCursor cr = next.getCursorClone();

    while (cr.next())
    {
      if (!notfound.containsKey(cr.getKey()))
        notfound.put(cr.getKey(), "");
    }

    cr.destroy();
  }

  public boolean hasMoreElements()
  {
    return !notfound.isEmpty();
  }

  abstract public Object getValue(IDataCursor cursor);
  
  public Object nextElement()
  {
    boolean b;
    // With keys a, b, a the results are a then b; the trailing a is skipped because a was already
    // removed from notfound.
    while ((b = next.next()) && !notfound.containsKey(next.getKey()))
    {
    }

    if (!b)
      throw new NoSuchElementException();

    String k = next.getKey();
    if (k != null)
      notfound.remove(next.getKey());

    return getValue(next);
  }

}
