/*
 * Registers portType elements as folder symbols and then builds Folder components from them.
 * symbolize only records a symbol, keyed by the workspace's current target namespace and the
 * element's name attribute. translate walks the element's children, hands each operation child to
 * OperationExp, and then builds the Folder from whatever the workspace's shared operation list
 * holds. That list is cleared at the end, so calls to translate must not interleave, and each
 * portType sees only its own operations.
 */
package com.wm.lang.wsdl.compiler;

import com.wm.lang.wsdl.Folder;
import com.wm.lang.wsdl.Operation;
import com.wm.lang.wsdl.resources.WSDMessageBundle;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;

/**
 * Methods used to create portType symbols and folder components
 */
public class FolderExp extends Expression
{

   public void symbolize( ElementNode node, CompilerWorkspace workspace,
                          String baseIdentifier ) throws WMDocumentException
   {
      // If the target-namespace stack is empty, getTargetNamespace returns null, and that null
      // becomes the namespace part of the qname.
      String name = node.getAttributeValue ( null, NAME );
      QName qname = QName.create( workspace.getTargetNamespace(), name );
      SymbolComponent sc = SymbolComponent.create( qname, node );
      workspace._folderSymbol.add(sc);
   }

   public static void translate(ElementNode node, CompilerWorkspace workspace,
                         String baseIdentifier, QName qname) throws WMDocumentException
   {
      Node child = null;
      String comment = null;

      String ncName = node.getAttributeValue(null, NAME);
      // This identifier, rather than baseIdentifier, is what child translations and warnings
      // receive.
      String tempBaseIdentifier = createIdentifier("portType", ncName);

      //  iterate through the unprocessed elements
      for (child = node.getFirstChildWm(); child != null; child = child.getNextSiblingWm())
      {
         // only element nodes are processed
         if (child.getNodeType() == Node.ELEMENT_NODE)
         {
            if ( child.getLocalNameWm().equals(DOCUMENTATION) )
            {
               // If a portType has several documentation children, each one overwrites the text
               // kept from the one before it, so the last one wins.
               comment = child.getText();
            }
            else if ( child.getLocalNameWm().equals(OPERATION) )
            {
               OperationExp.translate( (ElementNode)child, workspace, tempBaseIdentifier );
            }
            else
            { 
               //  add a warning for extensible, but unsupported, elements
               workspace.addWarning( tempBaseIdentifier, 
                                                         getSource( (ElementNode)child ),
                                                         WSDMessageBundle.WS_UNSUPPORTED_EXTENSION,
                                                         new LocalizedMessage(WSDMessageBundle.class,
                                                                              WSDMessageBundle.WS_UNSUPPORTED_EXTENSION,
                                                                              tempBaseIdentifier,
                                                                              ((ElementNode)child).getNodeName()));
            }
         }
      }

      //  create a new folder and add it to the symbol table
      Operation[] oa = workspace.getOperations();
      // getOperations returns null rather than an empty array when nothing was collected, so a
      // portType with no operations passes null here.
      Folder folder = Folder.create(qname, oa);

      if (comment != null)
         folder.setComment( comment );

      // When a qname is repeated, the first folder stays in the table and the later one is
      // dropped, though its operations are still cleared below.
      if ( !workspace._folders.containsKey(qname) )
         workspace._folders.put( qname, folder );

      //  clear the collected operations for the next portType
      if ( workspace._operations != null ) workspace._operations.removeAllElements();
   }
}
