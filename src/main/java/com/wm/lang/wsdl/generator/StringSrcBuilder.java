package com.wm.lang.wsdl.generator;

import com.wm.lang.ns.NSField;
import com.wm.lang.schema.ContentType;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.wsdl.resources.WSDMessageBundle;
import com.wm.soap.coder.SoapConstants;
import com.wm.util.LocalizedMessage;
import com.wm.util.Name;
import com.wm.util.Strings;

/**
 * <code>StringSrcBuilder</code> is responsible for transform a single element of
 * IData into the corresponding XSD element, attribute or simpleType element.
 */
public class StringSrcBuilder extends SourceBuilders
{
    /**
    * Writes a single XSD element in the XML source in the given workspace. <p>
    * 
    * This means a new &lt;xsd:element&gt;, or &lt;xsd:attribute&gt;
    * tag is written, with its corresponding name, type (if available), and
    * an optional namespace.<p>
    *
    * Attributes are declared in any scope that they appear (either global 
    * or closed types, in its local scope), but elements are declared only 
    * in the global scope.
    * 
    * @param field                Definition of the element to export to XSD
    * @param context              The context in which the XSD element will be written
    * @param recordUri            Name of the record that is referencing the new element
    *                             or NULL if the element is not part of a record reference.
    */
    public static void generate(NSField field, XSDContext context,
            Name recordUri)
    {
        // The namespace is resolved up front because the SOAP-array branch and the simple-type
        // branch below both write into the buffer keyed by it.
        Name fieldUri = getXmlNamespace(field);
        String name = field.getName();
        ContentType ct = field.getContentType();
        boolean useSoapArray = context.isUseSoapArray();
        
        // An attribute
        if(name.startsWith("@"))
        {
            // A field whose name starts with "@" becomes an xsd:attribute; its optional flag
            // decides whether use="required" is written.
            boolean isOptional = field.isOptional();    
            // write
            writeAttrTag(name, recordUri, context, ct, isOptional, useSoapArray);
            return;
        }
        // The Detail fault special case
        else if(name.equals("*body"))
        {
            // A field named "*body" produces no XSD output at all.
            return;
        }

        int dim = field.getDimensions();
        // With SOAP arrays on, any dimension above zero takes this branch and returns, so the
        // table check below only applies when SOAP arrays are off.
        if (useSoapArray && dim > 0)
        {
            String src = null;
            if (isProxy(ct))
            {
                // Proxy types need only their global declaration here; no array type source is
                // appended for them.
                writeSimpleProxyType(fieldUri, context, ct);   
            }
            else
            {
                initialize(fieldUri, context);
                StringBuffer xsdSrc = context.getXSDSrc(fieldUri);
                int padding = context.getPadding(fieldUri);
    
                String typeName = name;
                SimpleType st = null;
                // This cast assumes a non-proxy content type is a SimpleType; a null content type
                // also reaches this line.
                st = (SimpleType)ct;            
                src = SimpleTypeSrcBuilder.getSoapType(typeName, st, context, 1);
                xsdSrc.append(src);
                context.putXSDSrc(fieldUri, xsdSrc);
            }
            return;
        }
        else if (dim == NSField.DIM_TABLE)
        {
          // A two-dimensional field is reported as an error, but generation still goes on to write
          // a simple type for it.
          context.addError(new LocalizedMessage(WSDMessageBundle.class,
                                                WSDMessageBundle.CANNOT_CONVERT_TABLE_TO_XSD, null, name));
        }
        writeSimpleTypeTag(name, fieldUri, context, ct, useSoapArray );
    }

    /**
    * Writes SimpleType reference as an XSD simple type or proxy type definition to 
    * the XML source in the given workspace;  and return the type attribute value.
    * 
    * @param fieldUri           the name uri of the field
    * @param context            context (XDR workspace)
    * @param ct                 the content type to write
    */
    static String writeSimpleType(Name fieldUri, XSDContext context, ContentType ct)
    {
        String type = null;
        SimpleType st = null;
        
        // The padding is read before any proxy declaration is written, so the inline type is
        // indented at the caller's current level.
        int padding = context.getPadding(fieldUri);
        
        if ( ct == null )
        {
            // A field with no content type defaults to xsd:string.
            type = "xsd:string";
        }
        // 1 is the simple content type
        else if (ct.getType() == ContentType.TYPE_SIMPLE)
        {
            st = (SimpleType)ct;
            if (st.isProxy())
            {
                writeSimpleProxyType(fieldUri, context, ct);
                // The proxy declaration is written first and the type reference is returned, so
                // callers get a prefixed name and not inline source.
                type = SimpleTypeSrcBuilder.getProxyType(st, context, fieldUri);
            }
            else
                type = SimpleTypeSrcBuilder.getInlineType(st, context, padding);
        }
            
       return type;
    }
    
    /**
     * Writes the type definitions for the simple proxy type.
     * 
     * @param fieldUri the name uri of the simple type
     * @param context context (XDR workspace)
     * @param ct the FieldDefType simple
     */
    static void writeSimpleProxyType(Name fieldUri, XSDContext context, ContentType ct)
    {
        SimpleType st = null;

        // Only simple content types (type 1) can be proxies; anything else is ignored.
        if (ct != null && ct.getType() == ContentType.TYPE_SIMPLE)
        {
            st = (SimpleType) ct;
            // name space is null
            if ( st.isProxy() && st.getQName() != null &&
                st.getQName().getNamespace() == null)
            {
                // The proxy is declared only once under the default namespace, so repeated
                // references do not add duplicate global simple types.
                if ( ! context.isDeclaredType(SoapConstants.WEBM_DEFAULT_NAMESPACE,
                                              st.getQName().getLocalName().toString()))
                {
                    SimpleTypeSrcBuilder.writeUnqualifiedGlobleProxy(st, context);
                }
            }
        }
    }
    
    /**
     * Builds attribute source as a string and does not touch the context buffer; the padding
     * argument sets the attribute's indentation.
     */
    public static String getAttrSrc(NSField field, 
                                    XSDContext context,
                                    int padding)
    {
        boolean isOptional = field.isOptional();    
        String name = field.getName();
        String type = null;
        String inlineType = null;
        SimpleType st = null;
        ContentType ct = field.getContentType();
        String fieldSrc = null;
        int tempPadding = padding;
        
        if ( ct == null )
        {
            type = "xsd:string";
        }
        else if (ct.getType() == ContentType.TYPE_SIMPLE)
        {
            st = (SimpleType)ct;            
            // Proxy types are referenced by name and need no nested definition.
            if (st.isProxy())
                type = SimpleTypeSrcBuilder.getProxyType(st, context, getXmlNamespace(field));            
            else
            {
                // The inline simple type is nested one level deeper than the attribute; the
                // padding is restored afterwards so the closing tag lines up with the opening tag.
                tempPadding++;
                inlineType = SimpleTypeSrcBuilder.getInlineType(st, context, tempPadding);    
                tempPadding--;
            }
        }

        // A set type means a type="..." reference; otherwise the inline body is used, and that
        // body is null for non-simple content types.
        if ( type != null )
            fieldSrc = createAttrProxySrc(name, type, isOptional, tempPadding);
        else
        {
            fieldSrc = createAttrInlineSrc(name, inlineType, isOptional, tempPadding);
        }
        return fieldSrc;
    }
    
    /**
     * Writes a self-closing attribute with a type reference. Without the optional flag it adds
     * use="required"; XSD's default is optional.
     */
    static String createAttrProxySrc(String name, String type, boolean optional, int padding)
    {
        String part1 = null;
              
        // write attr name            
        if (optional)
        {
            part1 = Strings.cat(composePadding(padding), 
                "<xsd:attribute name=\"", name, "\" type=\"", type, "\"/>");
        }
        else
        {
            part1 = Strings.cat(composePadding(padding), "<xsd:attribute name=\"",
                name, "\" type=\"", type, "\" use=\"required\"/>");
        }
        return part1;
    }
    
    /**
     * Writes an attribute that wraps an inline type body. The closing tag gets the same padding as
     * the opening tag.
     */
    static String createAttrInlineSrc(String name, String inlineType, boolean optional, int padding)
    {
        String part1 = null;
        String part2 = null;
        
        if (optional)
        {        
           part1 = Strings.cat(composePadding(padding), "<xsd:attribute name=\"", name, "\">");
        }
        else
        {
            part1 = Strings.cat(composePadding(padding), "<xsd:attribute name=\"", name, "\" use=\"required\">");
        }
        part2 = Strings.cat(inlineType, composePadding(padding), "</xsd:attribute>");
        return Strings.cat(part1, part2);
    }
    
    /**
     * Writes a single attribute definition in to the XML source 
     * in the given workspace.<p>
     * A new &lt;xsd:attribute&gt;
     * tag is written, with its corresponding name, type (if available) with 
     * out namespace.<p>
     * Attributes are declared in any scope that they appear (global, local)
     * 
     * @param name                 name of the new attribute
     * @param fieldUri             The name of the record that is referencing the new element or attribute.
     * @param context              The context in which the XSD element will be written
     * @param ct                   FieldDefType for the field
     * @param isOptional           boolean if the attribute is optional (required)
     * @param useSoapArray         true if using soapArray
     *
     */
    static void writeAttrTag(String name, Name fieldUri, XSDContext context, 
                             ContentType ct, boolean isOptional, boolean useSoapArray)
    {
        // Makes sure the buffer and padding for this namespace exist before they are read.
        initialize(fieldUri, context);
        
        StringBuffer xsdSrc = context.getXSDSrc(fieldUri);
        int padding = context.getPadding(fieldUri);

        boolean isProxy = isProxy(ct);
        String src = null;
        String type = null;               

        // remove the "@"
        name = name.substring(1);       
        
        src = Strings.cat("<xsd:attribute name=\"", name );
        src = Strings.cat(composePadding(padding), src);  
        xsdSrc.append(src);
        src = "";
        
        // The unchanged padding is stored back before writeSimpleType reads it in the inline
        // branch.
        context.putPadding(fieldUri, padding);        
        
        if ( ct == null )
        {
            type = "xsd:string";          
            src = Strings.cat("\" type=\"", type);                   
            if (!isOptional)
                src = Strings.cat(src, "\" use=\"required\"/>");
            else
                src = Strings.cat(src, "\"/>");
            xsdSrc.append(src);
        }
        else if(isProxy)
        {
            SimpleType st = (SimpleType)ct;
            // the  name space is null
            if ( st.getQName() != null && st.getQName().getNamespace() == null )
            {
                // A proxy with no namespace is referenced through a prefix created for the null
                // namespace, and that prefix is recorded as a target-namespace prefix for this
                // schema.
                String stPrefix = context.createNamespacePrefix(NULLNS_NAME);
                HashSet tnsPrefix = context.getTNSPrefixes(fieldUri);
                tnsPrefix.add(NULLNS_NAME);
                
                String tmpType = st.getName();
                int index = tmpType.indexOf(':');
                // Any prefix already in the type name is dropped and replaced, so "s:foo" is
                // written as "<newprefix>:foo".
                tmpType = (index != -1 ) ? tmpType.substring(index+1) : tmpType;
                type = stPrefix + ":" + tmpType;
                // write the global declaration for the proxy type
                SimpleTypeSrcBuilder.writeUnqualifiedGlobleProxy(st, context); 
            }
            else
                type = writeSimpleType(fieldUri, context, ct); 
            
            src = Strings.cat("\" type=\"", type);
           
            if (!isOptional)
            src = Strings.cat(src, "\" use=\"required\"/>");
            else
                src = Strings.cat(src, "\"/>");
                
            xsdSrc.append(src);
        }
        else
        {
            // Here src is empty, so this completes the opening tag that was appended above.
            if (!isOptional)
                src = Strings.cat(src, "\" use=\"required\">");        
            else
                 src = Strings.cat(src, "\">");
            
            type = writeSimpleType(fieldUri, context, ct);
            src = Strings.cat(src, type);
            xsdSrc.append(src);
            // The padding is re-read after writeSimpleType, so the closing tag uses the current
            // context level minus one.
            padding = context.getPadding(fieldUri);
            padding--;
            src = Strings.cat(composePadding(padding), 
                        "</xsd:attribute>");
            xsdSrc.append(src);   
        }
        
        context.putPadding(fieldUri, padding);        
        context.putXSDSrc(fieldUri, xsdSrc);         
    }
    
    /**
    * Writes a single XSD element in the XML source in the given workspace. <p>
    * A new &lt;xsd:element&gt;
    * tag is written, with its corresponding name, type (if available), and
    * an optional namespace.<p>
    *
    * Attributes are declared in any scope that they appear (either global 
    * or closed types), but elements are declared only in the global scope.
    * 
    * @param name                 name of the new element
    * @param fieldUri             The name of the record that is referencing the new element or attribute.
    * @param context              The context in which the XSD element will be written
    * @param ct                   FieldDefType for the field
    * @param minOccurs            if optional, the "0" is this string 
    * @param maxOccurs            if table, the "unbounded" goes in this string
    * @param useQualified         if true then "form="qualified" is added to the element type
    * @param useSoapArray         boolean if true and dimension >0 output soapEnc arays
    * @param isNillable           boolean if true then nillable=true is added to the element type
    */
    static void writeElementTag(String name, 
                                Name fieldUri, 
                                XSDContext context, 
                                ContentType ct, 
                                String minOccurs, 
                                String maxOccurs, 
                                boolean useQualified, 
                                boolean useSoapArray,
                                boolean isNillable)
    {
        // Elements are declared only once per namespace; a name already recorded is skipped
        // entirely.
        if (context.isDeclaredElement(fieldUri, name.substring(name.indexOf(':') + 1)))
        {
            return;
        }

        initialize(fieldUri, context);
        
        StringBuffer xsdSrc = context.getXSDSrc(fieldUri);
        int padding = context.getPadding(fieldUri);

        boolean isProxy = isProxy(ct);
        String src = null;
        String type = null;    
        
        int index = name.indexOf(':');
        // Any namespace prefix is removed, for example "ns:item" becomes "item". The bare name is
        // also the key recorded as declared.
        String tempName = (index != -1 ) ? name.substring(index+1) : name;
        src = Strings.cat("<xsd:element name=\"", tempName );
        src = Strings.cat(composePadding(padding), src);
        
        if(isNillable)
            src = Strings.cat(src, "\" nillable=\"true");

        String part2 = "";
        // if minOccurs or maxOccurs
        if(minOccurs != null)
            part2 = Strings.cat("\" minOccurs=\"", minOccurs, "\" maxOccurs=\"", maxOccurs);
        else if(maxOccurs != null)
            part2 = Strings.cat("\" maxOccurs=\"", maxOccurs);
        // form="qualified" is added only when an occurrence constraint is present.
        if(useQualified &&  (minOccurs != null || maxOccurs != null))
            part2 = Strings.cat(part2, "\" form=\"qualified");
            
        if ( ct == null )
        {
            xsdSrc.append(src);
            type = "xsd:string";          
            src = Strings.cat("\" type=\"", type,  part2, "\"/>");
            xsdSrc.append(src);
        }
        else if(isProxy)
        {
            xsdSrc.append(src);
            SimpleType st = (SimpleType)ct;
            // name space is null  
            if ( st.getQName() != null && st.getQName().getNamespace() == null )
            {
                // Unlike attributes, an unqualified proxy element uses the type name exactly as it
                // is, prefix included.
                type = st.getName();
                // write the global declaration for the proxy type
                SimpleTypeSrcBuilder.writeUnqualifiedGlobleProxy(st, context); 
            }
            else
                type = writeSimpleType(fieldUri, context, ct); 
                
            src = Strings.cat("\" type=\"", type, part2, "\"/>");
            xsdSrc.append(src);
        }
        else
        {              
            src = Strings.cat(src, part2, "\">");        
            // The padding is raised before the inline type is generated so the nested simpleType
            // is indented one level deeper.
            padding++;
            context.putPadding(fieldUri, padding);   
            type = writeSimpleType(fieldUri, context, ct);  
            // If no inline type is produced, nothing is appended for this branch, yet the name is
            // still recorded as declared below.
            if ( type != null)
            {
                src = Strings.cat(src, type);
                xsdSrc.append(src);
                padding--;
                src = Strings.cat(composePadding(padding), 
                            "</xsd:element>");
                xsdSrc.append(src);   
            }
        }
                
        context.putPadding(fieldUri, padding);        
        context.putXSDSrc(fieldUri, xsdSrc);
        context.addDeclaredElement(fieldUri, tempName);

    }
    
    /**
    * Creates a global type element in the XSD in the given Workspace.<p>
    * For example:<br>
    * <xsd:simpleType name="s_string">
    *     <xsd:restriction base="xsd:string">
    *     ........
    *     </xsd:restriction>
    * </xsd:simpleType>
    */
    /**
     * 
     * @param name name of the type
     * @param fieldUri name url of the record
     * @param context
     * @param useSoapArray
     */
    static void writeSimpleTypeTag(String name, Name fieldUri, XSDContext context,
                                   ContentType ct, boolean useSoapArray)
    {
        // The type name is checked against types already declared in this namespace, so a repeated
        // call does nothing.
        if (context.isDeclaredType(fieldUri, name))
            return;
            
        initialize(fieldUri, context);
        
        StringBuffer xsdSrc = context.getXSDSrc(fieldUri);
        int padding = context.getPadding(fieldUri);
        
        boolean isProxy = isProxy(ct);
        String src = "";
        String type = null;        

        if ( ct != null )
        {      
            // the proxy ct is of type sequence -- but no handle it inline
            if (isProxy)
                type = writeSimpleType(fieldUri, context, ct); 
            else
            {
                context.putPadding(fieldUri, padding);
                type = writeSimpleType(fieldUri, context, ct);   
                if (type != null)
                {
                    // The name attribute is inserted just before the first '>' of the generated
                    // type, which turns the anonymous simpleType into a named one. This relies on
                    // the inline source starting with its opening tag.
                    int index = type.indexOf('>');
                    String tempName = name;
                    int colon = tempName.indexOf(':');
                    if ( colon != -1 )
                    {
                        tempName =  tempName.substring(colon+1);
                    }
                    src = Strings.cat(" name=\"", tempName, "\"");
                    StringBuffer sb = new StringBuffer(type);
                    sb.insert(index, src);
                    xsdSrc.append(sb.toString());
                }
            }
        }
        context.putPadding(fieldUri, padding);        
        context.putXSDSrc(fieldUri, xsdSrc);        
    }
}
