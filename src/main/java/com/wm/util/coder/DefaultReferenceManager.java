/*
 * Stores nothing; get wraps the key in a new RemoteReference each call.
 */
package com.wm.util.coder;

public class DefaultReferenceManager implements ReferenceManager {
    public void put(String key, Object val) { }    
    public Object get(String key) {
        return new RemoteReference(key);
    }
}
