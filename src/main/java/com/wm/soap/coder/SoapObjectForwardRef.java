/*
 * Records a pending href whose resolved value is written through the IDataCursor passed in at
 * construction. setValue first moves the cursor one step forward, so the cursor must sit just
 * before the target entry.
 */
package com.wm.soap.coder;

import com.wm.data.IDataCursor;
import com.wm.lang.ns.NSField;
import com.wm.util.Name;
import com.wm.util.QName;

class SoapObjectForwardRef implements SoapForwardRef {
	private IDataCursor ic;
	private Name id;
	private NSField field;
	private QName accessor;

	SoapObjectForwardRef(Name id, IDataCursor ic) {
		this.ic = ic;
		this.id = id;
	}

	public void setValue(Object o) throws SoapCoderException {
		if (ic == null) {
			throw new SoapCoderException("HREF IDataCursor is null for ID:"
					+ id);
		}

		// If there is no next entry, nothing is written and no exception is thrown.
		if (ic.next()) {
			ic.setValue(o);
		}
	}

	public Name getID() {
		return id;
	}

	public NSField getField() {
		return field;
	}

	public void setField(NSField fld) {
		field = fld;
	}

	public QName getAccessor() {
		return accessor;
	}

	public void setAccessor(QName accessor) {
		this.accessor = accessor;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("ID:'");
		sb.append(id);
		sb.append("' cursor:");
		sb.append(ic);
		return sb.toString();
	}

}
