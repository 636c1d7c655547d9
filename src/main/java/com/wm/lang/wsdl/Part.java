/*
 * Holds one WSDL message part that names a schema element, a type, or neither. The only way to
 * build one is create, which rejects a part given both, and hasElement and hasType report which
 * one is set.
 */
package com.wm.lang.wsdl;

import com.wm.lang.wsdl.resources.WSDMessageBundle;
import com.wm.util.QName;

public final class Part extends WSDComponent 
{
	QName _element;
	QName _type;
	String _name;
	private Part (String name, QName element, QName type)
	{
	_name = name;
	_element = element;
	_type = type;
	} private Part ()
	{
	} public static Part create (String name, QName element, QName type)
	throws WSDException
	{
	// Both may be null: only a pair of non-null values is rejected, so a part with neither element
	// nor type is accepted.
	if ((element != null) && (type != null))
	throw new WSDException ( WSDMessageBundle.class, WSDMessageBundle.ELEMENT_AND_TYPE_CANNOT_COEXIST, "" );
	return new Part ( name, element, type);
	}

	public QName getElement ()
	{
	return _element;
	}
	public QName getType ()
	{
	return _type;
	}
	public String getName () { return _name; }
	public QName getQName () { return null; }
	public boolean hasQName () { return false; }
	public boolean hasType ()
	{ return ((_type != null) ? true : false); }
	public boolean hasElement ()
	{ return ((_element != null) ? true : false); }
	
	public int getComponentType()
	{
	return WSDLKeys.PART;
	}
}
