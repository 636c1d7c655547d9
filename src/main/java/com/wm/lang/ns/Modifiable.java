package com.wm.lang.ns;

public interface Modifiable {
  /**
   * returns true if this namespace entry can be modified
   */
  public boolean isModifiable();

  /**
   * Sets whether isModifiable reports true.
   */
  public void setModifiable(boolean flag);
}
