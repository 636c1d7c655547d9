package com.wm.data;

/**
 * Thrown when a thread waiting for the data was interrupted.
 */
public class DataInterruptedException extends DataException {

  /**
   * Creates the exception with no message id.
   */
  public DataInterruptedException() { }

  /** The detail string is the message id in the core bundle, as for DataException(String). */
  public DataInterruptedException(String s) {
    super(s);
  }
}
