/*
 * Base of the repository exception hierarchy. Every constructor except the no-arg one passes
 * BasisException the RepoExcpMsgs bundle with an exception id, plus optional substitution
 * parameters, default text or cause.
 */
package com.wm.app.repov4;

import com.wm.util.BasisException;

/**
 * Master exception for all Repository exceptions.
 */
public class RepositoryException extends BasisException {

    public static final String BUNDLE = "com.wm.app.repov4.resources.RepoExcpMsgs";

    public static final String WRAPID = "BAR.0002.0000";

    public RepositoryException() {
    }

    public RepositoryException(String msg) {
        // A bare message doubles as the exception id and, with no parameters, as the default text.
        super(msg, BUNDLE, (String[]) null, msg);
    }

    public RepositoryException(String excpid, String dfltmsg) {
        super(excpid, BUNDLE, dfltmsg);
    }

    public RepositoryException(String excpid, String[] parms, String dfltmsg) {
        super(excpid, BUNDLE, parms, dfltmsg);
    }

    public RepositoryException(Throwable parent) {
        // A cause given without an id is tagged with the generic WRAPID.
        super(WRAPID, BUNDLE, parent);
    }
    
    public RepositoryException(String excpid, Throwable parent) {
        super(excpid, BUNDLE, parent);
    }
    
    public RepositoryException(String excpid, String[] parms, Throwable parent) {
        super(excpid, BUNDLE, parms, parent);
    }
}
