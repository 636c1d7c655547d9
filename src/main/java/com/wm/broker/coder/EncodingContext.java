/*
 * Encoding state: a fresh BytePool, an object-to-SID table (the reverse of decoding), a tree of
 * wire capsules under _wireTags, and two stacks used to detect recursion in types and values.
 */
package com.wm.broker.coder;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.util.OIDTable;

import java.util.EmptyStackException;
import java.util.Stack;

/**
 * Maintains the Context required to perform an encoding run.
 * 
 */
class EncodingContext extends Context {

  private final OIDTable _SIDs = new OIDTable();
  private IDataCursor _currentWireCapsule;
  private Stack _typeReferences;
  private Stack _valueReferences;

  EncodingContext(){
    _wireTags = IDataFactory.create();
    _wireTagsCursor = _wireTags.getCursor();
    _typeReferences = new Stack();
    _valueReferences = new Stack();
    setPool(new BytePool());
  }
  
  void putSID(Integer i, Object o) {
    _SIDs.put(o, i);
  }

  Integer getSID(Object o) {
    return (Integer)_SIDs.get(o);
  }

  /**
   * Adds a child IData named by the SID's decimal text and makes it the current capsule;
   * addWireTag and deleteWireTag act only on it, so this call must come first.
   */
  void addWireCapsule(Integer sid) {
    IData capsule = _wireTagsCursor.insertDataAfter(sid.toString());
    if( _currentWireCapsule != null ) {
      _currentWireCapsule.destroy();
    }
    _currentWireCapsule = capsule.getCursor();
  }

  /**
   * An existing tag in the current capsule has its value replaced rather than duplicated.
   */
  void addWireTag(String tag, Object value) {
    if(_currentWireCapsule.first(tag)){
      _currentWireCapsule.setValue(value);
    }else{
      _currentWireCapsule.insertAfter(tag, value);
    }
  }

  void deleteWireTag(String tag) {
    if(_currentWireCapsule.first(tag)){
      _currentWireCapsule.delete();
    }
  }

  /**
   * Returns null rather than an empty IData when no capsule or tag was ever added.
   */
  IData getWireTags(){
    boolean hasWireTags = false;
    IDataCursor cursor = _wireTags.getCursor();
    if(cursor.first()){
      hasWireTags = true;
    }
    cursor.destroy();
    return hasWireTags? _wireTags : null;
  }

  void pushType(Object id){
    _typeReferences.push(id);
  }

  void popType(){
    _typeReferences.pop();
  }

  /**
   * Looks for id anywhere below the top entry, since the caller is expected to have just pushed
   * it: stack [A, B, A] gives end 1, finds A at 0 and returns true; a stack of one entry returns
   * false.
   */
  boolean isRecursiveType(Object id){
    try{
      final int end = _typeReferences.size()-2;
      final int start = -1;
      if (end <= start) {
        return false;
      }
      int index = _typeReferences.lastIndexOf(id, end);
      if (index > start) {
        return true;
      } else {
        return false;
      }
    }catch(EmptyStackException e){
      return false;
    }
  }

  void pushValue(Object id){
    _valueReferences.push(id);
  }

  void popValue(){
    _valueReferences.pop();
  }

  boolean isRecursiveValue(Object id){
    try{
      final int end = _valueReferences.size()-2;
      final int start = -1;
      if (end <= start) {
        return false;
      }
      int index = _valueReferences.lastIndexOf(id, end);
      if (index > start) {
        return true;
      } else {
        return false;
      }
    }catch(EmptyStackException e){
      return false;
    }
  }
}
