package com.wm.util.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Exception messages for facility 77, which FacilitiesBundle names "com.wm.util". The keys are
 * decimal strings from 9001 upward, and the same numbers are reused as keys by
 * ValidationExceptionBundle. This does not clash because each bundle reports its own facility.
 */
public class UtilExceptionBundle extends B2BListResourceBundle {

    /**
     * Each key is built from an int with String.valueOf, so it is compared as the decimal text,
     * here "9001". A new constant needs the next unused number and a matching row in contents, or
     * the lookup throws MissingResourceException.
     */
    public static final String BYTEOUTPUTBUFFER_IO = String.valueOf(9001);
    public static final String FASHHASH_NOSUCHELEMENT = String.valueOf(9002);
    public static final String FILE_IO_DIR = String.valueOf(9003);
    public static final String FILE_IO_FILE = String.valueOf(9004);
    public static final String STRINGSET_NOSUCHELMENT = String.valueOf(9005);
    public static final String UNKNOWN_ENCODING = String.valueOf(9006);
    public static final String INVALID_ENCODING = String.valueOf(9007);
    public static final String INVALID_JOIN_TYPE = String.valueOf(9008);
    public static final String INVALID_LOCALNAME0 = String.valueOf(9009);
    public static final String INVALID_LOCALNAME1 = String.valueOf(9010);
    public static final String EMPTY_NAMESPACE_NAME = String.valueOf(9011);
    public static final String INVALID_LOCALNAME2 = String.valueOf(9012);
    public static final String PREFIX_WO_NAMESPACE = String.valueOf(9013);
    public static final String INVALID_NC_NAME = String.valueOf(9014);
    public static final String RESV_DATAINUSE_GT_DATARESERVED = String.valueOf(9015);
    /**
     * The trailing comments copy the message text. If a row in contents changes, the copy here
     * becomes stale, because nothing links the two.
     */
    public static final String INVALID_PRIVATE_KEY = String.valueOf(9016);  //"Provided private key {0} is invalid."
    public static final String IO_EXCEPTION_WHILE_READING_KEY_FILE = String.valueOf(9017);  //"Unable to read the key/certificate file(s) {0}."
    public static final String INVALID_CERTIFICATE = String.valueOf(9018); //"Provided certificate(s) {0} is/are invalid."
    public static final String LVLCHNG_COMP_CODE_NULL = String.valueOf(9019); //"Parameter \"componentCode\" is required and it cannot be null."
    public static final String LVLCHNG_COMP_CODE_INVALID = String.valueOf(9020); //"Supplied \"componentCode\" is not valid."
    public static final String LVLCHNG_LISTENER_NULL = String.valueOf(9021); //"Parameter \"listener\" is required and it cannot be null."
    public static final String DUPLICATE_READ_NOT_ALLOWED = String.valueOf(9022); //"XOPObject content cannot be read more than once."
    public static final String INVALID_XML_PROVIDED = String.valueOf(9023); //"Error while parsing the \"{0} {1}\" XML string. Parser error: {2}; XML: {3}"
    public static final String INVALID_REFERENCE_PARAMETER_PROVIDED = String.valueOf(9024); //"Error while parsing the \"{0} {1}\" XML string. The XML that you specify should be namespace qualified. XML: {2}"
    
    

    /**
     * The rows are matched to keys by the constants, not by position. The {n} placeholders are
     * MessageFormat-style arguments, so the number and order of arguments a caller passes must
     * match the indices used here. INVALID_XML_PROVIDED, for example, expects four arguments, {0}
     * to {3}.
     */
    static final Object[][] contents = {
        { BYTEOUTPUTBUFFER_IO, "Stream is already closed" },
        { FASHHASH_NOSUCHELEMENT, "FastHashEnumerator" },
        { FILE_IO_DIR, "Source directory does not exist" },
        { FILE_IO_FILE, "Source File not a directory" },
        { STRINGSET_NOSUCHELMENT, "StringSetEnumerator" },
        { UNKNOWN_ENCODING, "Could not determine encoding of file {0}" },
        { INVALID_ENCODING, "Invalid encoding, {0}, specified for file {1}" },
        { INVALID_JOIN_TYPE, "Invalid Join type" },
        { INVALID_LOCALNAME0, "Local name cannot be null" },
        { INVALID_LOCALNAME1, "Local name cannot be an empty string." },
        { EMPTY_NAMESPACE_NAME, "Namespace name cannot be an empty string." },
        { INVALID_LOCALNAME2, "Invalid value {0} specified for local name." },
        { PREFIX_WO_NAMESPACE, "Document to XSD error: Field {0} cannot be represented in XML Schema. The field name contains a prefix but an XML Namespace property is not assigned to the field" },
        { INVALID_NC_NAME, "Document to XSD error: Field {0} cannot be represented in XML Schema. The field name does not conform to the XML NCName definition" },
        { RESV_DATAINUSE_GT_DATARESERVED, "The amount of data needed is greater than the amount of data reserved." },
        { INVALID_PRIVATE_KEY, "Provided private key {0} is invalid." },
        { IO_EXCEPTION_WHILE_READING_KEY_FILE, "Unable to read the key/certificate file(s) {0}." },
        { INVALID_CERTIFICATE, "Provided certificate(s) {0} is/are invalid." },
        { LVLCHNG_COMP_CODE_NULL, "Parameter \"componentCode\" is required and it cannot be null." },
        { LVLCHNG_COMP_CODE_INVALID, "Supplied \"componentCode\" is not valid." },
        { LVLCHNG_LISTENER_NULL, "Parameter \"listener\" is required and it cannot be null." },
        { DUPLICATE_READ_NOT_ALLOWED, "XOPObject content cannot be read more than once."},
        { INVALID_XML_PROVIDED, "Error while parsing the \"{0} {1}\" XML string. Parser error: {2}; XML: {3}"},
        { INVALID_REFERENCE_PARAMETER_PROVIDED, "Error while parsing the \"{0} {1}\" XML string. The XML that you specify should be namespace qualified. XML: {2}"}
    };

    /**
     * Retrieve the facility code with which these messages are associated
     * @return the facility code with which these messages are associated
     */
    @Override
    public int getFacility() {
        // This must stay in step with the "77" entry in FacilitiesBundle, which supplies the
        // display name for this facility.
        return 77;
    }

    /**
     * Overrides getContents() in ListResourceBundle.
     * Returns an array of message names, and the messages themselves.
     */
    @Override
    public Object[][] getContents() {
        // Exposes the static array without copying it, so changes made through the returned array
        // affect all users of this class.
        return contents;
    }
}
