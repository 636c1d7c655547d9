package com.wm.app.b2b.client;

/**
 * Thrown when a guaranteed delivery job ends in error on the server.
 */
public class TXException extends ServiceException
{
    /**
     * This class has no bundle-key constructor, so its messages are given as plain text.
     */
    public TXException(final Throwable t) {
        super(t);
    }

    public TXException(final String s) {
        super(s);
    }
}
