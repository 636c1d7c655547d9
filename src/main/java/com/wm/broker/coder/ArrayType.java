package com.wm.broker.coder;

/**
 * The item broker type and dimension sizes of an array on the wire.
 */
class ArrayType{

  private int brokerType;
  private int[] dimensions;

  /**
   * The dimensions array is kept as given, not copied, so later changes to it show here.
   */
  ArrayType(int brokerType, int[] dimensions){
    this.brokerType = brokerType;
    this.dimensions = dimensions;
  }

  int getBrokerType(){
    return brokerType;
  }

  int[] getDimensions(){
    return dimensions;
  }

  public String toString(){
    StringBuilder sb = new StringBuilder("ArrayType: brokerType=").append(brokerType).append(", dimensions=[");
    for(int i = 0; i < dimensions.length; i++){
      if(i > 0) sb.append(',');
      sb.append(dimensions[i]);
    }
    return sb.append(']').toString();
  }
}
