package com.wm.broker.coder;

/**
 * What the event header tells: the length of the body field and its number of fields.
 */
class HeaderInformation{
  /**
   * Both fields stay 0 until set.
   */
  int dataLength;
  int noOfFields;
}
