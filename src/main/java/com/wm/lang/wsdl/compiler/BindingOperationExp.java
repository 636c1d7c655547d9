/*
 * Translates one binding operation element in the second pass and appends an OperationBindingInfo
 * to the workspace. Input, output and fault children become signatures, and every other
 * non-documentation child becomes a binding-operation extension. The workspace gathers these
 * extensions in a shared list, which this method reads and then clears.
 */
package com.wm.lang.wsdl.compiler;

import com.wm.lang.wsdl.ExtendedElement;
import com.wm.lang.wsdl.OperationBindingInfo;
import com.wm.lang.wsdl.Signature;
import com.wm.lang.wsdl.WSDLKeys;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;

import java.util.Vector;

/**
 * An operation of a binding: its extension elements (soap:operation, ...) and those of its
 * input, output and faults.
 */
public class BindingOperationExp extends Expression
{
   public static void translate( ElementNode node, CompilerWorkspace workspace,
                                 String baseIdentifier ) throws WMDocumentException
   {
      String ncName = node.getAttributeValue( null, NAME );
      // For example, base "binding:B" and name "op" give "binding:B/operation:op".
      String identifier = composeRelativeIdentifier( baseIdentifier, "operation", ncName );
      Signature input = null;
      Signature output = null;
      Vector faults = new Vector();

      for ( Node child = node.getFirstChildWm(); child != null; child = child.getNextSiblingWm() )
      {
         if ( child.getNodeType() != Node.ELEMENT_NODE || child.getLocalNameWm().equals( DOCUMENTATION ) )
            continue;
         int sigType = SignatureExp.getSigType( (ElementNode)child );
         // A negative type means the child is not an input, an output or a fault.
         if ( sigType < 0 )
         {
            ExtendedElementExp.translate( (ElementNode)child, workspace, identifier, WSDLKeys.OPERATION_BINDING_INFO );
            continue;
         }
         Signature sig = SignatureExp.translate( (ElementNode)child, workspace, identifier, sigType );
         // A second input or output replaces the first; faults build up in document order.
         if ( sigType == Signature.TYPE_INPUT )
            input = sig;
         else if ( sigType == Signature.TYPE_OUTPUT )
            output = sig;
         else
            faults.addElement( sig );
      }

      // An operation with no faults gets null, not an empty array.
      Signature[] fa = null;
      if ( faults.size() > 0 )
      {
         fa = new Signature[faults.size()];
         faults.copyInto( fa );
      }
      ExtendedElement[] ea = workspace.getExtendedElements( WSDLKeys.OPERATION_BINDING_INFO );
      // This must come after the read above; without the clear, the next operation would also get
      // these extensions.
      workspace._boperExtendedElements.removeAllElements();

      workspace._bindingOperations.addElement( OperationBindingInfo.create( ncName, input, output, null, fa, ea ) );
   }
}
