package com.wm.app.b2b.client;

/**
 * Thrown when a guaranteed delivery request is invalid, such as a bad argument or server setting.
 */
public class InvalidRequestException extends ServiceException
{
    public InvalidRequestException(final Throwable t) {
        super(t);
    }

    public InvalidRequestException(final String s) {
        super(s);
    }

    /**
     * The keys come from InvalidRequestExceptionBundle, such as INVALID_SEVER_SETTING or
     * ALREADY_CONNECTED.
     */
    public InvalidRequestException(final Class bundleClass, final String bundleKey, final String sourceId) {
        super(bundleClass, bundleKey, sourceId);
    }
}
