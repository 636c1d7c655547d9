/*
 * Defines numbered message keys for flow-execution errors and the message template for each,
 * served through the resource-bundle base class. Each key is the decimal string of an int from
 * 9001 to 9031, and contents pairs every key with exactly one template. The templates use {n}
 * placeholders for arguments supplied when a message is built, and many wrap those placeholders in
 * doubled single quotes.
 */
package com.wm.lang.flow.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Message bundle for facility 49. Callers look up a template by one of the key constants below.
 */
public class FlowExceptionBundle extends B2BListResourceBundle {  

    /**
     * Each key is built with String.valueOf, so 9001 becomes the string "9001". That string, not
     * the int, is the lookup key.
     */
    public static final String NO_ANCESTOR		= String.valueOf(9001);
    public static final String NO_COMPLEX_GET	= String.valueOf(9002);
    public static final String NO_COMPLEX_PUT	= String.valueOf(9003);
    public static final String NO_COMPLEX_DELETE		 = String.valueOf(9004);
    public static final String FAILED_INPUT_VALIDATION	 = String.valueOf(9005);
    public static final String FAILED_OUTPUT_VALIDATION	 = String.valueOf(9006);
    public static final String NO_INPUT_VALIDATOR		 = String.valueOf(9007);
    public static final String NO_OUTPUT_VALIDATOR		 = String.valueOf(9008);
    public static final String NO_PROP_SWITCH			 = String.valueOf(9009);
    /**
     * The template fills {0} with the location, {1} with the unknown service and {2} with the
     * calling service. Arguments must therefore be passed in that order even though {2} appears
     * first in the text.
     */
    public static final String BAD_PROP_SERVICE			 = String.valueOf(9010);
    public static final String NO_PROP_IN_ARRAY			 = String.valueOf(9011);
    public static final String INVALID_SWITCH_LABEL		 = String.valueOf(9012);
    public static final String TIMEOUT = String.valueOf(9013);
    public static final String BAD_SCOPE = String.valueOf(9014);
    public static final String BAD_LABEL = String.valueOf(9015);
    public static final String BAD_SCOPE_PATH = String.valueOf(9016);
    public static final String ILLEGAL_PATH = String.valueOf(9017);
    /**
     * The name suggests a copy failure, but the template reads "The path has been used: {0}" and
     * takes one argument. PATH_USED below takes none.
     */
    public static final String CANT_COPY_PATH = String.valueOf(9018);
    public static final String BAD_COPY = String.valueOf(9019);
    public static final String NULL_FLOWMAP = String.valueOf(9020);
    public static final String PATH_USED = String.valueOf(9021);
    public static final String DATA_TYPE_NOT_MATCH = String.valueOf(9022);
    public static final String UNLABELED = String.valueOf(9023);
    public static final String CANNOT_COPY = String.valueOf(9024);
    public static final String INVALID_SOURCE_PATH = String.valueOf(9025);
    public static final String INVALID_TARGET_PATH = String.valueOf(9026);
    public static final String TRANSFORMER_LOOP_ERR = String.valueOf(9027);
    public static final String INVOKE_FOR = String.valueOf(9028);
    public static final String TRANSFORMER = String.valueOf(9029);
    public static final String REQUEST_TO_TERMINATE = String.valueOf(9030);
    /**
     * This is the highest key in use. A new key needs its own unused number and a matching row in
     * contents, or it has no template.
     */
    public static final String GLOBAL_VARIABLE_DOES_NOT_EXIST = String.valueOf(9031);

    /**
     * Fixed facility number for this bundle, which the base class can use to group these messages.
     */
    public int getFacility()
    {
        return 49;
    }

    /**
     * Returns the same static table on every call, not a fresh array.
     */
    public Object[][] getContents()
    {
        return contents;
    }

    /**
     * Row order does not follow key order, since lookup goes by the key in column 0. Each row is a
     * two-element array of key and template, and no key appears twice.
     */
    static final Object[][] contents = {
        {
            FAILED_INPUT_VALIDATION, "Input validation for service ''{0}'' failed: ''{1}''"
        }, {
            FAILED_OUTPUT_VALIDATION, "Output validation for service ''{0}'' failed: ''{1}''"
        }, {
            NO_INPUT_VALIDATOR, "Failure creating input validator for ''{0}''"
        }, {
            NO_OUTPUT_VALIDATOR, "Failure creating output validator for ''{0}''"
        }, {
            NO_ANCESTOR, "FlowExit ''{0}'' -- no valid ancestor to exit from $loop"
        }, {
            NO_COMPLEX_GET, "get: complex path is not supported"
        }, {
            NO_COMPLEX_PUT, "put: complex path is not supported"
        }, {
            NO_COMPLEX_DELETE, "delete: complex path is not supported"
        }, {
            NO_PROP_SWITCH, "Missing required property 'switch' at ''{0}''"
        }, {
            BAD_PROP_SERVICE, "Service ''{2}'' invoking unknown service ''{1}'' at ''{0}''. The service may have been renamed, moved or disabled."
        }, {
            NO_PROP_IN_ARRAY, "Missing required property 'in-array' at ''{0}''"
        }, {
            INVALID_SWITCH_LABEL, "Cannot define 'switch' and use label conditions at ''{0}''"
        }, {
            TIMEOUT, "Timeout at ''{0}''"
        }, {
            BAD_SCOPE, "Scope ''{0}'' not found or invalid "
        }, {
            BAD_LABEL, "FlowExit ''{0}'' - label not found: ''{1}''"
        }, {
            BAD_SCOPE_PATH, "Invalid scope path"
        }, {
            ILLEGAL_PATH, "(1) Illegal path from: ''{0}''"
        }, {
            CANT_COPY_PATH, "The path has been used: {0}"
        }, {
        	BAD_COPY, "More than one copy into the path with different common parent(s)."
        }, {
        	NULL_FLOWMAP, "FlowMap is null"
        }, {
        	PATH_USED, "The path is used."
        }, {
        	DATA_TYPE_NOT_MATCH, "Data type does not match the path."
        }, {
        	UNLABELED, "unlabeled"
        }, {
        	CANNOT_COPY, "Cannot make the copy from: {0} to: {1}"
        }, { 
        	INVALID_SOURCE_PATH, "Invalid source path."
        }, { 
        	INVALID_TARGET_PATH, "Invalid target path."
        }, {
        	TRANSFORMER_LOOP_ERR, "Error at {0} - Transformers cannot loop over list elements"
        }, {
        	INVOKE_FOR, "Invoke for {0}"
        }, {
        	TRANSFORMER, "Transformer {0}"
        }, {
        	REQUEST_TO_TERMINATE, "User {0} issued request to terminate the flow."
        }, {
        	GLOBAL_VARIABLE_DOES_NOT_EXIST, "Global Variable {0} does not exist."
        }
    };
    
}
