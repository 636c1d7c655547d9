package com.wm.lang.wsdl.compiler;

import com.wm.lang.xml.Document;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;

import java.io.IOException;

/**
 * One WSDL document of a compilation: its text, its parsed definitions element and its target
 * namespace, which applies to the symbols it declares.
 */
public class WSDInfoSet
{
   private String _source;
   private ElementNode _definitions;
   private String _targetNS;

   /**
    * Parses the WSDL text.
    */
   public WSDInfoSet( String source ) throws WMDocumentException, IOException
   {
      _source = source;
      // Parsed as XML, with no URL, and no external DTD subset is read. The String constructor
      // does not use the encoding argument, since the text is already characters.
      Document doc = new Document( source, null, "UTF-8", false, true );
      // Reads the whole document now, so the root element and its attributes are complete.
      doc.completeLoad();
      _definitions = doc.getFirstElement();
      // With no root element, the target namespace stays null.
      if ( _definitions != null )
         _targetNS = _definitions.getAttributeValue( (String)null, "targetNamespace" );
   }

   /** The definitions element. */
   public ElementNode getDefination()
   {
      return _definitions;
   }

   public String getTargetNS()
   {
      return _targetNS;
   }

   public String getSource()
   {
      return _source;
   }
}
