/*
 * Stands in for a component that yields no markup: both methods return the context's tags without
 * adding a start or an end tag.
 */
package com.wm.xsd.encoding;

import com.wm.xsd.coder.BaseComponentCoder;
import com.wm.xsd.coder.IComponentCoder;
import com.wm.xsd.coder.IContext;
import com.wm.xsd.coder.ITags;

public class DummyCoder extends BaseComponentCoder implements IComponentCoder {

  public ITags createStartTags(Object component, IContext context) {
    return getTags(context);
  }

  public ITags createEndTags(Object component, IContext context) {
    return getTags(context);
  }
}
