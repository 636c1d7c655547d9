/*
 * An exception that carries a resource-bundle message id, a bundle name, error and reason codes,
 * string parameters, a default message and an optional wrapped throwable. Every constructor ends
 * in the six-argument one, and those taking a Throwable then set the wrapped exception. getMessage
 * looks up the id in the bundle for a locale and an optional class loader, falls back to the
 * default message, and passes the text to format. format fills MessageFormat placeholders: {0} is
 * the error code, {1} the reason code, and {2} onward the parameters. getAsData and setFromData
 * carry every field to and from an IData keyed by the ex* constants.
 */
package com.wm.util;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataPortable;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class BasisException extends java.lang.Exception implements IDataPortable {
  
  /**
   * These are the keys under which getAsData writes and setFromData reads each field; PARM repeats
   * once per parameter, and PARMCOUNT gives how many there are.
   */
  public final static String ID        = "exId";
  public final static String BUNDLENAME= "exBundle";
  public final static String PARMCOUNT = "exParmcnt";
  public final static String PARM      = "exParm";
  public final static String ERRORCODE = "exError";
  public final static String REASONCODE= "exReason";
  public final static String DFLTMSG   = "exDfltMsg";
  public final static String WRAPPED   = "exWrapped";

  protected String    _id;
  protected String    _bundleName;
  /**
   * Boxed from the int constructor argument; getErrorCode unboxes it and format calls toString on
   * it, so both expect it to be non-null, and the same holds for _reasonCode.
   */
  protected Integer   _errorCode;
  protected Integer   _reasonCode;
  protected String    _dfltMsg;
  /**
   * Placeholder {2} and up map to these entries in order; a null array is treated as having no
   * parameters.
   */
  protected String[]  _parms;
  /**
   * Kept apart from Throwable's own cause: printStackTrace prints it before this exception's
   * trace, and format appends it to the message.
   */
  protected Throwable _wrappedExcpt = null;

  public BasisException() {
    this(null, null, 0, 0, (String[])null, (String)null);
  }
  
  public BasisException(String id, String bundle) {
    this(id, bundle, 0, 0, (String[])null, (String)null);
  }

  public BasisException(String id, String bundle, int errorCode, int reasonCode) {
    this(id, bundle, errorCode, reasonCode, (String[])null, (String)null);
  }

  public BasisException(String id, String bundle, String[] parms) {
    this(id, bundle, 0, 0, parms, (String)null);
  }

  public BasisException(String id, String bundle, int errorCode, int reasonCode, String[] parms) {
    this(id, bundle, errorCode, reasonCode, parms, (String)null);
  }

  public BasisException(String id, String bundle, String dfltMsg) {
    this(id, bundle, 0, 0, (String[])null, dfltMsg);
  }

  public BasisException(String id, String bundle, String[] parms, String dfltMsg) {
    this(id, bundle, 0, 0, parms, dfltMsg);
  }

  /**
   * The int codes are autoboxed into the Integer fields, and the parms array is stored by
   * reference, so later changes by the caller show up in messages.
   */
  public BasisException(String id, String bundle, int errorCode, int reasonCode, String[] parms, String dfltMsg) {
    _id = id;
    _bundleName = bundle;
    _parms = parms;
    _errorCode = errorCode;
    _reasonCode = reasonCode;
    _dfltMsg = dfltMsg;
  }

  public BasisException(java.lang.Throwable excpt ) {
    this(null, null, 0, 0, (String[]) null, null);
    _wrappedExcpt = excpt;
  }

  public BasisException(String dfltMsg, java.lang.Throwable excpt ) {
    this(null, null, 0, 0, (String[])null, dfltMsg);
    _wrappedExcpt = excpt;
  }

  public BasisException(String id, String bundle, java.lang.Throwable excpt ) {
    this(id, bundle, 0, 0, (String[]) null, null);
    _wrappedExcpt = excpt;
  }

  public BasisException(String id, String bundle, String[] parms, java.lang.Throwable excpt ) {
    this(id, bundle, 0, 0, parms, null);
    _wrappedExcpt = excpt;
  }

  public BasisException(String id, String bundle, String dfltMsg, java.lang.Throwable excpt ) {
    this(id, bundle, 0, 0, (String[]) null, dfltMsg);
    _wrappedExcpt = excpt;
  }

  public BasisException(String id, String bundle, String[] parms, String dfltMsg, java.lang.Throwable excpt ) {
    this(id, bundle, 0, 0, parms, dfltMsg);
    _wrappedExcpt = excpt;
  }

  public BasisException(String id, String bundle, int errorCode, int reasonCode, String[] parms, String dfltMsg, java.lang.Throwable excpt ) {
    this(id, bundle, errorCode, reasonCode, parms, dfltMsg);
    _wrappedExcpt = excpt;
  }

  public String getId() {
    return _id;
  }
  
  public String[] getParms() {
    return _parms;
  }

  public int getErrorCode() {
    return _errorCode;
  }

  public int getReasonCode() {
    return _reasonCode;
  }

  public java.lang.Throwable getWrappedException() {
    return _wrappedExcpt;
  }

  public void setWrappedException(java.lang.Throwable excpt) {
    _wrappedExcpt = excpt;
  }

  /**
   * Overrides Throwable.getMessage, so the text is rebuilt from the bundle on every call rather
   * than stored.
   */
  public String getMessage() {
    return getMessage(Locale.getDefault());
  }

  public String getMessage(Locale loc) {
    return getMessage(loc, null);
  }

  public String getMessage(ClassLoader loader) {
    return getMessage(Locale.getDefault(), loader);
  }

  public String getMessage(Locale loc, ClassLoader loader) {

    ResourceBundle b = null;
    String m = null;

    try {
      // With no bundle name the lookup is skipped and only the default message can be used.
      if (_bundleName != null) {
        if (loader == null) b = ResourceBundle.getBundle(_bundleName, loc);
        else b = ResourceBundle.getBundle(_bundleName, loc, loader);
        m = b.getString(_id);
      }
    }
    catch( MissingResourceException e ) {}

    // A missing bundle or key (MissingResourceException) leaves m null, so the default message is
    // used; if that is null too, format builds a fallback text.
    if( m == null ) m = _dfltMsg;

    return format(m);

  }
   
  // print into stream
  public void printStackTrace() {
    // The wrapped exception's trace prints first and this one's second, the same order as in the
    // other two overloads.
    if (_wrappedExcpt != null) _wrappedExcpt.printStackTrace();
    super.printStackTrace();
  }
  
  public void printStackTrace(PrintStream str) {
    if (_wrappedExcpt != null) _wrappedExcpt.printStackTrace(str);
    super.printStackTrace(str);
  }

  public void printStackTrace(PrintWriter str) {
    if (_wrappedExcpt != null) _wrappedExcpt.printStackTrace(str);
    super.printStackTrace(str);
  }

  //-------------------------------------------------------------------------------------------
  // IData methods
  //-------------------------------------------------------------------------------------------

  /** Returns an IData representation of the document. Note that the last set of parameters is
      returned in a similar fashion as next sequence is returned through getCursor().
      Example:

      exId=BAD_ID
      exBundle=/my/bundle/path.properties
      exError=197
      exReason=0
      exDfltMsg= this is a default message
      exParmcnt=2
      exParm=foo
      exParm=bar
   */
  public IData getAsData() {

    IData data = BasisExceptionData.create();
    IDataCursor cursor = data.getCursor();
    int iParms = 0;

    if( _parms != null ) iParms = _parms.length;

    cursor.insertAfter(ID, _id);
    cursor.insertAfter(BUNDLENAME, _bundleName);
    cursor.insertAfter(ERRORCODE, _errorCode);
    cursor.insertAfter(REASONCODE, _reasonCode);
    cursor.insertAfter(DFLTMSG, _dfltMsg);
    cursor.insertAfter(WRAPPED, _wrappedExcpt);
    // When _parms is null the count is 0 and no PARM entries follow.
    cursor.insertAfter(PARMCOUNT, new Integer(iParms));
    
    for(int i=0; i<iParms; i++)
      cursor.insertAfter(PARM, _parms[i]);

    cursor.destroy();
    return data;
  }

  public void setFromData(IData data) {
    IDataCursor cursor = data.getCursor();
    String key;
    int cnt = 0, i = 0;

    // The count is read first so the array exists before the PARM entries are reached; with no
    // count, or a count of 0, no new array is made and _parms keeps its current value.
    if( cursor.first(PARMCOUNT) ) cnt = ((Integer)cursor.getValue()).intValue();
    if( cnt > 0 )  _parms = new String[cnt];

    // Fields absent from the IData keep their current values; PARM entries fill the array in
    // cursor order, so the count must match the number of PARM entries.
    for( boolean rc = cursor.first(); rc; rc = cursor.next() ) {
      key = cursor.getKey();
      if( key.equals(BUNDLENAME) ) _bundleName = (String) cursor.getValue();
      else if( key.equals(ID) ) _id = (String) cursor.getValue();
      else if( key.equals(ERRORCODE) ) _errorCode = (Integer) cursor.getValue();
      else if( key.equals(REASONCODE) ) _reasonCode = (Integer) cursor.getValue();
      else if( key.equals(DFLTMSG) ) _dfltMsg = (String) cursor.getValue();
      else if( key.equals(WRAPPED) ) _wrappedExcpt = (java.lang.Throwable) cursor.getValue();
      else if( (key.equals(PARM))&&(_parms != null) ) _parms[i++] = (String) cursor.getValue();
    }
    cursor.destroy();
  }

  //-------------------------------------------------------------------------------------------
  // Private methods
  //-------------------------------------------------------------------------------------------

  private String format(String msgformat) {

    String s = null;
    int iParms = 0;

    if( _parms != null ) iParms = _parms.length;

    // Use MessageFormat to do replacements.
    String[] oa = new String[iParms+2];
    // Slots 0 and 1 always hold the two codes, so parameter i becomes placeholder {i+2}; for
    // example, parms {"a"} with codes 5 and 0 give oa = {"5","0","a"}.
    oa[0] = _errorCode.toString();
    oa[1] = _reasonCode.toString();

    if (iParms > 0)
      System.arraycopy( _parms, 0, oa, 2, iParms);

    if (msgformat != null) {
      // The Msg fmt could be wrong causing MessageFormat() to throw
      // an IllegalArgumentException.
      try {
        MessageFormat mf = new MessageFormat(msgformat);
        // Example: with no id, the pattern "code {0}" and error code 7, s is "code 7"; with id
        // "X1" it is "[X1] code 7".
        if (_id == null) {

          s = mf.format(oa);

        } else {
          // Attach the message id.
          s = "[" + _id + "] " + mf.format(oa);
        }

      } catch (Exception e) {
        // On an ill-formed pattern the raw text is used unformatted, still prefixed with the id
        // when one is set.
        if (msgformat != null) {
          if (_id == null) {
            s = msgformat;
          } else {
            // Attach the message id.
            s = "[" + _id + "] " + msgformat;
          }
        }
      }

    }
    
    if (s == null) {  // No message was found.
      StringBuffer sb = new StringBuffer();

      // The fallback pattern names the id and bundle, lists only non-zero codes, and lists every
      // parameter. For example, id "E1", bundle "b", error 3, reason 0 and parms {"x"} give: [E1]
      // not found in "b". EC=3 0=x. The id and bundle text pass through MessageFormat, so braces
      // or apostrophes in them are read as pattern syntax.
      if (_id != null) {
        sb.append('[');
        sb.append(_id + "]");
      }

      if( _bundleName != null ) {
        sb.append(" not found in \"");
        sb.append(_bundleName);
        sb.append("\".");
      }

      if( _errorCode != 0 ) {
        sb.append(" EC={0}");
      }

      if( _reasonCode != 0 ) {
        sb.append(" RC={1}");
      }

      for (int i = 0; i < iParms; i++) {
        sb.append(' ');
        sb.append(i);
        sb.append("={");
        sb.append(i+2);
        sb.append('}');
      }

      MessageFormat mf = new MessageFormat(sb.toString());
      
      s = mf.format(oa);
    }

    // Whichever branch produced s, the wrapped throwable's toString is appended, with a space on
    // each side.
    if (_wrappedExcpt != null) {
      s = s + " " + _wrappedExcpt.toString() + " ";
    }

    return s;
  }


}
