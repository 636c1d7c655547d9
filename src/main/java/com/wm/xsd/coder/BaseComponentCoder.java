/*
 * Base class for coders that build XSD markup as strings. It supplies token and attribute-name
 * constants plus helpers that compose attributes, end tags, namespace declarations and prefixed
 * names. Namespace prefixes are looked up in the IContext's in-scope set first, and any new prefix
 * is registered there on the component currently on top of the context's stack.
 */
package com.wm.xsd.coder;

import com.wm.lang.schema.xsd.Expression;
import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.util.Strings;
import com.wm.xsd.component.Namespaces;
import com.wm.xsd.component.XSComponentFactory;

/**
 *
 * Base class for component coders.
 */
public abstract class BaseComponentCoder implements XSDKeys {
  protected static final char LESS_THAN_CHAR = '<';
  protected static final char GREATER_THAN_CHAR = '>';
  protected static final char SPACE_CHAR = ' ';
  protected static final String LESS_THAN = "<";
  protected static final String CLOSE_LESS_THAN = "</";
  protected static final String GREATER_THAN = ">";
  protected static final String CLOSE_GREATER_THAN = "/>";
  protected static final String SPACE = " ";
  /**
   * EQUALS opens a quoted value and QUOTE closes it, so composeAttribute("use", "required") yields
   * ` use="required"`.
   */
  protected static final String EQUALS = "=\"";
  protected static final String QUOTE = "\"";
  protected static final String COLON = ":";
  protected static final String OPEN_NAMESPACE_DECL_COLON = " xmlns:";
  protected static final String NAME = "name";
  protected static final String MIXED = "mixed";
  protected static final String TRUE = "true";

  protected static final String USE = "use";
  protected static final String REQUIRED = "required";
  protected static final String REF = "ref";
  protected static final String TYPE = "type";
  protected static final String MIN_OCCURS = "minOccurs";
  protected static final String MAX_OCCURS = "maxOccurs";
  protected static final String NILLABLE = "nillable";
  protected static final String PROCESS_CONTENTS = "processContents";
  protected static final String LAX = "lax";
  protected static final String BASE = "base";

  protected static final String XSD_PREFIX_OPEN = "<xsd:";

  protected static final String VALUE = "value";
  protected static final String FIXED = "fixed";

  protected static final String ITEM_TYPE = "itemType";
  protected static final String MEMBER_TYPES = "memberTypes";
  protected static final String UNBOUNDED = "unbounded";

  protected static final String WSDL_ARRAY_TYPE = "wsdl:arrayType";

  protected static final String PRESERVE = "preserve";
  protected static final String REPLACE = "replace";
  protected static final String COLLAPSE = "collapse";
  protected static final String FORM = "form";
  protected static final String QUALIFIED = "qualified";

  /**
   * The SOAP encoding, WSDL 1.1 and SAG namespaces get these fixed prefixes in
   * composeNSDeclaration instead of generated ones.
   */
  protected static final String SOAP_ENC = "http://schemas.xmlsoap.org/soap/encoding/";
  protected static final Name SOAP_ENC_NAME = Name.create(SOAP_ENC);
  protected static final Name SOAP_ENC_PREFIX = Name.create("SOAP_ENC");

  protected static final String WSDL_11 = "http://schemas.xmlsoap.org/wsdl/";
  protected static final Name WSDL_11_NAME = Name.create(WSDL_11);
  protected static final Name WSDL_PREFIX = Name.create("wsdl");
  protected static final Name SAG_ATTR_PREFIX = Name.create("sagns");

  /**
   * Static, so every coder instance shares it; composeQName adds each prefix it creates here.
   */
  protected static final Namespaces ns = XSComponentFactory.createNamespaces();

  protected BaseComponentCoder() {
  }

  /**
   * The context holds one tag container, and this clears it before returning, so the caller must
   * write out the previous component's tags first.
   */
  protected ITags getTags(IContext context) {
    ITags tags = context.getTags();
    tags.clear();
    return tags;
  }

  /**
   * Returns ` xmlns:prefix="uri"` for a non-null namespace and an empty string for null. A
   * namespace not yet in scope gets a prefix and is registered in scope, so later lookups reuse
   * that prefix.
   */
  protected String composeNSDeclaration(Name namespace, IContext context) {
    if (namespace != null) {
      Name prefix = context.getXMLPrefixFromInScope(namespace);
      if (prefix == null) {
        // If we are just coding a single schema, and we haven't
        // pre-calculated the ns decls at the root, then there is a
        // chance that we will run into namespaces we haven't
        // precompiled for. Well-known namespaces get fixed prefixes;
        // any other namespace gets a generated one.
        if (namespace == SOAP_ENC_NAME) {
          prefix = SOAP_ENC_PREFIX;
        } else if (namespace == WSDL_11_NAME) {
          prefix = WSDL_PREFIX;
        } else if (namespace == Expression.SAG_URI) {
          prefix = SAG_ATTR_PREFIX;
        } else {
          prefix = context.createXMLPrefix(namespace);
        }
        context.addNamespaceDeclToInScope(namespace, prefix);
      }
      return Strings.cat(OPEN_NAMESPACE_DECL_COLON, prefix.toString(), EQUALS,
          namespace.toString(), QUOTE);
    } else {
      return "";
    }
  }

  protected String composeAttribute(String name, String value) {
    return Strings.cat(SPACE, name, EQUALS, value, QUOTE);
  }

  /**
   * The sagns prefix matches SAG_ATTR_PREFIX, which composeNSDeclaration assigns to the SAG
   * namespace.
   */
  protected String composeSAGAttribute(String name, String value) {
    return Strings.cat(SPACE, "sagns:", name, EQUALS, value, QUOTE);
  }

  protected String composeEndTag(String tag) {
    return Strings.cat(CLOSE_LESS_THAN, tag, GREATER_THAN);
  }

  /**
   * A name with no namespace comes back as its bare local part. Unlike composeNSDeclaration, this
   * emits no xmlns declaration and uses a generated prefix even for the well-known namespaces.
   */
  protected String composeQName(QName name, IContext context) {
    Name namespace = name.getNamespaceName();
    if (namespace == null)
      return name.getNCName();
    Name prefix = context.getXMLPrefixFromInScope(namespace);
    if (prefix == null) {
      prefix = context.createXMLPrefix(namespace);
      // add the prefix to the namespace in scope
      context.addNamespaceDeclToInScope(namespace, prefix);
      // cache the namespace
      ns.put(namespace, prefix);
    }
    // For example, a namespace in scope as "tns" with local part "Order" gives "tns:Order".
    return Strings.cat(prefix.toString(), COLON, name.getNCName());
  }
}
