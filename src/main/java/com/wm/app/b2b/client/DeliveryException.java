package com.wm.app.b2b.client;

/**
 * Thrown when guaranteed delivery cannot deliver or track a job.
 */
public class DeliveryException extends ServiceException
{
    public DeliveryException(final Throwable t) {
        super(t);
    }

    public DeliveryException(final String s) {
        super(s);
    }

    /**
     * The message comes from a bundle class and key, the same way AccessException takes its
     * message.
     */
    public DeliveryException(final Class bundleClass, final String bundleKey, final String sourceId) {
        super(bundleClass, bundleKey, sourceId);
    }
}
