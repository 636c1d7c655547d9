/*
 * Writes a reference to a global element as a single self-closing xsd:element tag with a ref
 * attribute, adding minOccurs and maxOccurs when the previous component is an element particle.
 */
package com.wm.xsd.encoding;

import com.wm.util.QName;
import com.wm.xsd.coder.BaseComponentCoder;
import com.wm.xsd.coder.IComponentCoder;
import com.wm.xsd.coder.IContext;
import com.wm.xsd.coder.ITags;
import com.wm.xsd.component.XSElementParticle;
import com.wm.xsd.component.XSElementReference;

public class ElementRefCoder extends BaseComponentCoder implements IComponentCoder {

  public ITags createStartTags(Object component, IContext context) {
    ITags tags = getTags(context);

    XSElementReference eRef = (XSElementReference)component;
    Object  preComp = context.previousComponent();

    StringBuffer buf = new StringBuffer();
    synchronized(buf) {
      buf.append('<');
      buf.append("xsd:element");

      QName refQName = eRef.getQName();
      buf.append(composeAttribute("ref", composeQName(refQName, context)));

      // The occurrence rules match those for element declarations: a bound equal to 1 is left out
      // and a maxOccurs of -1 is written as unbounded, so bounds 2 and 5 give minOccurs="2"
      // maxOccurs="5".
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

      buf.append("/>");
    }

    tags.add(buf.toString());

    tags.setEmptyTag(true);
    return tags;
  }

  /**
   * Returns null instead of a tags object, since the start tag already closes itself.
   */
  public ITags createEndTags(Object component, IContext context) {
    return null;
  }
}
