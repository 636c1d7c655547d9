package com.wm.soap.coder;

import com.wm.lang.ns.NSField;
import com.wm.util.Name;
import com.wm.util.QName;

/**
 * A place for a value that is named by an href before the element with that id is decoded.
 * Context.put fills it once the value is known.
 */
interface SoapForwardRef
{
	/**
	 * Called by Context.put once the element with this id has been decoded. May throw
	 * SoapCoderException if the value cannot be stored.
	 */
	void setValue(Object o) throws SoapCoderException;

	/**
	 * This is the id that the href names. It is the link between this reference and the element
	 * decoded later.
	 */
	Name getID();

	NSField getField();

	/**
	 * The field and accessor can be set after the reference is created.
	 */
	void setField(NSField field);

	QName getAccessor();

	void setAccessor(QName accessor);
}
