package com.wm.data;

import com.wm.util.Values;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Helper class - allows to work with IData like with a Values object.
 * 
 *
 */
public class ValuesEmulator
{

  public static Object get(IData pipeline, String key)
  {
    IDataCursor item = pipeline.getCursor();

    Object val = null;
    if (item.first(key))
    {
      val = item.getValue();
    }

    // The cursor is always released, whether or not the key was found.
    item.destroy();
    return val;
  }

  /**
   * Returns the value as a String, using toString() for non-String values.
   * 
   * @see com.wm.data.ValuesEmulator#get(IData, String)
   * @see com.wm.data.ValuesEmulator#getValues(IData, String)
   */
  public static String getString(IData pipeline, String key)
  {
    Object o = get(pipeline, key);
    if(o instanceof String) {
      return (String) o;
    } else if (o == null) {
      return null;
    } else {
      return o.toString();
    }
  }

  /**
   * Get's a string - trim it & return null if String.length()==0
   * 
   * @see com.wm.data.ValuesEmulator#getString(IData, String)
   */
  public static String getNonEmptyString(IData pipeline, String key)
  {
    String s = getString(pipeline, key);
    if (s != null)
    {
      s = s.trim();
      if (s.length() == 0)
        s = null;
    }
    return s;
  }

  public static String[] getStringArray(IData pipeline, String key)
  {
    Object o = get(pipeline, key);
    return o instanceof String[] ? (String[]) o : null;
  }

  /**
   * Returns the value if it is a Values object, otherwise null.
   * 
   * @see com.wm.data.ValuesEmulator#get(IData, String)
   * @see com.wm.data.ValuesEmulator#getString(IData, String)
   */
  public static Values getValues(IData pipeline, String key)
  {
    Object o = get(pipeline, key);
    return o instanceof Values ? (Values) o : null;
  }

  public static boolean getBoolean(IData pipeline, String key)
  {
    Object o = get(pipeline, key);
    if (o instanceof Boolean) {
      return ((Boolean) o).booleanValue();
    } else if (o instanceof String) {
      // Boolean.valueOf gives true only for "true" in any letter case; any other text gives false.
      return Boolean.valueOf(o.toString()).booleanValue();
    } else {
      return false;
    }
  }

  public static int getInt(IData pipeline, String key)
  {
    // -1 is returned when the key is missing or the value does not parse as an int.
    return getInt(pipeline, key, -1);
  }

  public static int getInt(IData pipeline, String key, int def)
  {
    Object o = get(pipeline, key);
    if (o == null)
      return def;

    try
    {
      // Any non-null value is parsed from its toString form, so an MInteger or the text "42" both
      // work.
      return Integer.parseInt(o.toString());
    }
    catch (Exception e)
    {
      return def;
    }
  }

  /**
   * Removes the first value stored under key and returns it, or null if absent.
   */
  public static Object remove(IData pipeline, String key)
  {
    IDataCursor item = pipeline.getCursor();

    if (item.first(key))
    {
      Object res = item.getValue();
      // Only the first entry with this key is removed; later duplicates stay.
      item.delete();
      item.destroy();
      return res;
    }
    item.destroy();
    return null;
  }

  /**
   * Puts a value using the given cursor; the cursor is not destroyed.
   * 
   * @see com.wm.data.ValuesEmulator#put(IDataCursor, String, Object)
   */
  public static Object put(IDataCursor item, String key, Object value)
  {
    // Only the first entry with the key is replaced; a missing key is appended at the end, and the
    // caller keeps ownership of the cursor.
    if (item.first(key))
    { // key exist ==> return old value
      Object res = item.getValue();
      item.setValue(value);
      return res;
    }
    // key not exist ==> insert new value
    item.last();
    item.insertAfter(key, value);
    return null;
  }

  /**
   * <p>
   * Replaces the value under key or appends it at the end, returning the
   * previous value or null.
   * </p>
   * 
   * @see com.wm.data.ValuesEmulator#put(IDataCursor, String, Object)
   */
  public static Object put(IData pipeline, String key, Object value)
  {
    IDataCursor item = pipeline.getCursor();

    // Only the first entry with the key is replaced, so duplicates after it keep their old values.
    if (item.first(key))
    { // key exist ==> return old value
      Object res = item.getValue();
      item.setValue(value);
      item.destroy();
      return res;
    }
    // key not exist ==> insert new value
    item.last();
    item.insertAfter(key, value);
    item.destroy();
    return null;
  }

  public static Object put(IData pipeline, String key, int value)
  {
    // The int is wrapped as an MInteger.
    return put(pipeline, key, new MInteger(value));
  }

  public static int size(IData data)
  {
    int sz = 0;
    IDataCursor cursor = data.getCursor();

    // Counts every entry, duplicate keys included.
    while (cursor.next())
      ++sz;

    cursor.destroy();
    return sz;
  }

  public static Enumeration<String> keys(IData data)
  {
    return new ValuesEmulatorKeysEnumerator(data.getCursor());
  }

  public static Enumeration elements(IData data)
  {
    return new ValuesEmulatorValueEnumerator(data.getCursor());
  }

  public static String[] getKeys(IData data)
  {
    ValuesEmulatorKeysEnumerator enumerator = new ValuesEmulatorKeysEnumerator(
        data.getCursor());
    Vector<String> v = new Vector<String>();
    // Each distinct key appears once, in the order it first occurs.
    while (enumerator.hasMoreElements())
    {
      String nextElement = (String) enumerator.nextElement();
      v.addElement(nextElement);
    }
    String[] keyList = new String[v.size()];
    v.copyInto(keyList);
    return keyList;
  }

}
