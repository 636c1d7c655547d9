/*
 * Lets implementers expose a settable and readable origin URI string.
 */
package com.wm.lang.ns;

public interface HasOriginURI {
  public String getOriginURI();

  public void setOriginURI(String uri);

}
