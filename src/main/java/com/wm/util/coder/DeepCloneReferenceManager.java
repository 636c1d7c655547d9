/*
 * Keeps references in a private IData: put inserts through one shared cursor, and get moves that
 * cursor to the first entry with the key, returning null when none exists. cleanup destroys the
 * shared cursor, so it belongs after the last put or get.
 */
package com.wm.util.coder;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.io.IOException;

public class DeepCloneReferenceManager implements ReferenceManager {
    IData data = IDataFactory.create();
    IDataCursor idhc = data.getCursor();

    public void put(String key, Object val) throws IOException {
        idhc.insertAfter(key, val);
    }

    public Object get(String key) throws IOException {
        if(idhc.first(key)) {
            return idhc.getValue();
        }
        
        return null;
    }

    public void cleanup() {
        idhc.destroy();
    }
}
