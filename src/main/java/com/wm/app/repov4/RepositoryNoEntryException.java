/*
 * Marks a missing repository entry; every constructor forwards unchanged to RepositoryException,
 * which supplies the message bundle.
 */
package com.wm.app.repov4;

public class RepositoryNoEntryException extends RepositoryException {

    public RepositoryNoEntryException() {
    }

    public RepositoryNoEntryException(String msg) {
        super(msg);
    }

    public RepositoryNoEntryException(String excpid, String dfltmsg) {
        super(excpid, dfltmsg);
    }

    public RepositoryNoEntryException(String excpid, String[] parms,
                                           String dfltmsg) {
        super(excpid, parms, dfltmsg);
    }

    /**
     * A wrapped cause gets the generic WRAPID id from RepositoryException.
     */
    public RepositoryNoEntryException(Throwable parent) {
        super(parent);
    }
}
