package com.wm.net;

import java.util.Enumeration;
import java.util.Vector;

/**
 * HttpAuthManager is a class for the building blocks of support for various HTTP 
 * Authentications. This class acts as a framework/registry for factories 
 * prepared to deal with varying authentications such as basic, digest, NTLM, etc.
 * Once registered with this registry, these authentication
 * building blocks can be searched for and queried as part of any HTTP request.
 *  
 * @see AuthenticationHandler
 * @see AuthenticationHandlerFactory
 */

public class HttpAuthManager
{
	static Vector gListeners;
	
	/**
	 * The static block ensures gListeners is non-null before any register or lookup runs; init()
	 * can be called again without replacing the vector.
	 */
	static
	{
		init();
	}
	
	/**
	 *  marker to ensure properly initialized
	 */
	public static void init()
	{
		if(gListeners == null)
			gListeners = new Vector();
	}
	
	/**
	 * Cleans up the listener vector.
	 */
	public static void cleanup()
	{
		if(gListeners != null)
			gListeners.clear();
	}
	
	/**
	 * Registers a factory to create handlers for varying authentication schemes 
	 * @param fac the factory to attach
	 * @return false if fac is null, true otherwise
	 */
	public static boolean registerHandlerFactory(AuthenticationHandlerFactory fac)
	{
		if(fac == null)
			return false;
			
		int wt = fac.getWeight();

		// factories are kept in descending weight order; a factory with the
		// same weight and name as a registered one is not added again

		synchronized( gListeners )
		{	
			// Example: with weights [10, 5, 5], a new factory of weight 7 is inserted at index 1.
			// A factory with weight 5 goes to the end, after the existing equal-weight entries,
			// unless one of them has the same name.
			int size = gListeners.size();
			int index;
			
			if (size == 0)
				index= 0;
			else
			{
				index= size;
				AuthenticationHandlerFactory listener;
	
				for(int i=0; i < size; i++)
				{
					listener = (AuthenticationHandlerFactory)gListeners.elementAt(i);
	
					if(wt == listener.getWeight())
					{
						// A duplicate is matched only on equal weight and equal name. The same
						// name with a different weight is added as a second entry.
						if (fac.getName().equals(listener.getName()))
							return true; 	// fac is registered already, abort
					}
					else if(wt > listener.getWeight())
					{
						index= i;		// insert before the first
						break;			// lower weighted item
					}
				}
			}
	
			gListeners.insertElementAt(fac,index);
		}
		
		return true;
	}
	
	/**
	 * Unregisters a factory.  Once the factory is removed no further Handlers
	 * supported by the factory will be returned for requests.
	 */
	public static boolean unregisterHandlerFactory(String name)
	{
		// A null name counts as success, while an unknown name returns false. Only the first
		// factory with that name is removed.
		if(name == null)
			return true;
			
		synchronized(gListeners)
		{
			AuthenticationHandlerFactory listener;
			int size = gListeners.size();
			for(int i=0; i < size; i++)
			{
				listener = (AuthenticationHandlerFactory)gListeners.elementAt(i);
				if(name.equals(listener.getName()))
				{
					gListeners.removeElementAt(i);
					return true;
				}
			}
		}
		return false;
	}
	
	static String[] listListeners()
	{
		String[] names = null;
		synchronized(gListeners)
		{	
			int size = gListeners.size();
			names = new String[size];
			
			AuthenticationHandlerFactory fac;
			
			for(int i=0; i < size; i++)
			{
				fac = (AuthenticationHandlerFactory)gListeners.elementAt(i);
				names[i] = fac.getName();
			}
		}
		
		return names;
	}
	
	/**
	 * Returns a new Authentication Handler object based on the HTTP authentication 
	 * header passed, if and only if atleast one factory is registered for that
	 * authentication scheme. If no suitable authentication handler is found, null is
	 * returned.
	 * 
	 * @param authHdr the HTTP authentication header to search for.
	 * @return the AuthenticationHandler if a suitable handler is found, or null if not
	 */
	static AuthenticationHandler getAuthHandler(String authHdr)
	{
		AuthenticationHandlerFactory hal = findAuthHandlerFactory(authHdr);
		return (hal == null) ? null : hal.create();
	}

	/**
	 * Returns true if a an Authentication Handler exists for the HTTP
	 * authentication header passed, if and only if atleast one factory is registered 
	 * for that authentication scheme. Returns false if no suitable authentication handler is found.
	 * 
	 * @param authHdr the HTTP authentication header to search for.
	 * @return boolean indicating true if a suitable handler is found by a listener or false if not
	 */
	static boolean hasAuthHandler(String authHdr)
	{
		return (findAuthHandlerFactory(authHdr) != null);
	}
	
	private static AuthenticationHandlerFactory findAuthHandlerFactory(String authHdr)
	{
		AuthenticationHandlerFactory returnFactory = null;
	
		if(authHdr == null)
			return null;
		
		// The search runs in list order, so the highest-weight factory that can process the header
		// wins. It reads the Vector without holding its lock.
		Enumeration e = gListeners.elements();
		while( e.hasMoreElements() )
		{
			AuthenticationHandlerFactory hal = (AuthenticationHandlerFactory)e.nextElement();
			if(hal.canProcess(authHdr))
			{
				returnFactory = hal;
				break;
			}
		}

		return returnFactory;
	}
}
