/*
 * Helpers for copying schema information onto NSField records and reading XML. They set a field's
 * schema type name and XML namespace while dropping the WEBM default namespace, join text nodes,
 * and derive array dimensions from an array-type string. They also read xsi:type under three
 * schema-instance namespace versions, recognise anyType across three XML Schema namespaces, and
 * swap a SOAP 1.1 encoding complex type for a reference to the matching built-in simple type.
 */
package com.wm.lang.schema;

import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.schema.conv.Context;
import com.wm.lang.schema.datatypev2.DatatypeRef;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.xml.ElementNodeBase;
import com.wm.lang.xml.TextNode;
import com.wm.soap.coder.SoapConstants;
import com.wm.util.Name;
import com.wm.util.QName;

public class Util
{
  private final static boolean debug = false;

  /**
   * Sets stn as given first. If its namespace is the default namespace object (compared by
   * identity), the name is then replaced by a QName with no namespace and the same local name.
   */
  public final static void setSchemaTypeName(NSField field, QName stn)
  {
    field.setSchemaTypeName(stn);
    if(stn!=null)
    {
      Name ns = stn.getNamespaceName();
      if(ns!=null && ns==W3CNamespaces.WEBM_DEFAULT_NAMESPACE)
    	  field.setSchemaTypeName(QName.create(null, stn.getLocalName()));
    }
    
  }

  /**
   * Compared by identity; the default namespace is stored on the field as null.
   */
  public final static void setXmlNamespace(NSField field, Name xmlns)
  {
    if(xmlns==W3CNamespaces.WEBM_DEFAULT_NAMESPACE)
    {
      field.setXmlNamespace(null);
    }
    else
    {
      field.setXmlNamespace(xmlns);
    }
  }

  /**
   * Concatenates the texts in array order; a null array gives an empty string.
   */
  public static final String compose( TextNode[] tNodes )
  {
    StringBuffer sb = new StringBuffer();

    if ( tNodes != null )
    {
      for( int i = 0; i < tNodes.length; i++ )
      {
        sb.append( tNodes[i].getText() );
      }
    }
    return sb.toString();
  }

  /**
   * Counts commas and closing brackets. Exactly one comma ("int[,]" makes cnt 2) or exactly two
   * ']' ("int[][]") gives 2; anything else, including null, gives 1. For example, "int[2][3][4]"
   * has three ']' and gives 1.
   */
  public static final int getDimensions(String arraytype) {
    int dim = 1;
    int cnt = 1;
    int cntBracket = 0;

    if(arraytype!=null) {
      char[] ca = arraytype.toCharArray();
      for(int i=0; i<ca.length; i++) {
        if(ca[i]==',') {
          cnt++;
        }
        else if(ca[i]==']') {
          cntBracket++;
        }
      }
      if(cnt==2) {
        dim=2;
      }
      else if(cntBracket==2) {
        dim=2;
      }
    }

    return dim;
  }

  /**
   * Only string fields may be two-dimensional; any other field type is capped at one dimension.
   */
  public static final void setDimensions(NSField nsf, String arraytype) {
    int dim = getDimensions(arraytype);
    if(nsf.getType()!=NSField.FIELD_STRING) {
      if(dim==2) {
        dim = 1;
      }
    }

    nsf.setDimensions(dim);
  }

  /**
   * Checks xsi:type under the 2000/10, 1999 and 2001 schema-instance namespaces, in that order,
   * and returns the first value found or null.
   */
  public static final String retrieveXSIType( ElementNodeBase node )
  {
    String type = null;
    Name xsiNS = Name.create( "http://www.w3.org/2000/10/XMLSchema-instance" );
    Name nXSIType = Name.create( "type" );
    type = node.getAttributeValue( xsiNS, nXSIType );
    if(type==null)
    {
      xsiNS = Name.create( "http://www.w3.org/1999/XMLSchema-instance" );
      type = node.getAttributeValue( xsiNS, nXSIType );
    }
    if(type==null)
    {
      xsiNS = Name.create( "http://www.w3.org/2001/XMLSchema-instance" );
      type = node.getAttributeValue( xsiNS, nXSIType );
    }
    return type;
  }

  /**
   * anyType under the 2000/08, 2000/10 and 2001 XML Schema namespaces.
   */
  protected final static HashSet ANY_TYPE_NAMES = createAnyTypeNames();

  private static final HashSet createAnyTypeNames()
  {
    HashSet names = new HashSet(2);
    names.add(QName.create("http://www.w3.org/2000/08/XMLSchema", "anyType"));
    names.add(QName.create("http://www.w3.org/2000/10/XMLSchema", "anyType"));
    names.add(QName.create("http://www.w3.org/2001/XMLSchema", "anyType"));
    return names;
  }

  public static final boolean isAnyTypeName( QName name )
  {
    if (name == null)
    {
      return false;
    }

    return ANY_TYPE_NAMES.contains(name);
  }
    /**
     * A type is replaced only when it is complex, its QName is in the SOAP 1.1 encoding namespace
     * (compared by identity) and its local name is a simple type in pub.schema.w3c:datatypes. It
     * becomes a DatatypeRef to that type in the schema's target namespace; everything else is
     * returned unchanged.
     */
    static ContentType mapSoapEncDataTypeToXsdDataType(Context context, ContentType ct) {

        if (ct.getType() == ContentType.TYPE_COMPLEX) {
            WmComplexType complexCtype = (WmComplexType)ct;
            QName complexCtypeQName = complexCtype.getQName();

            if (complexCtypeQName != null) {
                if (complexCtypeQName.getNamespaceName() == SoapConstants.SOAP_ENCODING_11_NS) {
                    NSSchema schema = (NSSchema)context.getNamespace().getNode(NSName.create(
                            "pub.schema.w3c:datatypes"));
                    if (schema.containsSimpleType(complexCtypeQName.getNCName())) {
                        return DatatypeRef.create(context.getNamespace(), QName.create(schema
                                .getTargetNamespace(), complexCtypeQName.getNCName()));
                    }
                }
            }
        }
        return ct;
  }


}
