/*
 * Makes a SQLException that hands its id, parameters, error and reason codes, message lookup,
 * stack trace printing and IData conversion to an inner BasisException held in ex. Constructors
 * without a Throwable call super() with no message and build the BasisException from the same
 * arguments. Constructors with a Throwable first render that throwable's stack trace to text and
 * use it as the SQLException message, then give the throwable to the BasisException as its wrapped
 * exception. Every accessor reads ex, and some fall back to SQLException behaviour when ex is
 * null.
 */
package com.wm.util;

import com.wm.data.IData;
import com.wm.data.IDataPortable;

import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;
import java.util.Locale;

public class BasisSQLException extends SQLException implements IDataPortable {

    /**
     * Default resource bundle name. Constructors that take no bundle argument read it when they
     * run, so reassigning it changes only instances created afterwards.
     */
    public static String BUNDLE = "com.wm.resources.CoreExcpMsgs";

    /**
     * Delegate that holds this exception's real state; every constructor assigns it.
     */
    private BasisException ex;
    private Throwable      t;

    public BasisSQLException () {
        super();
        ex = new BasisException();
    }

    public BasisSQLException(
            String id,
            String bundle)
    {
        super();
        ex = new BasisException(id, bundle);
    }

    public BasisSQLException(
            String id)
    {
        super();
        // Same as the (id, bundle) form with bundle fixed to the current BUNDLE.
        ex = new BasisException(id, BUNDLE);
    }

    public BasisSQLException(
            String id,
            String parms[])
    {
        super();
        ex = new BasisException(id, BUNDLE, parms);
    }

    public BasisSQLException(
            String id,
            String bundle,
            int errorCode,
            int reasonCode)
    {
        super();
        ex = new BasisException(id, bundle, errorCode, reasonCode);
    }

    public BasisSQLException(
            String id,
            String bundle,
            String parms[])
    {
        super();
        ex = new BasisException(id, bundle, parms);
    }

    public BasisSQLException(
            String id,
            String bundle,
            int errorCode,
            int reasonCode,
            String parms[])
    {
        super();
        ex = new BasisException(id, bundle,errorCode, reasonCode, parms);
    }

    public BasisSQLException(
            String id,
            String bundle,
            String dfltMsg)
    {
        super();
        ex = new BasisException(id, bundle, dfltMsg);
    }

    public BasisSQLException(
            String id,
            String bundle,
            String parms[],
            String dfltMsg)
    {
        super();
        ex = new BasisException(id, bundle, parms, dfltMsg);
    }

    public BasisSQLException(
            String id,
            String bundle,
            int errorCode,
            int reasonCode,
            String parms[],
            String dfltMsg)
    {
        super();
        ex = new BasisException(id, bundle,errorCode, reasonCode, parms, dfltMsg);
    }

    //-------------------------------------------------------
    //
    // getTrace(...) gets the trace of the exception once.
    //
    //-------------------------------------------------------
    private static String getTrace( Throwable excpt ) {
        // Returns null when excpt is null, so super(null) leaves the SQLException with no message.
        String trace = null;

        if ( excpt != null ) {

            StringWriter sWriter = new StringWriter();
            excpt.printStackTrace( new java.io.PrintWriter(sWriter) );
            trace = sWriter.toString();
            try {
                // StringWriter.close has no effect, but it is declared to throw IOException; if it
                // did throw, the error text is returned in place of the trace.
                sWriter.close();
            } catch( IOException ioExcpt ) {
                return "IOException Occurred : " + ioExcpt.getMessage();
            }

        }

        return trace;

    }

    //-------------------------------------------------------
    //
    // Uses getTrace(...) to get the trace of the exception once.
    //
    //-------------------------------------------------------
    public BasisSQLException(
            Throwable excpt)
    {
        //
        // get the full trace of throwable.
        //
        super( BasisSQLException.getTrace( excpt ) );

        // Uses a fixed message id with the default BUNDLE and keeps excpt as the wrapped
        // exception.
        ex = new BasisException("BAC.0002.0000", BUNDLE, excpt);
    }

    public BasisSQLException(
            String          id,
            String          bundle,
            Throwable       excpt)
    {
        //
        // get the full trace of throwable.
        //
        super( BasisSQLException.getTrace( excpt ) );

        ex = new BasisException(id, bundle, excpt);
    }

    public BasisSQLException(
            String          id,
            String          bundle,
            String          parms[],
            Throwable       excpt)
    {
        //
        // get the full trace of throwable.
        //
        super( BasisSQLException.getTrace( excpt ) );

        ex = new BasisException(id, bundle,  parms, excpt);
    }

    public BasisSQLException(
            String          id,
            String          bundle,
            String          dfltMsg,
            Throwable       excpt)
    {
        //
        // get the full trace of throwable.
        //
        super( BasisSQLException.getTrace( excpt ) );

        ex = new BasisException(id, bundle, dfltMsg, excpt);
    }

    public BasisSQLException(
            String          id,
            String          bundle,
            String          parms[],
            String          dfltMsg,
            Throwable       excpt)
    {
        //
        // get the full trace of throwable.
        //
        super( BasisSQLException.getTrace( excpt ) );

        ex = new BasisException(id, bundle, parms, dfltMsg, excpt);
    }

    public BasisSQLException(
            String          id,
            String          bundle,
            int             errorCode,
            int             reasonCode,
            String          parms[],
            String          dfltMsg,
            Throwable       excpt)
    {
        //
        // get the full trace of throwable.
        //
        super( BasisSQLException.getTrace( excpt ) );

        ex = new BasisException(id, bundle,errorCode, reasonCode, parms, dfltMsg, excpt);
    }

    public String getId() {
        return (ex.getId());
    } 

    public String[] getParms() {
        return (ex.getParms());
    } 


    /**
     * Overrides SQLException.getErrorCode, whose own vendor code stays 0 because super() is given
     * no code, so the value comes from the BasisException. The sentinel -99 is returned only when
     * ex is null.
     */
    public int getErrorCode() {
        int iErrCd;
        if ( ex != null )
            iErrCd = ex.getErrorCode();
        else
            iErrCd = -99;

        return (iErrCd);
    }

    /**
     * Same rule as getErrorCode: the delegate's reason code, or -99 without a delegate.
     */
    public int getReasonCode() {
        int iReasCd;
        if ( ex != null )
            iReasCd = ex.getReasonCode();
        else
            iReasCd = -99;

        return (iReasCd);
    }

    public Throwable getWrappedException() {
        return (ex.getWrappedException());
    } 

    /**
     * Changes only the delegate's wrapped throwable; the SQLException message text built from the
     * constructor's throwable stays as it was.
     */
    public void setWrappedException(Throwable excpt) {
        ex.setWrappedException(excpt);
    } 

    /**
     * While ex is set, the trace text passed to super is not shown here; the delegate's message is
     * returned instead, and super's message is only the fallback.
     */
    public String getMessage() {
        String msg;
        if ( ex != null )
            msg = ex.getMessage();
        else
            msg = super.getMessage();

        return msg;
    } 

    /**
     * Without a delegate the locale is ignored and the plain SQLException message is returned; the
     * loader variants below follow the same rule.
     */
    public String getMessage(Locale loc) {
        String msg;
        if ( ex != null )
            msg = ex.getMessage(loc);
        else
            msg = super.getMessage();

        return msg;
    } 

    public String getMessage(ClassLoader loader) {
        String msg;
        if ( ex != null )
            msg = ex.getMessage(loader);
        else
            msg = super.getMessage();

        return msg;
    } 

    public String getMessage(Locale loc, ClassLoader loader) {
        String msg;
        if ( ex != null )
            msg = ex.getMessage(loc, loader);
        else
            msg = super.getMessage();

        return msg;
    } 

    /**
     * Prints the delegate's trace, not this object's own frames; without a delegate only the
     * message line goes to System.err.
     */
    public void printStackTrace() {
        if ( ex != null )
            ex.printStackTrace();
        else
           System.err.println(getMessage());
    } 

    /**
     * The PrintStream and PrintWriter forms follow the same delegate-or-message rule as
     * printStackTrace().
     */
    public void printStackTrace(PrintStream ps) {
        if ( ex != null )
            ex.printStackTrace(ps);
        else
           ps.println(getMessage());
    } 

    public void printStackTrace(PrintWriter pw) {
        if ( ex != null )
            ex.printStackTrace(pw);
        else
           pw.println(getMessage());

    } 

    /**
     * The IData form carries only the delegate's state, and setFromData writes into the delegate,
     * so the SQLException message and cause are not part of it.
     */
    public IData getAsData()
    { return(ex.getAsData()); }

    public void setFromData(IData data)
    { ex.setFromData(data); }

}
