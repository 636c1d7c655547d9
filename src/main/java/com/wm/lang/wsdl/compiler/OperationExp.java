/*
 * Translates a portType operation and appends an Operation to the workspace's operation list.
 * Documentation text becomes the comment, input, output and fault children become signatures, and
 * the parameterOrder attribute is split into names. Unlike a binding operation, other child
 * elements are ignored rather than kept as extensions.
 */
package com.wm.lang.wsdl.compiler;

import com.wm.lang.wsdl.Operation;
import com.wm.lang.wsdl.Signature;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * An operation of a portType: its input, output and faults, and its parameter order.
 */
public class OperationExp extends Expression
{
   public static void translate( ElementNode node, CompilerWorkspace workspace,
                                 String baseIdentifier ) throws WMDocumentException
   {
      String ncName = node.getAttributeValue( null, NAME );
      String identifier = composeRelativeIdentifier( baseIdentifier, "operation", ncName );
      String comment = null;
      Signature input = null;
      Signature output = null;
      Vector faults = new Vector();

      for ( Node child = node.getFirstChildWm(); child != null; child = child.getNextSiblingWm() )
      {
         if ( child.getNodeType() != Node.ELEMENT_NODE )
            continue;
         if ( child.getLocalNameWm().equals( DOCUMENTATION ) )
         {
            // If there is more than one documentation element, the last one's text wins.
            comment = child.getText();
            continue;
         }
         int sigType = SignatureExp.getSigType( (ElementNode)child );
         // Any element that is not an input, an output or a fault is skipped.
         if ( sigType < 0 )
            continue;
         Signature sig = SignatureExp.translate( (ElementNode)child, workspace, identifier, sigType );
         // A second input or output replaces the first; faults build up in document order.
         if ( sigType == Signature.TYPE_INPUT )
            input = sig;
         else if ( sigType == Signature.TYPE_OUTPUT )
            output = sig;
         else
            faults.addElement( sig );
      }

      String[] parameterOrder = null;
      String order = node.getAttributeValue( null, PARAMETER_ORDER );
      if ( order != null )
      {
         // Names are split on whitespace, so "a b  c" gives {"a", "b", "c"}. An empty attribute
         // gives a zero-length array, and a missing one leaves null.
         StringTokenizer st = new StringTokenizer( order );
         parameterOrder = new String[st.countTokens()];
         for ( int i = 0; i < parameterOrder.length; i++ )
            parameterOrder[i] = st.nextToken();
      }

      // An operation with no faults gets null, not an empty array.
      Signature[] fa = null;
      if ( faults.size() > 0 )
      {
         fa = new Signature[faults.size()];
         faults.copyInto( fa );
      }

      // The last argument holds the input and the output in that order; either entry is null when
      // the element was absent.
      Operation operation = Operation.create( ncName, input, output, null, fa, parameterOrder,
                                              new Signature[] { input, output } );
      // The comment is set only when a documentation element was present.
      if ( comment != null )
         operation.setComment( comment );
      workspace._operations.addElement( operation );
   }
}
