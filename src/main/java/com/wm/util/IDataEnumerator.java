package com.wm.util;

import com.wm.data.IDataCursor;

import java.util.Enumeration;
import java.util.Hashtable;

/** 
 * Enumerator class to get enumeration for an IData Object.
 */
@SuppressWarnings("unchecked")
abstract class IDataEnumerator implements Enumeration {
	Hashtable<String,String> found = new Hashtable<String,String>();
	IDataCursor cur;
	/**
	 * Constructor 
	 */
	IDataEnumerator(IDataCursor c) {
		cur = c;
	}
	/**
	 * Implementation of <code>hasMoreElements</code> of the <code>Enumeration</code>
	 * interface
	 */
	public boolean hasMoreElements() {
		boolean ret = false;
		// Works on a clone so that looking ahead does not move the shared cursor that nextElement
		// moves forward.
		IDataCursor cur1 = cur.getCursorClone();
		while (cur1.next()) {
			String key = cur1.getKey();
			if (key != null) {
				if (!found.containsKey(key)) {
					ret = true;
					break;
				}
			}
		}
		cur1.destroy();
		return ret;
	}
	/**
	 * Method to implement in subclass that gets the appropriate Object from the IData value
	 * 
	 * @param cur
	 * @return
	 */
	public abstract Object getValue(IDataCursor cur);
	/**
	 * Implementation of <code>nextElement</code> of the <code>Enumeration</code>
	 * interface
	 */
	public Object nextElement() {
		boolean ret = false;
		// Skips null keys and keys already returned. Once the cursor runs out, this returns null
		// instead of throwing NoSuchElementException.
		while (cur.next()) {
			String key = cur.getKey();
			if (key != null) {
				if (!found.containsKey(key)) {
					found.put(key, "");
					ret = true;
					break;
				}
			}
		}
		if (ret) 
			return getValue(cur);
		else
			return null;
	}
}
