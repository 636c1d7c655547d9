/*
 * Registers message elements as symbols and then builds Message components from them. symbolize
 * stores a symbol keyed by the current target namespace and the name attribute. translate sends
 * every child element other than documentation to PartExp, gathers the element's extra attributes,
 * and builds the Message from the workspace's shared part list. It then clears that list for the
 * next message.
 */
package com.wm.lang.wsdl.compiler;

import com.wm.lang.wsdl.Message;
import com.wm.lang.wsdl.Part;
import com.wm.lang.xml.Attribute;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.QName;

import java.util.HashMap;

/**
 * Methods used to create message symbols and message components
 */
public class MessageExp extends Expression
{

   public void symbolize( ElementNode node, CompilerWorkspace workspace,
                          String baseIdentifier ) throws WMDocumentException
   {
      String namespace = workspace.getTargetNamespace();
      QName qname = QName.create( namespace, node.getAttributeValue(null, NAME) );
      SymbolComponent sc = SymbolComponent.create( qname, node );
      workspace._messageSymbol.add(sc);
   }

   public static void translate( ElementNode node, CompilerWorkspace workspace,
                          String baseIdentifier, QName qname ) throws WMDocumentException
   {
      Node child = null;
      String comment = null;

      String ncName = node.getAttributeValue(null, NAME);
      String tempBaseIdentifier = createIdentifier("message", ncName);

      //  iterate through the unprocessed elements
      for (child = node.getFirstChildWm(); child != null; child = child.getNextSiblingWm())
      {
         // only element nodes are processed
         if (child.getNodeType() != Node.ELEMENT_NODE)
         {
            continue;
         }
         else if (child.getLocalNameWm().equals(DOCUMENTATION))
         {
            comment = child.getText();
         }
         else
         {
            // Every element child that is not documentation is treated as a part, with no check of
            // its local name.
            PartExp.translate((ElementNode)child, workspace, tempBaseIdentifier);
         }
      }
      
      // collect the message's other attributes for SOAP extension support
      
      HashMap<String, String> soapattributes = new HashMap<String, String>();
      
      for (Attribute attr=node.getFirstAttribute(); attr!=null; attr=attr.getNext())
      {
          // The test is on the suffix of the attribute's name, so it skips any attribute ending in
          // "name", not only name itself.
          if (attr.getName().endsWith("name"))
              continue;
          
          // Keys are local names, so two attributes with the same local name in different
          // namespaces collapse into one entry, and the later one wins.
          soapattributes.put(attr.getLocalName(), attr.getValue());
      }

      //  create a new message and add it to the symbol table
      Part[] pa = workspace.getParts();
      // pa is null when the message has no parts.
      Message message = Message.create(qname, pa, soapattributes);

      if (comment != null)
         message.setComment( comment );

      // The first message stored under a qname is kept; a later duplicate is built but never
      // stored.
      if ( !workspace._messages.containsKey(qname) )
         workspace._messages.put( qname, message );  

      //  clear the collected parts for the next message
      if ( workspace._parts != null ) workspace._parts.removeAllElements();
   }
}
