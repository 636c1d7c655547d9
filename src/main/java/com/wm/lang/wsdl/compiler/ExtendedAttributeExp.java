package com.wm.lang.wsdl.compiler;

import com.wm.lang.wsdl.ExtendedAttribute;
import com.wm.lang.xml.Attribute;

/**
 * An attribute of an extension element, known by its namespace (null when unqualified) and local
 * name.
 */
public class ExtendedAttributeExp extends Expression
{
   /**
    * The attribute as an ExtendedAttribute; namespace declarations give null.
    */
   static ExtendedAttribute create( Attribute attr )
   {
      String name = attr.getNodeName();
      // Namespace declarations are left out, since the namespaces are kept in the QNames of the
      // element and its attributes.
      if ( name.equals( "xmlns" ) || name.startsWith( "xmlns:" ) )
         return null;
      return ExtendedAttribute.create( com.wm.util.QName.create( attr.getNamespaceUri(), attr.getLocalNameWm() ),
                                       attr.getValue() );
   }
}
