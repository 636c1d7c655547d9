/*
 * Keeps a position in the doubly linked chain of DataElement nodes owned by a BasicData, holding
 * the current node in now. Moves, reads and writes all go through that node. Each insert links the
 * new node next to the current one, or to the front or end of the chain as nullInfo says when
 * unpositioned, and then moves the cursor onto it. destroy puts the cursor into a pool on the data
 * that getCursorClone draws from, so a destroyed cursor can be handed to another caller. The
 * error-mode methods do nothing.
 */
package com.wm.data;

import com.wm.util.List;
import com.wm.data.resources.BasicDataBundle;

import java.util.ResourceBundle;

// When now == null, nullInfo tells whether the cursor sits before the first
// element (ATBEGINNING) or after the last element (ATEND).

class OldDataCursor implements IDataCursor
{
  /**
   * Message text for the null-key exceptions and for toString comes from the bundle shared with
   * BasicData.
   */
  ResourceBundle bundle = BasicData.bundle;

  static final int ATBEGINNING = 0;
  static final int ATEND       = 1;

  DataElement now;
  int         nullInfo = ATBEGINNING;
  BasicData     data;

  OldDataCursor(DataElement now, BasicData data)
  {
    init(now, data);
  }

  /**
   * getCursorClone also calls this to reuse a pooled cursor; nullInfo is reset only when now is
   * null, because it is ignored while the cursor sits on an element.
   */
  final void init(DataElement now, BasicData data)
  {
    this.now  = now;
    this.data = data;
    if (now == null) nullInfo = ATBEGINNING;
  }

  public void home()
  {
   now = null;
   nullInfo = ATBEGINNING;
  }

  public String getKey()
  {
    return now == null ? null : now.key;
  }

  public void setErrorMode(int m)
  {
  }

  public DataException getLastError()
  {
    return null;
  }

  public boolean hasMoreErrors()
  {
    return false;
  }

  public Object getValue()
  {
    return now == null ? null : now.value;
  }

  public void setKey(String key)
  {
    if (now != null)
      now.setKey(key);
  }

  public void setValue(Object value)
  {
    if (now != null)
      now.value = value;
  }

  /**
   * Moves to the following element, or to the previous one if there is none, and returns true only
   * when a following element existed; for a chain A,B, deleting B moves to A and returns false,
   * and deleting a lone element leaves now null.
   */
  public boolean delete()
  {
    if (now == null) return false;
    DataElement hold = now;
    boolean more = hold.next != null;
    if (more)
      now = hold.next;
    else
      now = hold.prev;

    hold.delete();

    return more;
  }

  public void insertBefore(String key, Object value)
  {
    if (key == null)
      throw new IllegalArgumentException(bundle.getString(BasicDataBundle.DATA_KEY_IS_NULL));

    // The node's insertBefore returns the new node, so the cursor ends up on the inserted element.
    if (now != null)
      now    = now.insertBefore(key, value);
    else
    {
      now    = new DataElement(data, key, value);
      // When unpositioned, the side recorded in nullInfo decides placement, so after home() both
      // insertBefore and insertAfter add at the front.
      if (nullInfo == ATBEGINNING)
        now.addToFront();
      else
        now.addToEnd();
    }
  }

  public void insertAfter(String key, Object value)
  {
    if (key == null)
      throw new IllegalArgumentException(bundle.getString(BasicDataBundle.DATA_KEY_IS_NULL));

    if (now != null)
      now    = now.insertAfter(key, value);
    else
    {
      now    = new DataElement(data, key, value);
      if (nullInfo == ATBEGINNING)
        now.addToFront();
      else
        now.addToEnd();
    }
  }

  /**
   * A fresh BasicData is stored under key and returned so the caller can fill the nested data in
   * place.
   */
  public IData insertDataBefore(String key)
  {
    if (key == null)
      throw new IllegalArgumentException(bundle.getString(BasicDataBundle.DATA_KEY_IS_NULL));
    IData nd = BasicData.create();
    this.insertBefore(key, nd);
    return nd;
  }

  public IData insertDataAfter(String key)
  {
    if (key == null)
      throw new IllegalArgumentException(bundle.getString(BasicDataBundle.DATA_KEY_IS_NULL));
    IData nd = BasicData.create();
    this.insertAfter(key, nd);
    return nd;
  }

  public boolean next()
  {
    if (now == null)
    {
      // Once past the end, next keeps returning false until previous, first or home moves the
      // cursor back.
      if (nullInfo != ATBEGINNING) return false;
      now = data.first;
    }
    else
    {
      now = now.next;
      // Falling off the end records ATEND so a later previous() returns to the last element.
      if (now == null) nullInfo = ATEND;
    }
    return now != null;
  }

  public boolean next(String key)
  {
    DataElement walk;

    // An unpositioned cursor searches from the first element only when at the beginning; past the
    // end there is nothing to search.
    if (now == null)
      walk = nullInfo == ATBEGINNING ? data.first : null;
    else
      walk = now.next;

    if (walk == null) return false;

    while (walk != null)
    {
      // equals is called on the element's key, so every key in the chain is expected to be
      // non-null; the identity test is a quick match for the same String.
      if (walk.key == key || walk.key.equals(key))
      {
        now = walk;
        return true;
      }

      walk = walk.next;
    }
    // A failed search leaves now where it was.
    nullInfo = ATEND;
    return false;
  }

  public boolean previous()
  {
    if (now == null)
    {
      // An unpositioned cursor at the beginning stays put, and previous returns false.
      if (nullInfo == ATEND)
        now = data.last;
    }
    else
    {
      now = now.prev;
    }

    if (now == null)
      nullInfo = ATBEGINNING;

    return now != null;
  }

  public boolean previous(String key)
  {
    DataElement walk;

    // An unpositioned cursor searches backward from the last element only when it is past the end.
    if (now == null)
      walk = nullInfo == ATEND ? data.last : null;
    else
      walk = now.prev;

    while (walk != null)
    {
      if (walk.key == key || walk.key.equals(key))
      {
        now = walk;
        return true;
      }
      walk = walk.prev;
    }
    return false;
  }

  public boolean first()
  {
    // Repositions regardless of the current state; on empty data the cursor is left unpositioned
    // at the beginning.
    now = data.first;
    if (now == null) nullInfo = ATBEGINNING;
    return now != null;
  }

  public boolean last()
  {
    now = data.last;
    if (now == null) nullInfo = ATEND;
    return now != null;
  }

  public void destroy()
  {
    // Pools this cursor for reuse by getCursorClone; the contains check stops a second destroy
    // from adding it twice, and now is cleared so it no longer points into the chain.
    synchronized (data)
    {
      if (data.oldHashCursors == null)
        data.oldHashCursors = new List();
      else
      { // see if we've been already been added
        if (data.oldHashCursors.contains(this))
          return; 
      }

      now = null;
      data.oldHashCursors.addElement(this);
    }
  }

  /**
   * Tells whether next() would succeed, without moving the cursor.
   */
  public boolean hasMoreData()
  {
    if (now == null)
      return nullInfo == ATBEGINNING && data.first != null;

    return now.next != null;
  }

  /**
   * The clone sits on the same element; if this cursor is unpositioned, init resets the clone to
   * the beginning, even when this cursor is past the end.
   */
  public IDataCursor getCursorClone()
  {
    OldDataCursor ret = null;
    if (data.oldHashCursors != null)
    {
      synchronized (data.oldHashCursors)
      {
        if (!data.oldHashCursors.isEmpty())
        {
          ret = (OldDataCursor)data.oldHashCursors.removeLastElement();
        }
      }
    }

    if (ret == null)
      ret = new OldDataCursor(now, data);
    else
      ret.init(now, data);

    return ret;
  }

  public String toString()
  {
    if (now == null)
      return bundle.getString(BasicDataBundle.IDATACURSOR_NULL);
    else
      return bundle.getString(BasicDataBundle.IDATACURSOR) + ":" + now.key;
  }

  /**
   * Scans forward from the first element using next(); getKey() is null only on empty data, and a
   * null key argument never matches.
   */
  public boolean first(String key)
  {
    first();
    if (getKey() != null)
    {
      do
      {
        if (getKey().equals(key))
          return true;
      } while (next());
    }
    return false;
  }

  /**
   * Same scan as first(key), but backward from the last element using previous().
   */
  public boolean last(String key)
  {
    last();
    if (getKey() != null)
    {
      do
      {
        if (getKey().equals(key))
          return true;
      } while (previous());
    }
    return false;
  }

}
