/*
 * Forwards the IDataCursor calls, except home, to a held inner cursor, so a subclass can override
 * chosen methods and keep the rest as plain delegation. The inner cursor comes from the protected
 * constructor and can be swapped later with setCursor. Each forwarding method reads the field at
 * call time, so after a swap every forwarded call goes to the new cursor.
 */
package com.wm.data;

/**
 * The <code>DataCursorWrapper</code> is a class that
 * implements the <code>IDataCursor</code> methods by forwarding them,
 * except <code>home</code>, to another class that also implements the 
 * <code>IDataCursor</code> interface.
 * <P>
 * Use the <code>DataCursorWrapper</code>
 * class to add functionality to the <code>IDataCursor</code>
 * interface.
 * 
 */

public class DataCursorWrapper implements IDataCursor {
  /**
   * Target of every forwarded call. It has package access, so code in the same package can read or
   * replace it without going through setCursor.
   */
  IDataCursor cursor;

  
  /**
   * Protected, so instances can only be made by subclasses or by code in the same package.
   */
  protected DataCursorWrapper(IDataCursor cursor) {
    this.cursor = cursor;
  }
  
  public IDataCursor getCursor() {
    return cursor;
  }
  
  public void setCursor(IDataCursor cursor) {
    this.cursor = cursor;
  }

  /**
   * Not forwarded: calling home leaves the inner cursor's position unchanged. A subclass that
   * needs a reset must override this method.
   */
  public void home() {
  }
  
  
  public String getKey() {
        return cursor.getKey();
    }

  
  public Object getValue() {
        return cursor.getValue();
    }

  
  public void setKey(String key) {
         cursor.setKey(key);
    }

  
  public void setValue(Object value) {
         cursor.setValue(value);
    }

  
  public boolean delete() {
        return cursor.delete();
    }

  
  public void insertBefore(String key, Object value) {
         cursor.insertBefore(key, value);
    }

  
  public void insertAfter(String key, Object value) {
         cursor.insertAfter(key, value);
    }

  
  public IData insertDataBefore(String key) {
        return cursor.insertDataBefore(key);
    }

  
  public IData insertDataAfter(String key) {
        return cursor.insertDataAfter(key);
    }

  
  public boolean next() {
        return cursor.next();
    }
  
  
  public boolean previous() {
        return cursor.previous();
    }
  
  
  public boolean first() {
        return cursor.first();
    }

  
  public boolean last() {
        return cursor.last();
    }
  
  
  public boolean hasMoreData() {
        return cursor.hasMoreData();
    }

  
  public void destroy() {
         cursor.destroy();
    }

  
  /**
   * Returns the inner cursor's own clone rather than a new wrapper, so the clone has none of the
   * behavior a subclass adds.
   */
  public IDataCursor getCursorClone() {
        return cursor.getCursorClone();
    }
  
  public void setErrorMode(int m) {
         cursor.setErrorMode(m);
    }

  
  public DataException getLastError() {
        return cursor.getLastError();
    }

  
  public boolean hasMoreErrors() {
        return cursor.hasMoreErrors();
    }
  
  
  public boolean next(String key) {
        return cursor.next(key);
    }

  
  public boolean previous(String key) {
        return cursor.previous(key);
    }

  
  public boolean first(String key) {
        return cursor.first(key);
    }

  
  public boolean last(String key) {
        return cursor.last(key);
    }
}
