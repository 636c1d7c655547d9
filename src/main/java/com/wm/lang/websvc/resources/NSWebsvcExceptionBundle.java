/*
 * Defines the message catalogue for facility 81, covering web service descriptor and WSDL errors,
 * warnings and status text. Each public constant is a message key made by turning a number into
 * its decimal string, so WSDL_GENERATION_EXCEPTION is the key "9164". The contents table pairs
 * each of those keys with a message pattern whose numbered placeholders such as {0} and {1} take
 * positional arguments. getFacility and getContents hand the facility number and that table to the
 * B2BListResourceBundle base class, and callers name a message only through the constants.
 */
package com.wm.lang.websvc.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Adds no state or logic of its own beyond the key constants and the contents table, both shared
 * by every instance through static fields.
 */
public class NSWebsvcExceptionBundle extends B2BListResourceBundle
{

	/**
	 * What facility these messages belong to
  	 */
	public int getFacility() { return 81; }

  
	/**
	 * Keys are built with String.valueOf, so each constant's value is the plain digit string, here
	 * "9164". A new key must not reuse a number already listed, or two rows in contents would
	 * share one key.
	 */
	public static final String WSDL_GENERATION_EXCEPTION = String.valueOf(9164);
	/**
	 * Its pattern takes four positional arguments, {0} through {3}: attribute, element, operation
	 * and binding. Callers must pass them in that order.
	 */
	public static final String WSDL_ATTRIBUTE_NOT_FOUND_EXCEPTION = String.valueOf(9165);
	public static final String INVALID_USE_IN_OPERATION_EXCEPTION = String.valueOf(9166);
	/**
	 * The literal and encoded signature keys differ in scope. The literal messages forbid "*body"
	 * and "@" names only at the top level, while the encoded ones forbid them in any field.
	 */
	public static final String INVALID_INPUT_SIGNATURE_FOR_LITERAL_SVC_EXCEPTION = String.valueOf(9167);
	public static final String INVALID_OUTPUT_SIGNATURE_FOR_LITERAL_SVC_EXCEPTION = String.valueOf(9168);
	public static final String INVALID_INPUT_SIGNATURE_FOR_ENCODED_SVC_EXCEPTION = String.valueOf(9169);
	public static final String INVALID_OUTPUT_SIGNATURE_FOR_ENCODED_SVC_EXCEPTION = String.valueOf(9170);
	/**
	 * The request header, response header and fault keys for encoded operations each take a second
	 * argument, {1}, naming the header or fault in question, after the operation name in {0}.
	 */
	public static final String INVALID_REQUEST_HEADER_FOR_ENCODED_SVC_EXCEPTION = String.valueOf(9171);
	public static final String INVALID_RESPONSE_HEADER_FOR_ENCODED_SVC_EXCEPTION = String.valueOf(9172);
	public static final String INVALID_FAULT_FOR_ENCODED_SVC_EXCEPTION = String.valueOf(9173);
	/**
	 * The list, table and repeat keys all take two arguments: the operation name in {0} and the
	 * offending field in {1}.
	 */
	public static final String INVALID_INPUT_LIST_FOR_RPC_LITERAL_EXCEPTION = String.valueOf(9174);
	public static final String INVALID_OUTPUT_LIST_FOR_RPC_LITERAL_EXCEPTION = String.valueOf(9175);
	public static final String INVALID_INPUT_TABLE_FOR_LITERAL_EXCEPTION = String.valueOf(9176);
	public static final String INVALID_OUTPUT_TABLE_FOR_LITERAL_EXCEPTION = String.valueOf(9177);
	public static final String INVALID_INPUT_REPEAT_FOR_RPC_LITERAL_EXCEPTION = String.valueOf(9178);
	public static final String INVALID_OUTPUT_REPEAT_FOR_RPC_LITERAL_EXCEPTION = String.valueOf(9179);
    /**
     * The numbering is continuous from 9164 through 9203, so each new key has so far taken the
     * next unused number.
     */
    public static final String UNKNOWN_REFERENCE_EXCEPTION = String.valueOf(9180);
	/**
	 * Unlike UNKNOWN_REFERENCE_EXCEPTION, which takes the missing item and the operation, this
	 * pattern takes only the document type name in {0}.
	 */
	public static final String NSOWNER_NOT_EXISTS_OR_INVALID = String.valueOf(9181);
	public static final String WSDL_SCHEMA_VALIDATION_EXCEPTION = String.valueOf(9182);
	public static final String INVALID_MULTI_BINDER_OPERATIONS = String.valueOf(9183);
	/**
	 * Constants whose names start with WARNING mark non-fatal notices, such as a descriptor with
	 * no operations, but they share the same key space and table as the errors.
	 */
	public static final String WARNING_NO_OPERATIONS = String.valueOf(9184);
	public static final String UNABLE_TO_LOOKUP_OPERATION = String.valueOf(9185);
	public static final String WARNING_SERVICE_NAME_CHANGED = String.valueOf(9186);
	public static final String WARNING_JAX_RPC_HANDLERS_PRESENT = String.valueOf(9187);
	public static final String WARNING_PORT_TYPE_NAME_CHANGED = String.valueOf(9188);
    /**
     * Several keys from here on depend on the Pre-8.2 compatibility mode. Their texts state for
     * each whether it applies when that mode is true or when it is false.
     */
    public static final String INVALID_MIXED_USE_AND_STYLE = String.valueOf(9189);
    public static final String INVALID_MULTIPLE_PORT_TYPES = String.valueOf(9190);
    public static final String INVALID_PART_USING_TYPE_WARNING = String.valueOf(9191);
    /**
     * These two keys are opposite cases of the same setting. The security handler warning applies
     * when compatibility mode is false, and the policies warning applies when it is true.
     */
    public static final String WARNING_SECURITY_HANDLER_IN_82_WSD = String.valueOf(9192);
    public static final String WARNING_POLICIES_IN_PRE82_WSD = String.valueOf(9193);
    public static final String INVALID_HEADER_PART_USING_TYPE = String.valueOf(9194);
	public static final String INVALID_MESSAGE_PART_EXCEPTION = String.valueOf(9195);
	public static final String WARNING_MTOM_STREAMING_DISABLED = String.valueOf(9196);
    /**
     * The SOAP-JMS trigger message needs four arguments: trigger, endpoint alias, binder and
     * descriptor. The alias message that follows needs three, since it has no trigger.
     */
    public static final String ERROR_NO_SOAP_TRIGGER = String.valueOf(9197);
    public static final String ERROR_NO_JMS_PROVIDER_ALIAS = String.valueOf(9198);
    /**
     * The four MEP-change keys each take the list of affected operations as {0}. The consumer key
     * at 9203 takes no arguments.
     */
    public static final String WARNING_MEP_IMPACTED_INONLY2INOUT = String.valueOf(9199);
    public static final String WARNING_MEP_IMPACTED_INOUT2INONLY = String.valueOf(9200);
    public static final String WARNING_MEP_IMPACTED_ROBUSTINONLY2INOUT = String.valueOf(9201);
    public static final String WARNING_MEP_IMPACTED_INOUT2ROBUSTINONLY = String.valueOf(9202);
    public static final String WARNING_MEP_IMPACTED_CONSUMER = String.valueOf(9203);
    /**
     * Numbering resumes at 9205, so 9204 is not assigned to any constant here.
     */
    public static final String INVALID_JMSBINDER_USAGE = String.valueOf(9205);
    /**
     * Its pattern takes three arguments: endpoint alias, binder and the error text that explains
     * the failure.
     */
    public static final String INVALID_JMS_URI = String.valueOf(9206);
    public static final String INVALID_WSDL_MISSING_FAULT_IN_PORTTYPE_OPERATION = String.valueOf(9207);
    public static final String INVALID_WSDL_OPERATION = String.valueOf(9208);
	/**
	 * This key and the refresh, rollback, save and merge keys after it belong to the refresh of a
	 * web service descriptor. Several of those texts state that a failed refresh rolls back to the
	 * last saved version.
	 */
	public static final String WS_NO_NSNODE = String.valueOf(9209);
	public static final String REFRESH_UNSUCCESSFUL = String.valueOf(9210);
	public static final String ROLLBACK_UNSUCCESSFUL = String.valueOf(9211);
	public static final String REFRESHEDWSDSAVE_UNSUCCESSFUL = String.valueOf(9212);
	public static final String MERGEOPR_UNSUCCESSFUL = String.valueOf(9213);
	public static final String INVALID_HEADER_DOCTYPE = String.valueOf(9214);
	public static final String INVALID_FAULT_DOCTYPE = String.valueOf(9215);
	/**
	 * Unlike its neighbours, this key carries a success message with no placeholders, so callers
	 * pass no arguments.
	 */
	public static final String REFRESH_SUCCESS = String.valueOf(9216);
	/**
	 * This is the highest key at 9217, so the next new key would take 9218 unless it fills the
	 * unused 9204.
	 */
	public static final String DOCTYPE_GEN_FAIL = String.valueOf(9217);
	
    /**
     * Holds one two-element row per public key constant, with the key first and the pattern
     * second. Every constant above has exactly one row. The rows do not follow numeric order;
     * WSDL_SCHEMA_VALIDATION_EXCEPTION, 9182, sits second, so rows are matched by key and not by
     * position. Some patterns double an apostrophe, as in ''{0}'' and connector''s, in the style
     * of java.text.MessageFormat patterns. New text with an apostrophe should be written the same
     * way. As an example, WSDL_GENERATION_EXCEPTION with the arguments svcA and timeout would read
     * "Exception occurred during generation of WSDL for service svcA: timeout".
     */
    static final Object[][] contents =
    {
    	{ WSDL_GENERATION_EXCEPTION, "Exception occurred during generation of WSDL for service {0}: {1}" },
    	{ WSDL_SCHEMA_VALIDATION_EXCEPTION, "Invalid WSDL schema generated for the service signatures or the document types referred by the WSD ''{0}''. To view the generated WSDL change the logging level of Namespace(0081) to Trace. \n\nError details: \n\n{1}" },
    	{ WSDL_ATTRIBUTE_NOT_FOUND_EXCEPTION, "Invalid WSDL. Attribute {0} must appear in element {1} at Operation: {2}, Binding: {3}" },
    	{ INVALID_USE_IN_OPERATION_EXCEPTION, "Invalid \"use\" detected in Operation {0} at Binding {1}" },
    	{ INVALID_INPUT_SIGNATURE_FOR_LITERAL_SVC_EXCEPTION, "Input signature of an RPC/Literal or a Document/Literal operation cannot have top-level fields that are named \"*body\" or that begin with the \"@\" symbol. Operation Name : {0}" },
    	{ INVALID_OUTPUT_SIGNATURE_FOR_LITERAL_SVC_EXCEPTION, "Output signature of an RPC/Literal or a Document/Literal operation cannot have top-level fields that are named \"*body\" or that begin with the \"@\" symbol. Operation Name : {0}" },
    	{ INVALID_INPUT_SIGNATURE_FOR_ENCODED_SVC_EXCEPTION, "Input signature of an RPC/Encoded operation cannot have fields named \"*body\" or that begin with the \"@\" symbol. Operation Name : {0}" },
    	{ INVALID_OUTPUT_SIGNATURE_FOR_ENCODED_SVC_EXCEPTION, "Output signature of an RPC/Encoded operation cannot have fields named \"*body\" or that begin with the \"@\" symbol. Operation Name : {0}" },
    	{ INVALID_REQUEST_HEADER_FOR_ENCODED_SVC_EXCEPTION, "Request header of an RPC/Encoded operation cannot have fields named named \"*body\" or that begin with the \"@\" symbol. Operation Name : {0}, Header : {1}" },
    	{ INVALID_RESPONSE_HEADER_FOR_ENCODED_SVC_EXCEPTION, "Response header of an RPC/Encoded operation cannot have fields named \"*body\" or that begin with the \"@\" symbol. Operation Name : {0}, Header : {1}" },
    	{ INVALID_FAULT_FOR_ENCODED_SVC_EXCEPTION, "Fault for an RPC/Encoded operation cannot have fields named \"*body\" or that begin with the \"@\" symbol. Operation Name : {0}, Fault : {1}" },
    	{ INVALID_INPUT_LIST_FOR_RPC_LITERAL_EXCEPTION, "Input signature of an RPC/Literal operation cannot have a List field at the top level. Operation Name : {0} Field : {1}" },
    	{ INVALID_OUTPUT_LIST_FOR_RPC_LITERAL_EXCEPTION, "Output signature of an RPC/Literal operation cannot have a List field at the top level. Operation Name : {0} Field : {1}" },
    	{ INVALID_INPUT_TABLE_FOR_LITERAL_EXCEPTION, "Input signature of an RPC/Literal or a Document/Literal operation cannot have a String Table field. Operation Name : {0} Field : {1}" },
    	{ INVALID_OUTPUT_TABLE_FOR_LITERAL_EXCEPTION, "Output signature of an RPC/Literal or a Document/Literal operation cannot have a String Table field. Operation Name : {0} Field : {1}" },
    	{ INVALID_INPUT_REPEAT_FOR_RPC_LITERAL_EXCEPTION, "Input signature of an RPC/Literal operation cannot have identically named fields at the top level. Operation Name : {0} Field : {1}" },
    	{ INVALID_OUTPUT_REPEAT_FOR_RPC_LITERAL_EXCEPTION, "Output signature of an RPC/Literal operation cannot have identically named fields at the top level. Operation Name : {0} Field : {1}" },
    	{ UNKNOWN_REFERENCE_EXCEPTION, "Unable to find {0}, needed to generate WSDL for operation {1}" },
    	{ NSOWNER_NOT_EXISTS_OR_INVALID, "Cannot find document type {0} needed to generate WSDL" },
    	{ INVALID_MULTI_BINDER_OPERATIONS, "All binders must contain the same operations" },
    	{ WARNING_NO_OPERATIONS, "The web service descriptor does not contain any operations" },
       	{ UNABLE_TO_LOOKUP_OPERATION, "Cannot resolve operation {0} in binding {1}; operation does not have a unique SOAPAction or a unique first element name." },
    	{ WARNING_SERVICE_NAME_CHANGED, "Web service name will change from: {0} to: {1}" },
    	{ WARNING_JAX_RPC_HANDLERS_PRESENT, "JAX-RPC handlers are not supported when the Pre-8.2 compatibility mode is false. The following handlers will be ignored at run time: {0}" },
    	{ WARNING_PORT_TYPE_NAME_CHANGED, "Port type names of all the binders will be changed to \"{0}\". As a result, all bindings in the generated WSDL will use the same port type." },
        { INVALID_MIXED_USE_AND_STYLE, "All binders must have the same binding style and use when Pre-8.2 compatibility mode is false." },
        { INVALID_MULTIPLE_PORT_TYPES, "Multiple port types are not supported when Pre-8.2 compatibility mode is false." },
		{ INVALID_PART_USING_TYPE_WARNING, "The fault has a message part \"{0}\" defined by the type \"{1}\". Message parts in a fault must be defined by the element attribute instead of the type attribute." },
		{ WARNING_SECURITY_HANDLER_IN_82_WSD, "WS Security Handler has no effect when the Pre-8.2 compatibility mode property is false. To enforce WS Security attach WS Policies." },
		{ WARNING_POLICIES_IN_PRE82_WSD, "WS Policies has no effect when the Pre-8.2 compatibility mode property is true." },
		{ INVALID_HEADER_PART_USING_TYPE, "The header has a message part \"{0}\" defined by the type \"{1}\". Message parts in a header must be defined by the element attribute instead of the type attribute." },
		{ INVALID_MESSAGE_PART_EXCEPTION, "Invalid message part(s) defined in the wsdl: {0}" },
		{ WARNING_MTOM_STREAMING_DISABLED, "MTOM streaming is not supported when the Pre-8.2 compatibility mode is true." },        
        { ERROR_NO_SOAP_TRIGGER, "Cannot find SOAP-JMS trigger \"{0}\" specified in the provider Web service endpoint alias \"{1}\" assigned to binder \"{2}\" in the web service descriptor \"{3}\"." },
        { ERROR_NO_JMS_PROVIDER_ALIAS, "Cannot find provider Web service endpoint alias \"{0}\" assigned to binder \"{1}\" in the web service descriptor \"{2}\"."  },      
        { WARNING_MEP_IMPACTED_INONLY2INOUT, "MEP for operations {0} has changed from In-Only MEP to In-Out MEP. As a result, Integration Server will now execute the corresponding response handlers." },
        { WARNING_MEP_IMPACTED_INOUT2INONLY, "MEP for operations {0} has changed from In-Out MEP to In-Only MEP. As a result, Integration Server will no longer execute the corresponding response handler services." },
        { WARNING_MEP_IMPACTED_ROBUSTINONLY2INOUT, "MEP for operations {0} has changed from Robust In-Only MEP to In-Out MEP." },
        { WARNING_MEP_IMPACTED_INOUT2ROBUSTINONLY, "MEP for operations {0} has changed from In-Out MEP to Robust In-Only MEP." },
        { WARNING_MEP_IMPACTED_CONSUMER, "Invoke RefreshConnectors against the Web service descriptor to have the Web service connector''s signature updated to reflect the change to the compatibility mode." },
        { INVALID_JMSBINDER_USAGE, "JMS Binders are not supported when Pre-8.2 compatibility mode is true." },
        {INVALID_JMS_URI, "Error creating JMS URI for the provider Web service endpoint alias \"{0}\" assigned to binder \"{1}\": {2}" },
        {INVALID_WSDL_MISSING_FAULT_IN_PORTTYPE_OPERATION, "Invalid WSDL. wsdl:fault element named {0} must be present in operation {1} of port type {2}"},
        {INVALID_WSDL_OPERATION, "Service first provider Web service descriptors cannot be refreshed. "},
        {WS_NO_NSNODE, "Cannot refresh Web service descriptor. The Web service descriptor cannot be found in the Integration Server namespace." },
        {REFRESH_UNSUCCESSFUL, "Cannot refresh Web service descriptor. Integration Server will rollback to the most recently saved versions of the Web service descriptor and its associated assets." },
        {ROLLBACK_UNSUCCESSFUL, "Cannot roll back Web service descriptor to previously saved version." },
        {REFRESHEDWSDSAVE_UNSUCCESSFUL, "Cannot Save the refreshed Web service descriptor.Integration Server will rollback to the most recently saved versions of the Web service descriptor and its associated assets." },
        {MERGEOPR_UNSUCCESSFUL, "Cannot refresh Web service descriptor. One or more operations cannot be merged. Integration Server will roll back to the most recently saved versions of the Web service descriptor and its associated assets." },
        {INVALID_HEADER_DOCTYPE, "The {0} docTypes folder contained one or more user-defined document types used for headers. These document types were deleted when the Web service descriptor was refreshed." },
        {INVALID_FAULT_DOCTYPE, "The {0} docTypes folder contained one or more user-defined document types used for faults.  These document types were deleted when the Web service descriptor was refreshed." },
        {REFRESH_SUCCESS, "Web service descriptor refreshed successfully." },
        {DOCTYPE_GEN_FAIL, "The document type generation for {0} failed with the following error: {1}." }
    };

    /**
     * Gives the base class the key and pattern table. Any key added as a constant must also get a
     * row in contents, or it has no text to return.
     */
    public Object[][] getContents()
    {
	// Returns the single static array directly, so every instance of the bundle hands back the
	// same table object.
	return contents;
    }
}
