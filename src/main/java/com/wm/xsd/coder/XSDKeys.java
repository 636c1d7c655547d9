package com.wm.xsd.coder;

import com.wm.util.Name;
import com.wm.util.QName;

/**
 * Defines the XML component XSD keys with which items processed by XSDCoder can
 * get data. Classes using the the coder need to be aware of these keys. 
 * Keys exist in the namespace for the map from which the key was retrieved.
 * 
 */
public interface XSDKeys {

	/**
	 * Key into IContext.Attributes that holds the name associated with a
	 * root element schema component.
	 */
	final static String SCHEMA = "xsd:schema";
	
	/**
	 * Key into IContext.Attributes that holds the schema's target namespace.
	 */
	final static String TARGET_NAMESPACE = "targetNamespace";
	
	/**
	 * Key into IContext.Attributes that an import statement is included.
	 */
	final static String IMPORT = "xsd:import";
	
	/**
	 * Key into IContext.Attributes that holds an import's namespace.
	 */
	final static String NAMESPACE = "namespace";
	
	/**
	 * The location of the schema for an import element.
	 */
	final static String SCHEMA_LOCATION = "schemaLocation";

	/**
	 * Key into IContext.Attributes that holds the name associated with a
	 * complex type definition.
	 */
	final static String COMPLEXTYPE = "xsd:complexType";

	/**
	 * Key into IContext.Attributes that holds the name associated with a
	 * Simple type definition.
	 */
	final static String SIMPLE_TYPE = "xsd:simpleType";

	/**
	 * Key into IContext.Attributes that denotes that the current component fits
	 * within a container designed to hold complex type content.
	 */
	final static String COMPLEX_CONTENT = "xsd:complexContent";
	/**
	 * Open element of the complex content.
	 */
	final static String COMPLEX_CONTENT_OPEN = "<xsd:complexContent>";
	/**
	 * Close element of the complex content.
	 */
	final static String COMPLEX_CONTENT_CLOSE = "</xsd:complexContent>";

	
	/**
	 * Key into IContext.Attributes that denotes that the current component fits
	 * within a container designed to hold simple type content.
	 */
	final static String SIMPLE_CONTENT = "xsd:simpleContent";

	/**
	 * XSD name for a sequential ordering of elements.
	 */
	final static String SEQUENCE_MODEL = "xsd:sequence";
	
	/**
	 * XSD name for a non-sequential ordering of elements.
	 */
	final static String ALL_MODEL = "xsd:all";
	
	/**
	 * XSD name for a choice ordering of elements.
	 */
	final static String CHOICE_MODEL = "xsd:choice";

	/**
	 * Key into IContext.Attributes that denotes the item is an attribute.
	 */
	final static String ATTRIBUTE = "xsd:attribute";
	/**
	 * Key into IContext.Attributes that denotes the item is an element.
	 */
	final static String ELEMENT = "xsd:element";
	/**
	 * Key into IContext.Attributes that is included when showing the
	 * xsd:any element declaration.
	 */
	final static String ANY = "xsd:any";
	/**
	 * Key into IContext.Attributes that is included when showing the
	 * xsd:anyAttribute element declaration.
	 */
	final static String ANY_ATTRIBUTE = "xsd:anyAttribute";

	/**
	 * Entire simpleContent element, opening and closing tags.
	 */	
	final static String SIMPLE_CONTENT_OPEN = "<xsd:simpleContent>";
	
	/**
	 * Closing tag for SIMPLE_CONTENT_OPEN. The element name in the two strings must stay the same.
	 */
	final static String SIMPLE_CONTENT_CLOSE = "</xsd:simpleContent>";

	/**
	 * The full element name for an XSD extension statement.
	 */
	final static String EXTENSION = "xsd:extension";
	
	/**
	 * The full opening tag for an extension element statement.
	 */
	final static String EXTENSION_OPEN = "<xsd:extension";
	
	/**
	 * The full element name for an XSD restriction statement.
	 */
	final static String RESTRICTION = "xsd:restriction";
	
	/**
	 * The full opening tag for a restriction element statement.
	 */
	final static String RESTRICTION_OPEN = "<xsd:restriction";
	
	/**
	 * The full element name for an XSD list statement.
	 */
	final static String LIST = "xsd:list";

  /**
   * The full opening tag for a list element statement.
   */
  final static String LIST_OPEN = "<xsd:list";

  /**
   * The full element name for an XSD union statement.
   */
  final static String UNION = "xsd:union";

  /**
   * The full opening tag for a union element statement.
   */
  final static String UNION_OPEN = "<xsd:union";
  
  /**
   * XML Schema namespace 
   */
  final static Name XML_SCHEMA_NAMESPACE = Name.create( "http://www.w3.org/2001/XMLSchema" );

  /**
   * Same URI as XML_SCHEMA_NAMESPACE, kept as a String because QName.create here takes the
   * namespace as a String. TYPE_NOTATION and TYPE_QNAME are built from it, so a change to the URI
   * must be made in both constants.
   */
  final static String SCHEMA_REC_10 = "http://www.w3.org/2001/XMLSchema";

  /**
   * QName for commonly used type NOTATION.
   */
  final static QName TYPE_NOTATION = QName.create( SCHEMA_REC_10, "NOTATION" );

  /**
   * QName for commonly used type QName.
   */
  final static QName TYPE_QNAME = QName.create( SCHEMA_REC_10, "QName" );
  
}
