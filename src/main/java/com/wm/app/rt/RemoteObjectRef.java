package com.wm.app.rt;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataPortable;
import com.wm.util.data.MemData;

/**
 * Serializable reference to an object served over a connection; the id and the interface class
 * name are the only state.
 */
public class RemoteObjectRef implements IDataPortable {

  /**
   * RefData
   *
   */
  class RefData extends MemData {

    /**
     * Generate a new instance of this object.
     *
     * @return a new object to take part in setting values.
     */
    public MemData newInstance() {
      return new RefData();
    }
  }

  private String _id = null;
  private String _type = null;

 /**
  * Creates an empty reference with no id and no type.
  */
  public RemoteObjectRef() { };

  /**
   * Create a reference to a remote object using the name of the interface
   *
   * @param id the id of the remote object
   * @param type the interface of the remote object
   */
  public RemoteObjectRef(String id, Class type) {
    _id = id;
    // Stores the class name rather than the Class so the reference can travel as plain data; a
    // null type throws here.
    _type = type.getName();
  }

  /**
   * Return the unique identifier for this object
   * @return the object identifier
   */
  public String getId() {
    return _id;
  }

  /**
   * Return the type of this object, loaded from the stored class name.
   *
   * @return the object type (may be null)
   */
  public Class getType() {
    Class cls = null;
    try {
       // An unloadable or null name yields null instead of an exception, so callers must handle a
       // null type.
       if (_type != null) cls = Class.forName(_type);
    } catch (Exception ex) { }
    return cls;
  }

  /**
   * Encode this object in an IData.
   *
   * @return a new and as yet unused MemData object.
   */
  public IData getAsData() {
    IData data = new RefData();
    IDataCursor cursor = data.getCursor();
    cursor.insertAfter("id", _id);
    cursor.insertAfter("type", _type);
    cursor.destroy();
    return data;
  }

  /**
   * Set the value of this object from an IData
   *
   * @param data an IData with the properties of our object
   */
  public void setFromData(IData data) {
    IDataCursor cursor = data.getCursor();
    while (cursor.next() == true) {
      String key = cursor.getKey();
      // Keys other than "id" and "type" are ignored; a repeated key keeps the last value seen.
      if (key.equals("id") == true) _id = (String)cursor.getValue();
      if (key.equals("type") == true) _type = (String)cursor.getValue();
    }
    cursor.destroy();
  }
}
