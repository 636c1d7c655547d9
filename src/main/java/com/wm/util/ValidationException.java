package com.wm.util;

/**
 * ValidationException is thrown by methods of Nodes, Schemas, Enumerations,
 * etc. when a validation error is requested and detected.
 * <p>
 * Note that most Nodes throw a more specific exception, a subclass of this
 * exception class, when a validation exception occurs.
 * <p>
 */

public class ValidationException extends ServerException
{
	private static final long serialVersionUID = 1L;

	public ValidationException()
	{
		super();
	}
	
	public ValidationException(Throwable t)
	{
	    super(t);
	}
	
	public ValidationException(String msg)
	{
	    super(msg);
	}
    
	/**
	 * Bundle constructors pass a resource bundle class and key to the localized message lookup in
	 * the superclass.
	 */
	public ValidationException(Class bundleClass, String bundleKey, String sourceId, String parameter)
	{
		super(bundleClass, bundleKey, sourceId, parameter);
	}
	
	public ValidationException(Class bundleClass, String bundleKey, String sourceId)
	{
		super(bundleClass, bundleKey, sourceId);
	}
	
	/**
	 * subs are the substitution values for the localized message.
	 */
	public ValidationException(Class bundleClass, String bundleKey, String sourceId, Object... subs)
	{
		super(bundleClass, bundleKey, sourceId, subs);
	}
	
}
