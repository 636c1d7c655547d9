package com.wm.xsd.encoding;

import com.wm.lang.schema.datatype.Datatype;
import com.wm.util.QName;
import com.wm.util.Strings;
import com.wm.xsd.coder.BaseComponentCoder;
import com.wm.xsd.coder.IComponentCoder;
import com.wm.xsd.coder.IContext;
import com.wm.xsd.coder.ITags;
import com.wm.xsd.component.XSSimpleType;
import com.wm.xsd.util.BuiltInSimpleTypes;
import com.wm.xsd.util.SimpleTypeHelper;

/**
 * Coder for a SimpleType element
 */
public class DatatypeCoder extends BaseComponentCoder implements IComponentCoder {
  
  /**
   * This method creates the string to hold the start tags and returns it
   */
  public ITags createStartTags(Object component, IContext context) {
    ITags tags = getTags(context);
    Datatype     dType       = (Datatype) component;
    boolean isFromSimpleContent = false;
    Object preComp = context.previousComponent();
    QName typeQName = dType.getQName();
    // A wrapping XSSimpleType supplies the name; simple-content types are already written by
    // ComplexTypeCoder.
    if (preComp.getClass() == XSSimpleType.class) {
      XSSimpleType xss = (XSSimpleType) preComp;
      typeQName = xss.getQName();
      isFromSimpleContent = xss.isFromSimpleContent();
    }

  Datatype parent = (preComp instanceof Datatype) ? (Datatype)preComp : null;

  if (!isFromSimpleContent) {
      StringBuffer buf = new StringBuffer();
	  synchronized (buf) {
        buf.append('<')
           .append("xsd:simpleType");
        if (typeQName != null) // Not anonymous
          buf.append(composeAttribute("name", typeQName.getNCName()));
	    buf.append('>');
	  }
      tags.add(buf.toString());
      String baseName = null;
      QName baseTypeQName = null;
      // A base is looked up only for anonymous types that have a Datatype parent; otherwise the
      // restriction gets no base attribute.
      if (typeQName == null && parent != null)
        baseTypeQName = SimpleTypeHelper.getBaseTypeQName(parent, dType);
      // If the baseTypeQName is a built-in type, (such as 'integer' or
      // 'tns:NCName')  then we need to convert it to the actual base 
      // type of the built-in type.
      if (baseTypeQName != null && BuiltInSimpleTypes.isBuiltIn (baseTypeQName))
        baseTypeQName = SimpleTypeHelper.map (baseTypeQName);
      baseName = (baseTypeQName != null) ? composeQName(baseTypeQName, context) : null;
      String rst;
      if(baseName != null) 
         rst = Strings.cat("<xsd:restriction", 
                      composeAttribute("base", baseName),
                      ">");
      else
         rst = Strings.cat("<xsd:restriction", 
                      ">");
      tags.add(rst);
    }
    return tags;
  }

  /**
   * This method creates the string to hold the end tags and returns it
   */  
  public ITags createEndTags(Object component, IContext context) {
    ITags tags = getTags(context);
    boolean isFromSimpleContent = false;
    Object preComp = context.previousComponent();
    // This must mirror the start test or the restriction and simpleType end tags go unmatched.
    if (preComp.getClass() == XSSimpleType.class) {
      XSSimpleType xss = (XSSimpleType) preComp;
      isFromSimpleContent = xss.isFromSimpleContent();
    }
    if (!isFromSimpleContent) {
      tags.add (composeEndTag("xsd:restriction"));
      tags.add (composeEndTag("xsd:simpleType"));
    }
    return tags;
  }
}
