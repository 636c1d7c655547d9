package com.wm.lang.wsdl.compiler;

import com.wm.lang.wsdl.WSD;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;

/**
 * The definitions element: its children declare the symbols, and the translated components make
 * up the WSD.
 */
public class WSDExp extends Expression
{
   /**
    * Hands each child element (message, portType, binding, service) to its handler.
    */
   public void symbolize( ElementNode node, CompilerWorkspace workspace,
                          String baseIdentifier ) throws WMDocumentException
   {
      // A null node, meaning nothing was translated, declares nothing.
      if ( node == null )
         return;
      // Children are visited in document order, so symbols are declared in the order they appear.
      for ( Node child = node.getFirstChildWm(); child != null; child = child.getNextSiblingWm() )
      {
         // Text, comments and other non-element children are skipped; only elements declare
         // symbols.
         if ( child.getNodeType() == Node.ELEMENT_NODE )
            WSDCompiler.WORK_HORSE.symbolize( (ElementNode)child, workspace, baseIdentifier );
      }
   }

   /**
    * Builds the workspace's WSD from the translated services, bindings, messages and port types.
    * The name and target namespace come from the definitions element above the given node, a
    * node of the last document translated (null when nothing was).
    */
   public static void translate( ElementNode node, CompilerWorkspace workspace,
                                 String baseIdentifier ) throws WMDocumentException
   {
      String defName = null;
      String targetNS = null;
      Node definitions = node;
      // Walks up from the given node, the node itself included, to the nearest element whose local
      // name is "definitions". If there is none, the name and target namespace stay null.
      while ( definitions != null && !( definitions instanceof ElementNode
              && "definitions".equals( ((ElementNode)definitions).getLocalNameWm().toString() ) ) )
         definitions = definitions.getParent();
      if ( definitions != null )
      {
         defName = ((ElementNode)definitions).getAttributeValue( null, NAME );
         targetNS = ((ElementNode)definitions).getAttributeValue( null, TARGET_NAMESPACE );
      }

      // The port types are passed in as the folders.
      workspace._wsd = WSD.create( workspace.getServices(), workspace.getBindings(),
                                   workspace.getMessages(), workspace.getFolders(),
                                   null, defName, targetNS );
   }
}
