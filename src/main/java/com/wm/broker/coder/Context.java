package com.wm.broker.coder;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.lang.ns.NSRecord;

/**
 * This is a generic base class for all Contexts to extend.  The purpose of the Context
 * is that it is passed to all Coders as  they do their work in encoding or decoding the
 * given data; it is a container that exposes the services of the Coder framework to 
 * individual coders, so that they have a uniform set of methods that they can use to
 * perform their work. 
 */
class Context {

  private BytePool pool;

  private int nextID = 0;

  private NSRecord _schema;
   
  protected IData         _wireTags;
  protected IDataCursor   _wireTagsCursor;

  static final int FOR_ENCODING = 0;
  static final int FOR_DECODING = 1;

  /**
   * Returns the BytePool that this Context is using.
   * @return the BytePool used by this Context
   */
  BytePool getPool() {
    return pool;
  }

  /**
   * Sets the BytePool that this Context is to use.
   * @param bytePool the BytePool to use.
   */
  protected void setPool(BytePool bytePool) {
    this.pool = bytePool;
  }

  /**
   * Returns an <code>Integer</code> that serves as a Sequential
   * Identifier, or SID, for referenced areas of memory.
   * Successive calls will return successive SIDs. 
   * @return the next SID
   */
  Integer getNextSID() {
    // Autoboxes before the increment, so SIDs start at 0 for each context.
    return nextID++;
  }
  /**
   * Associates the given Object with the given SID so that
   * Coders will be able to lookup the SID of another Coder-managed
   * region of BytePool.
   * <p>
   * For the DecodingContext, this method is used to put a String 
   * <i>value</i> that was previously encoded on the BytePool, or to
   * put a String <i>type</i>.
   * @param sid the <code>Integer</code> that serves as the
   * SID for the <code>o</code>.
   * @param o the Object, either a String <i>value</i> or a 
   * String <i>type</i>, to be recorded as being associated with
   * the SID <code>sid</code>.
   */
  void putSID(Integer sid, Object o) { }
  /**
   * Returns the SID that has been previously associated with
   * the given Object.  This allows Coders to determine the
   * SID for another Coder-managed region of BytePool.
   * <p>
   * For the EncodingContext, this method is used to get the
   * SID of a String <i>value</i> or String <i>type</i> that
   * was previously recorded.
   * @param o the <code>Object</code> that was previously associated
   * with the returned SID
   * @return the SID for the previously associated Object.  
   */
  Integer getSID(Object o) { return null;}

  /**
   * Returns the Object (String <i>value</i> or String <i>type</i>)
   * that was associated with the given SID.
   * <p>
   * For the DecodingContext, this method is used to get a previously
   * read String <i>value</i> or String <i>type</i>.
   * @param sid the SID to use to lookup the Object that was associated
   * with this SID previously
   * @return the <code>Object</code> (String <i>value</i> or String
   * <i>type</i>) previously associated with the SID.  
   */
   Object getObject(Integer sid) { return null;}

  void addWireCapsule(Integer sid) {}

  void addWireTag(String tag, Object value) {}

  void deleteWireTag(String tag) {}

  IData getWireTags(){ return null;}

  void setWireTags(IData capsule){}

  IData getWireCapsule(Integer sid){ return null;}

  void setSchema(NSRecord schema){ _schema = schema;}

  NSRecord getSchema(){ return _schema;}
  
  String getBrokerEventTypeName(){
    // Needs a schema with an event description set first, or throws NullPointerException.
    return _schema.getEventDescription().getBrokerEventTypeName().toString();
  }
  void pushType(Object ref){ }

  void popType(){ }
  
  boolean isRecursiveType(Object ref){ return false; }
  
  void pushValue(Object ref){ }

  void popValue(){ }
  
  boolean isRecursiveValue(Object ref){ return false; }

  /**
   * Any other purpose returns null; the pool is used only when decoding.
   */
  static final Context create(int purpose, byte[] pool){
    Context context = null;
    switch(purpose){
      case FOR_ENCODING :
        context = new EncodingContext();
        break;
      case FOR_DECODING:
        context = new DecodingContext(pool);
        break;
    }
    return context;
  }
}
