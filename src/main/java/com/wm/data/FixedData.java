package com.wm.data;

import java.io.Serializable;

/**
 * A fixed size IData implementation.  This class allows access
 * to a 2D array thru the IData interface.  The use of the Object[][] will
 * save the overhead of creating IDataValues.
 */
public abstract class FixedData implements IData, Cloneable, Serializable {

  /**
   * The data.  Package-private so the FixedDataCursor has access.
   */
  Object[][] data;
  int _idx;

  /**
   * Creates an empty FixedData object w/no internal data.
   */
  protected FixedData() {
  }

  /**
   * Creates a new IData object from a 2D array.
   *
   * @param d a 2D <code>Object</code> array.  The row size must be 2; the first element in the row must be a String key.
   *
   * @throws IllegalArgumentException
   */
  protected FixedData(Object[][] d) {
    this.init(d);
  }

  /**
   * Initializes a FixedData object w/an array.
   *
   * @param d a 2D <code>Object</code> array.  The row size must be 2; the first element in the row must be a String key.
   */
  public final void init(Object[][] d) throws IllegalArgumentException {
    if (d == null)
      throw new IllegalArgumentException("data cannot be null");

    // Resetting the counter here means each init starts IDs again from 0.
    _idx = 0;

    // Every row is checked before data is assigned, so a rejected array never replaces the current
    // one.
    for (int i = 0; i < d.length; i++) {
      if (d[i].length != 2)
        illegal("data rows must be 2 wide");

      if (d[i][0] == null)
        illegal("keys cannot be null");
    }

    data = d;
  }

  /**
   * Gets the next ID # for this object.
   */
  public final int nextID() {
    // Post-increment: the first call after init returns 0, the next 1, and so on.
    return _idx++;
  }

  /**
   * Raises an IllegalArgumentException
   */
  final void illegal(String msg) throws IllegalArgumentException {
    throw new IllegalArgumentException(msg);
  }

  /**
   * Gets the value of the index'th element
   */
  public final Object get(int index) {
    return data[index][1];
  }

  /**
   * Sets the index'th element to be val.
   */
  public final void set(int index, Object val) {
    data[index][1] = val;
  }

  /**
   * Gets an attribute.  If there is no such attribute, then
   * null is returned.
   */
  protected final Object get(String key) {
    // Returns null both for a missing key and for a key whose value is null; the caller cannot
    // tell the two apart.
    int index = indexOf(data, key);
    return (index > -1) ? data[index][1] : null;
  }

  /**
   * Sets the value of an attribute.  If there is no such attribute, then
   * no changes will be made.
   */
  protected final void set(String key, Object val) {
    // Unknown keys are ignored rather than added, because the array size is fixed once init has
    // run.
    int index = indexOf(data, key);
    if (index > -1) {
      data[index][1] = val;
    }
  }

  /**
   * Creates the string representation of this object.
   */
  public String toString() {
    StringBuffer sb = new StringBuffer();

    // The ">>>" and "<<<" markers are what IDataFormatter looks for to start and end a nested
    // block.
    sb.append(">>>FixedData:");
    // Guards against the empty constructor, where data stays null until init is called.
    if (data != null) {
      for (int i = 0; i < data.length; i++) {
        if (i > 0) {
          sb.append(',');
        }

        sb.append(data[i][0]);
        sb.append('=');
        sb.append(data[i][1]);
      }
    }
    sb.append("<<<");

    return sb.toString();
  }

  /**
   * Finds the row holding the given key, or -1 if there is none.
   */
  private static final int indexOf(Object[][] data, String key) {
    for (int i = 0; i < data.length; i++) {
      // Keys are compared by identity after interning, so equal strings match even when they are
      // distinct objects; a null key argument throws NullPointerException here.
      if (((String)data[i][0]).intern() == key.intern()) {
        return i;
      }
    }

    return -1;
  }

  public final IDataCursor getCursor() {
    return new FixedDataCursor(this);
  }

  public final IDataIndexCursor getIndexCursor() {
    return new FixedDataCursor(this);
  }

  public final IDataTreeCursor getTreeCursor() {
    return TreeCursor.create(getCursor());
  }

  public final IDataHashCursor getHashCursor() {
    return HashCursor.create(getCursor());
  }

  public final IDataSharedCursor getSharedCursor() {
    return DataSharedCursorEmulator.create(getCursor());
  }

  /**
   * Merges two 2D <code>Object</code> arrays into 1.
   *
   * @param d1 a 2D <code>Object</code> array.  The row size must be 2; the first element in the row must be a String key.
   * @param d2 a 2D <code>Object</code> array.  The row size must be 2; the first element in the row must be a String key.

   * @return a 2D <code>Object</code> array with <code>d1</code> and <code>d2</code> merged totally.
   */
  public static Object[][] merge(Object[][] d1, Object[][] d2) {
    final int d1l = d1.length;
    final int d2l = d2.length;
    final int tl = d1l + d2l;
    // Rows are copied element by element, so later changes to d1 or d2 rows do not reach the
    // result; duplicate keys are kept, and a lookup by key finds the earlier one from d1.
    Object[][] d3 = new Object[tl][2];

    for (int i = 0; i < d1l; i++) {
      d3[i][0] = d1[i][0];
      d3[i][1] = d1[i][1];
    }

    for (int i = 0; i < d2l; i++) {
      d3[i + d1l][0] = d2[i][0];
      d3[i + d1l][1] = d2[i][1];
    }

    return d3;
  }

  protected static int getLastIndex() {
    return -1;
  }

  protected static Object[][] createData(int size) {
    return new Object[size][2];
  }

  public Object clone() {
    try {
      FixedData clone = (FixedData)super.clone();
      // Each row array is copied so the clone and the original can be modified separately; the
      // keys and values themselves are shared.
      clone.data = new Object[data.length][2];

      for (int i = 0; i < data.length; i++) {
        clone.data[i][0] = data[i][0];
        clone.data[i][1] = data[i][1];
      }

      return clone;
    } catch (CloneNotSupportedException e) {
      return null;
    }
  }
}
