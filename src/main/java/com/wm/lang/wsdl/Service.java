package com.wm.lang.wsdl;

import com.wm.util.QName;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A WSDL service holding its ports and extended elements as vectors built from the arrays passed
 * to create.
 */
public class Service extends WSDComponent {
	QName _svcName;
	Vector _ports;
	Vector _extElements;
	
	private Service () {}
	private Service (QName svcName, Vector ports, Vector extElements) {
		_svcName = svcName;
		_ports = ports;
		_extElements = extElements;
	}

	public static Service create (QName svcName, Port[] pa, ExtendedElement ea[]) {
		Vector ports = toVector(pa);
		Vector extElements = toVector(ea);
		return new Service(svcName, ports, extElements);
	}

	/**
	 * Returns a fresh array each call, so callers may alter it without touching the stored ports;
	 * never returns null.
	 */
	public Port[] getPorts () { 
		if (_ports != null) {		
			int len = _ports.size();
			Port[] partArray = new Port[len];
			_ports.copyInto(partArray);
			return partArray;
		}
		return new Port[0]; 
	}

	/**
	 * Looks up the Port instance with the given name.
	 * 
	 * @param ncName the name of Port instance to retrieve
	 * @return the Port instance with the given name; null if no such instance could be found
	 */
	public Port getPort (String ncName) {
		Port[] pa = getPorts();
		// getPorts never returns null, so this check always passes.
		if (pa != null) {
			Port p = null;
			String temp = null;
			for (int i = 0; i < pa.length; i++) {
				p = pa[i];
				// temp is not reset when p is null, so a null entry reuses the previous port's
				// name; since that name already failed to match, the loop still moves on.
				if (p != null)
					temp = p.getName();
				if ((temp != null) && temp.equals(ncName)) {
					return p;
					}
					}
					}
					return null;
					}	


	/*always returns null for a Service*/
	public ExtendedElement[] getExtendElements () { return null; }
	public boolean hasQName () { return true; }	
	public int getComponentType() { return WSDLKeys.SERVICE;}


	public QName getQName () { return _svcName; }
	public String getName () { return null; }
	/*always returns null for a Service*/
	public ExtendedElement getExtendedElement (QName qName) { return null; }

	/**
	 * Both mutators leave the port list unchanged, and ports() always yields an empty enumeration
	 * regardless of what getPorts returns.
	 */
	public void addPort (Port port) {
	}

	public void removePort (Port port) {
	}

	public Enumeration ports () {
		return new Enumeration () {
			public Object nextElement()
			{return null;}
			public boolean hasMoreElements()
			{return false;}
		}
		;
	}
}
