package com.wm.xsd.encoding;

import com.wm.xsd.coder.BaseComponentCoder;
import com.wm.xsd.coder.IComponentCoder;
import com.wm.xsd.coder.IContext;
import com.wm.xsd.coder.ITags;
import com.wm.xsd.component.XSComplexContent;

/**
 * Coder for a ComplexContent element
 */
public class ComplexContentCoder extends BaseComponentCoder 
								 implements IComponentCoder {

  
  /**
   * This method creates the string to hold the start tags and returns it
   */  
  public ITags createStartTags(Object component, IContext context) {
    ITags tags = getTags(context);
    XSComplexContent cType = (XSComplexContent) component;
    boolean isMixed = cType.isMixed();

    StringBuffer buf = new StringBuffer();
	// Non-mixed complex content writes no wrapper at all; only mixed content needs the explicit
	// element.
	if (isMixed) {
      synchronized (buf) {
        buf.append('<')
           .append("xsd:complexContent")
           .append(composeAttribute("mixed", "true"))
           .append('>');
	  }
      tags.add(buf.toString());
	}
    return tags;
  }

  /**
   * This method creates the string to hold the end tags and returns it
   */  
  public ITags createEndTags(Object component, IContext context) {
    ITags tags = getTags(context);
    XSComplexContent cType = (XSComplexContent) component;
    boolean isMixed = cType.isMixed();
    // This must mirror the start test or the document is left unbalanced.
    if (isMixed)
      tags.add (composeEndTag("xsd:complexContent"));
    return tags;
  }
}
