/*
 * Exposes a fixed table of key/value rows as IData; each row is a two-element array with the key
 * in column 0 and the value in column 1. Subclasses read and write values by row index or by key,
 * and key lookup is a linear scan. DCursor walks the same shared array from a home position of -1,
 * and can rename keys and overwrite values but never add or remove rows, so its insert calls only
 * overwrite an existing key's value. Shared cursors wrap a DCursor, and the index, tree and hash
 * cursor kinds throw.
 */
package com.wm.util.data;

import com.wm.data.DataException;
import com.wm.data.DataSharedCursorEmulator;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataHashCursor;
import com.wm.data.IDataIndexCursor;
import com.wm.data.IDataSharedCursor;
import com.wm.data.IDataTreeCursor;
import com.wm.util.BasisRuntimeException;

import java.io.Serializable;

public abstract class MemSchemaData
  implements IData, Serializable
{
  /**
   * Held by reference, not copied, so the caller's array and every cursor see the same rows.
   */
  private Object[][] data;
  private int nextID;

  /**
   * Rejects a null table, any row whose length is not 2, and any null key, so later key scans can
   * call methods on column 0 without a null check.
   */
  protected MemSchemaData(Object[][] data)
  {
    if (data == null) throw new BasisRuntimeException("BAC.0009.0031", new String[] { "data:" + null });
    this.nextID = 0;
    this.data = data;
    for (int i = 0; i < this.data.length; i++)
    {
      if (data[i].length != 2) throw new BasisRuntimeException("BAC.0009.0031", new String[] { "rows<2" });
      if (data[i][0] != null)
        continue;
      throw new BasisRuntimeException("BAC.0009.0031", new String[] { "keys:" + null });
    }
  }

  /**
   * Post-increment, so successive calls return 0, 1, 2 and so on for this instance.
   */
  public final int nextID()
  {
    return this.nextID++;
  }

  public final Object get(int index)
  {
    return this.data[index][1];
  }

  public final void set(int index, Object val)
  {
    this.data[index][1] = val;
  }

  /**
   * A missing key yields null, the same as a row whose value is null.
   */
  protected final Object get(String key)
  {
    int index = indexOf(this.data, key);
    if (index > -1) return this.data[index][1];
    return null;
  }

  /**
   * A missing key is silently ignored; no row is added.
   */
  protected final void set(String key, Object val)
  {
    int index = indexOf(this.data, key);
    if (index > -1) this.data[index][1] = val;
  }

  /**
   * Produces ">>>MemSchemaData:a=1,b=2<<<" for rows a=1 and b=2.
   */
  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append(">>>MemSchemaData:");
    for (int i = 0; i < this.data.length; i++)
    {
      if (i > 0) sb.append(",");
      sb.append(this.data[i][0]);
      sb.append("=");
      sb.append(this.data[i][1]);
    }
    sb.append("<<<");
    return sb.toString();
  }

  /**
   * Interning both sides makes == act like equals; a null key throws NullPointerException, and
   * with duplicate keys the first row wins.
   */
  private static final int indexOf(Object[][] data, String key)
  {
    for (int i = 0; i < data.length; i++)
      if (((String)data[i][0]).intern() == key.intern())
        return i;
    return -1;
  }

  public final IDataCursor getCursor()
  {
    return new DCursor();
  }

  public final IDataSharedCursor getSharedCursor()
  {
    return DataSharedCursorEmulator.create(getCursor());
  }

  public IDataIndexCursor getIndexCursor() { throw new BasisRuntimeException("BAC.0001.0033", new String[] { "IDataIndexCursor" });
  }

  public IDataTreeCursor getTreeCursor()
  {
    throw new BasisRuntimeException("BAC.0001.0033", new String[] { "IDataTreeCursor" });
  }

  public IDataHashCursor getHashCursor() {
    throw new BasisRuntimeException("BAC.0001.0033", new String[] { "IDataHashCursor" });
  }

  /**
   * Row arrays are new but keys and values are shared references; with 2 rows in d1 and 3 in d2
   * the result has 5 rows, and d2[0] lands at index 2.
   */
  public static Object[][] merge(Object[][] d1, Object[][] d2) {
    int d1l = d1.length;
    int d2l = d2.length;
    int tl = d1l + d2l;
    Object[][] d3 = new Object[tl][2];
    for (int i = 0; i < d1l; i++) {
      d3[i][0] = d1[i][0];
      d3[i][1] = d1[i][1];
    }
    for (int i = 0; i < d2l; i++) {
      d3[(i + d1l)][0] = d2[i][0];
      d3[(i + d1l)][1] = d2[i][1];
    }
    return d3;
  }

  protected static int getLastIndex() {
    return -1;
  }

  /**
   * Each row starts as two nulls, so keys must be filled in before the array is passed to the
   * constructor, which rejects null keys.
   */
  protected static Object[][] createData(int size)
  {
    return new Object[size][2];
  }

  final class DCursor
    implements IDataCursor
  {
    /**
     * -1 means home, before the first row.
     */
    int index = -1;

    /**
     * Always scans forward from row 0, not from the cursor, unless the cursor already sits on the
     * key.
     */
    private boolean keyMatch(String key)
    {
      return keyScan(key, 0, 1);
    }

    private boolean keyScan(String key, int incr) {
      return keyScan(key, this.index, incr);
    }

    // Succeeds at once if the cursor already sits on the key, otherwise scans from start in steps of incr.
    private boolean keyScan(String key, int start, int incr) {
      if (key == null) throw new BasisRuntimeException("BAC.0009.0031", new String[] { "key:" + null });
      if (key.equals(getKey())) {
        return true;
      }
      // A negative start means the cursor is at home, so the scan begins at the first row when
      // going forward and at the last row when going backward.
      if (start < 0) start = (incr > 0) ? 0 : MemSchemaData.this.data.length - 1;
       
      // The i >= 0 bound ends a backward scan after row 0.
      for (int i=start; i<MemSchemaData.this.data.length && i >= 0; i += incr ) {
          if (	MemSchemaData.this.data[i][0].equals(key)	) {
              this.index = i;
              return true;
          }
      }
      return false;
    }

    private boolean positioned()
    {
      return (this.index >= 0) && (this.index < MemSchemaData.this.data.length);
    }

    public void setErrorMode(int m)
    {
    }

    public DataException getLastError() {
      return null;
    }

    public boolean hasMoreErrors() {
      return false;
    }

    public void home() {
      this.index = -1;
    }

    public String getKey() {
      return positioned() ? MemSchemaData.this.data[this.index][0].toString() : null;
    }

    public Object getValue()
    {
      return positioned() ? MemSchemaData.this.data[this.index][1] : null;
    }

    /**
     * Needs a positioned cursor; at home, index -1 makes the array access throw
     * ArrayIndexOutOfBoundsException.
     */
    public void setKey(String key) {
      if (key == null) throw new BasisRuntimeException("BAC.0009.0031", new String[] { "nullKey" });
      MemSchemaData.this.data[this.index][0] = key;
    }

    public void setValue(Object value) {
      MemSchemaData.this.data[this.index][1] = value;
    }

    public boolean delete()
    {
      throw new BasisRuntimeException("BAC.0009.0031", new String[] { "delete" });
    }

    /**
     * Moves back one row, then overwrites the value of the first row holding the key; an unknown
     * key changes nothing.
     */
    public void insertBefore(String key, Object value)
    {
      previous();
      if (keyMatch(key)) setValue(value);
    }

    public void insertAfter(String key, Object value)
    {
      next();
      if (keyMatch(key)) setValue(value);
    }

    public IData insertDataBefore(String key)
    {
      previous();
      if (keyMatch(key)) return (IData)getValue();
      return null;
    }

    public IData insertDataAfter(String key)
    {
      next();
      if (keyMatch(key)) return (IData)getValue();
      return null;
    }

    /**
     * From home on three rows, -1 < 2 so the cursor moves to 0; on an empty table -1 < -1 fails
     * and it returns false.
     */
    public boolean next() {
      if (hasMoreData()) { this.index += 1; return true; }
      return false;
    }

    public boolean next(String key)
    {
      return keyScan(key, this.index, 1);
    }

    /**
     * At row 0 the cursor stays put and returns false instead of going home.
     */
    public boolean previous() {
      if (this.index > 0) { this.index -= 1; return true; }
      return false;
    }

    public boolean previous(String key)
    {
      return keyScan(key, this.index, -1);
    }

    public boolean first() {
      if (MemSchemaData.this.data.length > 0) this.index = 0;
      return this.index >= 0;
    }

    public boolean first(String key)
    {
      return keyScan(key, 0, 1);
    }

    /**
     * On an empty table this sets index to -1, the home position, and returns false.
     */
    public boolean last() {
      this.index = (MemSchemaData.this.data.length - 1);
      return this.index >= 0;
    }

    public boolean last(String key)
    {
      return keyScan(key, MemSchemaData.this.data.length - 1, -1);
    }

    public boolean hasMoreData() {
      return this.index < MemSchemaData.this.data.length - 1;
    }

    public void destroy() {
    }

    /**
     * The clone copies only the position and shares the same rows.
     */
    public IDataCursor getCursorClone()
    {
      DCursor c = new DCursor();
      c.index = this.index;
      return c;
    }
  }
}
