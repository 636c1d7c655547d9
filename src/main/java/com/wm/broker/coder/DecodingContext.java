/*
 * Decoding state for one byte array: a BytePool over the data, a SID-to-object map for strings
 * already read, and wire capsules indexed by the SID parsed from each key of the IData given to
 * setWireTags.
 */
package com.wm.broker.coder;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.util.HashMap;

/**
 * This Context object maintains the Context necessary to perform
 * a decoding run.  It is basically a Context wrapped around
 * a byte[] that contains the data to be decoded.
 */
class DecodingContext extends Context {

  private HashMap _SIDs;
  private HashMap _wireMap;

  private boolean _isMapEmpty = true;

  DecodingContext(byte[] data){
    _SIDs = new HashMap();
    _wireTags        = IDataFactory.create();
    _wireTagsCursor  = _wireTags.getCursor();
    setPool(new BytePool(data));
    _wireMap = new HashMap();
  }

  void putSID(Integer sid, Object o) {
    _SIDs.put(sid, o);
  }
  Object getObject(Integer sid){
    return _SIDs.get(sid);
  }

  /**
   * A null capsule leaves everything unchanged. Keys that don't parse as integers are skipped, so
   * key "7" fills SID 7 while key "x" is ignored; the map is never cleared, so repeated calls add
   * to it.
   */
  void setWireTags(IData capsule){
    if(capsule == null) {
    } else {
      Integer intSID;
      String key = null;
      IDataCursor dc = capsule.getCursor();
      if( dc != null ) {
        while( dc.next() ) {
          key = dc.getKey();
          if( key != null ) {
            try {
              intSID = Integer.valueOf( key );
              _wireMap.put( intSID, dc.getValue() );
            } catch( NumberFormatException nfex ) {
              continue;
            }
          }
        }
        _isMapEmpty = _wireMap.isEmpty();
        dc.destroy();
      }
    }
    if(capsule != null) {
      _wireTagsCursor.destroy();
      _wireTags = capsule;
      _wireTagsCursor = _wireTags.getCursor();
    }
  }

  /**
   * Returns null for every SID when no numeric key has been seen yet.
   */
  IData getWireCapsule(Integer sid){
    return _isMapEmpty? null: (IData)_wireMap.get(sid);
  }

}
