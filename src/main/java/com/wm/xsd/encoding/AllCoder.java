package com.wm.xsd.encoding;

import com.wm.xsd.coder.BaseComponentCoder;
import com.wm.xsd.coder.IComponentCoder;
import com.wm.xsd.coder.IContext;
import com.wm.xsd.coder.ITags;
import com.wm.xsd.component.XSAll;
import com.wm.xsd.component.XSAttribute;
import com.wm.xsd.component.XSComplexContent;
import com.wm.xsd.component.XSParticle;

/**
 * Coder for a All element
 */
public class AllCoder extends BaseComponentCoder implements IComponentCoder {

  
  /**
   * This method creates the string to hold the start tags and returns it
   */  
  public ITags createStartTags(Object component, IContext context) {
    ITags tags = getTags(context);
    XSAll     xs    = (XSAll)     component;
    // The enclosing component must be an XSComplexContent, or this cast throws ClassCastException.
    XSComplexContent preComp 
                    = (XSComplexContent) context.previousComponent();
    XSParticle[] par = xs.getParticles();
	// An empty group with attributes on the enclosing content is written as nothing at all; an
	// empty group without attributes still gets an empty xsd:all.
	if (par == null || par.length == 0) {
      XSAttribute[] ats = preComp.getAttributeDeclarations();
	  if (ats.length > 0) {// Only attributes - don't print anything
	    return tags;
      }
    }

	StringBuffer buf = new StringBuffer();
	synchronized (buf) {
      buf.append('<')
         .append("xsd:all")
         .append('>');
	}
    tags.add(buf.toString());
    return tags;
  }

  /**
   * This method creates the string to hold the end tags and returns it
   */  
  public ITags createEndTags(Object component, IContext context) {
    ITags tags = getTags(context);
    XSComplexContent preComp = 
		(XSComplexContent) context.previousComponent();
    XSAll     xs    = (XSAll)     component;
    XSParticle[] par = xs.getParticles();
	// This must use the same test as createStartTags so that start and end tags stay paired.
	if (par == null || par.length == 0) {
	  XSAttribute[] ats = preComp.getAttributeDeclarations();
      if (ats.length > 0) {
        // Only attributes - don't print anything
        return tags;
      }
    }
    tags.add (composeEndTag("xsd:all"));
    return tags;
  }
}
