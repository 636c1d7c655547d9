/*
 * Writes XML Schema source for NSFields into per-namespace buffers kept in an XSDContext, along
 * with each namespace's padding depth and its already-declared element names. generate chooses
 * between SOAP-array encoding for array fields and a plain xsd:element declaration. isProxy and
 * writeSimpleType decide whether a content type is referenced by name or emitted inline through
 * SimpleTypeSrcBuilder. Each writer reads a buffer and depth from the context, appends, and stores
 * both back.
 */
package com.wm.lang.wsdl.generator;

import com.wm.lang.ns.NSField;
import com.wm.lang.schema.ContentType;
import com.wm.lang.schema.SimpleType;
import com.wm.util.Name;
import com.wm.util.Strings;

public class ObjectSrcBuilder extends SourceBuilders {

    /**
     * Build xsd source for a NSField.
     */
    public static void generate(NSField field, XSDContext context) {
        Name xmlNS = getXmlNamespace(field);
        initialize(xmlNS, context);

        StringBuffer xsdSrc = context.getXSDSrc(xmlNS);
        boolean optional = field.isOptional();
        int dim = field.getDimensions();
        String fieldName = field.getName();
        // Optional fields get minOccurs="0"; arrays of any dimension become maxOccurs="unbounded".
        String minOccurs = optional ? "0": "1";
        String maxOccurs = dim > 0 ? "unbounded" : "1";
        String typePrefix = null;
        SimpleType st = null;
        boolean isSoapArray = context.isUseSoapArray();
        ContentType ct = field.getContentType();

        // SOAP-array encoding applies only when the context requests it and the field has at least
        // one dimension; here only an inline simple type gets source appended, built by
        // SimpleTypeSrcBuilder.getSoapType from the field name.
        if (isSoapArray && dim > 0) {
            //wsdl soap array XSD coding
            String typeName = fieldName;
            if (isProxy(ct)) {
                writeSimpleType(xmlNS, context, ct);
            }
            else { //inline schema type
                typePrefix = getFieldPrefix(context, field);
                typePrefix = Strings.cat(typePrefix, ":", typeName);
                st = (SimpleType)ct;
                typeName = SimpleTypeSrcBuilder.
                    getSoapType(typeName, st, context, 1);
                xsdSrc.append(typeName);
            }
            context.putXSDSrc(xmlNS, xsdSrc);
        }
        else {//other cases
            // A colon in the field name marks it as prefixed, which writeElementTag uses to strip
            // the prefix and add form="qualified".
            writeElementTag(fieldName, xmlNS, context, ct, minOccurs, maxOccurs,
			    fieldName.indexOf(':') > -1, isSoapArray, field.isNillable());
        }
    }

    /**
     * Returns xsd:anyType for null content, a proxy type name or inline schema source for simple
     * types, and null for any other content type. The inline case reads the namespace's current
     * padding, so callers set that depth first.
     */
    static String writeSimpleType(Name fieldNS, XSDContext context, ContentType ct) {
        String fieldType = null;
        String fieldTag = null;
        SimpleType st = null;
        int depth = context.getPadding(fieldNS);

        if (ct == null)
            fieldType = "xsd:anyType";
        else if (ct.getType() == ContentType.TYPE_SIMPLE) {
            st = (SimpleType)ct;
            if (st.isProxy()) { //proxy type
                fieldType = SimpleTypeSrcBuilder.getProxyType(st, context, fieldNS);
            }
            else {//inline schema type
                fieldType = SimpleTypeSrcBuilder.getInlineType(st, context, depth);
            }
        }
        return fieldType;
    }

    /**
     * True for null content or a proxy simple type; inline simple types and non-simple content
     * yield false, and callers then treat the content as inline.
     */
    static boolean isProxy(ContentType ct) {
        if (ct == null)
            return true;
        else if (ct.getType() == ContentType.TYPE_SIMPLE) {
            SimpleType st = (SimpleType)ct;
            if (st.isProxy())
                return true; //proxy type
        }
        return false;
    }

    /**
     * Writes an xsd:element declaration for the field, unless one with the same name
     * was already declared in the namespace.
     */
    static void writeElementTag(String fieldName, Name fieldNS, XSDContext context, ContentType ct,
                                String minOccurs, String maxOccurs,
                                boolean containNS, boolean useSoapArray,
				boolean isNillable) {
        // don't declare duplicate elements
        if (context.isDeclaredElement(fieldNS, fieldName.substring(fieldName.indexOf(':')+1)))
            return;

		initialize(fieldNS, context);
		StringBuffer xsdSrc = (StringBuffer) context._tnsXSD.get(fieldNS);
		int depth = context.getPadding(fieldNS);
		boolean isProxy = isProxy(ct);
		String fieldTag = null;
		String fieldType = null;
		SimpleType st = null;
		String temp = "";

		// Strips the prefix so the name attribute and the declared-element record both use the
		// local name, matching the duplicate check at the top.
		int colonPos = fieldName.indexOf(':');
		if (colonPos != -1) {
			fieldName = fieldName.substring(colonPos+1);
		}
		fieldTag = Strings.cat("<xsd:element name=\"", fieldName);
		fieldTag = Strings.cat(composePadding(depth), fieldTag);
		if (isNillable) {
			temp = "\" nillable=\"true";
		}
		// A non-null minOccurs writes both bounds, a null minOccurs with a maxOccurs writes only
		// maxOccurs, and both null write neither. For example, nillable, min 0, max unbounded and
		// a prefixed name give nillable="true" minOccurs="0" maxOccurs="unbounded"
		// form="qualified", after the type attribute.
		if (minOccurs != null)
			temp = Strings.cat(temp, Strings.cat("\" minOccurs=\"", minOccurs, "\" maxOccurs=\"", maxOccurs));
		else if (maxOccurs != null)
			temp = Strings.cat(temp, "\" maxOccurs=\"", maxOccurs);
		if (containNS && (minOccurs != null || maxOccurs != null))
			temp = Strings.cat(temp, "\" form=\"qualified");
		//e.g., <xsd:element name="..." minOccurs="..." maxOccurs="..." /> or
		//<xsd:element ref="..." />
	
		if (ct == null) {
			// Untyped fields default to xsd:string here, unlike writeSimpleType, which would give
			// xsd:anyType.
			xsdSrc.append(fieldTag);
			fieldType = "xsd:string";
			fieldType = Strings.cat("\" type=\"", fieldType, temp, "\"/>");
			xsdSrc.append(fieldType);
		}
		else if(isProxy) { //proxy type
			xsdSrc.append(fieldTag);
			// The cast holds because, for non-null content, isProxy is true only for a proxy
			// simple type.
			st = (SimpleType)ct;
	
			//avoid schema warning w/ unqualified reference directly to an element
			//instead, write globle proxy and reference that
			if ((st.getQName() != null) && (st.getQName().getNamespace() == null)) {
				fieldType = st.getName();
				SimpleTypeSrcBuilder.writeUnqualifiedGlobleProxy(st, context);
			}
			else {
				fieldType = writeSimpleType(fieldNS, context, ct);
			}
	
			fieldType = Strings.cat("\" type=\"", fieldType, temp, "\"/>");
			xsdSrc.append(fieldType);
		}
		else { //inline schema type
			fieldTag = Strings.cat(fieldTag, temp, "\">");
			// Depth is raised and stored before writeSimpleType so the inline source is indented
			// inside the element; it is lowered again for the closing tag.
			depth += 1;
			context.putPadding(fieldNS, depth);
			fieldType = writeSimpleType(fieldNS, context, ct);
			if (fieldType != null) { //in normal processing, shouldn't be null
				fieldTag = Strings.cat(fieldTag, fieldType);
				xsdSrc.append(fieldTag);
		
				depth -= 1;
				fieldTag = Strings.cat(composePadding(depth), "</xsd:element>");
				xsdSrc.append(fieldTag);
			}
		}
		context.putPadding(fieldNS, depth);
		context.putXSDSrc(fieldNS, xsdSrc);
		// Records the local name so later calls for the same namespace and name return at the
		// duplicate check.
		context.addDeclaredElement(fieldNS, fieldName);
    }

    /**
     * Writes a named xsd:simpleType declaration for the content type.
     */
    static void writeSimpleTypeTag(String fieldName, Name fieldNS, XSDContext context,
                                   ContentType ct, boolean useSoapArray) {
        initialize(fieldNS, context);
        StringBuffer xsdSrc = context.getXSDSrc(fieldNS);
        int depth = context.getPadding(fieldNS);
        boolean isProxy = isProxy(ct);
        String fieldTag = "";
        String fieldType = null;

        // Untyped content becomes a named simpleType restricting xsd:string.
        if (ct == null) {
            fieldTag = Strings.cat(composePadding(depth), "<xsd:simpleType name=\"", fieldName, "\">");
            xsdSrc.append(fieldTag);
            fieldType = "xsd:string";
            depth += 1;
            fieldTag = Strings.cat(composePadding(depth), "<xsd:restriction base=\"", fieldType, "\"/>");
            xsdSrc.append(fieldTag);
            depth -= 1;
            fieldTag = Strings.cat(composePadding(depth), "</xsd:simpleType>");
            xsdSrc.append(fieldTag);
        }
        else if(isProxy) {
            fieldTag = Strings.cat(composePadding(depth), "<xsd:simpleType name=\"", fieldName, "\">");
            xsdSrc.append(fieldTag);
            // For a proxy type, the referenced type name becomes the restriction base.
            fieldType = writeSimpleType(fieldNS, context, ct);
            depth += 1;
            fieldTag = Strings.cat(composePadding(depth), "<xsd:restriction base=\"", fieldType, "\"/>");
            xsdSrc.append(fieldTag);
            depth -= 1;
            fieldTag = Strings.cat(composePadding(depth), "</xsd:simpleType>");
            xsdSrc.append(fieldTag);
        }
        else { //schema inline type

            context.putPadding(fieldNS, depth);
            fieldType = writeSimpleType(fieldNS, context, ct);
            if (fieldType != null) {
                // The name attribute is inserted just before the first '>' of the returned inline
                // source, so its first tag gains name="..."; source without any '>' makes indexOf
                // return -1 and the insert throws.
                int cutPosition = fieldType.indexOf('>');
                fieldTag = Strings.cat(" name=\"", fieldName, "\"");
                StringBuffer typeBuffer = new StringBuffer(fieldType);
                typeBuffer.insert(cutPosition, fieldTag);
                xsdSrc.append(typeBuffer.toString());
            }
        }
        context.putPadding(fieldNS, depth);
        context.putXSDSrc(fieldNS, xsdSrc);
    }
}
