/*
 * Represents a failed service call as a checked exception, carrying the message, localized
 * message, error type, dump text, redirect server and message id, plus the service, user, time and
 * call stack of the failure. These fields come from constructor arguments, from a wrapped
 * Throwable, or from a Values map, read from its "$errorInfo" record when present and from flat
 * keys otherwise; one nested "$errorInfo" inside that record fills the nested* fields. The stored
 * type name lets reThrow and getOriginalException rebuild an exception of that class by
 * reflection, falling back to this object when that fails. getMessage, getLocalizedMessage,
 * toString and printStackTrace use the stored values first and fall back to the superclass only
 * when they are null.
 */
package com.wm.app.b2b.client;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.lang.ns.NSException;
import com.wm.util.Values;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.util.Enumeration;
import java.util.Vector;

public class ServiceException extends NSException
{
    static final boolean debug = false;
    /**
     * Top-level failure fields, filled by the constructors; each stays null when its source key or
     * argument is absent.
     */
    String service;
    String user;
    Object time;
    String message;
    String localizedMessage;
    String errType;
    String errDump;
    String redirServer;
    String msgId;
    IData[] callstack;
    /**
     * Nested* fields describe only the first nested "$errorInfo" record; deeper nesting is not
     * read.
     */
    String nestedmessage;
    String nestedlocalizedMessage;
    String nestederrType;
    String nestederrDump;
    String nestedredirServer;
    String nestedservice;
    String nesteduser;
    Object nestedtime;
    IData[] nestedcallstack;
    /**
     * Non-null only when the Values constructor found a "$errorInfo" entry; the other constructors
     * leave it null.
     */
    Values errorInfo;
    
    public ServiceException() {
    }
    
    /**
     * Copies the cause's message and its class name as the error type, so reThrow can later build
     * an exception of the same class.
     */
    public ServiceException(final Throwable t) {
        super(t);
        this.message = t.getMessage();
        this.errType = t.getClass().getName();
        this.redirServer = null;
    }
    
    public ServiceException(final String s) {
        this(s, null);
    }
    
    /**
     * Passes the message to the superclass too, so getMessage stays non-null even if it is called
     * through the superclass.
     */
    public ServiceException(final String s, final String eType) {
        super(s);
        this.message = s;
        this.errType = eType;
        this.redirServer = null;
    }
    
    public ServiceException(final String s, final String eType, final String eDump) {
        this(s, eType);
        this.errDump = eDump;
        this.redirServer = null;
    }
    
    /**
     * The delegated constructors reset redirServer to null, so it is assigned last here to keep
     * the given value.
     */
    public ServiceException(final String s, final String eType, final String eDump, final String redirServer) {
        this(s, eType, eDump);
        this.redirServer = redirServer;
    }
    
    /**
     * The localized message is set after chaining, and the five Strings are ordered message,
     * localized message, type, dump, redirect; getOriginalException depends on this order.
     */
    public ServiceException(final String s, final String locS, final String eType, final String eDump, final String redirServer) {
        this(s, eType, eDump);
        this.localizedMessage = locS;
        this.redirServer = redirServer;
    }
    
    /**
     * Prefers a structured "$errorInfo" record; each key is looked up with a fresh first() call,
     * so key order in the record does not matter, and a missing key sets its field to null.
     */
    public ServiceException(final Values in) {
        this.errorInfo = (Values)in.get("$errorInfo");
        if (this.errorInfo != null) {
            final IDataCursor ic = this.errorInfo.getCursor();
            if (ic.first("$error")) {
                this.message = (String)ic.getValue();
            }
            else {
                this.message = null;
            }
            if (ic.first("$service")) {
                this.service = (String)ic.getValue();
            }
            else {
                this.service = null;
            }
            if (ic.first("$user")) {
                this.user = (String)ic.getValue();
            }
            else {
                this.user = null;
            }
            if (ic.first("$time")) {
                this.time = ic.getValue();
            }
            else {
                this.time = null;
            }
            if (ic.first("$localizedError")) {
                this.localizedMessage = (String)ic.getValue();
            }
            else {
                this.localizedMessage = null;
            }
            if (ic.first("$errorType")) {
                this.errType = (String)ic.getValue();
            }
            else {
                this.errType = null;
            }
            if (ic.first("$errorDump")) {
                this.errDump = (String)ic.getValue();
            }
            else {
                this.errDump = null;
            }
            if (ic.first("$redirected")) {
                this.redirServer = (String)ic.getValue();
            }
            else {
                this.redirServer = null;
            }
            if (ic.first("$details")) {
                // Error details are handed to the superclass instead of stored here; when the key
                // is missing nothing is set.
                super.setErrorDetails((IData)ic.getValue());
            }
            if (ic.first("$callStack")) {
                this.callstack = getCallStackToIDataArray(ic.getValue());
            }
            else {
                this.callstack = null;
            }
            if (ic.first("$errorMsgId")) {
                // The message id is read through the map's getString rather than from the cursor,
                // even though the cursor was just positioned on that key.
                this.msgId = this.errorInfo.getString("$errorMsgId");
            }
            else {
                this.msgId = null;
            }
            // Reads one nested error record; a value that is not an IData throws
            // ClassCastException from this constructor.
            if (ic.first("$errorInfo")) {
                final IData nestedInfo = (IData)ic.getValue();
                final IDataCursor inc = nestedInfo.getCursor();
                if (inc.first("$error")) {
                    this.nestedmessage = (String)inc.getValue();
                }
                else {
                    this.nestedmessage = null;
                }
                if (inc.first("$localizedError")) {
                    this.nestedlocalizedMessage = (String)inc.getValue();
                }
                else {
                    this.nestedlocalizedMessage = null;
                }
                if (inc.first("$errorType")) {
                    this.nestederrType = (String)inc.getValue();
                }
                else {
                    this.nestederrType = null;
                }
                if (inc.first("$errorDump")) {
                    this.nestederrDump = (String)inc.getValue();
                }
                else {
                    this.nestederrDump = null;
                }
                if (inc.first("$redirected")) {
                    this.nestedredirServer = (String)inc.getValue();
                }
                else {
                    this.nestedredirServer = null;
                }
                if (inc.first("$service")) {
                    this.nestedservice = (String)inc.getValue();
                }
                else {
                    this.nestedservice = null;
                }
                if (inc.first("$user")) {
                    this.nesteduser = (String)inc.getValue();
                }
                else {
                    this.nesteduser = null;
                }
                if (inc.first("$time")) {
                    this.nestedtime = inc.getValue();
                }
                else {
                    this.nestedtime = null;
                }
                if (inc.first("$callStack")) {
                    this.nestedcallstack = getCallStackToIDataArray(inc.getValue());
                }
                else {
                    this.nestedcallstack = null;
                }
                // Nested cursor is released after all nested keys have been read.
                inc.destroy();
            }
            else {
                // Nested user, service and time are not assigned here, but they keep their default
                // null.
                this.nestedredirServer = null;
                this.nestederrDump = null;
                this.nestederrType = null;
                this.nestedlocalizedMessage = null;
                this.nestedmessage = null;
                this.nestedcallstack = null;
            }
            ic.destroy();
        }
        else {
            // Flat fallback reads only five keys, so service, user, time, call stack and message
            // id stay null in this case.
            this.message = in.getString("$error");
            this.localizedMessage = in.getString("$localizedError");
            this.errType = in.getString("$errorType");
            this.errDump = in.getString("$errorDump");
            this.redirServer = in.getString("$redirected");
        }
    }
    
    /**
     * Accepts a call stack given either as IData[], returned as is, or as a Vector, copied element
     * by element in order; any other type, including null, yields null.
     */
    private IData[] getCallStackToIDataArray(final Object val) {
        final IData[] result = null;
        if (val instanceof IData[]) {
            return (IData[])val;
        }
        if (val instanceof Vector) {
            final Vector errorStack = (Vector)val;
            final int count = errorStack.size();
            final IData[] eStack = new IData[count];
            final Enumeration e = errorStack.elements();
            int i = 0;
            while (e.hasMoreElements()) {
                // Each element is cast to IData, so a Vector holding anything else throws
                // ClassCastException out of the constructor.
                eStack[i] = (IData)e.nextElement();
                ++i;
            }
            return eStack;
        }
        return null;
    }
    
    /**
     * Resource-bundle constructors fill only the superclass, so message stays null and getMessage
     * falls back to super.getMessage().
     */
    public ServiceException(final Class bundleClass, final String bundleKey, final String sourceId, final String parameter) {
        super(bundleClass, bundleKey, sourceId, parameter);
    }
    
    public ServiceException(final Class bundleClass, final String bundleKey, final String sourceId) {
        super(bundleClass, bundleKey, sourceId);
    }
    
    public ServiceException(final Class bundleClass, final String bundleKey, final String sourceId, final Object[] subs) {
        super(bundleClass, bundleKey, sourceId, subs);
    }
    
    /**
     * Rebuilds and throws an exception of the recorded type; for example errType
     * "java.io.IOException" and message "x" throw new IOException("x"). Without a type, or when
     * the class is missing, lacks a public (String) constructor or is not an Exception, this
     * object is thrown instead.
     */
    public void reThrow() throws Exception {
        if (this.errType == null) {
            throw this;
        }
        final Exception original;
        try {
            final Class eclass = Class.forName(this.errType);
            String[] args;
            // Only a single-String constructor is looked up, so the rebuilt exception carries the
            // message but no cause or other fields.
            final Class[] clist = { Class.forName("java.lang.String") };
            final Constructor econst = eclass.getConstructor(clist);
            args = new String[] { this.message };
            original = (Exception)econst.newInstance((Object[])args);
        }
        catch (final Throwable t) {
            throw this;
        }
        // thrown outside the try so the catch above does not replace it
        throw original;
    }
    
    /**
     * Returns an exception of the recorded type instead of throwing it; any reflection failure,
     * including a missing constructor, returns this object.
     */
    public Exception getOriginalException() {
        if (this.errType == null) {
            return this;
        }
        try {
            Constructor econst;
            if (this.errType.endsWith("ServiceException")) {
                // Any type name ending in "ServiceException" is rewritten in place to this client
                // class, so getErrorType and toString on this object report the new name
                // afterwards.
                this.errType = "com.wm.app.b2b.client.ServiceException";
                final Class eclass = Class.forName(this.errType);
                final Class[] clist = { Class.forName("java.lang.String"), Class.forName("java.lang.String"), Class.forName("java.lang.String"), Class.forName("java.lang.String"), Class.forName("java.lang.String") };
                econst = eclass.getConstructor(clist);
            }
            else {
                final Class[] clist2 = { Class.forName("java.lang.String") };
                final Class eclass2 = Class.forName(this.errType);
                econst = eclass2.getConstructor(clist2);
            }
            String[] args;
            if (this.errType.endsWith("ServiceException")) {
                // These five values match the constructor order (message, localized, type, dump,
                // redirect), so the rebuilt exception records the server exception type.
                args = new String[] { this.message, this.localizedMessage, "com.wm.app.b2b.server.ServiceException", this.errDump, this.redirServer };
            }
            else if (this.errType.endsWith("BasisRuntimeException")) {
                // The constructor lookup above already ran for this type; if it failed, the catch
                // below returns this anyway, so both paths give this object.
                return this;
            }
            else {
                if (this.localizedMessage != null && this.localizedMessage.length() != 0) {
                    // Prefers a non-empty localized message and writes it back into this.message,
                    // so later getMessage calls also return the localized text.
                    this.message = this.localizedMessage;
                }
                args = new String[] { this.message };
            }
            return (Exception)econst.newInstance((Object[])args);
        }
        catch (final Throwable t) {
            return this;
        }
    }
    
    @Override
    public String getMessage() {
        // The stored message wins; the superclass message is used only when none was stored, as
        // with the bundle constructors.
        if (this.message == null) {
            return super.getMessage();
        }
        return this.message;
    }
    
    @Override
    public String getMsgId() {
        return this.msgId;
    }
    
    @Override
    public String getLocalizedMessage() {
        // Falls back first to getMessage and then to the superclass, so a stored message beats a
        // missing localization.
        if (this.localizedMessage == null) {
            final String msg = this.getMessage();
            if (msg == null) {
                return super.getLocalizedMessage();
            }
            return msg;
        }
        else {
            return this.localizedMessage;
        }
    }
    
    public String getErrorType() {
        if (this.errType == null) {
            // Without a recorded type, reports this object's runtime class name, which for this
            // class is "com.wm.app.b2b.client.ServiceException".
            return this.getClass().getName().toString();
        }
        return this.errType;
    }
    
    public String getRedir() {
        return this.redirServer;
    }
    
    public String getErrorDump() {
        return this.errDump;
    }
    
    public String getUser() {
        return this.user;
    }
    
    public String getService() {
        return this.service;
    }
    
    public Object getTime() {
        return this.time;
    }
    
    public IData[] getCallstack() {
        return this.callstack;
    }
    
    public String getNestedMessage() {
        return this.nestedmessage;
    }
    
    public String getNestedLocalizedMessage() {
        return this.nestedlocalizedMessage;
    }
    
    public String getNestedErrorType() {
        return this.nestederrType;
    }
    
    public String getNestedRedir() {
        return this.nestedredirServer;
    }
    
    public String getNestedErrorDump() {
        return this.nestederrDump;
    }
    
    public String getNestedUser() {
        return this.nesteduser;
    }
    
    public String getNestedService() {
        return this.nestedservice;
    }
    
    public Object getNestedTime() {
        return this.nestedtime;
    }
    
    public IData[] getNestedCallstack() {
        return this.nestedcallstack;
    }
    
    @Override
    public String toString() {
        // With a recorded type the output is "type: message"; a null message prints as "null", and
        // the superclass form is used only when no type is stored.
        if (this.errType != null) {
            final StringBuffer sb = new StringBuffer();
            sb.append(this.errType);
            sb.append(": ");
            sb.append(this.message);
            return sb.toString();
        }
        return super.toString();
    }
    
    public String toLocalizedString() {
        if (this.errType != null) {
            final StringBuffer sb = new StringBuffer();
            sb.append(this.errType);
            sb.append(": ");
            // Prefers the localized message and falls back to the plain message when it is null.
            sb.append((this.localizedMessage == null) ? this.message : this.localizedMessage);
            return sb.toString();
        }
        return super.toString();
    }
    
    public Values getErrorInfo() {
        return this.errorInfo;
    }
    
    @Override
    public void printStackTrace() {
        this.printStackTrace(System.err);
    }
    
    @Override
    public void printStackTrace(final PrintStream s) {
        // A stored dump is printed as given, with no newline added, in place of the local stack
        // trace; the PrintWriter overload below follows the same rule.
        if (this.errDump != null) {
            s.print(this.errDump);
        }
        else {
            super.printStackTrace(s);
        }
    }
    
    @Override
    public void printStackTrace(final PrintWriter s) {
        if (this.errDump != null) {
            s.write(this.errDump);
        }
        else {
            super.printStackTrace(s);
        }
    }
}
