package com.wm.app.b2b.client;

/**
 * Thrown when a guaranteed delivery job ends in error on the server.
 */
public class TXException extends ServiceException
{
    public TXException() {
    }

    public TXException(final Throwable t) {
        super(t);
    }

    public TXException(final String s) {
        super(s);
    }

    public TXException(final Class bundleClass, final String bundleKey, final String sourceId) {
        super(bundleClass, bundleKey, sourceId);
    }

    public TXException(final Class bundleClass, final String bundleKey, final String sourceId, final Object[] subs) {
        super(bundleClass, bundleKey, sourceId, subs);
    }
}
