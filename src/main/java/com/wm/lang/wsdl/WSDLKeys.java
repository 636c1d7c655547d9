/*
 * Gathers shared constants for the WSDL code. It defines the kind codes that getComponentType
 * returns, string keys for WSDL element names and result fields, and binding-style and protocol
 * codes. It also holds namespace URIs with their Name and QName forms, plus text fragments for
 * writing XML and schema declarations. The Name and QName fields are built once, when the
 * interface initializes.
 */
package com.wm.lang.wsdl;

import com.wm.soap.coder.SoapConstants;
import com.wm.util.Name;
import com.wm.util.QName;

public interface WSDLKeys {
	/**
	 * Kind codes: Part returns PART, WSD returns WSDL_DEF, Signature SIGNATURE, Port PORT and
	 * Service SERVICE. Values run from 0 to 12 with no gaps, so a new kind needs an unused value.
	 */
	public static final int WSDL_DEF = 0;
	public static final int SERVICE = 1;
	public static final int PORT = 2;
	public static final int BINDING = 3;
	public static final int FOLDER = 4;
	public static final int OPERATION = 5;
	public static final int MESSAGE = 6;
	public static final int PART = 7;
	public static final int OPERATION_BINDING_INFO = 8;
	public static final int SIGNATURE = 9;
	public static final int EXTEND_ELEMENT = 10;
	public static final int EXTEND_ATTRIBUTE = 11;
	public static final int COMMON =12;
	
	public final static String WSD_KEY_WSD = "definitions";
	public final static String WSD_KEY_SERVICICE = "service";
	public final static String WSD_KEY_PORT = "port";
	public final static String WSD_KEY_BINDING = "binding";
	public final static String WSD_KEY_FOLDER = "portType";
	public final static String WSD_KEY_OPERATION = "operation";
	public final static String WSD_KEY_MESSAGE = "message";
	public final static String WSD_KEY_PART = "part";
	/**
	 * Signature.getParts looks up an unqualified attribute with this local name and splits its
	 * value on spaces. For example, a value holding two space-separated names yields a two-element
	 * array.
	 */
	public final static String WSD_KEY_PARTS = "parts";
		
	public final static String WSD_KEY_OPERATION_BINDING_INFO = "bindingOperation";
	public final static String WSD_KEY_SIGNATURE = "signature";
	public final static String WSD_KEY_TYPES = "types";
	
	public final static String WSD_KEY_EXTEND_ELEMENT = "extElement";
	public final static String WSD_KEY_EXTEND_ATTRIBUTE = "extAttribute";
	public final static String WSD_KEY_DOCUMENTATION = "documentation";
	
	public final static String WSD_KEY_INPUT = "input";
	public final static String WSD_KEY_OUTPUT = "output";
	public final static String WSD_KEY_FAULT = "fault";
	public final static String WSD_KEY_HEADER = "header";
	public final static String WSD_KEY_PARAMETER_ORDER = "paraOrder";
	public final static String WSD_KEY_TARGETNS = "targetNamespace";
	
	public final static String WSD_OBJECT = "wsdObj";
	public final static String WSD_SOURCE = "source";
	/**
	 * Computed during initialization from SoapConstants rather than written as a literal, so it
	 * always matches that class's default namespace.
	 */
	public final static String NULLNS = SoapConstants.WEBM_DEFAULT_NAMESPACE.toString();

	/**
	 * WARNING_CODE and WARNING_MESSAGE below parallel ERROR_CODE and ERROR_MESSAGE, and SOURCE
	 * holds the same text as WSD_SOURCE, so as keys the two address the same entry.
	 */
	public final static String	IS_VALID="isValid";
	public final static String	ERRORS="errors";
	public final static String	IS_SUCCESSFUL="isSuccessful";  
	public final static String	WARNINGS="warnings";
	public final static String	PATH_NAME="pathName";
	public final static String	ERROR_CODE="errorCode";
	public final static String	ERROR_MESSAGE="errorMessage";
	public final static String	IDENTIFIER="identifier";
	
	public final static String	WARNING_CODE="warningCode";
	public final static String	WARNING_MESSAGE="warningMessage";
	public final static String	SOURCE="source";
	
	/**
	 * WSDL elements/binding info
	 */
	public final static int HTTP_GET = 0;
	/**
	 * Style codes 0 to 3 overlap the protocol codes below: HTTP_POST and PROTOCOL_TYPE_HTTP are
	 * both 1, and SOAP_RPC and PROTOCOL_TYPE_SOAP are both 2. A stored int therefore only has
	 * meaning together with the set it came from.
	 */
	public final static int HTTP_POST = 1;
	public final static int SOAP_RPC = 2;
	public final static int SOAP_MESSAGE = 3;
	
	public final static int PROTOCOL_TYPE_HTTP = 1;
	public final static int PROTOCOL_TYPE_SOAP = 2;
	public final static int PROTOCOL_TYPE_MIME = 3;
	/**
	 * Lies far above every other code here, so it cannot collide with a style or protocol code.
	 */
	public final static int UNKNOWN = 5000;

	public static final String WSDL_NS =  "http://schemas.xmlsoap.org/wsdl/";
	public static final String SOAP_NS =  "http://schemas.xmlsoap.org/wsdl/soap/";
	/**
	 * This namespace has a QName form in SOAP_BINDING_1_2, but unlike the other four it has no
	 * Name or prefix constant below.
	 */
	public static final String SOAP12_NS =  "http://schemas.xmlsoap.org/wsdl/soap12/";
	public static final String HTTP_NS =  "http://schemas.xmlsoap.org/wsdl/http/";
	public static final String MIME_NS =  "http://schemas.xmlsoap.org/wsdl/mime/";

	public static final Name WSDL_NSURI = Name.create(WSDL_NS);
	public static final Name SOAP_NSURI =Name.create(SOAP_NS);
	public static final Name HTTP_NSURI = Name.create(HTTP_NS);
	public static final Name MIME_NSURI = Name.create(MIME_NS);

	public static final Name WSDL_PREFIX = Name.create ("wsdl");
	public static final Name SOAP_PREFIX = Name.create ("soap");
	public static final Name HTTP_PREFIX = Name.create ("http");
	public static final Name MIME_PREFIX = Name.create ("mime");

	/**
	 * Binding extension QNames
	 */
	public static final QName SOAP_BINDING_1_1 = QName.create(SOAP_NS, "binding" );
	/**
	 * All four binding QNames use the local name binding and differ only by namespace, so
	 * comparing the namespace tells SOAP 1.1, SOAP 1.2, HTTP and MIME bindings apart.
	 */
	public static final QName SOAP_BINDING_1_2 = QName.create(SOAP12_NS, "binding" );
	public static final QName HTTP_BINDING = QName.create(HTTP_NS, "binding" );	
	public static final QName MIME_BINDING = QName.create(MIME_NS, "binding" );
	
	public static final Name TARGET_NS = Name.create ("targetNamespace");

	/**
	 * Qualified by the 1999 schema namespace, the same one as SCHEMA_LC_NS.
	 */
	public static final QName UR_SIMPLE_TYPE = QName.create("http://www.w3.org/1999/XMLSchema", "urSimpleType" );
	
	public static final String XML_DECLARATION = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n";


	/**
	 * These wrap a caller-chosen encoding: open tag + UTF-8 + close tag gives exactly the text of
	 * XML_DECLARATION.
	 */
	public static final String XML_DECLARATION_OPEN_TAG = "<?xml version=\"1.0\" encoding=\"";
    public static final String XML_DECLARATION_CLOSE_TAG = "\" ?>\n";

    /**
     * Stops inside the start tag, after a newline and tabs, so further attributes and the closing
     * bracket must be appended before any content.
     */
    public final static String XSD_DECLARATION_OPEN_TAG = "<xsd:schema xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"\n\t\t\t"; 
    public final static String XSD_DECLARATION_CLOSE_TAG = "\n</xsd:schema>"; 
    public final static String XSD_ELEMENT_FORM_DEFAULT ="elementFormDefault=\"qualified\"/>";
    public final static String DTD_OPEN_TAG = "<!DOCTYPE xsd:schema[\n\n"; 
    public final static Name SCHEMA_REC_NS = Name.create ("http://www.w3.org/2001/XMLSchema");
    public final static Name SCHEMA_CR_NS = Name.create ("http://www.w3.org/2000/10/XMLSchema");
    public final static Name SCHEMA_LC_NS = Name.create ("http://www.w3.org/1999/XMLSchema");
    
    public final static String DEFAULT_TARGET_NS		="http://namespace.example/";
    public final static String DEFAULT_SCHEME_AUTH_NS		="http://localhost/";
    
   	/**
   	 * Capitalized words, distinct from lowercase element keys such as WSD_KEY_PORT, so
   	 * case-sensitive comparisons between the two sets never match.
   	 */
   	public static final String WSD_KEY_DEF_SERVICE = "Service";
   	public static final String WSD_KEY_DEF_PORT = "Port";
   	public static final String WSD_KEY_DEF_BINDING = "Binding";
   	public static final String WSD_KEY_DEF_PTYPE = "PortType";
   	public static final String WSD_KEY_DEF_INPUT = "Input";
   	public static final String WSD_KEY_DEF_OUTPUT = "Output";

   	public static final String WSD_KEY_URLENCODED = "urlEncoded";
   	public static final String WSD_KEY_URL_REPLACEMENT = "urlReplacement";
   	
   	public static final String WSD_KEY_MIME_CONTENT = "content";
   	public static final String WSD_KEY_MIME_MULTIPART = "multipartRelated";
   	public static final String WSD_KEY_MIME_TYPE = "type";
   	public static final String WSD_KEY_MIME_TYPE_VALUE_0 = "text/xml";
   	public static final String WSD_KEY_MIME_TYPE_VALUE_1 = "application/x-www-form-urlencoded";
   	public static final String WSD_KEY_MIME_TYPE_VALUE_2 ="mimeXml";
   		   	
   	/**
   	 * Value constants follow the pattern key, then VALUE_0 and VALUE_1 alternatives: for use, 0 is
   	 * encoded and 1 is literal; for style, 0 is rpc and 1 is document.
   	 */
   	public static final String WSD_KEY_SOAP_BODY = "body";
   	public static final String WSD_KEY_SOAP_USE ="use";
   	public static final String WSD_KEY_SOAP_USE_VALUE_0 = "encoded";
   	public static final String WSD_KEY_SOAP_USE_VALUE_1 = "literal";
	public static final String WSD_KEY_SOAP_NAMESPACE = "namespace";
   	public static final String WSD_KEY_SOAP_ENCODINGSTYLE = "encodingStyle";
   	public static final String WSD_KEY_SOAP_ENCODINGSTYLE_VALUE_0 = "http://schemas.xmlsoap.org/soap/encoding/";

	public static final String WSD_KEY_LOCATION = "location";

   	public static final String WSD_KEY_SOAP_STYLE = "style";
   	public static final String WSD_KEY_SOAP_STYLE_VALUE_0 = "rpc";
   	public static final String WSD_KEY_SOAP_STYLE_VALUE_1 = "document";
	public static final String WSD_KEY_SOAP_TRANSPORT="transport";    	
	public static final String WSD_KEY_SOAP_TRANSPORT_VALUE_0="http://schemas.xmlsoap.org/soap/http";    	
	public static final String WSD_KEY_SOAP_ACTION="soapAction";    
	
   	public static final String WSD_KEY_HTTP_VERB = "verb";
   	public static final String WSD_KEY_HTTP_VERB_VALUE_0 = "GET";
   	public static final String WSD_KEY_HTTP_VERB_VALUE_1 = "POST";
   	
    public final static String WSD_KEY_ADDRESS ="address";

	public final static String URL ="url";
   	
   	public final static String IMPORT_WSD = "import-wsd";
   	public final static String IMPORT_XSD = "import-xsd";
   	public final static String INCLUDE_XSD = "include-xsd";
   	public final static String REDEFINE_XSD = "redefine-xsd";
   	public final static String TYPE_XSD = "type-xsd";	
	/**
	 * Same text as WSD_KEY_TARGETNS and as the Name TARGET_NS, so all three refer to one attribute
	 * name.
	 */
	public final static String TARGET_NAMESPACE = "targetNamespace";
	public final static String IMPORT_DTD = "import-dtd";
	public final static String XSD = "xsd";
	public final static String XSD_DUPLICATES_RESOLVED = "DUPLICATES_RESOLVED";


}
