package com.wm.data;

/**
 * Thrown when the operation needs an active transaction and there is none.
 */
public class DataNoActiveTxnException extends DataException {

  /**
   * Creates the exception with no message id.
   */
  public DataNoActiveTxnException() { }

  /** The detail string is the message id in the core bundle, as for DataException(String). */
  public DataNoActiveTxnException(String s) {
    super(s);
  }
}
