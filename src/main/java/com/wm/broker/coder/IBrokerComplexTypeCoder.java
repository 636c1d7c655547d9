package com.wm.broker.coder;

import com.wm.data.IData;

/**
 * A coder for a structure, written as its fields.
 */
public interface IBrokerComplexTypeCoder extends IBrokerTypeCoder{

  /** The Java value for the decoded fields. */
  Object packContainer(IData children);

  /** The fields of the Java value. */
  IData unpackContainer(Object data);
}
