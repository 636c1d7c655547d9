package com.wm.data;

/**
 * Thrown when the data is deadlocked with another transaction, so the operation cannot go on.
 */
public class DataDeadlockException extends DataException {

  public DataDeadlockException() { }

  /** The detail string is the message id in the core bundle, as for DataException(String). */
  public DataDeadlockException(String s) {
    super(s);
  }

  public DataDeadlockException(String id, String bundle, Throwable cause) {
    // Takes the message id, its bundle and the exception that caused the failure.
    super(id, bundle, cause);
  }
}
