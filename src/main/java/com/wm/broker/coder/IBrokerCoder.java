package com.wm.broker.coder;

import com.wm.data.IData;
import com.wm.lang.ns.NSRecord;

import java.io.IOException;

/**
 * Encodes an IData document to broker event bytes and back, following the document type
 * (an NSRecord with a broker event description).
 */
public interface IBrokerCoder{

  /**
   * Both arguments are needed, as the NULL_ARGUMENTS text of the runtime bundle states.
   */
  byte[] encodeToBytes(IData data, NSRecord record) throws BrokerCoderRuntimeException, IOException;

  IData decodeFromBytes(byte[] bytes, NSRecord record) throws BrokerCoderRuntimeException, IOException;

  /** Whether a value met again is written as a reference to the first. */
  void setUseMultiReferences(boolean use);

  /** The wire format version to write, 0 to getLatestSupportedWireFormatVersion(). */
  void setWireFormatVersion(int version) throws BrokerCoderException;

  /**
   * setWireFormatVersion(0) selects this version.
   */
  int getLatestSupportedWireFormatVersion();
}
