package com.wm.broker.coder;

/**
 * A coder for a value written in place.
 */
public interface IBrokerSimpleTypeCoder extends IBrokerTypeCoder{

  void encode(BytePoolWriter writer, Object data);

  /**
   * Reads from the reader's current position, as the counterpart of encode.
   */
  Object decode(BytePoolReader reader);
}
