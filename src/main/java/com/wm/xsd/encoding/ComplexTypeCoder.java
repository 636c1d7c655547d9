/*
 * Writes the xsd:complexType wrapper for an XSComplexType, together with the content wrappers that
 * must open and close around its children. createStartTags emits the type tag with its mixed and
 * SAG attributes, then either an xsd:complexContent and xsd:restriction pair for a SOAP array
 * type, or an xsd:simpleContent with an extension or restriction for simple content. For simple
 * content it pushes a flag onto the context's extension stack, which ConstraintCoder reads and
 * createEndTags pops, so each start call must be paired with an end call on the same context.
 */
package com.wm.xsd.encoding;

import com.wm.lang.schema.xsd.Expression;
import com.wm.util.QName;
import com.wm.util.Strings;
import com.wm.xsd.coder.BaseComponentCoder;
import com.wm.xsd.coder.IComponentCoder;
import com.wm.xsd.coder.IContext;
import com.wm.xsd.coder.ITags;
import com.wm.xsd.component.XSAttribute;
import com.wm.xsd.component.XSComplexContent;
import com.wm.xsd.component.XSComplexType;
import com.wm.xsd.component.XSContentType;
import com.wm.xsd.component.XSSimpleContent;
import com.wm.xsd.component.XSSimpleType;
import com.wm.xsd.util.SimpleTypeHelper;

import java.util.Stack;

/**
 * Coder for a ComplexType element
 */
public class ComplexTypeCoder extends BaseComponentCoder
                              implements IComponentCoder {


  public ComplexTypeCoder () {}

  /**
   * This method creates the string to hold the start tags and returns it
   */
  public ITags createStartTags(Object component, IContext context) {
    ITags tags = getTags(context);
    XSComplexType    cType       = (XSComplexType) component;
    XSContentType    content     = cType.getContentType();
    QName            baseTypeName = cType.getBaseTypeName();
    boolean          hasComplexContent
                               = content.isComplexContent();
    StringBuffer buf = new StringBuffer();
	synchronized (buf) {
      buf.append('<')
         .append("xsd:complexType");
      QName typeQName = cType.getQName();
      if (typeQName != null) // Not anonymous
        buf.append(composeAttribute("name", typeQName.getNCName()));

    // Need to handle 'mixed'
    boolean implicitCompliant = false; // track if the compliant attr is needed
	// The leading and named flags both imply preserve, so preserve is written explicitly only when
	// neither of them was written.
	if ( hasComplexContent ) {
      XSComplexContent complexCont = (XSComplexContent) content;
      if (complexCont.isMixed())
        buf.append(composeAttribute("mixed", "true"));
      boolean implicitPreserve = false; // to track  if preserve attr is needed
	  if ( complexCont.isLeading() ) {
        buf.append(composeSAGAttribute(Expression.LEADING_TEXT.toString(), "true"));
        implicitPreserve = true;
      }
	  if ( complexCont.isNamed() ) {
        buf.append(composeSAGAttribute(Expression.NAMED_TEXT.toString(), "true"));
        implicitPreserve = true;
      }
	  // implicitCompliant ends up true whenever any of the leading, named or preserve attributes
	  // was written, and the compliant attribute is then left out. Example: an enhanced type with
	  // only isLeading() gives leading="true" and no compliant attribute, while an enhanced type
	  // with none of the three gives compliant="true".
	  implicitCompliant = implicitPreserve;
	  if ( complexCont.isPreserve() && !implicitPreserve ) {
        implicitCompliant = true; // set compliant if necessary
        buf.append(composeSAGAttribute(Expression.PRESERVE_TEXT.toString(), "true"));
      }
	  if ( implicitPreserve ) {
        implicitCompliant = true;
      }
    }
    if ( cType.isEnhanced() && !implicitCompliant ) {
      buf.append(composeSAGAttribute(Expression.COMPLIANT.toString(), "true")); 
	}

    buf.append('>');
	}
    tags.add(buf.toString());

    // If this is a ComplexContent (not SimpleContent)
    // and it is derived from a soapEnc:Array type, we
    // need to add a restriction here.
    if (hasComplexContent && cType.isSoapArrayType ()) {
      // These two opening tags are closed in reverse order by createEndTags, which tests the same
      // isSoapArrayType() condition.
      tags.add("<xsd:complexContent>");
      String rst = 
        Strings.cat("<xsd:restriction",
        composeAttribute ("base", composeQName(baseTypeName, context)),
        ">");
      tags.add(rst);
    }

    if (!hasComplexContent) {
      tags.add("<xsd:simpleContent>");
	  XSSimpleContent simpleCont = (XSSimpleContent) content;
	  XSAttribute[] attrs = simpleCont.getAttributeDeclarations();
      XSSimpleType xstype = simpleCont.getSimpleType();
      // A simple type with no QName has its base name derived from the wrapped simple type
      // instead.
      QName baseTypeQName = xstype.getQName();
      if(baseTypeQName == null)
        baseTypeQName = SimpleTypeHelper.getBaseTypeQName(xstype.getSimpleType());
      String baseName = composeQName(baseTypeQName, context);
	  // Attributes require an extension of the base type; without them the content is a
	  // restriction. The pushed flag tells facet coders whether they sit inside an extension.
	  if (attrs.length > 0) {
		String ext = Strings.cat("<xsd:extension",
			composeAttribute("base", baseName),
			">");
        tags.add(ext);
        context.getIsExtensionFlags().push(true);
	  } else {
		String rst = Strings.cat("<xsd:restriction",
			composeAttribute("base", baseName),
			">");
		tags.add(rst);
        context.getIsExtensionFlags().push(false);
	  }
    }
    return tags;
  }

  /**
   * This method creates the string to hold the end tags and returns it
   */
  public ITags createEndTags(Object component, IContext context) {
    ITags tags = getTags(context);
    XSComplexType cType = (XSComplexType) component;
    XSContentType    content     = cType.getContentType();
    // The extension or restriction choice repeats the attribute test used when opening, so both
    // sides stay matched; the flag pushed then is popped here, guarded against an empty stack.
    if (!content.isComplexContent()) {
      XSAttribute[] attrs = content.getAttributeDeclarations();
      if (attrs.length > 0)
        tags.add (composeEndTag("xsd:extension"));
      else
        tags.add (composeEndTag("xsd:restriction"));
      tags.add(composeEndTag("xsd:simpleContent"));
      Stack flags = context.getIsExtensionFlags();
      if (!flags.isEmpty())
        flags.pop();
    } else if (cType.isSoapArrayType ()) {
      tags.add(composeEndTag("xsd:restriction"));
      tags.add("</xsd:complexContent>");
    }
    tags.add(composeEndTag("xsd:complexType"));
    return tags;
  }
}
