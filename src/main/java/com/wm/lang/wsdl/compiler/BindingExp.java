package com.wm.lang.wsdl.compiler;

import com.wm.lang.wsdl.Binding;
import com.wm.lang.wsdl.ExtendedElement;
import com.wm.lang.wsdl.Folder;
import com.wm.lang.wsdl.OperationBindingInfo;
import com.wm.lang.wsdl.WSDLKeys;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.Name;
import com.wm.util.QName;

/**
 * Methods used to create binding symbols and binding components
 */
public class BindingExp extends Expression
{

   public static void translate(ElementNode node, CompilerWorkspace workspace,
         String baseIdentifier, QName qname) throws WMDocumentException
   {
      Node child = null;
      String comment = null;
      Name localName = null;

      String ncName = node.getAttributeValue(null, NAME);
      String tempBaseIdentifier = createIdentifier("binding", ncName);

      //  iterate through the unprocessed elements
      for (child = node.getFirstChildWm(); child != null; child = child.getNextSiblingWm())
      {
         // only element nodes are processed
         if (child.getNodeType() != Node.ELEMENT_NODE)
         {
            // Text, comments and other non-element children are ignored.
            continue;
         }

         localName = child.getLocalNameWm();

         if (localName.equals(DOCUMENTATION))
         {
            comment = child.getText();
         }
         else if (localName.equals(OPERATION))
         {
            // Each binding operation is collected into the workspace and picked up below by
            // getBindingOperations.
            BindingOperationExp.translate((ElementNode)child, workspace, tempBaseIdentifier);
         }
         else
            ExtendedElementExp.translate ( (ElementNode)child, workspace, tempBaseIdentifier, WSDLKeys.BINDING );
      }

      // grab the type
      String typeName = node.getAttributeValue(null, TYPE);
      // The type attribute names the portType, which must already be in _folders for the lookup
      // below to find it.
      QName typeQName = computeQName(typeName, node, workspace, tempBaseIdentifier);

      //  create a new binding and add it to the symbol table
      Folder folder = (Folder)workspace._folders.get( typeQName );
      // Type 3 selects the binding extension elements collected by ExtendedElementExp during the
      // loop above.
      ExtendedElement[] ea = workspace.getExtendedElements( WSDLKeys.BINDING );
      OperationBindingInfo[] oa = workspace.getBindingOperations();
      Binding binding = Binding.create(qname, folder, oa, ea);

      if (comment != null)
         binding.setComment( comment );

      // When two bindings share a qname, the first one added is kept and later ones are dropped.
      if ( !workspace._bindings.containsKey(qname) )
         workspace._bindings.put( qname, binding );

      //  clear the collected items for the next binding
      if ( workspace._bindingOperations != null ) workspace._bindingOperations.removeAllElements();
      // These collections are shared across bindings; without clearing them here the next binding
      // would inherit this binding's operations and extensions.
      if ( workspace._bindingExtendedElements != null ) workspace._bindingExtendedElements.removeAllElements();
   }

   /**
    * Create a symbol given a binding node. Bindings that are not
    * SOAP 1.1 or SOAP 1.2 bindings are skipped.
    */
   public void symbolize( ElementNode node, CompilerWorkspace workspace,
                          String baseIdentifier ) throws WMDocumentException
   {
      for ( Node child = node.getFirstChildWm() ; child != null ; child = child.getNextSiblingWm() )
      {
         //  if it's not an element, skip
         if ( child.getNodeType() != Node.ELEMENT_NODE )
            continue;

         // Only the local name and namespace are compared, so the prefix used in the document does
         // not matter.
         QName nm = QName.create ( child.getNamespaceUri().toString(), child.getLocalName() );

         //  skip all children except binding elements
         if ( !nm.getNCName().equals("binding") )
            continue;

         //  only accept "standard" soap bindings
         else if ( nm.equals(WSDLKeys.SOAP_BINDING_1_1) || nm.equals(WSDLKeys.SOAP_BINDING_1_2) )
            break;

         //  any other binding is skipped
         return;
      }

      // This is reached only when a SOAP 1.1 or 1.2 binding child is found, or when there are no
      // element children at all.
      String name = node.getAttributeValue(null, NAME);
      // The symbol takes the current target namespace from the info set stack; with an empty stack
      // this namespace is null.
      QName qname = QName.create( workspace.getTargetNamespace(), name );
      SymbolComponent sc = SymbolComponent.create( qname, node );
      workspace._bindingSymbol.add(sc);
   }

}
