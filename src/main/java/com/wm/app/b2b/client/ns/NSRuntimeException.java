package com.wm.app.b2b.client.ns;

import com.wm.app.b2b.client.ServiceException;

/**
 * Carries a ServiceException from a server call through the Namespace methods of NSQuery, which
 * declare no checked exceptions. Query unwraps it and throws se.
 */
public class NSRuntimeException extends RuntimeException
{
    public ServiceException se;

    public NSRuntimeException(ServiceException se) {
        // The message is copied from se so it reads the same, and se stays reachable both as the
        // cause and as a field.
        super(se.getMessage(), se);
        this.se = se;
    }
}
