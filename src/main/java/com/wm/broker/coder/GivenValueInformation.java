package com.wm.broker.coder;

/**
 * Value information that is derived from XML in the case where the type information is implicit from the schema.
 */
class GivenValueInformation extends ValueInformation{
  boolean isTable, isRecursive, tracked;

  public String toString(){
    StringBuilder sb = new StringBuilder(super.toString());
    if(isTable)sb.append(", isTable=").append(isTable);
    if(isRecursive)sb.append(", isRecursive=").append(isRecursive);
    if(tracked)sb.append(", tracked=").append(tracked);
    return sb.toString();
  }
}
