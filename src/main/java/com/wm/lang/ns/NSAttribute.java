package com.wm.lang.ns;

/**
 * a "lightweight" named field
 */

public class NSAttribute extends NSField {
  /**
   * Adds no state of its own; everything comes from NSField.
   */
  public NSAttribute(Namespace ns, String fname) {
    super(ns, fname);
  }
}
