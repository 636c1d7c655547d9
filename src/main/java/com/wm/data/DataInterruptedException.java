package com.wm.data;

/**
 * Thrown when a thread waiting for the data was interrupted.
 */
public class DataInterruptedException extends DataException {

  public DataInterruptedException() { }

  /** The detail string is the message id in the core bundle, as for DataException(String). */
  public DataInterruptedException(String s) {
    super(s);
  }

  public DataInterruptedException(String s, String bundle) {
    super(s, bundle);
  }

  public DataInterruptedException(String id, String bundle, String[] parms) {
    super(id, bundle, parms);
  }

  public DataInterruptedException(Throwable cause) {
    super(cause);
  }

  public DataInterruptedException(String id, String bundle, Throwable cause) {
    super(id, bundle, cause);
  }
}
