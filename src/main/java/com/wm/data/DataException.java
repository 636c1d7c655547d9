package com.wm.data;

import com.wm.util.BasisException;

/**
 * The <code>DataException</code> is an exception that is thrown
 * by <code>IData</code> and <code>IDataCursor</code> implementations.
 * 
 */

public class DataException extends BasisException {
        /**
         * Bundle used by every constructor that does not take a bundle name.
         */
        protected static String BUNDLE = "com.wm.resources.CoreExcpMsgs";
  /**
   * Constructs a <code>DataException</code> with no detail message.
   */
  public DataException() { }
  

  /**
   * Constructs an <code>DataException</code> with an error string.
   * @param s the error string
   */
  
  public DataException(String s) {
        // The detail string is used both as the message id and as the default text, in the shared
        // core bundle.
        super(s, BUNDLE, s);
    }

  
  public DataException(String s, String bundle) {
        super(s, bundle);
    }
  
  
  public DataException(String id, String bundle, String[] parms) {
        super(id, bundle, parms);
    }

  
  public DataException(String id, String bundle, String defaultValue) {
        super(id, bundle, defaultValue);
    }

  
  public DataException(String id, String bundle, String[] parms, String defaultValue) {
        super(id, bundle, parms, defaultValue);
    }

  
  public DataException(String id, String bundle, int errParm, int rsnParm, String[] parms, String defaultValue) {
        super(id, bundle, errParm, rsnParm, parms, defaultValue);
    }

  /**
   * @param cause The throwable that caused this exception to be thrown.
   */
  
  public DataException(Throwable cause) {
    // With only a cause, a fixed message id from the core bundle is used.
    super("BAC.0002.0000", BUNDLE, cause); 
  }

  
  public DataException(String s, Throwable cause) {
    super(s, BUNDLE, cause); 
  }

  
  public DataException(String s, String bundle, Throwable cause) {
    super(s, bundle, cause); 
  }
}
