/*
 * Coder for IData containers: packing and unpacking pass the IData through unchanged, the default
 * is one shared empty IData counted as 8 bytes on the wire, and arrays are built from
 * ISMemDataImpl.
 */
package com.wm.broker.coder;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ISMemDataImpl;

class ISMemDataCoder extends BrokerBaseTypeCoder implements IBrokerComplexTypeCoder{

  private static final IData DEFAULT = IDataFactory.create();
  private static final int WIRE_SIZE = 8; // default value takes up 8 bytes on wire

  public ISMemDataCoder(){
    super(DEFAULT, WIRE_SIZE);
  }

  public int getBrokerType(){
    return 130;
  }

  public int getCoderType(){
    return 3;
  }

  public Object packContainer(IData children){
    return children;
  }

  public IData unpackContainer(Object data){
    return (IData)data;
  }

  public String getJavaClassName(){
    return ISMemDataImpl.class.getName();
  }

}
