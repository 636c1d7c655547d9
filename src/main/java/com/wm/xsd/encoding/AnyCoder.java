package com.wm.xsd.encoding;

import com.wm.xsd.coder.BaseComponentCoder;
import com.wm.xsd.coder.IComponentCoder;
import com.wm.xsd.coder.IContext;
import com.wm.xsd.coder.ITags;
import com.wm.xsd.component.XSElementParticle;

/**
 * Coder for a Any element
 */
public class AnyCoder extends BaseComponentCoder implements IComponentCoder {

  
  /**
   * This method creates the string to hold the start tags and returns it
   */  
  public ITags createStartTags(Object component, IContext context) {
    ITags tags = getTags(context);
	Object preComp = context.previousComponent();

	StringBuffer buf = new StringBuffer();
	synchronized (buf) {
      buf.append('<')
         .append("xsd:any")
         .append(composeAttribute("processContents", "lax"));

      // Only an exact XSElementParticle supplies occurrence bounds; subclasses and other callers
      // get the schema defaults.
      if (preComp.getClass() == XSElementParticle.class) {
        XSElementParticle prt = (XSElementParticle) preComp;
        int minOccurs = prt.getMinOccurs();
        int maxOccurs = prt.getMaxOccurs();
        // Bounds equal to 1 are left out because 1 is the XSD default for both.
        if (minOccurs != 1)
          buf.append(composeAttribute("minOccurs", 
		                              String.valueOf(minOccurs)));
        if (maxOccurs != 1)
          buf.append(composeAttribute("maxOccurs", 
		                              String.valueOf(maxOccurs)));
      }
      buf.append("/>");
	}
	tags.add(buf.toString());
    tags.setEmptyTag(true);
    return tags;
  }

  /**
   * This method creates the string to hold the end tags and returns it
   */  
  public ITags createEndTags(Object component, IContext context) {
    ITags tags = getTags(context);
    tags.add (composeEndTag("xsd:any"));
    return tags;
  }
}
