/*
 * Writes an xsd:element declaration for a schema element, with its name, nillable, form and type
 * attributes. Occurrence bounds are added when the previous component is an element particle. An
 * element with a named type becomes one self-closing tag marked as empty. An element without a
 * type stays open so nested content can follow, and createEndTags supplies its closing tag.
 */
package com.wm.xsd.encoding;

import com.wm.util.QName;
import com.wm.xsd.coder.BaseComponentCoder;
import com.wm.xsd.coder.IComponentCoder;
import com.wm.xsd.coder.IContext;
import com.wm.xsd.coder.ITags;
import com.wm.xsd.component.XSElement;
import com.wm.xsd.component.XSElementParticle;
import com.wm.xsd.component.XSTypeDefinition;

public class ElementCoder extends BaseComponentCoder implements IComponentCoder {

  public ITags createStartTags(Object component, IContext context) {
    ITags tags = getTags(context);

    XSElement elem = (XSElement)component;
    Object preComp = context.previousComponent();

    boolean nillable = elem.isNillable();
    boolean isFormQualified = elem.isFormQualified();
    XSTypeDefinition type = elem.getTypeDefinition();
    QName typeQName = type == null ? null : type.getQName();

    StringBuffer buf = new StringBuffer();
    synchronized(buf) {
      buf.append('<');
      buf.append("xsd:element");

      QName elemQName = elem.getQName();

      // scope 0 or qualified form: plain local name
      String elemName = ((elem.getScope() == 0 || isFormQualified) ?
                         elemQName.getNCName() :
                         composeQName(elemQName, context));
      buf.append(composeAttribute("name", elemName));

      if (nillable) {
        buf.append(composeAttribute("nillable", "true"));
      }

      if (isFormQualified) {
        buf.append(composeAttribute("form", "qualified"));
      }

      if (typeQName != null) {
        buf.append(composeAttribute("type", composeQName(typeQName, context)));
      }

      // Occurrence bounds come only from a predecessor whose class is exactly XSElementParticle.
      // Each bound is written only when it differs from 1, the schema default, and a maxOccurs of
      // -1 prints as unbounded; for example, min 0 and max -1 give minOccurs="0"
      // maxOccurs="unbounded", while min 1 and max 1 add nothing.
      if (preComp.getClass() == XSElementParticle.class) {

        String maxOccurStr = "unbounded";
        int minOccurs = ((XSElementParticle)preComp).getMinOccurs();
        int maxOccurs = ((XSElementParticle)preComp).getMaxOccurs();
        if (maxOccurs != -1) {
          maxOccurStr = String.valueOf(maxOccurs);
        }
        if (minOccurs != 1) {
          buf.append(composeAttribute("minOccurs", String.valueOf(minOccurs)));
        }
        if (maxOccurs != 1) {
          buf.append(composeAttribute("maxOccurs", maxOccurStr));
        }
      }

      if (typeQName != null) {
        buf.append("/>");
      } else {
        buf.append('>');
      }
    }

    tags.add(buf.toString());

    if (typeQName != null) {
      tags.setEmptyTag(true);
    }

    return tags;
  }

  public ITags createEndTags(Object component, IContext context) {
    ITags tags = getTags(context);
    tags.add(composeEndTag("xsd:element"));
    return tags;
  }
}
