/*
 * Marks a repository security failure; every constructor forwards unchanged to RepositoryException
 * with the message bundle.
 */
package com.wm.app.repov4;

public class RepositorySecurityException extends RepositoryException {

    /**
     * There is no message-only constructor, so callers supply an exception id or a cause.
     */
    public RepositorySecurityException() {
    }

    public RepositorySecurityException(String excpid, String dfltmsg) {
        super(excpid, dfltmsg);
    }

    public RepositorySecurityException(String excpid, String[] parms,
                                           String dfltmsg) {
        super(excpid, parms, dfltmsg);
    }

    public RepositorySecurityException(Throwable parent) {
        super(parent);
    }
}
