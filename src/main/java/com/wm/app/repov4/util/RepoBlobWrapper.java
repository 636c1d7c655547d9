package com.wm.app.repov4.util;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataPortable;

/**
 * A wrapper for IData that is persisted as field data.  The
 * getAsData()/setFromData() methods store the wrapped IData under the
 * REPO_WRAPPER key so that it is tagged differently from node data.
 */
public class RepoBlobWrapper implements IDataPortable {
   /**
    * The leading dollar signs mark this entry as wrapped field data rather than ordinary node
    * data.
    */
   public final static String REPO_WRAPPER = "$$$REPO_IDATAWRAPPER";

   IData _data = null;

   /**
    * default ctor.
    */
   public RepoBlobWrapper() {
   }

   /**
    * ctor.
    *
    *@param data  an IData to wrap.
    */
   public RepoBlobWrapper(IData data) {
      _data = data;
   }

   /**
    * recreate the object from the data representation.
    *
    *@param data    an IData that contains object data.     
    */
   public void setFromData(IData data) {
      IDataCursor cursor = data.getCursor();

      // If the key is missing, _data keeps its previous value.
      if (cursor.first(REPO_WRAPPER)) {
         _data = (IData) cursor.getValue();
      }
   }

   /**
    * return object data formatted in the repo implementation manner.
    *
    * @return IData object data
    */
   public IData getAsData() {
      IData data = RepoBasicData.create();
      IDataCursor cursor = data.getCursor();
 
      // A null _data is stored as it is under the key.
      cursor.insertAfter(REPO_WRAPPER, _data);
      cursor.destroy();

      return data;
   }

   public IData getObject() {
      return _data;
   }
}
