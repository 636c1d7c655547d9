package com.wm.broker.coder;

/**
 * A coder for date and time text, which can carry the time zone it was given in.
 */
public interface IBrokerDateTypeCoder extends IBrokerSimpleTypeCoder{

  /**
   * Tells whether the text names a time zone, whose raw offset retrieveTimeZone then gives.
   */
  boolean hasTimeZone(Object data);

  /** The raw offset of the value's time zone in milliseconds. */
  Integer retrieveTimeZone(Object data);

  /** Writes the value as UTC, given the raw offset of its zone. */
  void encode(BytePoolWriter writer, Object data, Integer timezone);

  /** Reads a UTC value and writes it back in the given zone (null for UTC). */
  Object decode(BytePoolReader reader, Integer timezone);
}
