package com.wm.lang.ns.wsd;

import com.wm.lang.ns.NSField;
import com.wm.lang.schema.Reserve;
import com.wm.util.Name;
import com.wm.util.QName;

/**
    This validator in essence wraps the Reserve validation of legal 
    fields and reports a field that is not in the reserve list as invalid.

    For attributes this is just the bare XML schema declared attributes.

    For the envelope top level, the validation checks that the attribute is a valid
    SOAP attribute (only mustUnderstand is allowed) and that it appears in
    the namespace of the SOAP Envelope (it is an error to use any other 
    namespace.)
*/
public class NoAttributes implements FieldValidator
{
	public static final Name XMLNS_SOAP_ENV_NAMESPACE = Name.create("http://schemas.xmlsoap.org/soap/envelope/");
	static Reserve<QName> reserve = Reserve.current();
	// by default don't allow soapenv:mustUnderstand
	boolean allowMustUnderstand;

	/**
	 * Passing true lets mustUnderstand through at depth 0; every other top-level attribute is
	 * still rejected.
	 */
	public NoAttributes(boolean allowMustUnderstand) {
		this.allowMustUnderstand = allowMustUnderstand;
	}

	/**
	   Returns true if the field is valid, otherwise false.

	   @param f the NSField to validate.
	   @param depth the message nesting depth for the field.  zero-based.
	   @return true if the field is valid, otherwise false.
	*/
	@Override
	public boolean isValid(NSField f, int depth) {
		return isValid(f.getName(), f.getXmlNamespace(), depth);
	}

	/**
	   Returns true if the field is valid, otherwise false.

	   @param fieldName the field name.
	   @param xmlns the namespace of the field.
	   @param depth the message nesting depth for the field.  zero-based.
	   @return true if the field is valid, otherwise false.
	*/
	protected boolean isValid(String fieldName, Name xmlns, int depth) {
		boolean retval = true;
		if (fieldName.startsWith("@")) {
			// @ indicates attribute
			if (xmlns == null) {
				retval = false;
			}
			else if (depth == 0) {
				// Depth 0 is the envelope top level, where an attribute passes only if
				// mustUnderstand is enabled, sits in the SOAP envelope namespace and has that
				// local name, ignoring case and any prefix.
				if (!allowMustUnderstand || !XMLNS_SOAP_ENV_NAMESPACE.equals(xmlns) 
						|| !(cleanField(fieldName).equalsIgnoreCase("mustUnderstand"))) {
					// if it's not mustUnderstand in the right namespace 
					// then it's not legal.
					retval = false;
				}
			}
			else {
				// check if it's a reserved attribute
				String attributeName = cleanField(fieldName.substring("@".length()));
				// Unlike the depth-0 branch, the leading "@" is stripped before the prefix, so
				// "@xsi:type" is looked up with local name "type" in the field's namespace.
				QName qname = QName.create(xmlns.toString(), attributeName);
				if (!reserve.contains(qname)) {
					retval = false;
				}
			}
		}
		else if (fieldName.equalsIgnoreCase("*body")) {
			// *body is not allowed
			retval = false;
		}
		return retval;
	}
	
	/**
	 * Drops everything up to and including the first colon, so "soapenv:mustUnderstand" becomes
	 * "mustUnderstand"; a name with no colon, or one starting with a colon, is returned unchanged.
	 */
	String cleanField(String name) {
		String retval = name;
		int index = name.indexOf((int)':');
		if (index > 0) {
			retval = name.substring(++index);
		}
		return retval;
	}
}
