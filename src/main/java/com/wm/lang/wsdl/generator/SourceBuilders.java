package com.wm.lang.wsdl.generator;

import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;
import com.wm.lang.schema.ContentType;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.TypeDef;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.wsdl.ExtendedAttribute;
import com.wm.lang.wsdl.ExtendedElement;
import com.wm.lang.wsdl.WSDComponent;
import com.wm.lang.wsdl.WSDLKeys;
import com.wm.soap.coder.SoapConstants;
import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.util.Strings;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Static helper methods used by xsd source generators.
 */
public abstract class SourceBuilders implements WSDLKeys {

	static final String ATTR_PREFIX = "@";
	static final String STARBODY = "*body";
	static final String COMPLEXTYPE_OPEN = "<xsd:complexType";
	static final String COMPLEXTYPE_OPEN_FULL = "<xsd:complexType>";
	static final String COMPLEXCONTENT_OPEN = "<xsd:complexContent>";
	static final String SEQUENCE_OPEN = "<xsd:sequence>";
	static final String SEQUENCE_OPEN_WITH_DIM = "<xsd:sequence minOccurs=\"0\" maxOccurs=\"unbounded\">";
	static final String ELEMENT_REF_OPEN = "<xsd:element ref=\"";
	static final String ELEMENT_OPEN = "<xsd:element name=\"";
	static final String ATTR_OPEN = "<xsd:attribute name=\"";
	static final String SIMPLECONTENT_OPEN = "<xsd:simpleContent>";
	static final String MIX_TRUE = " mixed=\"true\">";
	static final String EXTENSION_OPEN = "<xsd:extension base=\"";
	static final String RESTRICTION_OPEN = "<xsd:restriction base=\"";
	
	static final String RESTRICTION_OPEN_SOAP = "<xsd:restriction base=\"SOAP-ENC:Array\">";
	static final String ATTR_0PEN_WITH_WSDL = "<xsd:attribute ref=\"SOAP-ENC:arrayType\" wsdl:arrayType=\"";
	static final String ANY = "<xsd:any processContents=\"lax\" minOccurs=\"0\" maxOccurs=\"unbounded\"/>";
	static final String ANY_OPEN = "<xsd:any processContents=\"lax\">";
	static final String ANY_ATTR = "<xsd:anyAttribute processContents=\"lax\"/>";
	static final String ANY_TYPE = "xsd:anyType";
	static final String XSD_STRING = "xsd:string";
	
	static final String SIMPLE_TYPE_OPEN_FULL = "<xsd:simpleType>";
	static final String SIMPLE_TYPE_OPEN = "<xsd:simpleType name=\"";
	static final String FORM = "\" form=\"qualified";
	static final String COMPLEXTYPE_CLOSE = "</xsd:complexType>";
	
	static final String SEQUENCE_CLOSE = "</xsd:sequence>";
	static final String ELEMENT_CLOSE = "</xsd:element>";
	static final String SIMPLECONTENT_CLOSE = "</xsd:simpleContent>";
	static final String COMPLEXCONTENT_CLOSE = "</xsd:complexContent>";
	static final String EXTENSION_CLOSE = "</xsd:extension>";
	static final String RESTRICTION_CLOSE = "</xsd:restriction>";
	static final String SIMPLE_TYPE_CLOSE = "</xsd:simpleType>";

	static final String LESS_THAN = "<";
	static final String GREATER_THAN = ">";
	static final String CLOSE = "\">";
	static final String SIMPLE_CLOSE = ">";
	static final String PLAIN_CLOSE = "/>";
	static final String FULL_CLOSE = "\"/>";
	
	static final String ATTR_CLOSE = "</xsd:attribute>";
	static final String TYPE_DEF_POSTFIX_ITEM = "ArrayItem";
	static final String SPACE = " ";
	static final String QUOTE = "\"";
	
	static final String INPUT_MSG_OPEN = "<wsdl:input message=\"";
	static final String OUTPUT_MSG_OPEN = "<wsdl:output message=\"";
	static final String FAULT_MSG_OPEN = "<wsdl:fault message=\"";
	static final String INPUT_NAME_OPEN = "<wsdl:input name=\"";
	static final String OUTPUT_NAME_OPEN = "<wsdl:output name=\"";
	static final String FAULT_NAME_OPEN = "<wsdl:fault name=\"";

	static final String MESSAGE = " message=\"";
	static final String TYPE = "\" type=\"";
	static final String TNS_PREFIX = "tns:";

	static final String OPERATION_OPEN = "<wsdl:operation name=\"";
	static final String OPERATION_CLOSE = "</wsdl:operation>";
	static final String DEFAULT_XSD = ".xsd";
	static final String IMPORT = "<import namespace=\"";
	static final String IMPORT_LOCATION = "<import schemaLocation=\"";
	static final String SCHEMA_LOCATION = " schemaLocation=\"";
	static final String NILLABLE_TRUE = " nillable=\"true\" ";
	static final String NILLABLE_TRUE_2 = "\" nillable=\"true";
	
	public static final Name NULLNS_NAME = SoapConstants.WEBM_DEFAULT_NAMESPACE;
	
	static final int STARBODY_MIXED = 1;
	static final int STARBODY_USE_SIMPLE_CONTENT = 2;
	static final int STARBODY_IGNORE = 3;
	static final int STARBODY_ERROR = -1;
	
	static void initialize(Name recordUri, XSDContext context) {
		StringBuffer xsdSrc = context.getXSDSrc(recordUri);
		HashSet tnsPrefix = context.getTNSPrefixes(recordUri);
		if (xsdSrc == null) {
			xsdSrc = new StringBuffer(400);
			context.putXSDSrc(recordUri, xsdSrc);
		}
		if (tnsPrefix == null) {
			tnsPrefix = new HashSet();
			context.putTNSPrefixes(recordUri, tnsPrefix);
		}
	}
	
	/**
	 * Simple helper intended to optimize padding pretty printing for xml.
	 * @param padding - number of tabs to prepend to the line.
	 * @return a String with a line break and padding tabs.
	 */
	static String composePadding(int padding) {
		// Padding below 1 is raised to 1, so this overload always returns a line break plus at
		// least one tab. For example, padding 0 gives "\n\t" and padding 3 gives "\n\t\t\t".
		int tempPadding = padding;
		if (tempPadding <= 0) {
			tempPadding = 1;
		}
		char[] pad = new char[tempPadding + 1];
		pad[0] = '\n';
		for (int i = 1; i < pad.length; i++) {
			pad[i] = '\t';
		}
		return new String(pad);
	}
	
	/**
	 * Simple helper intended to optimize padding pretty printing for xml.
	 * @param padding - number of tabs to prepend to the line.
	 * @param addLineBreak - whether a line break precedes the tabs.
	 * @return a String with padding tabs already prepended.
	 */
	static String composePadding(int padding, boolean addLineBreak) {
		// Unlike the one-argument overload, zero or negative padding yields an empty string here,
		// with no line break.
		if (padding <= 0) {
			return "";
		}
		if (addLineBreak) {
			return composePadding(padding);
		} else {
			char[] pad = new char[padding];
			for (int i = 0; i < pad.length; i++) {
				pad[i] = '\t';
			}
			return new String(pad);
		}
	}
	static void writeComplexTypeOpenTag(String name, int starBodyType, XSDContext context, 
										Name recordUri, NSField[] refNames, Hashtable complexTypeRefs) {
		writeComplexTypeOpenTag(name, starBodyType, context, recordUri, refNames, null, complexTypeRefs);
	}
	
	static void writeComplexTypeOpenTag(	String fullName, int starBodyType, XSDContext context, 
										Name recordUri, NSField[] refNames, NSField[] childNames, Hashtable complexTypeRefs) {
		//Always called by Records. 
		initialize(recordUri, context);
		StringBuffer sb = context.getXSDSrc(recordUri);
		int padding = context.getPadding(recordUri);
		// Only the part after the first ':' names the type, so "ns:Foo" is declared as "Foo". The
		// declared-type check below uses this stripped name.
		int index = fullName.indexOf((int)':');
		String name = (index != -1 ? fullName.substring(index+1) : fullName);
		//If we know this ref has already been declared, then quit.
		if(context.isDeclaredType(recordUri, name)){
			return;
		}
		// name is never null after the substring step unless fullName is null, which would already
		// have failed on indexOf. The empty branch is not reached from this method.
		String nameSrc = (name != null ? (SPACE + "name=\"" + name + QUOTE) : "");
		String src = Strings.cat(composePadding(padding), COMPLEXTYPE_OPEN, nameSrc);
		// Every branch except the default appends the complexType start itself and leaves src
		// holding the inner open tag. In the default case src still holds the unterminated
		// "<xsd:complexType name=..." start, and the later append writes it without a closing '>'.
		switch (starBodyType) {
		case STARBODY_MIXED:
			src = Strings.cat(src , MIX_TRUE);
			sb.append(src);
			padding++;
			src = Strings.cat(composePadding(padding), SEQUENCE_OPEN);
			break;
		case STARBODY_USE_SIMPLE_CONTENT:
			//closes the root element and opens the simpleContent element
			src = Strings.cat(src, GREATER_THAN);
			sb.append(src);
			padding++;
			src = Strings.cat(composePadding(padding), SIMPLECONTENT_OPEN);
			break;
		case STARBODY_IGNORE:
			src = Strings.cat(src, GREATER_THAN);
			sb.append(src);
			padding++;
			src = Strings.cat(composePadding(padding), SEQUENCE_OPEN);
			break;
		default:
			//STARBODY_ERROR Problem, how to throw exception here?
			break;
		}
		// Appends either the inner sequence or simpleContent open tag, or, in the default case,
		// the bare complexType start.
		sb.append(src);
		//Increment padding after the open tag for subsequent components.
		padding++;
		context.putPadding(recordUri, padding);
		context.putXSDSrc(recordUri, sb);
		// Element references are written before the typed children so that they come first in the
		// sequence. Names starting with '@' are attributes and are skipped here.
		if (refNames != null) {
			for (int i = 0; i < refNames.length; i++) {
				if (!refNames[i].getName().startsWith(ATTR_PREFIX)) {
					//An element reference, we position this before we write any type refs.
					//so that the complex type structure will be ordered.
					src = writeElementRef(context, recordUri, refNames[i], padding);							
					sb.append(src);
				}
			}
		}		
		if (childNames != null) {
			String cName = null;
			for (int i = 0; i < childNames.length; i++) {			
				cName = childNames[i].getName();
				//*body and attributes are not written as type refs.
				if (!cName.startsWith(STARBODY) && !cName.startsWith(ATTR_PREFIX)) {
					writeTypeRef(recordUri, context, childNames[i], padding, complexTypeRefs);
				}		
			}
		}
	}
	
	static void writeComplexTypeCloseTag(String name, int starBodyType, XSDContext context, Name recordUri, boolean isClosed) {		
		initialize(recordUri, context);
		StringBuffer sb = context.getXSDSrc(recordUri);		
		int padding = context.getPadding(recordUri);
		// simpleContent adds an extra indent level in the open tag. Undoing it first keeps the
		// complexType close at the same indent as its open tag.
		if (starBodyType == STARBODY_USE_SIMPLE_CONTENT) {
			padding--;
			sb.append(composePadding(padding));
			sb.append(SIMPLECONTENT_CLOSE);
		}
		String src = null;
		// When the model is open, an anyAttribute is written before the complexType closes,
		// because it must be the last particle of the type.
		if(!isClosed) {
			//semantic open content
			src = Strings.cat(composePadding(padding), ANY_ATTR);
			sb.append(src);
		}
		padding--;
		src = Strings.cat(composePadding(padding), COMPLEXTYPE_CLOSE);
		sb.append(src);
		context.putPadding(recordUri, padding);		
		context.putXSDSrc(recordUri, sb);		
	}
	
	/**
	 * This is a convenience method for simple types to extend base types that are built-in.
	 */
	static void writeSimpleContentExt(NSRecord record, XSDContext context, boolean isClosed) {
		Name recordUri = getXmlNamespace(record);
		initialize(recordUri, context);
		StringBuffer sb = context.getXSDSrc(recordUri);		
		int padding = context.getPadding(recordUri);
		
		NSField[] children = record.getFieldNodes();
		String basetype = XSD_STRING;
		Vector holder = new Vector(6);		
		// The *body child supplies the extension base, and every other child is rendered as an
		// attribute. Without a *body child the base stays xsd:string.
		for (int index = 0; index < children.length; index++) {
			String childName = children[index].getName();
			if (childName.equals(STARBODY)) {
				SimpleType st = (SimpleType) children[index].getContentType();				
				basetype = SimpleTypeSrcBuilder.getInlineType(st, context, padding);
			} else {				
				String temp = StringSrcBuilder.getAttrSrc(children[index], context, padding);
				holder.addElement(temp);
			}
		}
		//For simpleTypes we will assume simpleContent rules.
		String src = Strings.cat(composePadding(padding), EXTENSION_OPEN, basetype, CLOSE);
		sb.append(src);
		padding++;
		//For the moment we assume attributes only.
		for (int i= 0; i < holder.size(); i++) {
			String temp = (String) holder.elementAt(i);
			src = Strings.cat(composePadding(padding), temp);
			sb.append(src);
		}
		if(!isClosed) {
			//semantic open content
			src = Strings.cat(composePadding(padding), ANY_ATTR);
			sb.append(src);
		}
		// src now holds the extension close tag, which is appended to sb before the padding
		// change is stored.
		padding--;
		src = Strings.cat(composePadding(padding), EXTENSION_CLOSE);
		sb.append(src);
		context.putPadding(recordUri, padding);		
		context.putXSDSrc(recordUri, sb);		
	}
	
	static String writeElementRef(XSDContext context, Name parentUri, NSField field, int padding) {
		initialize(parentUri, context);
		String name = fieldToName(context, field, parentUri);
		Name fieldUri = getXmlNamespace(field);
		// The namespaces are compared by reference, so equal Names that are different instances
		// count as different. A foreign field namespace is recorded as a child of the parent so
		// that it can be imported later.
		if(parentUri != fieldUri) {
			HashSet childUris = context.getTNSPrefixes(parentUri);
			childUris.add(fieldUri);
		}
		String minOccurs = (field.isOptional() ? " minOccurs=\"0\"" : " minOccurs=\"1\"");
		String maxOccurs = (field.getDimensions()>0 ? " maxOccurs=\"unbounded\"" : " maxOccurs=\"1\"");
		return Strings.cat(composePadding(padding), ELEMENT_REF_OPEN, name, QUOTE, minOccurs, maxOccurs, PLAIN_CLOSE);
	}
	
	/**
	 * Convert a field to a local name by stripping any prefix from the field's node name.
	 * Used when building the <code>name</code> portion of the element decl or reference.
	 */
	protected static String fieldToName(XSDContext context, NSField field, Name recordUri) {
		String name = field.getName();
		int idx = name.indexOf((int)':');
		// The test is idx > 0 rather than != -1, so a name beginning with ':' is kept as it is.
		if (idx > 0) {
			name = name.substring(idx+1);
		}
		return name;
	}
	
	/**
	 * Given a schemata, convert a field to an qualified or non-qualified xsd type name declaration.
	 * If there is a namespace prefix known for the type's namespace, the name is prefixed.
	 */
	private static String fieldToTypeName(XSDContext context, NSField field) {
		QName schemaTypeName = fieldToTypeQName(context, field);
		Name uri = schemaTypeName.getNamespaceName();
		String localName = schemaTypeName.getLocalName().toString();
		Name prefix = context.getNamespacePrefix(uri);
		if (prefix != null) {
			return prefix + ":" + localName;
		} else {
			return localName;
		}
	}
	
	/**
	 * Convert a field to a qualified name found in an xsd schemata for refrences to types contained in
	 * other schemata. 
	 */
	private static QName fieldToTypeQName(XSDContext context, NSField field) {
		//TODO: verify UR handling for field- may need to drill down recursively.
		int dim = field.getDimensions();
		QName schemaTypeName;
		// For records without an explicit schema type name, the type name comes from the
		// record-ref name or from the sanitized field name. Arrays get the "ArrayItem" suffix, so
		// field "po:Item" with dimensions 1 becomes "ItemArrayItem".
		if (field instanceof NSRecord) {
			schemaTypeName = field.getSchemaTypeName();
			if (schemaTypeName == null) {
				Name localName;
				if (field instanceof NSRecordRef) {
					localName = Name.create(getRecordRefName((NSRecordRef)field));
				} else {
					String name = field.getName();
					int idx = name.indexOf((int)':');
					if (idx > 0) {
						name = name.substring(idx+1);
					}
					localName = Name.create(SourceBuilders.makeNameNice(name));
				} 				
				
				Name uri = getXmlNamespace(field);
				//Arrays are part of the schema target ns.
				if (dim > 0) {
					localName = Name.create(localName.toString() + TYPE_DEF_POSTFIX_ITEM);
				} 
				schemaTypeName = QName.create(uri, localName);
			} else {
				Name uri = schemaTypeName.getNamespaceName();
				// A schema type name with no namespace is moved into the default webMethods
				// namespace, so that it always has a URI that can be prefixed.
				if (uri == null){
					Name localName = schemaTypeName.getLocalName();
					//Now rebuild QName with explicit target namespace
					schemaTypeName = QName.create(SoapConstants.WEBM_DEFAULT_NAMESPACE,localName);
				}
			}
		} else {
			ContentType ct = field.getContentType();
			// Assumes any non-null ContentType is a TypeDef; any other kind throws
			// ClassCastException.
			if (ct != null && ((TypeDef)ct).getQName() != null) {
				schemaTypeName = ((TypeDef)ct).getQName();				
				Name uri = schemaTypeName.getNamespaceName();
				if (uri == null) {
					Name localName;
					// For an array or a non-proxy type, the local name comes from the field
					// itself. Only proxy simple types keep the type's own local name. The
					// namespace is then taken from the field.
					if (dim > 0) {
						String name = field.getName();
						int idx = name.indexOf((int)':');
						if (idx > 0) {
							name = name.substring(idx+1);
						}
						localName = Name.create(name);
					} else {
						//Accounts for record refs, and simple types.
						if(isProxy(ct)){
							localName = schemaTypeName.getLocalName();	
 						}else{							
							String name = field.getName();
							int idx = name.indexOf((int)':');
							if (idx > 0) {
								name = name.substring(idx+1);
							}
							localName = Name.create(name);
						}
					}
					schemaTypeName = QName.create(getXmlNamespace(field), localName);
				}
			} else {
				// Field type 3 maps to xsd:anyType, and every other field without a named content
				// type gets the default primitive type.
				if (field.getType() == NSField.FIELD_OBJECT) {
					schemaTypeName = SoapConstants.ANY_TYPE;
				} else {
					schemaTypeName = SoapConstants.DEFAULT_SIMPLE_CODER_PRIMITIVE_TYPE;
				}
			}			
		}
		return schemaTypeName;
	}
	
	/**
	 * Convenience method for account for those times when a content type
	 * is needed, but content type is null, not necessarily due to a Ref. 
	 */
	static boolean isProxy(ContentType ct) {	
		// A null content type counts as a proxy. Only simple types (type 1) are checked for the
		// proxy flag.
		if (ct == null) {
			return true;
		}
		if (ct.getType() == ContentType.TYPE_SIMPLE) {			
			SimpleType st = (SimpleType)ct;
			if (st.isProxy()) {
				return true;
			}
		}
		return false;
	}

	
	private static void writeTypeRef( Name recordUri, XSDContext context, NSField field, int padding, Hashtable complexTypeRefs) {	
		initialize(recordUri, context);
		String name = field.getName();
		int idx = name.indexOf((int)':');
		if (idx > 0) {
			name = name.substring(idx+1);
		}
		int dim = field.getDimensions();
		boolean isOptional = field.isOptional();
		QName fieldTypeQName = fieldToTypeQName(context, field);		
		Name fieldTypeUri = fieldTypeQName.getNamespaceName();
		
		Name fieldUri = getXmlNamespace(field);
		//When not using SOAP encoding rules and the field lives in another namespace, we declare it as an element there.
		if(context.isUseSoapArray()||fieldUri == recordUri){
			//fieldUri == recordUri, we just need to add on minOccurs, and maxOccurs
			//and then declare the type!
			StringBuffer xsdSrc = context.getXSDSrc(recordUri);
			String typePrefix = context.createNamespacePrefix(fieldTypeUri);
			String typeName = typePrefix + ":" + fieldTypeQName.getLocalName().toString();			

			HashSet childUris = context.getTNSPrefixes(recordUri);
			//We know that our field's namespace is a child.
			childUris.add(fieldTypeUri);
			
			if (field instanceof NSRecord) {
				//record refs, we know what to declare.
				complexTypeRefs.put(typeName, field);
			}
			
			String minOccurs = "";
			String maxOccurs = "";									
			// In SOAP-array mode the occurrence attributes are written only for non-arrays. For
			// SOAP arrays only minOccurs is set below, so maxOccurs stays empty.
			if (dim == NSField.DIM_SCALAR || !context.isUseSoapArray()){
				minOccurs = (isOptional ? " minOccurs=\"0\"" : " minOccurs=\"1\"");
				maxOccurs = (dim > 0 ? " maxOccurs=\"unbounded\"" : " maxOccurs=\"1\"");
			}
			//If we are SOAP encoded arrays, we can't trust that derived names will be created. We 
			//have to assume just target ns names for arrays.
			if (dim > 0 && context.isUseSoapArray()) {
				if (!(field instanceof NSRecord)) {
					complexTypeRefs.put(name, field);
				}
				//We are prefixing, this means that assume the array was written out locally.
				if (fieldUri != recordUri) {
					String prefix = context.createNamespacePrefix(fieldUri);
					typeName = prefix + ":" + name;
				}else{
					typeName = name;
				}
				minOccurs = (isOptional ? " minOccurs=\"0\"" : " minOccurs=\"1\"");
			} 
			xsdSrc.append(composePadding(padding));
			xsdSrc.append(ELEMENT_OPEN);
			xsdSrc.append(name);
			xsdSrc.append(TYPE);
			xsdSrc.append(typeName);
			xsdSrc.append(QUOTE);
			xsdSrc.append(minOccurs);
			xsdSrc.append(maxOccurs);		
			if (field.isNillable())	xsdSrc.append(NILLABLE_TRUE);
			xsdSrc.append(PLAIN_CLOSE);
			context.putXSDSrc(recordUri, xsdSrc);
		}else{			
			// Writes the ref into the record's source. Records and SOAP arrays are queued in
			// complexTypeRefs so that their declarations can be written later by the caller.
			writeElementRef(context, recordUri, field, dim,  isOptional);			
			if ((field instanceof NSRecord) || (dim > 0 && context.isUseSoapArray())) {
				//Complex objects are tracked until later.
				complexTypeRefs.put(name, field);
			} else {
				// The declared-element set keeps a global element from being written twice in the
				// field's namespace.
				if(context.isDeclaredElement(fieldUri, name)){					
					return;
				}
				//Conditionally create the source for the field's namespace
				initialize(fieldUri, context);
				HashSet childUris = context.getTNSPrefixes(recordUri);
				//We know that our field's namespace is a child.
				childUris.add(fieldUri);
				String prefix = context.createNamespacePrefix(fieldTypeUri);
				String typeName = prefix + ":" + fieldTypeQName.getLocalName().toString();				
				StringBuffer xsdSrc = context.getXSDSrc(fieldUri);
				// Global element declarations may not carry minOccurs or maxOccurs, so both are
				// left empty here.
				String minOccurs = "";
				String maxOccurs = ""; 									
				int fieldPadding = context.getPadding(fieldUri);
				xsdSrc.append(composePadding(fieldPadding));
				xsdSrc.append(ELEMENT_OPEN);
				xsdSrc.append(name);
				xsdSrc.append(TYPE);
				xsdSrc.append(typeName);
				xsdSrc.append(QUOTE);
				xsdSrc.append(minOccurs);
				xsdSrc.append(maxOccurs);
				if (field.isNillable()) xsdSrc.append(NILLABLE_TRUE);
				xsdSrc.append(PLAIN_CLOSE);							
				context.addDeclaredElement(fieldUri, name);
				context.putXSDSrc(fieldUri, xsdSrc);
			}
		}
	}
	
	static void writeElementRef(XSDContext context, Name recordUri, NSField field, int dim, boolean isOptional) {		
		initialize(recordUri, context);
		StringBuffer xsdSrc = context.getXSDSrc(recordUri);
		int padding = context.getPadding(recordUri);
		Name fieldUri = getXmlNamespace(field);
		// The field's own namespace is passed as the record namespace, but fieldToName ignores
		// both of these arguments.
		String name = fieldToName(context, field, fieldUri);
		if (fieldUri != recordUri) {
			String prefix = context.createNamespacePrefix(fieldUri);
			HashSet childUris = context.getTNSPrefixes(recordUri);
			childUris.add(fieldUri);
			name = prefix + ":" + name;			
		}
		String minOccurs = isOptional ? " minOccurs=\"0\"" : " minOccurs=\"1\"";
		String maxOccurs = (dim > 0 ? " maxOccurs=\"unbounded\"" : " maxOccurs=\"1\"");
		String src = Strings.cat(composePadding(padding),ELEMENT_REF_OPEN, name, QUOTE, minOccurs, maxOccurs, PLAIN_CLOSE);
		xsdSrc.append(src);
		context.putXSDSrc(recordUri, xsdSrc);
	}

	
	
	static void writeSequenceCloseTag(Name recordUri, XSDContext context, boolean isClosed) {		
		initialize(recordUri, context);
		StringBuffer xsdSrc = context.getXSDSrc(recordUri);		
		int padding = context.getPadding(recordUri);
		String src = null;	
		//With an open content model, we add an any before closing the sequence, this can occur many times inside of a record
		if(!isClosed) {
			//semantic open content
			src = Strings.cat(composePadding(padding), ANY);
			xsdSrc.append(src);
		}
		padding--;
		src = Strings.cat(composePadding(padding), SEQUENCE_CLOSE);
		xsdSrc.append(src);
		context.putXSDSrc(recordUri, xsdSrc);
		context.putPadding(recordUri, padding);
	}
	
	/**
	 * If a record (or a text type for that matter) is an array, it can be either a soap array, or custom array.
	 * We write out what is specified in the context: a soap array when the context uses soap arrays, otherwise
	 * a custom array for records when <code>writeNotSoap</code> is set.
	 * @param arrayField
	 * @param itemName
	 */
	static void writeArray(XSDContext context, NSField arrayField, String itemName, boolean writeNotSoap) {
		Name fieldUri = getXmlNamespace(arrayField);		
		initialize(fieldUri, context);
		String typeName = fieldToTypeName(context, arrayField);
		// The declared-type check uses the item name, so each array type is written once per
		// namespace. The type name is computed before this check either way.
		if (context.isDeclaredType(fieldUri, itemName)) {			
			return;
		}
		
		
		//depending upon if we are soap encoding or not, direct the output to the right source doc.			
		int padding = context.getPadding(fieldUri);
		String src = "";
		// In non-SOAP mode, only records are written, and only when writeNotSoap is set. In every
		// other case src stays empty, yet the item name is still marked as declared.
		if (context.isUseSoapArray()) {
			src = writeSoapArray(itemName, typeName, arrayField.getDimensions(), padding);
		} else if (writeNotSoap && arrayField instanceof NSRecord) {
			src = writeNotSoapArray(itemName, typeName, arrayField.getDimensions(), arrayField.isOptional(), padding, arrayField.isNillable());
		}
		
		StringBuffer xsdSrc = context.getXSDSrc(fieldUri);			
		xsdSrc.append(src);
		context.putXSDSrc(fieldUri, xsdSrc);
		context.putPadding(fieldUri, padding);
		context.addDeclaredType(fieldUri, itemName);
	}
	
	static void writeArray(XSDContext context, NSField arrayField, boolean writeNotSoap) {
		Name fieldUri = getXmlNamespace(arrayField);
		String name = fieldToName(context, arrayField, fieldUri);
		writeArray(context, arrayField, name, writeNotSoap);
	}
	
	protected static void writeElementTypeRef(XSDContext context, Name recordUri, String name, 
			String typeName, int dim, boolean isOptional, boolean isTop, boolean isNillable) {
		// Only top-level elements are deduplicated and recorded. Nested element declarations are
		// always appended.
		if (isTop && context.isDeclaredElement(recordUri, name)) {			
			return;
		}
		StringBuffer xsdSrc = context.getXSDSrc(recordUri);
		int padding = context.getPadding(recordUri);
		xsdSrc.append(composePadding(padding));
		xsdSrc.append(ELEMENT_OPEN);
		xsdSrc.append(name);
		xsdSrc.append(TYPE);
		xsdSrc.append(typeName);
		xsdSrc.append(QUOTE);
		xsdSrc.append(SPACE);

		if (isNillable) {
			xsdSrc.append(NILLABLE_TRUE);
		}
		// Occurrence attributes are written only for nested elements, because a global xsd:element
		// may not carry minOccurs or maxOccurs.
		if (!isTop) {
			String minOccurs = (isOptional ? " minOccurs=\"0\"" : " minOccurs=\"1\"");
			xsdSrc.append(minOccurs);
			String maxOccurs = (dim > 0 ? " maxOccurs=\"unbounded\"" : " maxOccurs=\"1\"");
			xsdSrc.append(maxOccurs);
		}
		xsdSrc.append(PLAIN_CLOSE);

		context.putXSDSrc(recordUri, xsdSrc);
		if (isTop) {
			context.addDeclaredElement(recordUri, name);
		}
	}
	
	private static String writeSoapArray(String name, String typeName, int dim, int padding) {
		StringBuffer sb = new StringBuffer();
		String src = null;
		int tempPadding = padding;		
		src = Strings.cat(composePadding(tempPadding), COMPLEXTYPE_OPEN , " name=\"", name, "\">");		
		sb.append(src);		
		tempPadding++;
		src = Strings.cat(composePadding(tempPadding), COMPLEXCONTENT_OPEN );
		sb.append(src);
		//Restriction Open
		tempPadding++;
		src = Strings.cat(composePadding(tempPadding), RESTRICTION_OPEN_SOAP);		
		sb.append(src);				
		tempPadding++;		
		src = Strings.cat(composePadding(tempPadding), ATTR_0PEN_WITH_WSDL, typeName, getSOAPDimention(dim),"\"/>");
		sb.append(src);
		tempPadding--;
		src = Strings.cat(composePadding(tempPadding), RESTRICTION_CLOSE );
		sb.append(src);
		tempPadding--;
		src = Strings.cat(composePadding(tempPadding), COMPLEXCONTENT_CLOSE);
		sb.append(src);
		//complexType
		tempPadding--;
		src = Strings.cat(composePadding(tempPadding), COMPLEXTYPE_CLOSE);
		sb.append(src);
		return sb.toString();
	}

	private static String writeNotSoapArray(String name, String typeName, 
			int dim, boolean isOptional, int padding, boolean isNillable) {
		StringBuffer sb = new StringBuffer();
		String src = null;		
		src = Strings.cat(composePadding(padding), ELEMENT_OPEN, name, QUOTE, SPACE);		
		sb.append(src);
		if (isNillable) sb.append(NILLABLE_TRUE);
		String minOccurs = (isOptional ? "0" : "1");
		String maxOccurs = (dim > 0 ? "\" maxOccurs=\"unbounded\"" : "\" maxOccurs=\"1\"");
		src = Strings.cat(" minOccurs=\"", minOccurs, maxOccurs);
		sb.append(src);
		src = Strings.cat(" type=\"", typeName,  FULL_CLOSE);
		sb.append(src);
		return sb.toString();
	}

	/**
	 * Builds the SOAP-ENC array suffix with one comma per extra dimension: dim 1 gives "[]" and
	 * dim 3 gives "[,,]". dim must be at least 1, because dim 0 makes a one-char array whose only
	 * slot is overwritten by ']', and a negative dim fails on array creation.
	 */
	static String getSOAPDimention(int dim) {
		int len = dim + 1;
		char[] src = new char[len];
		src[0] = '[';
		for (int i = 1; i < src.length - 1; i++) {
			src[i] = ',';
		}
		src[src.length - 1] = ']';
		return new String (src);
	}
	
	static int checkStarBody(NSRecord record, XSDContext context) {
		//Check to see if we have a starbody or not.
		NSField[] children = record.getFieldNodes();
		//a single start body, if present.
		String childName = null;
		NSField child = null;
		boolean useSimpleContent = false;
		// If any *body is mixed, the result is MIXED straight away. Otherwise a *body switches to
		// simpleContent, which then requires every other child to be an '@' attribute.
		for (int index = 0; index < children.length; index++) {
			child = children[index];
			childName = child.getName();
			if(childName.equals(STARBODY)){
				if(StringSrcBuilder.isMixed(child, context)){	
					//MIXED
					return STARBODY_MIXED;
				}
				useSimpleContent = true;
			}
		}
		//we don't have mixed, but at least one *body must be present, and every other child must be attribute
		if(useSimpleContent){
			for (int index = 0; index < children.length; index++) {
				child = children[index];
				childName = child.getName();
				if(!childName.equals(STARBODY) && !childName.startsWith(ATTR_PREFIX)){
					return STARBODY_ERROR;
				}				
			}
			return STARBODY_USE_SIMPLE_CONTENT;
		}
		//we don't have mixed, don't have *body
		return STARBODY_IGNORE;
	}
	
	static boolean isMixed(NSField field, XSDContext context) {
		String name = field.getName();		
		if (name.equals(STARBODY)) {						
			ContentType ct = field.getContentType();
			// Assumes the *body content type is a SimpleType. A null type, the ur simple type, or
			// a type with no computable base all count as mixed.
			if (ct == null ||
					((SimpleType)ct).getQName().equals(UR_SIMPLE_TYPE) ||
					SimpleTypeSrcBuilder.computeBaseType((SimpleType) ct) == null){
				return true;
			}
		}	
		return false;
	}
	
	/**
	 * A helper method that returns the name the wsdcomponent will be intended to be
	 * generated. If the qname value is null, then the component's name will be used. Else
	 * if it represents the same namespace as the target namespace (or no namespace), then just
	 * it's local name used, else the names is given a prefix, prefixed:name.
	 * If it is an element, then the name is made nasty for retrieval later.
	 */
	static String getComponentName(WSDComponent wc, WSDContext context) {
		if (wc == null) {
			return null;
		}
		QName qName = wc.getQName();
		if (qName == null) {
			return wc.getName();
		} else {
			String localName = qName.getNCName();
			Name uri = qName.getNamespaceName();
			Name targetNS = context.getTargetNS();
			// A prefix is added only when the namespace differs by reference from the target
			// namespace and is not null.
			String name = (uri != targetNS && uri != null ?
					Strings.cat(context.createNamespacePrefix(uri), ":", localName) :
						localName);
			int componentType = wc.getComponentType();
			// Component types 1 to 4 get their names sanitized, so for them the "prefix:name"
			// separator becomes '_'. All other types keep the prefixed name.
			if (componentType != WSDLKeys.SERVICE &&
				componentType != WSDLKeys.PORT &&
				componentType != WSDLKeys.FOLDER &&
				componentType != WSDLKeys.BINDING) {
				return name;
			} 
			return makeNameNice(name);
		}
	}
	
	static StringBuffer writeExtentedElement(ExtendedElement ee, WSDContext context, StringBuffer sb, int padding) {
		String name = getComponentName(ee, context);
		String src = Strings.cat(composePadding(padding), LESS_THAN, name, SPACE);	
		sb.append(src);		
		ExtendedAttribute[] eas = ee.getExtendAttributes();
		String value = null;
		if (eas != null) {
			for (int j = 0; j < eas.length; j++) {
				String attrName = getComponentName(eas[j], context);				
				value = eas[j].getValue();
				// Attributes are separated by single spaces with none after the last one. The
				// element start always ends with a space before "/>" or before the child content.
				if (j != eas.length - 1) {
					src = Strings.cat(attrName, "=\"", value, QUOTE, SPACE);
				} else {
					src = Strings.cat(attrName, "=\"", value, QUOTE);
				}
				sb.append(src);
			}
		}
		StringBuffer tempStrBuffer = sb;
		ExtendedElement[] ees = ee.getChildren();
		// A null children array produces a self-closing tag. An empty array instead produces an
		// open and close pair with no children between them.
		if (ees == null) {
			tempStrBuffer.append(PLAIN_CLOSE);
		} else {			
			int childPadding = padding + 1;	
			for (int i = 0; i < ees.length; i++) {				
				tempStrBuffer = writeExtentedElement(ees[i], context, tempStrBuffer, childPadding);
			}
			src = Strings.cat(composePadding(padding), "</" , name, ">");
			tempStrBuffer.append(src);		
		}
		return tempStrBuffer;
	}
	
	static String getFieldPrefix(XSDContext context, NSField field) {
		String fieldName = field.getName();
		int indexOfCol = fieldName.indexOf(":");
		String fieldPrefix;
		// An existing "prefix:" on the field name is passed as the preferred prefix for the
		// field's namespace.
		if (indexOfCol != -1) {
			fieldPrefix = fieldName.substring(0, indexOfCol);
			fieldPrefix = context.createNamespacePrefix(getXmlNamespace(field), Name.create(fieldPrefix));
		} else {
			fieldPrefix = context.createNamespacePrefix(getXmlNamespace(field));
		}
		return fieldPrefix;
	}

	static String getTypePrefix(XSDContext context, String name, Name typeUri) {
		int indexOfCol = name.indexOf(":");
		String prefix;
		if (indexOfCol != -1) {
			prefix = name.substring(0, indexOfCol);
			prefix = context.createNamespacePrefix(typeUri, Name.create(prefix));
		} else {
			prefix = context.createNamespacePrefix(typeUri);
		}
		return prefix;
	}
	
	static String getFieldPrefix(WSDContext context, NSField field) {
		String fieldName = field.getName();
		int indexOfCol = fieldName.indexOf(":");
		String fieldPrefix;
		if (indexOfCol != -1) {
			fieldPrefix = fieldName.substring(0, indexOfCol);
			fieldPrefix = context.createNamespacePrefix(getXmlNamespace(field), Name.create(fieldPrefix));
		} else {
			fieldPrefix = context.createNamespacePrefix(getXmlNamespace(field));
		}
		return fieldPrefix;
	}
	
	public static Name getXmlNamespace(NSField field) {
		Name uri = field.getXmlNamespace();
		// A field without a namespace is placed in the default webMethods namespace, so callers
		// never receive null here.
		if (uri == null) {
			return NULLNS_NAME;
		}
		return uri;
	}
	
	
	static String getRecordRefName(NSRecordRef recordRef) {
		return recordRef.getName().toString();
	}
	
	/**
	 * Replaces ':', '.', '/' and '\' in the name with underscores.
	 */
	public static String makeNameNice(String name) {
		String tempName = name;
		tempName = tempName.replace(':', '_');
		tempName = tempName.replace('.', '_');
		tempName = tempName.replace('/', '_');
		tempName = tempName.replace('\\', '_');
		return tempName;
	}
	
}
