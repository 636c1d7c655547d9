package com.wm.lang.wsdl;

import com.wm.util.QName;

import java.util.Vector;

/**
 * A single communication endpoint that specifies the address for a
 * single binding.
 */
public final class Port extends WSDComponent {
	//-- Variables
	/**
	 * Name of this Port
	 */
	String _name;
	/**
	 * Binding associated with this Port.
	 */
	Binding _binding;
	/**
	 * ExtendedElements associated with this Port.
	 */
	Vector _extElements;
	/**
	 * Name of the service this Port belongs to.
	 */
	String _serviceName;
	
	//-- Constructor
	private Port () {}
	/**
	 * Stores the caller's vector as given, so later changes to it by the caller show through this
	 * Port.
	 */
	private Port (String name, Binding binding, Vector extElements, String serviceName) {
		_name = name;
		_binding = binding;
		_extElements = extElements;
		_serviceName = serviceName;
	}

	//-- Static Methods
	/**
	 * Create new Port
	 * @param name String name of this Port
	 * @param binding Binding associated with this Port
	 * @param extElements ExtendedElements associated with this Port
	 * @param serviceName name of the service this Port belongs to
	 * @return Port 
	 */
	public static Port create (String name, Binding binding, Vector extElements, String serviceName) {
		return new Port(name, binding, extElements, serviceName);
	}

	//-- Public Methods
	public Binding getBinding () { return _binding; }

	public String getServiceName () { return _serviceName; }
	public String getName () { return _name;}
	public QName getQName ()
	{ return null;}
	/**
	 * Returns the first extended element whose QName is the same instance as qName; an equal but
	 * distinct QName does not match.
	 */
	public ExtendedElement getExtendedElement (QName qName) {
		if (_extElements == null)
			return null;
		ExtendedElement ee = null;
		//-- traverse through the vector looking for the extended element
		//-- with the given QName instance
		for (int i = 0; i < _extElements.size(); i++) {
			ee = (ExtendedElement) _extElements.elementAt(i);
			// Reference comparison, so callers must pass the QName object held by the element; a
			// null element in the vector throws NullPointerException.
			if (ee.getQName() == qName)
				return ee;
		}
		return null;
	}
	public boolean hasQName () { return false; }

	public int getComponentType() 
	{
		return WSDLKeys.PORT;
	}
}
