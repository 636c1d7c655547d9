/*
 * A checked LocalizedException built from a plain message, or from a bundle class, key and source
 * id with one substitution or an array of them; each constructor only forwards its arguments.
 */
package com.wm.broker.coder;

import com.wm.util.LocalizedException;

/**
 * Checked exception of the broker coders (registry and settings).
 */
public class BrokerCoderException extends LocalizedException{

  public BrokerCoderException(String message){
    super(message);
  }

  public BrokerCoderException(Class bundleClass, String bundleKey, String sourceID, String substitution){
    super(bundleClass, bundleKey, sourceID, substitution);
  }

  public BrokerCoderException(Class bundleClass, String bundleKey, String sourceID, Object[] substitutions){
    super(bundleClass, bundleKey, sourceID, substitutions);
  }
}
