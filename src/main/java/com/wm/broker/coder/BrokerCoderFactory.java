/*
 * Maps a coder version to a coder: 1 gives a new BrokerCoder, and any other value gives null.
 */
package com.wm.broker.coder;

public class BrokerCoderFactory{
  public static final int VERSION_ONE = 1;

  public static final IBrokerCoder create(int brokerCoderVersion){
    if(brokerCoderVersion == VERSION_ONE)
      return new BrokerCoder();
    else
      return null;
  }
}
