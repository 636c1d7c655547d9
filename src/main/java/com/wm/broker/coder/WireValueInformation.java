package com.wm.broker.coder;

/**
 * Value information read back from a wire capsule: the real tag and value of a field that
 * travelled in the wire tags.
 */
class WireValueInformation extends ValueInformation{
  String tag;
  Object value;

  /**
   * Adds tag and value only when they are set.
   */
  public String toString(){
    StringBuilder sb = new StringBuilder(super.toString());
    if(tag != null) sb.append(", tag=").append(tag);
    if(value != null) sb.append(", value=").append(value);
    return sb.toString();
  }
}
