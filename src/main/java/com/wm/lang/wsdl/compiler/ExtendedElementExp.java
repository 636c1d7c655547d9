/*
 * Turns an extension element into an ExtendedElement tree and files it in the workspace list for
 * the component being translated. The binding-operation and signature handlers later read their
 * lists and clear them. create recurses over child elements and copies attributes but skips
 * namespace declarations. Text and other non-element children are dropped.
 */
package com.wm.lang.wsdl.compiler;

import com.wm.lang.wsdl.ExtendedAttribute;
import com.wm.lang.wsdl.ExtendedElement;
import com.wm.lang.wsdl.WSDLKeys;
import com.wm.lang.xml.Attribute;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.QName;

import java.util.Vector;

/**
 * An extension element (soap:binding, soap:body, soap:address, ...) with its attributes and
 * child elements.
 */
public class ExtendedElementExp extends Expression
{
   /**
    * Builds the extended element and keeps it for the component being translated: 1 service,
    * 2 port, 3 binding, 8 binding operation, 9 signature; any other type goes to the general list.
    */
   public static void translate( ElementNode node, CompilerWorkspace workspace,
                                 String baseIdentifier, int componentType ) throws WMDocumentException
   {
      ExtendedElement element = create( node );
      Vector target;
      switch ( componentType )
      {
         case WSDLKeys.SERVICE: target = workspace._serExtendedElements; break;
         case WSDLKeys.PORT: target = workspace._portExtendedElements; break;
         case WSDLKeys.BINDING: target = workspace._bindingExtendedElements; break;
         case WSDLKeys.OPERATION_BINDING_INFO: target = workspace._boperExtendedElements; break;
         case WSDLKeys.SIGNATURE: target = workspace._sigExtendedElements; break;
         // Any component type without its own list goes to the general list.
         default: target = workspace._extendedElements; break;
      }
      target.addElement( element );
   }

   static ExtendedElement create( ElementNode node ) throws WMDocumentException
   {
      Vector attributes = new Vector();
      // Attributes keep their document order; ExtendedAttributeExp.create returns null for xmlns
      // declarations, which are left out.
      for ( Attribute attr = node.getFirstAttribute(); attr != null; attr = attr.getNext() )
      {
         ExtendedAttribute ea = ExtendedAttributeExp.create( attr );
         if ( ea != null )
            attributes.addElement( ea );
      }
      Vector children = new Vector();
      for ( Node child = node.getFirstChildWm(); child != null; child = child.getNextSiblingWm() )
      {
         // Only element children are kept, so the text content of an extension element is lost.
         if ( child.getNodeType() == Node.ELEMENT_NODE )
            children.addElement( create( (ElementNode)child ) );
      }
      // The arrays are never null; they are empty when there are no attributes or children.
      ExtendedAttribute[] aa = new ExtendedAttribute[attributes.size()];
      attributes.copyInto( aa );
      ExtendedElement[] ca = new ExtendedElement[children.size()];
      children.copyInto( ca );
      // The name comes from the namespace URI and the local name, so the prefix is dropped. For
      // example, <soap:body use="literal"/> gives local name "body" in the soap namespace, one
      // attribute use=literal and no children.
      return ExtendedElement.create( QName.create( node.getNamespaceUri(), node.getLocalNameWm() ), aa, ca );
   }
}
