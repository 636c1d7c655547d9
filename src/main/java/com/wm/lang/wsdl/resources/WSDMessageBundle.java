/*
 * Resource bundle that maps numeric message codes, held as strings, to message texts for facility
 * 92. The constants hold the string form of each code so that callers such as XSDGenerator can
 * pass a code together with this bundle class to WSDException. getContents returns the
 * code-to-text table, whose texts carry placeholders such as {0} and {1} for the caller's
 * arguments.
 */
package com.wm.lang.wsdl.resources;

import com.wm.util.B2BListResourceBundle;

public class WSDMessageBundle extends B2BListResourceBundle {
	/**
	 * Each constant is String.valueOf of its code, so its value equals a key in contents;
	 * NODE_IS_NULL is "9105", for example.
	 */
	public static final String ELEMENT_AND_TYPE_CANNOT_COEXIST = String
			.valueOf(9101);
	public static final String NOT_A_VALID_WSD = String.valueOf(9102);
	public static final String UNABLE_TO_PARSE = String.valueOf(9103);
	public static final String NOT_SUPPORT_REDEFINE = String.valueOf(9104);
	public static final String NODE_IS_NULL = String.valueOf(9105);
	public static final String CANNOT_CONVERT_TABLE_TO_XSD = String
			.valueOf(9106);
	public static final String PORT_NULL_EXTENTED_ELEMENT = String
			.valueOf(9107);
	public static final String BASE_TYPE_IS_NULL = String.valueOf(9108);
	public static final String FILE_NOT_FOUND = String.valueOf(9109);
	public static final String INVALID_GENERATEXSD_PARAM = String.valueOf(9111);
	public static final String INVALID_SERVICE_SIGNATURE = String
			.valueOf(9112);
	public static final String WS_UNSUPPORTED_EXTENSION = String.valueOf(9113);
	public static final String ARRAY_TYPE_INVALID_QNAME = String.valueOf(9114);
	public static final String ARRAY_TYPE_NO_BRACKET = String.valueOf(9115);
	public static final String ARRAY_TYPE_INVALID_RANK_SIZE = String
			.valueOf(9116);
	public static final String INVALID_URI_SYNTAX = String.valueOf(9117);
	public static final String PORT_NOT_UNIQUE = String.valueOf(9118);
	public static final String MISSING_LOCATION = String.valueOf(9119);
	/**
	 * This code lies outside the 9101 to 9119 range used by the other constants, but its text is
	 * still in the same table below.
	 */
	public static final String WSI_ERROR_NAMESPACE = String.valueOf(9045);

	public int getFacility() {
		// A fixed value, returned on every call regardless of the message code.
		return 92;
	}

	public Object[][] getContents() {
		return contents;
	}

	/**
	 * Keys must match the constant strings exactly, since a code without a matching row has no
	 * text. Every constant above has a row here.
	 */
	static final Object[][] contents = {

	{ "9101", "Cannot specify both 'element' and 'type'." },
			{ "9102", "{0}: not a valid web service description document" },
			{ "9103", "{0}: invalid file, unable to parse root element" },
			{
					"9104",
					"Detected use of 'redefine' - webMethods Integration Server does not support it." },
			{ "9105",
					"Cannot find the specified Document Type or input/output parameter." },
			{
					"9106",
					"Field {0} is multi-dimensional which cannot be converted to xsd without using SOAP_ARRAY" },
			{ "9107", "Port {0} is missing required extended element. " },
			{ "9108", "SimpleType {0} does not have base type. " },
			{ "9109", "The system cannot find {0}" },
			{ "9111", "Element must be a document type, service, or specification" },
			{ "9112", "The service does not have a valid signature" },
			{ "9045",
					"A WS-I compliant Web Service Descriptor cannot contain a header or fault with a different namespace. Source: {0}" },
			{ "9113", "Unknown ExtensibleElement ''{0}''" },
			{ "9114",
					"Invalid WSDL; 'arrayType' attribute value {0} is malformed. Invalid QName {1}" },
			{
					"9115",
					"Invalid WSDL; 'arrayType' attribute value {0} is malformed. It should contain characters '[' and ']'" },
			{
					"9116",
					"Invalid WSDL; 'arrayType' attribute value {0} is malformed. Invalid rank size {1}" },
			{
					"9117",
					"Invalid WSDL; URISyntaxException - Invalid URI found in the {0} attribute of the {1} element - BASE={2} URI={3}" },
			{ "9118", "Port ''{0}'' is not unique within service ''{1}''" },
			{ "9119", "Schema definition not found for imported namespace(s):{0}" } };
}
