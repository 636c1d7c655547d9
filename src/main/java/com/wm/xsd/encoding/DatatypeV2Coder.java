/*
 * Writes the opening and closing markup of an XML Schema simple type for a datatype object: an
 * xsd:simpleType element wrapping an xsd:restriction on its base type. The component visited just
 * before this one decides the type's name and whether anything is written at all. Both methods
 * read that predecessor the same way, so a start that writes two tags is matched by an end that
 * closes the same two, and a skipped start is matched by a skipped end.
 */
package com.wm.xsd.encoding;

import com.wm.lang.schema.datatypev2.Datatype;
import com.wm.lang.schema.datatypev2.WmList;
import com.wm.lang.schema.datatypev2.WmUnion;
import com.wm.util.QName;
import com.wm.util.Strings;
import com.wm.xsd.coder.BaseComponentCoder;
import com.wm.xsd.coder.IComponentCoder;
import com.wm.xsd.coder.IContext;
import com.wm.xsd.coder.ITags;
import com.wm.xsd.component.XSSimpleType;
import com.wm.xsd.util.SimpleTypeHelper;

public class DatatypeV2Coder extends BaseComponentCoder implements IComponentCoder {

  public ITags createStartTags(Object component, IContext context) {
    ITags tags = getTags(context);
    Datatype   dType = (Datatype)component;

    Datatype baseType = dType.getBase();
    boolean    isFromSimpleContent = false;

    Object preComp = context.previousComponent();
    QName typeQName = dType.getQName();
    // The checks use exact class equality, so a subclass of these types falls through and keeps
    // the datatype's own name. Inside a union or a list, the nested type is written without a name
    // attribute.
    if (preComp.getClass() == XSSimpleType.class) {
      XSSimpleType xss = (XSSimpleType)preComp;
      typeQName = xss.getQName();
      isFromSimpleContent = xss.isFromSimpleContent();
    } else if (preComp.getClass() == WmUnion.class) {
      typeQName = null;
    } else if (preComp.getClass() == WmList.class) {
      typeQName = null;
    }

    // A simple type that comes from simple content writes no tags here, and createEndTags skips
    // its closing tags under the same test.
    if (!isFromSimpleContent) {

      QName baseTypeQName = (baseType != null ? baseType.getQName() : SimpleTypeHelper.getBaseTypeQName(dType));
      // Covers a base datatype that exists but has no QName: the helper supplies the name instead,
      // and if the helper also yields null, the restriction has no base attribute.
      if (baseTypeQName == null) {
        baseTypeQName = SimpleTypeHelper.getBaseTypeQName(dType);
      }
      String baseName = baseTypeQName != null ? composeQName(baseTypeQName, context) : null;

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

    boolean isFromSimpleContent = false;
    Object preComp = context.previousComponent();
    if (preComp.getClass() == XSSimpleType.class) {
      XSSimpleType xss = (XSSimpleType)preComp;
      isFromSimpleContent = xss.isFromSimpleContent();
    }

    if (!isFromSimpleContent) {
      tags.add(composeEndTag("xsd:restriction"));
      tags.add(composeEndTag("xsd:simpleType"));
    }

    return tags;
  }
}
