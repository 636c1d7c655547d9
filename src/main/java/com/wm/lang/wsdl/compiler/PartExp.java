package com.wm.lang.wsdl.compiler;

import com.wm.lang.wsdl.Part;
import com.wm.lang.wsdl.WSDException;
import com.wm.lang.wsdl.resources.WSDMessageBundle;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;

/**
 * A part of a message: its name and the element or type it is declared with.
 */
public class PartExp extends Expression
{
   public static void translate( ElementNode node, CompilerWorkspace workspace,
                                 String baseIdentifier ) throws WMDocumentException
   {
      String ncName = node.getAttributeValue( null, NAME );
      // The identifier names the part in an error report.
      String identifier = composeRelativeIdentifier( baseIdentifier, "part", ncName );
      // A prefix that is not declared still gives a QName, with a null namespace.
      QName element = computeQName( node.getAttributeValue( null, ELEMENT ), node, workspace, identifier );
      QName type = computeQName( node.getAttributeValue( null, TYPE ), node, workspace, identifier );
      // The error is recorded rather than thrown, so the remaining parts are still translated.
      try
      {
         workspace._parts.addElement( Part.create( ncName, element, type ) );
      }
      catch ( WSDException e )
      {
         // a part that names both an element and a type is left out and reported
         workspace.addError( identifier, getSource( node ), WSDMessageBundle.ELEMENT_AND_TYPE_CANNOT_COEXIST,
                             new LocalizedMessage( WSDMessageBundle.class,
                                                   WSDMessageBundle.ELEMENT_AND_TYPE_CANNOT_COEXIST,
                                                   identifier ) );
      }
   }
}
