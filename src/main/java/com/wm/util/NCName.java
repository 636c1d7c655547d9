package com.wm.util;

import com.softwareag.g11n.text.NCNameCoder;

/**
 * Validates rules for XML local names (non-namespace-aware identifiers).
 */
public class NCName
{
	static CharacterClassChecker CHARACTER_CLASS_CHECKER = new CharacterClassChecker();
	static NCNameValidator VALIDATOR = new NCNameValidator(CHARACTER_CLASS_CHECKER);
	/**
	 * Read once when the class loads; a property change afterwards has no effect.
	 */
	static boolean encodeXML = Boolean.valueOf(
	   System.getProperty("watt.server.xml.ncname.encode.backward.compatibility","false")).booleanValue();
	
	/**
	 * Validates the specified Name based on the selected encoding scheme
	 * (XML or Java).
	 * <p>
	 * The system property <code>watt.server.xml.ncname.encode.backward.compatibility</code>
	 * can be used to use XML encoding.
	 * 
	 * @param name the prospective name to validate
	 * @return true of the Name is compatible with XML element names; false
	 * otherwise.
	 */
	public static boolean validate(String name)
	{
		// When the property is true, the whole name is checked as an XML name; otherwise only the
		// local-part rules apply.
		if (encodeXML)
		{
			return NCNameCoder.validate(name);
		} 
		else
		{
			return NCNameCoder.validateLocalPart(name);
		}
	}
	
	/**
	 * Encodes the specified Name based on the selected encoding scheme
	 * (XML or Java).
	 * <p>
	 * The system property <code>watt.server.xml.ncname.encode.backward.compatibility</code>
	 * can be used to use XML encoding.
	 * 
	 * @param name the name to encode
	 * @return the encoded name
	 */
	public static String encode(String name)
	{
		if (encodeXML)
		{
			return NCNameCoder.encode(name);
		} 
		else
		{
			return NCNameCoder.encodeLocalPart(name);
		}
	}
	
	/**
	 * Decodes the specified Name.
	 * 
	 * @param name the name to decode
	 * @return the decoded name
	 */
	public static String decode(String name)
	{
		// Decoding does not depend on the property, so it handles either encoding.
		return NCNameCoder.decode(name);
	}	

	/**
	 * Prints one round-trip line and returns whether decode(encode(name)) equals name. An
	 * exception, such as a null name, gives false with a partial line.
	 */
	public static boolean testEncode(String name)
	{
		StringBuffer buf = new StringBuffer();
		boolean success = false;
		try
		{
			buf.append("E> application-defined-name=");
			buf.append(name);
			buf.append("; encoded-name=");
			String encodedName = encode(name);
			buf.append(encodedName);
			buf.append("; decoded-name=");
			String decodedName = decode(encodedName);
			buf.append(decodedName);
			success = (name.equals(decodedName));
			buf.append("; result=");
			if (success)
			{
				buf.append("SUCCESS");
			}
			else
			{
				buf.append("FAILED");
			}
		} 
		catch (Exception ex)
		{

		}
		System.out.println(buf.toString());
		return success;
	}
	
	/**
	 * Prints one line and returns whether decoding encodedName gives actualName; a null actualName
	 * gives false.
	 */
	public static boolean testDecode(String encodedName, String actualName)
	{
		StringBuffer buf = new StringBuffer();
		boolean success = false;
		try
		{
			buf.append("D> encoded-name=");
			buf.append(encodedName);
			buf.append("; decoded-name=");
			String decodedName = decode(encodedName);
			buf.append(decodedName);
			success = (actualName.equals(decodedName));
			buf.append("; result=");
			if (success)
			{
				buf.append("SUCCESS");
			}
			else
			{
				buf.append("FAILED");
			}
		} 
		catch (Exception ex)
		{

		}
		System.out.println(buf.toString());
		return success;
	}	
	
	/**
	 * Returns true when validate matches expectedResult; an exception prints a partial line and
	 * returns false.
	 */
	public static boolean testValidate(String name, boolean expectedResult)
	{
		StringBuffer buf = new StringBuffer();
		boolean success = false;
		try
		{
			buf.append("V> given-name=");
			buf.append(name);
			buf.append("; valid=");
			boolean isValid = validate(name);
			buf.append(isValid);
			success = (expectedResult == isValid);
			buf.append("; result=");
			if (success)
			{
				buf.append("SUCCESS");
			} 
			else
			{
				buf.append("FAILED");
			}
		} 
		catch (Exception ex)
		{

		}
		System.out.println(buf.toString());
		return success;
	}
	
}
