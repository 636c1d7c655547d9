/*
 * Wraps one object so it can travel as IData: getAsData stores it under the key CODEDOBJECT in a
 * new ISMemDataImpl, and setFromData reads that key back into the same field. The byte-array
 * getter and setter work on that same field.
 */
package com.wm.util.data;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.ISMemDataImpl;
import com.wm.data.IDataPortable;

public class CoderWrapper implements IDataPortable {

  // -------------------------------------------------------------------------

  private Object _object;

  // -------------------------------------------------------------------------

  public CoderWrapper() {
  }
  
  public CoderWrapper(Object object) {
    _object = object;
  }

  // -------------------------------------------------------------------------

  public IData getAsData() {
    IData data = new ISMemDataImpl();
    IDataCursor cursor = data.getCursor();
    cursor.insertAfter("CODEDOBJECT", _object);
    cursor.destroy();
    return data;
  }

  public void setFromData(IData data) {
    IDataCursor cursor = data.getCursor();
    // If the key is absent, the object already held is kept unchanged rather than cleared.
    if (cursor.first("CODEDOBJECT"))
      _object = cursor.getValue();
    cursor.destroy();
  }

  // -------------------------------------------------------------------------
  
  public byte[] getObject() {    
    // Throws ClassCastException when the held object, set through the constructor or setFromData,
    // is not a byte array; a null field returns null.
    return (byte[])_object;
  }
  
  public void setObject(byte[] object) {
    _object = object;
  }

  // -------------------------------------------------------------------------
  
}
