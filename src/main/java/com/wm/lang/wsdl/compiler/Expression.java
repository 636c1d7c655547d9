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
   /** Attribute names the handlers read */
   static final String NAME = "name";
   /**
    * Attributes are read with a null namespace, i.e. only unqualified ones.
    */
   static final String TYPE = "type";
   static final String BINDING = "binding";
   static final String MESSAGE = "message";
   static final String ELEMENT = "element";
   static final String PARAMETER_ORDER = "parameterOrder";
   static final String TARGET_NAMESPACE = "targetNamespace";
   /** Element local names the handlers compare with getLocalNameWm() */
   static final Name DOCUMENTATION = Name.create("documentation");
   static final Name OPERATION = Name.create("operation");
   static final Name PORT = Name.create("port");
   static final Name INPUT = Name.create("input");
   static final Name OUTPUT = Name.create("output");
   static final Name FAULT = Name.create("fault");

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
      // A missing name attribute gives an identifier such as "port:null".
      return createIdentifier( node.getLocalNameWm().toString(), node.getAttributeValue( (String)null, NAME ) );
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
      // A null base gives a top-level identifier.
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

      // An empty prefix looks up the default namespace declaration.
      String prefix = "";
      String localName = prefixedName;
      // Only the first colon splits: "a:b:c" gives prefix "a" and local name "b:c".
      int colon = prefixedName.indexOf( ':' );
      if ( colon >= 0 )
      {
         prefix = prefixedName.substring( 0, colon );
         localName = prefixedName.substring( colon + 1 );
      }

      Name uri = null;
      NamespaceDecl decl = node.lookUpInScopeNSDeclByPrefix( Name.create( prefix ) );
      // An empty declaration value (xmlns="") counts as no namespace.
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
         // When the markup can't be generated, the node name is shown instead, so reporting a
         // problem never fails.
         return node.getNodeName();
      }
      return sb.toString();
   }
}
