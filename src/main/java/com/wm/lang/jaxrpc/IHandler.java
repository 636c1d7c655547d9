/*
 * Declares a handler contract set up from a JAX-RPC HandlerInfo, naming header QNames, with
 * boolean-returning request, response and fault hooks, and destroy.
 */
package com.wm.lang.jaxrpc;

import javax.xml.namespace.QName;
import javax.xml.rpc.handler.HandlerInfo;

public interface IHandler {
    public void init(HandlerInfo paramHandlerInfo);

    public QName[] getHeaders();

    public boolean handleRequest(Object paramObject);

    public boolean handleResponse(Object paramObject);

    public boolean handleFault(Object paramObject);

    public void destroy();
}
