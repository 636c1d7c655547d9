/*
 * Exception type of this data source whose constructors pass an identifier, optional parameters,
 * error and reason codes, default message and cause on to BasisException, all with one fixed
 * resource bundle.
 */
package com.wm.driver.data.fs;

import com.wm.util.BasisException;

public class FSException extends BasisException {
    /**
     * Bundle name given to every constructor here except the no-argument and cause-only ones.
     */
    protected static String BUNDLE = "com.wm.driver.data.fs.resources.FSDataExcpMsgs";
    
    public FSException(){
        super();
    }

    /**
     * The identifier also serves as the default message text.
     */
    public FSException(String id) {
	super(id, BUNDLE, id);
    }

    public FSException(String id, int errorCode, int reasonCode) {
	super(id, BUNDLE, errorCode, reasonCode);
    }

    public FSException(String id, String parms[]) {
	super(id, BUNDLE, parms);
    }

    public FSException(String id, int errorCode, int reasonCode, String parms[]) {
	super(id, BUNDLE, errorCode, reasonCode, parms);
    }

    public FSException(String id, String dfltMsg) {
	super(id, BUNDLE, dfltMsg);
    }

    public FSException(String id, String parms[], String dfltMsg) {
	super(id, BUNDLE, parms, dfltMsg);
    }

    public FSException(String id, int errorCode, int reasonCode, String parms[], String dfltMsg) {
	super(id, BUNDLE, errorCode, reasonCode, parms, dfltMsg);
    }

    public FSException(String id, Throwable excpt) {
	super(id, BUNDLE, excpt);
    }

    public FSException(String id, String parms[], Throwable excpt) {
	super(id, BUNDLE, parms, excpt);
    }

    public FSException(String id, String dfltMsg, Throwable excpt) {
	super(id, BUNDLE, dfltMsg, excpt);
    }

    public FSException(String id, String parms[], String dfltMsg, Throwable excpt) {
	super(id, BUNDLE, parms, dfltMsg, excpt);
    }

    public FSException(String id, int errorCode, int reasonCode, String parms[], String dfltMsg, Throwable excpt) {
	super(id, BUNDLE, errorCode, reasonCode, parms, dfltMsg, excpt);
    }

    /**
     * Wraps a cause with neither identifier nor bundle.
     */
    public FSException(Throwable excpt) { super((String)null, (String)null, excpt); }

}
