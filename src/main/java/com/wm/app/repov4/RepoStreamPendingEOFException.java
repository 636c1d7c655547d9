package com.wm.app.repov4;

/**
 * Thrown when clients are attempting to read pending stream data.
 *
 */
public class RepoStreamPendingEOFException extends RepoStreamIOException {

    /**
     * This marks the end of the currently available data while the stream status is still Pending.
     */
    public RepoStreamPendingEOFException(String excpid, String dflt) {
        super(excpid, dflt);
    }
}
