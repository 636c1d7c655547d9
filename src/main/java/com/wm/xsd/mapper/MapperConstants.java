/*
 * Holds constants shared by the mapper classes that implement this interface. They cover default
 * option values, the special field-name markers, pieces used to name generated files and types,
 * the XML Schema namespace URIs as strings and as Names, and qualified names for built-in schema
 * types and SOAP encoding arrays.
 */
package com.wm.xsd.mapper;

import com.wm.util.Name;
import com.wm.util.QName;

public interface MapperConstants {
  
    /**
     * Field_QName_Tag strips this one leading character from an attribute field name before
     * composing its QName, and MapperContext.addNamespace strips it from a prefix.
     */
    public static final String ATTRIBUTE_PREFIX = "@";
    public static final boolean DEFAULT_USE_SOAP_RPC_STYLE = false;
    public static final boolean DEFAULT_USE_SOAP_LITERAL_STYLE = false;
    public static final boolean DEFAULT_GENERATE_TYPE_NAME_WITH_PREFIX = true;
    public static final boolean DEFAULT_USE_SCHEMA_LOCATION = false;
    public static final boolean DEFAULT_USE_TOP_LEVEL = false;    
    public static final boolean DEFAULT_USE_WRAPPER_COMPLEX_TYPES_FOR_INPUT_DOCUMENT_TYPES = true;
    public static final boolean DEFAULT_REPORT_RECURSION_WARNING =  true;
    
	/**
	 * Field_QName_Tag matches *body as a prefix but *any and *doctype only exactly; none of the
	 * three gets a QName.
	 */
	public static final String STARBODY = "*body";
	public static final String STARANY = "*any";
	public static final String STARDOCTYPE = "*doctype";	
    public static final String ARRAY_OF = "ArrayOf";
    public static final String TABLE_OF = "TableOf";
    /**
     * A schema file name is a namespace prefix plus this suffix, as in dx.xsd; a schema with no
     * target namespace uses no-tns.xsd instead.
     */
    public static final String XSD_POSTFIX = ".xsd";
    public static final String ROOT = "tns";
    public static final String NO_TNS_FILE_NAME = "no-tns.xsd";
	  
    public static final String SCHEMA_REC_10 = "http://www.w3.org/2001/XMLSchema";
    // the older definition that we accept, too:
    public static final String SCHEMA_1999 = "http://www.w3.org/1999/XMLSchema";
    public static final String SCHEMA_10_2000 = "http://www.w3.org/2000/10/XMLSchema";
    public static final String SCHEMA_08_2000 = "http://www.w3.org/2000/08/XMLSchema";
    
    /**
     * MapperContext puts these four Names into the set it checks in isFromW3CSchemaNS.
     */
    public static final Name SCHEMA_REC_10_NAME = Name.create(SCHEMA_REC_10);
    public static final Name SCHEMA_10_2000_NAME = Name.create(SCHEMA_10_2000);
    public static final Name SCHEMA_08_2000_NAME = Name.create(SCHEMA_08_2000);
    public static final Name SCHEMA_1999_NAME = Name.create(SCHEMA_1999);
        
    public static final QName REC_STRING = QName.create(SCHEMA_REC_10, "string");
    public static final QName REC_ANY_SIMPLETYPE = QName.create(SCHEMA_REC_10, "anySimpleType");
    public static final QName REC_ANY_TYPE = QName.create(SCHEMA_REC_10, "anyType");
    
    public static final QName URSIMPLETYPE = QName.create(SCHEMA_1999, "urSimpleType");
    
    public static final String SOAP_ENC = "http://schemas.xmlsoap.org/soap/encoding/";
    public static final String ARRAY = "Array";
    
    /**
     * SOAP_ARRAY and the two arrayType names below pair the SOAP encoding and WSDL namespaces with
     * the local names Array and arrayType.
     */
    public static final QName SOAP_ARRAY = QName.create(SOAP_ENC, ARRAY);
    
    public static final String WSDL_11 = "http://schemas.xmlsoap.org/wsdl/";
    public static final String arrayType = "arrayType";
    
    public static final QName WSDL_ARRAY_TYPE = QName.create(WSDL_11, arrayType);
    public static final QName SOAP_ARRAY_TYPE = QName.create(SOAP_ENC, arrayType);
}
