/*
 * An IOException that hands all its state and behaviour to an inner BasisException built by the
 * matching constructor. It carries the same id, bundle, codes, parameters, default message and
 * wrapped throwable, and code that catches IOException will catch it. Each accessor, getMessage
 * overload, printStackTrace overload and IData method forwards to that inner object.
 */
package com.wm.util;

import com.wm.data.IData;
import com.wm.data.IDataPortable;

import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Locale;

public class BasisIOException extends IOException implements IDataPortable {

  /**
   * Holds all the state; the IOException superclass is built with no message or cause, so
   * getMessage must be forwarded for anything to be reported.
   */
  private BasisException ex;

  public BasisIOException() {
    super();
    ex = new BasisException();
  }

  public BasisIOException(String id, String bundle) {
    super();
    ex = new BasisException(id, bundle);
  }

  public BasisIOException(String id, String bundle, int errorCode, int reasonCode) {
    super();
    ex = new BasisException(id, bundle, errorCode, reasonCode);
  }

  public BasisIOException(String id, String bundle, String[] parms) {
    super();
    ex = new BasisException(id, bundle, parms);
  }

  public BasisIOException(String id, String bundle, int errorCode, int reasonCode, String[] parms) {
    super();
    ex = new BasisException(id, bundle, errorCode, reasonCode, parms);
  }

  /**
   * The String passed here becomes the default message used when the bundle lookup fails.
   */
  public BasisIOException(String id, String bundle, String error) {
    super();
    ex = new BasisException(id, bundle, error);
  }

  public BasisIOException(String id, String bundle, String[] parms, String error) {
    super();
    ex = new BasisException(id, bundle, parms, error);
  }

  public BasisIOException(String id, String bundle, int errorCode, int reasonCode, String[] parms, String error) {
    super();
    ex = new BasisException(id, bundle, errorCode, reasonCode, parms, error);
  }

  public BasisIOException(String id, String bundle, java.lang.Throwable excpt ) {
    super();
    ex = new BasisException(id, bundle, excpt);
  }

  public BasisIOException(String id, String bundle, String[] parms, java.lang.Throwable excpt ) {
    super();
    ex = new BasisException(id, bundle, parms, excpt);
  }

  public BasisIOException(String id, String bundle, String error, java.lang.Throwable excpt ) {
    super();
    ex = new BasisException(id, bundle, error, excpt);
  }

  public BasisIOException(String id, String bundle, String[] parms, String error, java.lang.Throwable excpt ) {
    super();
    ex = new BasisException(id, bundle, parms, error, excpt);
  }

  public BasisIOException(String id, String bundle, int errorCode, int reasonCode, String[] parms, String error, java.lang.Throwable excpt ) {
    super();
    ex = new BasisException(id, bundle, errorCode, reasonCode, parms, error, excpt);
  }

  // exception methods
  
  public String getId() {
    return ex.getId();
  }
  
  public String[] getParms() {
    return ex.getParms();
  }

  public int getErrorCode() {
    return ex.getErrorCode();
  }

  public int getReasonCode() {
    return ex.getReasonCode();
  }

  public java.lang.Throwable getWrappedException() {
    return ex.getWrappedException();
  }

  public void setWrappedException(java.lang.Throwable excpt) {
    ex.setWrappedException(excpt);
  }

  public String getMessage() {
    return ex.getMessage();
  }

  public String getMessage(Locale loc) {
    return ex.getMessage(loc);
  }
  
  public String getMessage(ClassLoader loader) {
    return ex.getMessage(loader);
  }

  public String getMessage(Locale loc, ClassLoader loader) {
    return ex.getMessage(loc, loader);
  }
   
  // print into stream
  public void printStackTrace() {
    // Prints the inner exception's trace, and its wrapped throwable's, in place of this object's
    // own trace.
    ex.printStackTrace();
  }
  
  public void printStackTrace(PrintStream ps) {
    ex.printStackTrace(ps);
  }

  public void printStackTrace(PrintWriter pw) {
    ex.printStackTrace(pw);
  }

  // IData methods
  
  public IData getAsData() {
    // The IData comes from the inner exception, so it has the same ex* keys as BasisException and
    // nothing particular to this class.
    return ex.getAsData();
  }

  public void setFromData(IData data) {
    // Updates the inner exception in place, so later getMessage calls reflect the loaded fields.
    ex.setFromData(data);
  }
  
}
