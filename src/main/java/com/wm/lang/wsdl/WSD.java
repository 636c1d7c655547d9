/*
 * Represents one WSDL definition. create turns the given arrays of services, bindings, messages,
 * folders and extended elements into the collections stored here, and the getters read them back.
 * Services and bindings sit in hashtables read by QName, while messages and folders sit in vectors
 * that keep their given order. The array getters copy a collection into a newly allocated array. A
 * current service can be recorded and read back on its own, apart from the services table.
 */
package com.wm.lang.wsdl;

import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.schema.TNSException;
import com.wm.util.QName;

import java.util.Hashtable;
import java.util.Vector;

public final class WSD extends WSDComponent {

	Hashtable _service;
	Hashtable _binding;
	Vector _msg;
	Vector _folder;
	Vector _extElements;
	String _defName;
	String _targetNameSpace;
	QName _defQName;
	NSSchema[] _schemas;

	Vector _records;

	private Service _currentService;
	private WSD () {}

	@SuppressWarnings("unchecked")
	private WSD (
		Hashtable svc,
		Hashtable binding,
		Vector msg,
		Vector folder,
		Vector extElements,
		String defName,
		String targetNameSpace) {
		_service = svc;
		_binding = binding;
		_msg = msg;
		_folder = folder;
		_extElements = extElements;
		_defName = defName;
		_targetNameSpace = targetNameSpace;
		_currentService = null;
	}

	/**
	 * Services and bindings go into hashtables for keyed lookup and the rest into vectors. The
	 * name and namespace are stored as given, and no current service is set until
	 * setCurrentService is called.
	 */
	public static WSD create (
		Service[] svc,
		Binding[] binding,
		Message[] msg,
		Folder[] folder,
		ExtendedElement[] extElements,
		String defName,
		String targetNameSpace) {
		Hashtable service = toHashtable(svc);
		Hashtable bd = toHashtable(binding);
		Vector fd = toVector(folder);
		Vector exE = toVector(extElements);
		Vector message = toVector(msg);
		return new WSD(service, bd, message, fd, exE, defName, targetNameSpace);
	}

	public String getTargetNamespace () { return _targetNameSpace; }

	public boolean containsMessage (QName qName) { return false; }

	public boolean containsPortType (QName qName) { return false; }	

	public boolean containsBinding (QName qName) { return false; }

	public boolean containsService (QName qName) { return false; }


	public Service getCurrentService () { return _currentService; }

	public void setCurrentService (Service csvc) { _currentService = csvc; }

	public QName getQName () { return _defQName; }
	public String getName () { return _defName; }
	/**
	 * Hashtable.get returns null for an unknown key and throws NullPointerException for a null
	 * key, or when no table exists.
	 */
	public Service getService (QName qName) { return (Service) _service.get(qName);}
	/**
	 * Returns null, not an empty array, when no table exists; otherwise hashCopyInto fills an
	 * array sized to the table.
	 */
	public Service[] getServices () {
		if (_service == null)
			return null;
		Service[] sa = new Service[_service.size()];
		hashCopyInto(_service, sa);
		return sa;
	}
	public Binding getBinding (QName qName) { return (Binding)_binding.get(qName);}
	public Binding[] getBindings () {
		if (_binding == null)
			return null;
		Binding[] ba = new Binding[_binding.size()];
		hashCopyInto(_binding, ba);
		return ba;
	}
	/**
	 * Scans messages in the order given to create and returns the first whose QName equals the
	 * argument, or null when the list is empty or nothing matches.
	 */
	public Message getMessage (QName qName) { 
		if(_msg != null && _msg.size() > 0) {
			for(int i=0; i < _msg.size() ; i++) {
				Message message = (Message) _msg.get(i);
				if(message.getQName().equals(qName)) {
					return message;
				}
			}  
		}
		return null;

	}
	/**
	 * Returns null only when no vector exists; an empty vector yields an empty array, whereas
	 * getMessage treats both cases alike.
	 */
	public Message[] getMessages () {
		if (_msg == null)
			return null;
		Message[] ma = new Message[_msg.size()];
		_msg.copyInto(ma);
		return ma;
	}
	public Folder getFolder (QName qName) {return null;}
	public Folder[] getFolders () {
		if (_folder == null)
			return null;
		Folder[] fa = new Folder[_folder.size()];
		_folder.copyInto(fa);
		return fa;
	}

	public QName getDefinationsQName () { return null; }
	public ExtendedElement[] getExtendElements () { return new ExtendedElement[0]; }
	public ExtendedElement getExtendedElement (QName qName) { return null; }
	public boolean hasQName () { return true; }

	public void setTargetNamespace (String targetNS) throws TNSException {}

	public void addBinding (Binding bd) {}

	public void addFolder (Folder pt) {}

	public void addMessage (Message st) {}

	public void addService (Service st) {}

	public int getComponentType()
	{
		return WSDLKeys.WSDL_DEF;
	}

	public NSSchema[] getSchema() { return new NSSchema[0]; }
	public NSRecord[] getRecord() { return new NSRecord[0]; } 

	public void setSchema(NSSchema[] s) { } 
	public void setRecord(NSRecord[] r) { }
}
