package com.wm.xsd.encoding;

import com.wm.util.QName;
import com.wm.xsd.coder.BaseComponentCoder;
import com.wm.xsd.coder.IComponentCoder;
import com.wm.xsd.coder.IContext;
import com.wm.xsd.coder.ITags;
import com.wm.xsd.component.XSAttributeReference;

/**
 * Coder for a Attribute reference
 */
public class AttributeRefCoder extends BaseComponentCoder implements IComponentCoder {


  /**
   * This method creates the string to hold the start tags and returns it
   */
  public ITags createStartTags(Object component, IContext context) {
    ITags tags = getTags(context);
    XSAttributeReference attrRef = (XSAttributeReference) component;
    QName refQName = attrRef.getQName();
    boolean required = attrRef.getRequired();
    QName arrayTypeValue = attrRef.getArrayTypeValue();

	StringBuffer buf = new StringBuffer();
	synchronized (buf) {
      buf.append('<')
         .append("xsd:attribute")
         .append(composeAttribute("ref", composeQName (refQName, context)));

	  // "use" is written only when required, because optional is the default.
	  if ( required )
        buf.append(composeAttribute("use", "required"));

	  // The arrayType value is written through composeQName, so its prefix comes from the context.
	  if (arrayTypeValue != null)
        buf.append(composeAttribute("wsdl:arrayType", 
                   composeQName(arrayTypeValue, context)));
      buf.append("/>");
	}
	tags.add(buf.toString());

    // A reference always self-closes.
    tags.setEmptyTag(true);
    return tags;
  }

  /**
   * This method creates the string to hold the end tags and returns it
   */
  public ITags createEndTags(Object component, IContext context) {
	ITags tags = getTags(context);
    tags.add (composeEndTag("xsd:attribute"));
    return tags;
  }
}
