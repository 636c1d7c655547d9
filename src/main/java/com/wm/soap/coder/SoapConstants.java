package com.wm.soap.coder;

import com.wm.data.IData;
import com.wm.lang.schema.W3CNamespaces;
import com.wm.util.Name;
import com.wm.util.QName;

/**
 * Names shared by the SOAP coders. The Names come from Name.create, so callers compare them
 * with ==.
 */
public interface SoapConstants
{
	Name SOAP_ENCODING_11_NS = Name.create("http://schemas.xmlsoap.org/soap/encoding/");
	/**
	 * Soap11Encoder declares the SOAP 1.1 encoding namespace under this prefix and writes
	 * arrayType with it.
	 */
	Name PREFIX_FOR_SOAP_ENCODING_11 = Name.create("SOAP-ENC");
	/** The SOAP 1.1 encoding is the default encoding style. */
	Name DEFAULT_ENCODING_STYLE = SOAP_ENCODING_11_NS;

	/**
	 * The older schema namespaces are distinct Names, so a == test against SCHEMA_10_NS does not
	 * match them.
	 */
	Name SCHEMA_10_NS = Name.create("http://www.w3.org/2001/XMLSchema");
	Name SCHEMA_OCTOBER_2000_NS = Name.create("http://www.w3.org/2000/10/XMLSchema");
	Name SCHEMA_APRIL_2000_NS = Name.create("http://www.w3.org/1999/XMLSchema");

	/** Namespace of the complex types (data, Vector, Hashtable, ...) of this coder. */
	Name WEBM_SOAP_NS = Name.create("urn:com.wm.soap.encoding");
	/** Namespace given to documents and types that have none: the schema compiler's default. */
	Name WEBM_DEFAULT_NAMESPACE = W3CNamespaces.WEBM_DEFAULT_NAMESPACE;

	/** The SOAP-ENC:root attribute. */
	Name ROOT = Name.create("root");

	/**
	 * The xsd:anyType name, in the 2001 schema namespace.
	 */
	QName ANY_TYPE = QName.create(SCHEMA_10_NS, Name.create("anyType"));
	QName DEFAULT_SIMPLE_CODER_PRIMITIVE_TYPE = QName.create(SCHEMA_10_NS, Name.create("string"));
	/**
	 * The "data" type in the WEBM_SOAP_NS namespace.
	 */
	QName DEFAULT_COMPLEX_CODER_PRIMITIVE_TYPE = QName.create(WEBM_SOAP_NS, Name.create("data"));

	/** Java type of the decoded complex values. */
	Class DEFAULT_IDATA = IData.class;
}
