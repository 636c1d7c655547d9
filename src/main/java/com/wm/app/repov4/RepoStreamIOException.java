/*
 * Signals I/O errors on repository streams. Every constructor hands BasisIOException the exception
 * id and the RepoExcpMsgs bundle, plus any substitution parameters, default text or cause. This
 * lets stream errors be thrown where an IOException is expected.
 */
package com.wm.app.repov4;

import com.wm.util.BasisIOException;

/**
 * Master exception for all repo stream exceptions.
 *
 */
public class RepoStreamIOException extends BasisIOException {

    /**
     * Holds the same bundle name as RepositoryException.BUNDLE, so stream and repository errors
     * draw on one message set.
     */
    protected static String BUNDLE = "com.wm.app.repov4.resources.RepoExcpMsgs";

    public RepoStreamIOException(String excpid) {
        super(excpid, BUNDLE);
    }

    public RepoStreamIOException(String excpid, String dflt) {
        super(excpid, BUNDLE, dflt);
    }

    public RepoStreamIOException(String excpid, String[] parms) {
        super(excpid, BUNDLE, parms);
    }

    public RepoStreamIOException(String excpid, String[] parms, String dflt) {
        super(excpid, BUNDLE, parms, dflt);
    }

    public RepoStreamIOException(String excpid, Throwable parent) {
        super(excpid, BUNDLE, parent);
    }

    public RepoStreamIOException(String excpid, String[] parms, Throwable parent) {
        super(excpid, BUNDLE, parms, parent);
    }

    public RepoStreamIOException(String excpid, String[] parms, String dflt, Throwable parent) {
        super(excpid, BUNDLE, parms, dflt, parent);
    }
}
