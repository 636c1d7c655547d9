/*
 * Writes the xsd:sequence wrapper for a sequence inside complex content. The previous component
 * must be an XSComplexContent, or the cast fails.
 */
package com.wm.xsd.encoding;

import com.wm.xsd.coder.BaseComponentCoder;
import com.wm.xsd.coder.IComponentCoder;
import com.wm.xsd.coder.IContext;
import com.wm.xsd.coder.ITags;
import com.wm.xsd.component.XSComplexContent;
import com.wm.xsd.component.XSParticle;
import com.wm.xsd.component.XSSequence;

public class SequenceCoder extends BaseComponentCoder implements IComponentCoder {

  public ITags createStartTags(Object component, IContext context) {
    ITags tags = getTags(context);

    XSSequence sequence = (XSSequence)component;
    XSComplexContent preComp = (XSComplexContent)context.previousComponent();

    XSParticle[] par = sequence.getParticles();
    // The sequence is written when it has particles, or when the enclosing content has no
    // attribute declarations; an empty sequence next to, say, two attributes is left out.
    // createEndTags repeats this test, so the closing tag follows the same rule.
    if ((par != null && par.length != 0) || preComp.getAttributeDeclarations().length <= 0) {
      StringBuffer buf = new StringBuffer();
      synchronized(buf) {
        buf.append('<');
        buf.append("xsd:sequence");
        buf.append('>');
      }
      tags.add(buf.toString());
    }

    return tags;
  }

  public ITags createEndTags(Object component, IContext context) {
    ITags tags = getTags(context);
    XSComplexContent preComp = (XSComplexContent)context.previousComponent();
    XSSequence sequence = (XSSequence)component;
    XSParticle[] par = sequence.getParticles();
    if ((par != null && par.length != 0) || preComp.getAttributeDeclarations().length <= 0) {
      tags.add(composeEndTag("xsd:sequence"));
    }

    return tags;
  }
}
