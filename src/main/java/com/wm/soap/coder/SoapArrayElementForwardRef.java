/*
 * Records a pending href whose resolved value fills one slot of an object array. setObjectArray,
 * and setOffset if the slot is not 0, must be called before setValue, which writes the value into
 * that slot.
 */
package com.wm.soap.coder;

import com.wm.lang.ns.NSField;
import com.wm.util.Name;
import com.wm.util.QName;

class SoapArrayElementForwardRef implements SoapForwardRef {
	private Name _id;	
	/**
	 * This stays 0 unless setOffset is called.
	 */
	private int _offset;
	private Object[] _oa;
	private NSField _field;
	private QName accessor;

	SoapArrayElementForwardRef(Name id) {
		_id = id;
	}
	
	public void setOffset(int offset) {
		_offset = offset;
	}
	
	public void setObjectArray(Object[] oa) {
		_oa = oa;
	}

	public void setValue(Object o) 
		throws SoapCoderException {
		if (_oa == null) {
			throw new SoapCoderException("HREF " + _id + " array is null call setObjectArray");
		}
		// For an array of length 3, offsets 0 to 2 are accepted, and offset 3 throws.
		if (_oa.length <= _offset) {
			throw new SoapCoderException("HREF array id:" + _id + " offset" + _offset + " out of range:" + _oa.length);
		}
		_oa[_offset] = o;
	}
	
	public Name getID() {
		return _id;
	}
	
	public NSField getField() {
		return _field;
	}
	
	public void setField(NSField fld) {
		_field = fld;
	}
	
    public String toString() {
    	StringBuffer	sb = new StringBuffer();
    	sb.append("ID:'");
    	sb.append(_id);
    	sb.append("' oa:");
    	sb.append(_oa);
    	sb.append(" offset:");
    	sb.append(_offset);
    	return sb.toString();
    }
    
	public QName getAccessor() {
		return accessor;
	}

	public void setAccessor(QName accessor) {
		this.accessor = accessor;
	}

}
