package com.wm.soap.handler;

/**
 * The kinds of handlers that the handler registry keeps: JAX-RPC (SOAP) handlers and service
 * handlers.
 */
public enum HandlerType {
    /**
     * These descriptions fill {0} of the handler messages, e.g. "SOAP handler x is already
     * registered".
     */
    JAXRPC_HANDLER("SOAP handler"),
    SERVICE_HANDLER("Service handler");

    private final String description;

    HandlerType(String description) {
        this.description = description;
    }

    /** The name of this kind of handler in messages. */
    public String getDescription() {
        return description;
    }
}
