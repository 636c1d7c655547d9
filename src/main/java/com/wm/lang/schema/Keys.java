/*
 * String constants used as IData keys and marker values for validation results, errors, warnings
 * and schema source details. The interface extends W3CKeys, so implementers get both sets of
 * names.
 */
package com.wm.lang.schema;

public interface Keys extends W3CKeys
{
	String IS_VALID = "isValid";		
	String ERRORS = "errors";	
	String IS_SUCCESSFUL = "isSuccessful";
	String NSSCHEMA_ARRAY = "schemaArray";
	String NSSCHEMAS = "schemas";
	String WARNINGS = "warnings";	
	String CONVERTER_WARNINGS = "converterWarnings";
    String MESSAGE = "message"; 
    String PREFIX_URI_REFERENCE_PAIRS = "prefixURIReferencePairs";
    String USED_PREFIX_URI_PAIRS = "usedPrefixURIPairs";

    String PATH_NAME = "pathName";
    String ERROR_CODE = "errorCode";
    String ERROR_MESSAGE = "errorMessage";
    String IDENTIFIER = "identifier";
    String LINE_NUMBER = "lineNumber:columnNumber";
    String WARNING_CODE = "warningCode";
    String WARNING_MESSAGE = "warningMessage";
    String SOURCE = "source";
    String PACKAGE_NAME = "packageName";
    String INTERFACE_NAME = "ifcName";		
    String SCHEMA_NAME = "schemaName";
    String TARGET_NAMESPACE = "targetNamespace";
	String DTD_STRING = "dtdString";
	String URL = "url";
	String XSD_SOURCE = "xsdSource";
	/**
	 * DatatypeFactory reads the entry named by KEY_DT_VER to pick a datatype implementation. An
	 * absent entry selects the legacy classes and DT_VER_2 selects the v2 classes.
	 */
	String KEY_DT_VER = "dataTypeVersion";
	String DT_VER_1 = "dtVersion1";
	String DT_VER_2 = "dtVersion2";
	String KEY_PRIMITIVE_TYPE = "primitiveType";

}
