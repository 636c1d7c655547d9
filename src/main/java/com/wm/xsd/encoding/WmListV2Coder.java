/*
 * Writes a list datatype as an xsd:simpleType wrapping an xsd:list, or an xsd:restriction on the
 * base when the list has a base datatype. The closing tags follow the same base test, in reverse
 * order. The name comes only from an immediately preceding XSSimpleType, so lists nested anywhere
 * else have no name.
 */
package com.wm.xsd.encoding;

import com.wm.lang.schema.datatypev2.Datatype;
import com.wm.lang.schema.datatypev2.WmList;
import com.wm.util.QName;
import com.wm.util.Strings;
import com.wm.xsd.coder.BaseComponentCoder;
import com.wm.xsd.coder.IComponentCoder;
import com.wm.xsd.coder.IContext;
import com.wm.xsd.coder.ITags;
import com.wm.xsd.component.XSSimpleType;
import com.wm.xsd.util.BuiltInSimpleTypes;

public class WmListV2Coder extends BaseComponentCoder implements IComponentCoder {

  public ITags createStartTags(Object component, IContext context) {
    ITags tags = getTags(context);

    WmList listType = (WmList)component;
    Datatype   basetype = listType.getBase();

    Object     preComp = context.previousComponent();
    QName      typeQName = null;
    if (preComp.getClass() == XSSimpleType.class) {
      XSSimpleType xss = (XSSimpleType)preComp;
      typeQName = xss.getQName();
    }

    QName itemTypeQName = listType.getItemTypeName();
    // The item type name is composed as it stands, with no mapping of built-in names.
    String itemTypeName = (itemTypeQName != null ? composeQName(itemTypeQName, context) : null);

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

    if (basetype == null) {
      String rst;
      // A known item name is not enough for the itemType attribute: the name must also be
      // built-in, or the list must report haveItemType(). For example, a user-defined item name on
      // a list where haveItemType() is false yields a bare <xsd:list>.
      if (itemTypeName != null && (BuiltInSimpleTypes.isBuiltIn(itemTypeQName) ||
                                   listType.haveItemType())) {
        rst = Strings.cat("<xsd:list", composeAttribute("itemType", itemTypeName), ">");
        tags.add(rst);
      } else {
        rst = Strings.cat("<xsd:list", ">");
        tags.add(rst);
      }
    } else {
      // A base without a QName gives a restriction with no base attribute.
      QName baseTypeQName = basetype.getQName();
      String baseName = ((baseTypeQName != null) ?
                         composeQName(baseTypeQName, context) :
                         null);
      String rst;
      if (baseName != null) {
        rst = Strings.cat("<xsd:restriction", composeAttribute("base", baseName), ">");
      } else {
        rst = Strings.cat("<xsd:restriction", ">");
      }
      tags.add(rst);
    }

    return tags;
  }

  public ITags createEndTags(Object component, IContext context) {
    ITags tags = getTags(context);

    WmList listType = (WmList)component;
    Datatype   basetype = listType.getBase();

    if (basetype == null) {
      tags.add(composeEndTag("xsd:list"));
    } else {
      tags.add(composeEndTag("xsd:restriction"));
    }

    tags.add(composeEndTag("xsd:simpleType"));

    return tags;
  }
}
