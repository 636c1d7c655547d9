package com.wm.app.b2b.client;

/**
 * Thrown when the server refuses the client's credentials or session.
 */
public class AccessException extends ServiceException
{
    public AccessException(final Throwable t) {
        super(t);
    }

    public AccessException(final String s) {
        super(s);
    }

    /**
     * The message comes from a bundle class and key, such as
     * AccessExceptionBundle.NOT_AUTH_USE_SERVER.
     */
    public AccessException(final Class bundleClass, final String bundleKey, final String sourceId) {
        super(bundleClass, bundleKey, sourceId);
    }
}
