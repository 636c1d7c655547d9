package com.wm.lang.wsdl.compiler;

import com.wm.lang.wsdl.ExtendedElement;
import com.wm.lang.wsdl.Message;
import com.wm.lang.wsdl.Signature;
import com.wm.lang.wsdl.WSDLKeys;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.QName;

/**
 * An input, output or fault of an operation: of a portType operation it names its message, of a
 * binding operation it carries extension elements (soap:body, soap:header, ...).
 */
public class SignatureExp extends Expression
{
   /**
    * The signature type of an input, output or fault element, or -1 for another element.
    */
   static int getSigType( ElementNode node )
   {
      // Only the local name is compared, so an element of any namespace named input, output or
      // fault counts.
      if ( node.getLocalNameWm().equals( INPUT ) )
         return Signature.TYPE_INPUT;
      if ( node.getLocalNameWm().equals( OUTPUT ) )
         return Signature.TYPE_OUTPUT;
      if ( node.getLocalNameWm().equals( FAULT ) )
         return Signature.TYPE_FAULT;
      return -1;
   }

   /**
    * Builds the signature of the element. Its message is looked up among the messages translated
    * so far (null when it has none); its extension elements are translated as signature
    * extensions.
    */
   public static Signature translate( ElementNode node, CompilerWorkspace workspace,
                                      String baseIdentifier, int sigType ) throws WMDocumentException
   {
      String ncName = node.getAttributeValue( null, NAME );
      String identifier = composeRelativeIdentifier( baseIdentifier, node.getLocalNameWm().toString(), ncName );

      Message message = null;
      QName msgQName = computeQName( node.getAttributeValue( null, MESSAGE ), node, workspace, identifier );
      if ( msgQName != null )
         message = (Message)workspace._messages.get( msgQName );

      for ( Node child = node.getFirstChildWm(); child != null; child = child.getNextSiblingWm() )
      {
         // Documentation is skipped; every other child element is a signature extension.
         if ( child.getNodeType() == Node.ELEMENT_NODE && !child.getLocalNameWm().equals( DOCUMENTATION ) )
            ExtendedElementExp.translate( (ElementNode)child, workspace, identifier, WSDLKeys.SIGNATURE );
      }
      // The shared list is read first and then cleared, so the next signature starts empty.
      ExtendedElement[] ea = workspace.getExtendedElements( WSDLKeys.SIGNATURE );
      workspace._sigExtendedElements.removeAllElements();

      Signature sig = Signature.create( message, ea, sigType, ncName );
      // Only inputs are marked as input signatures; outputs and faults are not.
      sig.setInputSignature( sigType == Signature.TYPE_INPUT );
      return sig;
   }
}
