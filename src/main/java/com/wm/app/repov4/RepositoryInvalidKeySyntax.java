/*
 * Marks a repository key with invalid syntax; every constructor forwards unchanged to
 * RepositoryException, which supplies the message bundle.
 */
package com.wm.app.repov4;

public class RepositoryInvalidKeySyntax extends RepositoryException {

    public RepositoryInvalidKeySyntax() {
    }

    public RepositoryInvalidKeySyntax(String msg) {
        super(msg);
    }

    public RepositoryInvalidKeySyntax(String excpid, String dfltmsg) {
        super(excpid, dfltmsg);
    }

    public RepositoryInvalidKeySyntax(String excpid, String[] parms,
                                           String dfltmsg) {
        super(excpid, parms, dfltmsg);
    }

    /**
     * A wrapped cause gets the generic WRAPID id from RepositoryException.
     */
    public RepositoryInvalidKeySyntax(Throwable parent) {
        super(parent);
    }
}
