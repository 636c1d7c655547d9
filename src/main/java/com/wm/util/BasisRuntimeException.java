/*
 * An unchecked exception that hands all its state and behaviour to an inner BasisException built
 * by the matching constructor. Constructors that take no bundle argument use BUNDLE, and the one
 * taking only a Throwable also uses a fixed id. Each accessor, getMessage overload,
 * printStackTrace overload and IData method forwards to the inner object, so messages follow
 * BasisException's lookup and fallback rules.
 */
package com.wm.util;

import com.wm.data.IData;
import com.wm.data.IDataPortable;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Locale;

public class BasisRuntimeException extends java.lang.RuntimeException implements IDataPortable {

  private BasisException ex;
  /**
   * Used by every constructor that takes no bundle argument. It is a non-final protected static,
   * so reassigning it changes the bundle for exceptions created afterwards; exceptions already
   * built keep the bundle name stored at construction.
   */
  protected static String BUNDLE = "com.wm.resources.CoreExcpMsgs";

  /**
   * Builds the inner exception with no id or bundle, so getMessage can only return
   * BasisException's fallback text.
   */
  public BasisRuntimeException() {
    super();
    ex = new BasisException();
  }

  public BasisRuntimeException(String id) {
    super();
    ex = new BasisException(id, BUNDLE);
  }

  public BasisRuntimeException(String id, String[] parms) {
    super();
    ex = new BasisException(id, BUNDLE, parms);
  }

  /**
   * This overload, the (String, String[]) one and the (String, Throwable) one all take two
   * arguments, so passing a bare null as the second argument will not compile without a cast.
   */
  public BasisRuntimeException(String id, String bundle) {
    super();
    ex = new BasisException(id, bundle);
  }

  public BasisRuntimeException(String id, String bundle, int errorCode, int reasonCode) {
    super();
    ex = new BasisException(id, bundle, errorCode, reasonCode);
  }

  public BasisRuntimeException(String id, String bundle, String[] parms) {
    super();
    ex = new BasisException(id, bundle, parms);
  }

  public BasisRuntimeException(String id, String bundle, int errorCode, int reasonCode, String[] parms) {
    super();
    ex = new BasisException(id, bundle, errorCode, reasonCode, parms);
  }

  public BasisRuntimeException(String id, String bundle, String error) {
    super();
    ex = new BasisException(id, bundle, error);
  }

  public BasisRuntimeException(String id, String bundle, String[] parms, String error) {
    super();
    ex = new BasisException(id, bundle, parms, error);
  }

  public BasisRuntimeException(String id, String bundle, int errorCode, int reasonCode, String[] parms, String error) {
    super();
    ex = new BasisException(id, bundle, errorCode, reasonCode, parms, error);
  }

  /**
   * A bare Throwable is reported under a fixed id from BUNDLE, so the message is that bundle
   * entry, or the fallback text, with the throwable's toString appended.
   */
  public BasisRuntimeException(java.lang.Throwable excpt ) {
    super();
    ex = new BasisException("BAC.0002.0000", BUNDLE, excpt);
  }

  public BasisRuntimeException(String id, java.lang.Throwable excpt ) {
    super();
    ex = new BasisException(id, BUNDLE, excpt);
  }

  public BasisRuntimeException(String id, String bundle, java.lang.Throwable excpt ) {
    super();
    ex = new BasisException(id, bundle, excpt);
  }

  /**
   * Uses BUNDLE, unlike the four-argument overload that takes an explicit bundle name.
   */
  public BasisRuntimeException(String id, String[] parms, java.lang.Throwable excpt ) {
    super();
    ex = new BasisException(id, BUNDLE, parms, excpt);
  }

  public BasisRuntimeException(String id, String bundle, String[] parms, java.lang.Throwable excpt ) {
    super();
    ex = new BasisException(id, bundle, parms, excpt);
  }

  public BasisRuntimeException(String id, String bundle, String error, java.lang.Throwable excpt ) {
    super();
    ex = new BasisException(id, bundle, error, excpt);
  }

  public BasisRuntimeException(String id, String bundle, String[] parms, String error, java.lang.Throwable excpt ) {
    super();
    ex = new BasisException(id, bundle, parms, error, excpt);
  }

  public BasisRuntimeException(String id, String bundle, int errorCode, int reasonCode, String[] parms, String error, java.lang.Throwable excpt ) {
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
    // Prints only the inner exception's trace and its wrapped throwable's, not this object's own
    // trace.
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
    // The IData comes from the inner exception, so it has the same ex* keys as BasisException.
    return ex.getAsData();
  }

  public void setFromData(IData data) {
    ex.setFromData(data);
  }
  
}
