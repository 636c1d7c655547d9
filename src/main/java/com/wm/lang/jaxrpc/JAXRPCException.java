package com.wm.lang.jaxrpc;

/**
 * Thrown by the JAX-RPC handler registry when a handler cannot be registered, found or
 * removed. It is a javax.xml.rpc.JAXRPCException, so callers of the JAX-RPC API handle it as
 * such.
 */
public class JAXRPCException extends javax.xml.rpc.JAXRPCException
{
	/**
	 * Has the same simple name as the javax class it extends; imports must pick the right one.
	 */
	public JAXRPCException()
	{
		super();
	}

	public JAXRPCException(String message)
	{
		super(message);
	}
}
