/*
 * Base for the remote stub classes: key names for request and reply IData entries, a table of
 * caches per connection, and typed cursor readers that return a fixed default when a key is
 * absent.
 */
package com.wm.app.rt;

import com.wm.data.IDataCursor;
import com.wm.util.comm.Connection;

import java.util.Hashtable;

public class RemoteObject
{
  // ---( statics )---

  public final static String OBJID = "$oid";
  public final static String METHOD = "$met";
  public final static String RETURN = "$ret";
  public final static String ERROR = "$error";
  public final static String ERRORMSG = "$errorMessage";
  /**
   * Value the generated client finalize sends under METHOD to release the remote object.
   */
  public final static String FINALIZE = "$clear";

  // connection cache
  protected final static Hashtable connhash = new Hashtable();

  /**
   * Returns the cache table for conn, creating and storing it on first request; lookup and insert
   * share one lock on connhash, so concurrent callers get the same table, which is then used
   * outside that lock.
   */
  public static Hashtable
  _getConnectionCache(Connection conn)
  {
    Hashtable hm = null;

    // connection cache... avoid locking hm
    synchronized(connhash)
    { 
      hm = (Hashtable)connhash.get(conn);
      if (hm == null)
      {
        hm = new Hashtable();
        connhash.put(conn, hm);
      }
    }
    return hm;
  }

  public static void
  _removeConnectionCache(Connection conn)
  {
    synchronized(connhash)
    {
      connhash.remove(conn);
    }
  }

  // ---( helpers )---
  protected long
  _getlong(IDataCursor dc, String key)
  {
    // -1 is returned when the key is missing, so a stored -1 cannot be told apart from absence; a
    // value that is not a Long raises ClassCastException.
    if (dc.first(key))
    {
      return ((Long)dc.getValue()).longValue();
    }
    return -1L;
  }

  protected Long
  _getLong(IDataCursor dc, String key)
  {
    if (dc.first(key))
    {
      return ((Long)dc.getValue());
    }
    return null;
  }

  protected int
  _getint(IDataCursor dc, String key)
  {
    if (dc.first(key))
    {
      return ((Integer)dc.getValue()).intValue();
    }
    return -1;
  }

  protected Integer
  _getInteger(IDataCursor dc, String key)
  {
    if (dc.first(key))
    {
      return ((Integer)dc.getValue());
    }
    return null;
  }

  protected boolean
  _getboolean(IDataCursor dc, String key)
  {
    // A missing key reads as false.
    if (dc.first(key))
    {
      return ((Boolean)dc.getValue()).booleanValue();
    }
    return false;
  }

  protected String
  _getString(IDataCursor dc, String key)
  {
    if  (dc.first(key))
    {
      return (String)dc.getValue();
    }
    return null;
  }
}
