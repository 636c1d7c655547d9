/*
 * Sorts the given keys once, in the constructor, and then hands them out in that order, one per
 * nextElement call, with count marking the next position.
 */
package com.wm.util;

import com.wm.util.sort.QuickSort;

import java.util.Enumeration;
import java.util.NoSuchElementException;

//
// Enumerates keys in sorted (String.compareTo) order.
//

class SortedValuesEnumerator implements Enumeration<String>
{
  String[] keys;
  int count = 0;

  SortedValuesEnumerator(String[] keys)
  {
    this.keys = QuickSort.sort(keys);
  }

  public boolean hasMoreElements()
  {
    // A null array is treated as empty.
    return keys != null && count < keys.length;
  }

  public String nextElement()
  {
    if (!hasMoreElements())
      throw new NoSuchElementException();
    return keys[count++];
  }
}
