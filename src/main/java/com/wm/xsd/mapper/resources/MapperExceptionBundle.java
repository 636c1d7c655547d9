/*
 * Supplies the message texts for the document-to-XSD mapper as a list resource bundle for facility
 * 124. Each key is a numeric code stored as a String. getContents hands the table of key–text
 * pairs to the B2BListResourceBundle base class. Callers such as CreateXSD pass this class and one
 * of these keys to XSDMapperException. The {0}, {1} and {2} markers in a text are slots for the
 * arguments given with the key.
 */
package com.wm.xsd.mapper.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * <p>
 * Error messages used in Document to/from XSD mapping.
 */

public class MapperExceptionBundle extends B2BListResourceBundle
{
	/**
	 * Keys are decimal strings so they can be matched against the first column of contents. Every
	 * constant here needs exactly one row with the same key in the table below.
	 */
	static final public String RPC_RECORD_NO_OPEN = String.valueOf(9001);

	static final public String INVALID_CONTENT_MODEL = String.valueOf(9002);

	static final public String CANNOT_GET_RECORD = String.valueOf(9003);

	static final public String CANNOT_CONVERT_TABLE_TO_XSD = String.valueOf(9004);

	static final public String PREFIX_WO_NAMESPACE = String.valueOf(9005);

	static final public String INVALID_NC_NAME = String.valueOf(9006);

	static final public String DUP_STAR_BODY = String.valueOf(9007);

	static final public String DUP_ATTR = String.valueOf(9008);

	static final public String TWO_DIM_ATTR = String.valueOf(9009);

	/**
	 * No constant uses 9010, so the codes jump from 9009 to this one. Keys only have to match
	 * their rows in contents, not form an unbroken run.
	 */
	static final public String TARGET_TYPE_NOT_FOUND = String.valueOf(9011);

	static final public String MUST_BE_COMPLEXCONTENT = String.valueOf(9012);

	static final public String ENCODING_TYPE_NAME_MISS_NS = String.valueOf(9013);

	/**
	 * This key is reported as a warning, not an error, even though it sits in the same table as
	 * the errors.
	 */
	static final public String WARNING_RECURSIVE_DOC = String.valueOf(9014);

	static final public String INVALID_NC_NAME_PRFX = String.valueOf(9015);

	static final public String SCHEMA_TYPE_CONFLICT = String.valueOf(9016);

	static final public String NAMESPACE_WO_PREFIX = String.valueOf(9017);

	static final public String ELEMENT_OVER_RIDE = String.valueOf(9018);

	// get the component ID for this bundle
	public int getFacility()
	{
		// Returns the same fixed component id on every call. This bundle's keys are read under
		// that id.
		return 124;
	}

	// return the list of messages for this component
	public Object[][] getContents()
	{
		// Returns the static table below itself, not a copy.
		return contents;
	}

	// define the contents (messages) for this component
	static final Object contents[][] = {
		{ RPC_RECORD_NO_OPEN,
		  "Document to XSD warning: For interoperability reasons, the <any> type "
		+ "is not used in SOAP RPC WSDL. Document {0} will be defined as closed in the XSD"
		},
		{ INVALID_CONTENT_MODEL,
		  "Document to XSD error: Document {0} cannot be represented in XML Schema. "
		+ "This document contains a *body field constrained by a simple type and fields that "
+ "would be represented as elements "
		+ "in the XSD. XSD could describe this document if the simple type constraint was removed or the non-attribute fields were deleted"
		},
		{ CANNOT_GET_RECORD,
		  "Document to XSD error: Referenced document type {0} does not exist"
		},
		{ CANNOT_CONVERT_TABLE_TO_XSD,
		  "Document to XSD error: Field {0} is a String table. String tables cannot be represented in XML Schema"
		},
		{ PREFIX_WO_NAMESPACE,
		  "Document to XSD error: Field {0} cannot be represented in XML Schema. The field name contains a prefix but an XML Namespace property is not assigned to the field"
		},
		{ INVALID_NC_NAME,
		  "Document to XSD error: Field {0} cannot be represented in XML Schema. The field name does not conform to the XML NCName definition"
		},
		{ DUP_STAR_BODY,
		  "Document to XSD error: Document {0} cannot be represented in XML Schema. The document contains multiple *body fields"
		},
		{ DUP_ATTR,
		  "Document to XSD error: Document {0} cannot be represented in XML Schema. The document contains multiple attributes of the same name at the same level"
		},
		{ TWO_DIM_ATTR,
		  "Document to XSD error: Field {0} cannot be represented in XML Schema. Attributes cannot have dimension greater than 0"
		},
		{ TARGET_TYPE_NOT_FOUND,
		  "Document to XSD error: Simple type {0} does not exist"
		},
		{ MUST_BE_COMPLEXCONTENT,
		  "XSD Mapper error; cannot be represented using Message component in a WSDL document. Input or output signature top level fields do not map to a Message component in WSDL"
		},
		{ ENCODING_TYPE_NAME_MISS_NS,
		  "XSD Mapper error; field {0} has an encoding type name {1} and its XML Namespace Name is absent. For interoperability reasons, namespace name must be present"
		},
		{ WARNING_RECURSIVE_DOC,
		  "Document to XSD Warning: Recursive document type detected. Resulting XML Schema will be valid but may not be supported by some XML Schema processors."
		},
		{ INVALID_NC_NAME_PRFX,
		  "Document to XSD error: Field Prefix {0} from field {1} cannot be represented in XML Schema. The field prefix name does not conform to the XML NCName definition"
		},
		{ SCHEMA_TYPE_CONFLICT,
		  "Document to XSD error: Document types {0} and {1} correspond to the same QName {2} for a schema type but the actual schema type definition might be different for each document type. Both document types cannot be represented in a valid XML Schema definition."
		},
		{ NAMESPACE_WO_PREFIX,
		  "Document to XSD error: Field {0} cannot be represented in XML Schema. The field contains an XML Namespace property but the field name does not contain a prefix"
		},
		{ ELEMENT_OVER_RIDE,
		  "Document to XSD warning: Element declaration {0} is overwritten."
		},
	};
}
