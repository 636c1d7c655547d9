package com.wm.lang.wsdl;

import com.wm.util.QName;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * One input, output, fault or header of an operation, tied to a message and carrying its own
 * extended elements.
 */
public final class Signature extends WSDComponent {
	//-- Variables
	/**
	 * Message associated with this Signature
	 */
	Message _msg;
	/**
	 * Extended Elements specific to this signature
	 */
	Vector<ExtendedElement> _extElements;
	/**
	 * Type of this signature
	 */
	int _sigType;
	/**
	 * Name of this Signature.
	 */
	String _name;
	
	private String recordName;

	/**
	 * Possible values for Signature Type
	 */
	public static final int TYPE_INPUT = 0;
	public static final int TYPE_OUTPUT = 1;
	public static final int TYPE_FAULT = 2;
	public static final int TYPE_HEADER = 3;
	
	/**
	 * Set independently of _sigType, so a signature typed TYPE_INPUT is not reported as input
	 * unless setInputSignature(true) is called.
	 */
	private boolean _inputSignature = false; // to identify whether signature is input signature or not.
	
	//-- Constructor
	private Signature () {}

	@SuppressWarnings("unchecked")
	private Signature (Message msg, Vector extElements, int sigType, String name) {
		_msg = msg;
		_extElements = extElements;
		_sigType = sigType;
		_name = name;
	}	
	
	//-- Static Methods

	/**
	 * Create new signature
	 * @param msg  Message associated with this signature 
	 * @param ea an array of Extended Elements specific to this signature
	 * @param sigType type of this signature
	 * @param name String name of this signature
	 * 
	 * @return Signature 	
	 */
	public static Signature create (Message msg, ExtendedElement[] ea, int sigType, String name) {
		Vector extElements = toVector(ea);
		return new Signature(msg, extElements, sigType, name);
	}	
	
	/**
	 * Gets the message
	 * @return Message
	 */
	public Message getMessage () { return _msg; }

	public String getName () { return _name;}
	public QName getQName () { return null;}
	/**
	 * Returns null rather than an empty array when no extended elements were given.
	 */
	public ExtendedElement[] getExtendedElements () 
	{
		if (_extElements != null) {
			
			int len = _extElements.size();
			ExtendedElement[] eArray = new ExtendedElement[len];
			_extElements.copyInto(eArray);
			return eArray;
		}
		 return null;
	}

	public ExtendedElement getExtendedElement (QName qName) 
	{
		if (_extElements == null)
			return null;
		ExtendedElement ee = null;
		
 		//-- traverse through the vector looking for the extended element
		//-- with the given QName instance
		for (int i = 0; i < _extElements.size(); i++) {	
			ee = _extElements.elementAt(i);		
			// Reference comparison: only the same QName instance matches, and a null element in
			// the vector throws NullPointerException.
			if (ee.getQName() == qName)
				return ee;
		}
		return null;
	}
	public int getSigType () { return _sigType; }	
	
	public boolean hasQName () { return false; }	
	
	public int getComponentType() 
	{
		return WSDLKeys.SIGNATURE;
	}

	public boolean isInputSignature() {
		return _inputSignature;
	}

	/**
	 * sets the signature type as input type or not.
	 * @param inbound true if this is an input signature
	 */
	public void setInputSignature(boolean inbound) {
		_inputSignature = inbound;
	}
	
	
	/**
	 * This method merely splits the extended attribute value and returns the array of message parts 
	 * @return the message part names, or null if no extended element has a parts attribute
	 */
	public String[] getParts(){
		List <String> partLst = null;
		String[] parts = null;
		String partsName = null;
		partsName = WSDLKeys.WSD_KEY_PARTS;
		String tempPart=null;
		
		
		if (_extElements != null) {
			
			for (ExtendedElement ee:_extElements) {
				
			// Looks up the attribute by a QName with no namespace, so a namespaced "parts"
			// attribute is not found.
			if (ee.getExtAttr(QName.create(null, partsName))!= null)
				{	
				// The list is created lazily so that null, not an empty array, marks the case
				// where no element carries the attribute; an attribute of only spaces still yields
				// an empty array.
				if (partLst == null)
					partLst = new ArrayList<String>();
					
					tempPart = ee.getExtAttr(QName.create(null, partsName)).getValue();
					StringTokenizer strTokenizer = new StringTokenizer(tempPart," "); 
					while(strTokenizer.hasMoreTokens()){
						partLst.add(strTokenizer.nextToken());
					}
				}
			}
		}
		if (partLst!= null)
			parts = partLst.toArray(new String[partLst.size()]);		
		return parts;
	}
	public void setRecordName(String recordName) {
		this.recordName = recordName;
	}
	
	public String getRecordName() {
		return recordName;
	}
	
}
