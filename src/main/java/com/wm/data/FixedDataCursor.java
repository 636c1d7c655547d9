package com.wm.data;

final class FixedDataCursor implements IDataIndexCursor {

  /*
  ** debug switch; off
  */
  private static final boolean _debug = false;

  FixedData id;
  int index;

  FixedDataCursor(FixedData id) {
    this.id = id;
    // -1 means the cursor sits before the first row; getKey and getValue return null there.
    index = -1;
  }

  /**
   * Does the key match w/the current data element?  If is does not, then
   * is will try to "seek" it by setting the index to equal the position of
   * the data w/the key.  If it can't find the right key, then it will return
   * false.
   *
   * @param key the key
   *
   * @return true if there is a match; false otherwise
   */
  boolean keyMatch(String key) {
    if (key == null) {
      id.illegal("illegal null key");
    }

    /* try current */
    if (key.equals(getKey())) {
      return true;
    }

    /* try all */
    for (int i = 0; i < id.data.length; i++) {
      // Searches from row 0, so on duplicate keys the first match wins.
      if (id.data[i][0].equals(key)) {
        index = i;
        return true;
      }
    }
    return false;
  }

  public void setErrorMode(int m) {}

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
    if ((index >= 0) && (index < id.data.length)) {
      return id.data[index][0].toString();
    } else {
      return null;
    }
  }

  public Object getValue() {
    if ((index >= 0) && (index < id.data.length)) {
      return id.data[index][1];
    } else {
      return null;
    }
  }

  public void setKey(String key) {
    if (key == null) {
      id.illegal("Null keys not supported");
    }

    // Assumes the cursor is on a row; at -1 this throws ArrayIndexOutOfBoundsException.
    id.data[index][0] = key;
  }

  public void setValue(Object value) {
    id.data[index][1] = value;
  }

  public boolean delete() {
    id.illegal("FixedData does not support delete");
    return false;
  }

  public void insertBefore(String key, Object value) {
    // Nothing can be inserted into a fixed array: the cursor only moves, and the value is stored
    // if the key exists somewhere.
    previous();

    if (keyMatch(key)) {
      setValue(value);
    }
  }

  public void insertAfter(String key, Object value) {
    next();

    if (keyMatch(key)) {
      setValue(value);
    }
  }

  public IData insertDataBefore(String key) {
    previous();

    if (keyMatch(key)) {
      return (IData)getValue();
    }

    return null;
  }

  public IData insertDataAfter(String key) {
    next();

    if (keyMatch(key)) {
      return (IData)getValue();
    }

    return null;
  }

  public boolean next() {
    boolean ret;

    if (hasMoreData()) {
      index++;
      ret = true;
    } else {
      ret = false;
    }

    return ret;
  }

  public boolean first(String key) {
    return _next(-1, key);
  }

  public boolean next(String key) {
    return _next(index, key);
  }

  private boolean _next(int start, String key) {
    if (key == null) {
      id.illegal("illegal null key");
    }

    for (int i = start + 1; i < id.data.length; i++) {
      if (id.data[i][0].equals(key)) {
        index = i;
        return true;
      }
    }

    return false;
  }

  public boolean last(String key) {
    return _previous(id.data.length, key);
  }

  public boolean previous(String key) {
    return _previous(index, key);
  }

  private boolean _previous(int start, String key) {
    if (key == null) {
      id.illegal("illegal null key");
    }

    for (int i = start - 1; i >= 0; i--) {
      if (id.data[i][0].equals(key)) {
        index = i;
        return true;
      }
    }

    return false;
  }

  public boolean previous() {
    boolean ret;

    // Stepping back from -1 goes to the last row; from row 0 there is nothing before, so the
    // cursor stays and false is returned.
    if (index > 0) {
      index--;
      ret = true;
    } else if (index < 0) {
      index = id.data.length - 1;
      ret = (index >= 0);
    } else {
      ret = false;
    }

    return ret;
  }

  public boolean first() {
    index = (id.data.length > 0) ? 0 : -1;
    return (index >= 0);
  }

  public boolean last() {
    index = id.data.length - 1;
    return (index >= 0);
  }

  public boolean hasMoreData() {
    return (index+1 < id.data.length);
  }

  public void destroy() {
    /* noop */
  }

  public IDataCursor getCursorClone() {
    FixedDataCursor c = new FixedDataCursor(id);
    // The clone shares the same FixedData, so writes made through either cursor are seen by both.
    c.index = this.index;
    return c;
  }

  public boolean seek(int index) {
    // index equal to data.length is accepted, which leaves the cursor past the end, where getKey
    // returns null.
    if ((index < 0) || (index > id.data.length)) {
      id.illegal("index of of bounds: " + index);
    }

    this.index = index;
    return true;
  }

  public int count() {
    return id.data.length;
  }
}
