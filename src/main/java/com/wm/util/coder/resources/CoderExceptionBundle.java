package com.wm.util.coder.resources;

import com.wm.util.B2BListResourceBundle;

/** 
 * Resource messages for IData Coders.
 */

public class CoderExceptionBundle extends B2BListResourceBundle
{

	/**
	 * Number value of 9001.
	 */
	public static final String IDATABINCODER_DECODE_IO = String.valueOf(9001);

	/**
	 * Number value of 9002.
	 */
	public static final String IDATAXMLCODER_DATATYPE = String.valueOf(9002);

	/**
	 * Number value of 9003.
	 */
	public static final String IDATAXMLCODER_ENCODING = String.valueOf(9003);

	/**
	 * Number value of 9004.
	 */
	public static final String IDATAXMLCODER_DECODING = String.valueOf(9004);

	/**
	 * Number value of 9005.
	 */
	public static final String IDATAXMLCODER_DECODING_1 = String.valueOf(9005);

	/**
	 * Number value of 9006.
	 */
	public static final String IDATAXMLCODER_DECODING_2 = String.valueOf(9006);

	/**
	 * Number value of 9007.
	 */
	public static final String IDATAXMLCODER_RECORDDECODE = String.valueOf(9007);

	/**
	 * Number value of 9008.
	 */
	public static final String RPCBINCODER_UNSUPPORT = String.valueOf(9008);

	/**
	 * Number value of 9009.
	 */
	public static final String XMLCODER_ROOTNULL = String.valueOf(9009);

	/**
	 * Number value of 9010.
	 */
	public static final String XMLCODER_ROOTTAG = String.valueOf(9010);

	/**
	 * Number value of 9011.
	 */
	public static final String XMLCODERWRAPPER_FILE = String.valueOf(9011);

	/**
	 * Number value of 9012.
	 */
	public static final String JSONCODER_INVALID_JSON_STREAM = String.valueOf(9012);

	/**
	 * Number value of 9013.
	 */
	public static final String JSONCODER_NO_OBJECT_END = String.valueOf(9013);

	/**
	 * Number value of 9014.
	 */
	public static final String JSONCODER_INCORRECT_SYNTAX = String.valueOf(9014);

	/**
	 * Number value of 9015.
	 */
	public static final String JSONCODER_NO_OBJECT_START = String.valueOf(9015);

	/**
	 * Number value of 9016.
	 */
	public static final String JSONCODER_NO_ARRAY_END = String.valueOf(9016);

	/**
	 * Number value of 9017.
	 */
	public static final String JSONCODER_INVALID_INT_NUMBER = String.valueOf(9017);
	
	/**
	 * Number value of 9018.
	 */
	public static final String JSONCODER_INVALID_LONG_NUMBER = String.valueOf(9018);
	
	/**
	 * Number value of 9019.
	 */
	public static final String JSONCODER_INVALID_FLOAT_NUMBER = String.valueOf(9019);
	
	/**
	 * Number value of 9020.
	 */
	public static final String JSONCODER_INVALID_DOUBLE_NUMBER = String.valueOf(9020);
	
	/**
	 * Number value of 9021.
	 */
	public static final String PROTOBUF_COMPILER_ERROR = String.valueOf(9021);

	/**
	 * Number value of 9022.
	 */
	public static final String PROTOBUF_CODER_NO_DESCRIPTOR = String.valueOf(9022);

	/**
	 * Number value of 9023.
	 */
	public static final String PROTOBUF_CODER_UNSUPPORTED_DATATYPE = String.valueOf(9023);
	/**
	 * Get the facility value for exceptions. See {@link B2BListResourceBundle#getFacility}.
	 * @return the integer facility value
	 */
	@Override
	public int getFacility()
	{
		// Every message in this bundle is reported under this facility value.
		return 76;
	}

	/**
	 * Returns the message contents of this bundle. See {@link B2BListResourceBundle#getContents}.
	 * @return Object[][] the contents
	 */
	@Override
	public Object[][] getContents()
	{
		// Returns the shared array itself, so callers see the same rows.
		return contents;
	}

	/**
	 * Each row pairs a key constant with its message pattern. The keys are the decimal strings
	 * "9001" to "9023", and each must stay distinct. {0}, {1} and so on are filled from the
	 * caller's arguments in order. A new message needs a new constant and a matching row here. Two
	 * keys carry identical text, but they stay separate entries.
	 */
	static final Object[][] contents = 
	{
		{ IDATABINCODER_DECODE_IO, "Unsupported RPC type: {0}" },
		{ IDATAXMLCODER_DATATYPE, "incorrect IDataXMLCoder file format: no element 'IDataXMLCoder' found" },
		{ IDATAXMLCODER_ENCODING, "encoding {0}" },
		{ IDATAXMLCODER_DECODING, "decoding: {0} ex:{1}" },
		{ IDATAXMLCODER_DECODING_1, "decoding: boolean ex:{0}" },
		{ IDATAXMLCODER_DECODING_2, "decoding: {0}" },
		{ IDATAXMLCODER_RECORDDECODE, "decoding: No null-arg create method in class: {0}" },
		{ RPCBINCODER_UNSUPPORT, "Unsupported RPC type: {0}" },
		{ XMLCODER_ROOTNULL,  "Root element is null" },
		{ XMLCODER_ROOTTAG, "Sibling root element is null rootTag:{0} localName:{1} root:{2}"},
		{ XMLCODERWRAPPER_FILE, "illegal file format" },
		{ JSONCODER_INVALID_JSON_STREAM, "Invalid state. JSON input stream does not start with the  \"{\" character." },
		{ JSONCODER_NO_OBJECT_END, "Invalid state. JSON Object in the input stream does not end with  \"}\" character." },
		{ JSONCODER_INCORRECT_SYNTAX, "Invalid state. JSON input stream contains incorrect syntax." },
		{ JSONCODER_NO_OBJECT_START, "Invalid state. JSON Object in the input stream does not start with \"{\" character."},
		{ JSONCODER_NO_ARRAY_END, "Invalid state. Array in the JSON input stream does not end with \"]\" character."},
		{ JSONCODER_INVALID_INT_NUMBER, "Numeric value ({0}) for field {1} is outside the range for integer values. Integers must be within the range of -2147483648 to 2147483647. Error:{2}"},
		{ JSONCODER_INVALID_LONG_NUMBER, "Numeric value ({0}) for field {1} is outside the range for long numbers. Long numbers must be within the range of -9223372036854775808 to 9223372036854775807. Error:{2}"},
		{ JSONCODER_INVALID_FLOAT_NUMBER, "Numeric value ({0}) for field {1} is outside the range for float values. Error:{2}"},
		{ JSONCODER_INVALID_DOUBLE_NUMBER, "Numeric value ({0}) for field {1} is outside of the range for double values. Error:{2}"},
		{ PROTOBUF_COMPILER_ERROR, "Error invoking the protocol buffer compiler. Error: {0}" },
		{ PROTOBUF_CODER_NO_DESCRIPTOR, "Protocol buffer coder cannot find descriptor in document type: {0}" },
		{ PROTOBUF_CODER_UNSUPPORTED_DATATYPE, "Protocol buffer coder cannot handle data type {0} for field {1} in document type: {2}. Error: {3}" }
	};
}
