/*
 * Writes the wrapper for a union datatype: an xsd:simpleType around an xsd:union tag that has no
 * attributes. The simple type is named only when the previous component is exactly an
 * XSSimpleType. The end method closes the union first and then the simple type.
 */
package com.wm.xsd.encoding;

import com.wm.util.QName;
import com.wm.util.Strings;
import com.wm.xsd.coder.BaseComponentCoder;
import com.wm.xsd.coder.IComponentCoder;
import com.wm.xsd.coder.IContext;
import com.wm.xsd.coder.ITags;
import com.wm.xsd.component.XSSimpleType;

public class WmUnionV1Coder extends BaseComponentCoder implements IComponentCoder {

  public ITags createStartTags(Object component, IContext context) {
    ITags tags = getTags(context);

    Object     preComp = context.previousComponent();
    QName      typeQName = null;
    if (preComp.getClass() == XSSimpleType.class) {
      XSSimpleType xss = (XSSimpleType)preComp;
      typeQName = xss.getQName();
    }

    StringBuffer buf = new StringBuffer();
    synchronized(buf) {
      buf.append('<');
      buf.append("xsd:simpleType");

      if (typeQName != null) {
        buf.append(composeAttribute("name", typeQName.getNCName()));
      }

      buf.append('>');
    }

    tags.add(buf.toString());

    // The component itself is never read, so every union produces the same tags apart from the
    // name.
    String rst = Strings.cat("<xsd:union", ">");
    tags.add(rst);

    return tags;
  }

  public ITags createEndTags(Object component, IContext context) {
    ITags tags = getTags(context);

    tags.add(composeEndTag("xsd:union"));
    tags.add(composeEndTag("xsd:simpleType"));
    return tags;
  }
}
