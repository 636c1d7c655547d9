package com.wm.lang.wsdl.compiler;

import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.NamespaceDecl;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.Name;
import com.wm.util.QName;

/**
 * Base of the handlers of the WSD elements. The first pass calls symbolize on the definitions
 * element to collect the symbols; the second pass calls the handlers' static translate methods.
 */
public abstract class Expression
{
   /** Attribute and element names the handlers read */
   static final Name NAME = Name.create("name");
   static final Name DOCUMENTATION = Name.create("documentation");
   static final Name OPERATION = Name.create("operation");
   static final Name TYPE = Name.create("type");
   static final Name BINDING = Name.create("binding");
   static final Name PORT = Name.create("port");
   static final Name MESSAGE = Name.create("message");
   static final Name ELEMENT = Name.create("element");
   static final Name INPUT = Name.create("input");
   static final Name OUTPUT = Name.create("output");
   static final Name FAULT = Name.create("fault");
   static final Name PARAMETER_ORDER = Name.create("parameterOrder");
   static final Name TARGET_NAMESPACE = Name.create("targetNamespace");

   /**
    * Collects the symbols of the element; elements that declare no symbol do nothing.
    */
   public void symbolize( ElementNode node, CompilerWorkspace workspace,
                          String baseIdentifier ) throws WMDocumentException
   {
   }

   /**
    * The identifier of the element, made of its local name and its name attribute.
    */
   public String createIdentifier( ElementNode node )
   {
      return createIdentifier( node.getLocalNameWm().toString(), node.getAttributeValue( null, NAME ) );
   }

   /**
    * The identifier of a component, e.g. "portType:StockQuotePortType".
    */
   static String createIdentifier( String kind, String name )
   {
      return kind + ":" + name;
   }

   /**
    * The identifier of a component inside another, e.g. "service:S/port:P".
    */
   static String composeRelativeIdentifier( String baseIdentifier, String kind, String name )
   {
      String identifier = createIdentifier( kind, name );
      return baseIdentifier == null ? identifier : baseIdentifier + "/" + identifier;
   }

   /**
    * Resolves a prefixed name (prefix:local) by the namespace declarations in scope at the node;
    * a name without prefix takes the default namespace. Null gives null. A prefix that is not
    * declared leaves the namespace null.
    */
   static QName computeQName( String prefixedName, ElementNode node,
                              CompilerWorkspace workspace, String identifier )
   {
      if ( prefixedName == null )
         return null;

      String prefix = "";
      String localName = prefixedName;
      int colon = prefixedName.indexOf( ':' );
      if ( colon >= 0 )
      {
         prefix = prefixedName.substring( 0, colon );
         localName = prefixedName.substring( colon + 1 );
      }

      Name uri = null;
      NamespaceDecl decl = node.lookUpInScopeNSDeclByPrefix( Name.create( prefix ) );
      if ( decl != null && decl.getNodeValue() != null && decl.getNodeValue().length() > 0 )
         uri = Name.create( decl.getNodeValue() );

      return QName.create( uri, Name.create( localName ) );
   }

   /**
    * The markup of the element, to show where a warning or an error comes from.
    */
   static String getSource( ElementNode node )
   {
      StringBuffer sb = new StringBuffer();
      try
      {
         node.appendGeneratedMarkup( sb );
      }
      catch ( WMDocumentException e )
      {
         return node.getNodeName();
      }
      return sb.toString();
   }
}
