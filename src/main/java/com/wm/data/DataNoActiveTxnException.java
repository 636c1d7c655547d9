package com.wm.data;

/**
 * Thrown when the operation needs an active transaction and there is none.
 */
public class DataNoActiveTxnException extends DataException {

  public DataNoActiveTxnException() { }

  /** The detail string is the message id in the core bundle, as for DataException(String). */
  public DataNoActiveTxnException(String s) {
    super(s);
  }

  public DataNoActiveTxnException(String s, String bundle) {
    super(s, bundle);
  }

  public DataNoActiveTxnException(String id, String bundle, String[] parms) {
    super(id, bundle, parms);
  }

  public DataNoActiveTxnException(Throwable cause) {
    super(cause);
  }

  public DataNoActiveTxnException(String id, String bundle, Throwable cause) {
    super(id, bundle, cause);
  }
}
