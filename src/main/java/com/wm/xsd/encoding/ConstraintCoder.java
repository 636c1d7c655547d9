/*
 * Writes facet elements such as xsd:enumeration, xsd:pattern or xsd:whiteSpace for a Constraint
 * inside a simple type restriction. It reads the base type of the enclosing Datatype from
 * context.previousComponent() and the top of the extension-flag stack pushed by ComplexTypeCoder.
 * Every result is marked as an empty tag, and createEndTags adds nothing.
 */
package com.wm.xsd.encoding;

import com.wm.lang.schema.datatypev2.Constraint;
import com.wm.lang.schema.datatypev2.Datatype;
import com.wm.lang.xml.token.EntityTable;
import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.util.Strings;
import com.wm.xsd.coder.BaseComponentCoder;
import com.wm.xsd.coder.IComponentCoder;
import com.wm.xsd.coder.IContext;
import com.wm.xsd.coder.ITags;
import com.wm.xsd.util.SimpleTypeHelper;

import java.util.Stack;

/**
 * Coder for a Facet element
 */
public class ConstraintCoder extends BaseComponentCoder implements IComponentCoder {
  

  /**
   * This method creates the string to hold the start tags and returns it
   */  
  public ITags createStartTags(Object component, IContext context) {
    ITags tags = getTags(context);
    Constraint cont = (Constraint) component;
    String facetName = cont.getName();
    String[] value = cont.getValue();
    boolean isFixed = cont.getFixed();
    Object preComp = context.previousComponent();
    QName baseQName = SimpleTypeHelper.getBaseTypeQName((Datatype) preComp);
    String  enumString = null;
    String  xmlns = null;
    String  localName = null;
    String  whiteSpace = "collapse";
    Name    namespace = null;
    String  nsDeclaration = "";
	boolean isExtensionFlag = false;
	Stack flags = context.getIsExtensionFlags();
    // With an empty stack the facet counts as outside an extension; a true flag suppresses
    // enumeration, pattern and whiteSpace facets, which an xsd:extension may not carry.
    if (!flags.isEmpty())
      isExtensionFlag = ((Boolean)(flags.peek())).booleanValue();
    if (value != null) {
      if (facetName.equals("enumeration") ||
          facetName.equals("pattern")) {
        if (!isExtensionFlag) {
          // Each value becomes its own tag, so three enumeration values yield three
          // xsd:enumeration elements.
          for (int j = 0; j < value.length; j++) {
            enumString = value[j];
            // The base type is compared by reference, so only these exact constant instances
            // trigger QName handling.
            if (facetName.equals("enumeration") && 
                ((baseQName == TYPE_QNAME) ||
                 (baseQName == TYPE_NOTATION))) {
              // The value is expected to hold a local name, one separator character and a braced
              // namespace: for "item {urn:a}" the local name is "item" and the namespace is
              // "urn:a".
              localName = enumString.substring(0, enumString.indexOf('{') - 1);
              xmlns = enumString.substring(enumString.indexOf('{') + 1, enumString.indexOf('}'));
              QName qName = QName.create(xmlns, localName);
              namespace = qName.getNamespaceName();
              // If the namespace has no prefix in scope, a declaration is added to this tag and
              // then removed from scope afterwards, so it does not carry over to later sibling
              // tags.
              if (context.getXMLPrefixFromInScope(namespace) == null)
                nsDeclaration = composeNSDeclaration(namespace, context);
              enumString = composeQName(qName, context);
            } 
            enumString = EntityTable.getXmlString(enumString, true);

            String tempString = Strings.cat("<xsd:", 
                                       facetName,
                                       composeAttribute("value", enumString),
                                       isFixed ? composeAttribute("fixed", "true") : "",
                                       nsDeclaration,
                                       "/>");
            tags.add(tempString);
            if (!"".equals(nsDeclaration))
              context.removeNamespaceDeclFromInScope(namespace);
            nsDeclaration = "";
          }
        }
      } else if (facetName.equals("whiteSpace")) {
        if (!isExtensionFlag) {
          int val = Integer.parseInt(value[0]);
          // A code matching none of the three constants keeps the default "collapse".
          if (val == Constraint.WS_COLLAPSE) 
            whiteSpace = "collapse";
          else if (val == Constraint.WS_PRESERVE) 
            whiteSpace = "preserve";
          else if (val == Constraint.WS_REPLACE) 
            whiteSpace = "replace";
          String tempString = Strings.cat("<xsd:", 
                                     facetName,
                                     composeAttribute("value", whiteSpace),
                                     "/>");
          tags.add(tempString);
        }
      } else {
        // Other facets use only the first value and are written whether or not the extension flag
        // is set.
        String tempString = Strings.cat("<xsd:", 
                                   facetName,
                                   composeAttribute("value", value[0]),
                                   "/>");

        tags.add(tempString);
      }
    }
    tags.setEmptyTag(true);
    return tags;
  }

  /**
   * This method creates the string to hold the end tags and returns it
   */  
  public ITags createEndTags(Object component, IContext context) {
    return getTags(context);
  }
}
