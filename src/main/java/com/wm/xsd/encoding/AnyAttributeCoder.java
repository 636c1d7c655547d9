package com.wm.xsd.encoding;

import com.wm.xsd.coder.BaseComponentCoder;
import com.wm.xsd.coder.IComponentCoder;
import com.wm.xsd.coder.IContext;
import com.wm.xsd.coder.ITags;

/**
 * Coder for a AnyAttribute element
 */
public class AnyAttributeCoder extends BaseComponentCoder implements IComponentCoder {

  
  /**
   * This method creates the string to hold the start tags and returns it
   */  
  public ITags createStartTags(Object component, IContext context) {
    ITags tags = getTags(context);

	// Always written as a self-closing element with lax processing.
	StringBuffer buf = new StringBuffer();
	synchronized (buf) {
      buf.append('<')
         .append("xsd:anyAttribute")
         .append(composeAttribute("processContents", "lax"))
		 .append("/>");
	}
	tags.add(buf.toString());
    // Marked empty, so the end tag built below is expected not to be written.
    tags.setEmptyTag(true);
    return tags;
  }

  /**
   * This method creates the string to hold the end tags and returns it
   */  
  public ITags createEndTags(Object component, IContext context) {
    ITags tags = getTags(context);
    tags.add (composeEndTag("xsd:anyAttribute"));
    return tags;
  }
}
