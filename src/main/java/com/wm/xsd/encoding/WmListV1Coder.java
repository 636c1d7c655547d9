/*
 * Writes a list datatype as an xsd:simpleType that holds an xsd:list when the list has no base
 * datatype, or an xsd:restriction on that base otherwise. The simple type is named only when the
 * previous component is exactly an XSSimpleType; otherwise it has no name. createEndTags tests the
 * same base to choose which inner tag to close, then closes the simple type, so the tags nest
 * correctly.
 */
package com.wm.xsd.encoding;

import com.wm.lang.schema.datatype.Datatype;
import com.wm.lang.schema.datatype.WmList;
import com.wm.util.QName;
import com.wm.util.Strings;
import com.wm.xsd.coder.BaseComponentCoder;
import com.wm.xsd.coder.IComponentCoder;
import com.wm.xsd.coder.IContext;
import com.wm.xsd.coder.ITags;
import com.wm.xsd.component.XSSimpleType;
import com.wm.xsd.util.BuiltInSimpleTypes;

public class WmListV1Coder extends BaseComponentCoder implements IComponentCoder {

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
    // A built-in item type name is passed through BuiltInSimpleTypes.map before it is composed
    // into a prefixed name. Other names are used as they stand.
    if (itemTypeQName != null && BuiltInSimpleTypes.isBuiltIn(itemTypeQName)) {
      itemTypeQName = BuiltInSimpleTypes.map(itemTypeQName);
    }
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

    // With no base, the list carries an itemType attribute whenever an item type name exists, and
    // is written bare otherwise.
    if (basetype == null) {
      String rst;
      if (itemTypeName != null) {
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
