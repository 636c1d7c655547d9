/*
 * An unchecked LocalizedRuntimeException whose constructors only forward to the superclass. It
 * takes a plain message, a bundle key with no substitutions, or a bundle key with an array of
 * substitutions.
 */
package com.wm.broker.coder;

import com.wm.util.LocalizedRuntimeException;

/**
 * Unchecked exception of the broker coders, raised while encoding or decoding.
 */
public class BrokerCoderRuntimeException extends LocalizedRuntimeException{

  public BrokerCoderRuntimeException(String message){
    super(message);
  }

  public BrokerCoderRuntimeException(Class bundleClass, String bundleKey, String sourceID){
    super(bundleClass, bundleKey, sourceID);
  }

  public BrokerCoderRuntimeException(Class bundleClass, String bundleKey, String sourceID, Object[] substitutions){
    super(bundleClass, bundleKey, sourceID, substitutions);
  }
}
