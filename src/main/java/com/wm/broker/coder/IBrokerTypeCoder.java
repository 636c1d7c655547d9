package com.wm.broker.coder;

/**
 * A coder between one Java type and its broker wire form.
 */
public interface IBrokerTypeCoder{

  /** The broker field type written for values of this coder. */
  int getBrokerType();

  /** 1 simple, 2 date/time, 3 complex. */
  int getCoderType();

  /**
   * The schema coders give String even though they write numbers or booleans.
   */
  String getJavaClassName();

  /** The value written when the real one travels elsewhere (null, reference, wire tag). */
  Object getDefaultValue();

  /** Moves the reader past a default value. */
  void skipDefaultValue(BytePoolReader reader);

  /** An array of the coder's Java class with the given number of dimensions and length. */
  Object createArray(int dimensions, int length);
}
