package com.wm.app.repo;

/**
 * Thrown by the context API of this package when the repository reports an error; it carries
 * the message of the repository's own exception.
 */
public class RepositoryException extends Exception {

    /**
     * Without a message, getMessage() returns null.
     */
    public RepositoryException() {
    }

    public RepositoryException(String msg) {
        super(msg);
    }
}
