package com.wm.app.b2b.client;

import com.wm.util.Values;

/**
 * This is a threaded service call on a <code>Context</code>. Invoking
 * services on <code>Context</code> blocks the caller thread until a response is
 * returned.  This wrapper provides a convenience mechanism if applications need
 * seperate threads for asynchronous processing.
 */
public class InvokeThread extends Thread 
{
	Context nc;
	String ifc;
	String svc;
	Values data;
	String jsonData;
	Values output;
	String jsonOutput;
	ServiceException se;

	public InvokeThread() { }
	
	public InvokeThread(Context context, String ifc, String svc, Values data)
	{
		this.nc = context;
		this.ifc = ifc;
		this.svc = svc;
		this.data = data;
		this.jsonData = null;
	}

	public InvokeThread(JSONClient context, String ifc, String svc, String jsonData)
	{
		this.nc = context;
		this.ifc = ifc;
		this.svc = svc;
		// A non-null jsonData is what marks this thread as a JSON call in run(), so null becomes
		// an empty object rather than staying null.
		this.jsonData = jsonData == null ? "{}" : jsonData;
		this.data = null;
	}

	/**
	 * Runs a service against a Context and saves a reference to any response
	 * or ServiceException that might occur for later retrieval.
	 * 
	 */
	public void run() 
	{		
		try 
		{
			// The cast holds because only the JSONClient constructor sets jsonData to a non-null
			// value.
			if(jsonData != null) {jsonOutput = ((JSONClient)nc).invoke(ifc, svc, jsonData);}
			else {output = nc.invoke(ifc, svc, data);}
		}
		catch (ServiceException se) {this.se = se;}
	}

	/**
	 * Returns and waits until the response to a service invocation is complete.
	 * If an error occurred, the ServiceException is thrown.
	 *
	 * @return The response from server execution of the service.
	 *
	 * @throws ServiceException If server execution of the service failed.
	 * @throws InterruptedException If the wait was interrupted.
	 */
	public Values getData() throws ServiceException, InterruptedException 
	{	
		// Waits for run() to finish so that se and output are fully written before they are read.
		join();		
		if (se != null) {throw se;}
				
		return output;
	}

	/**
	 * Returns and waits until the response to a JSON service invocation is complete.
	 * If an error occurred, the ServiceException is thrown.
	 *
	 * @return The JSON response from server execution of the service.
	 *
	 * @throws ServiceException If server execution of the service failed, or this
	 *         thread was not created with a JSONClient.
	 * @throws InterruptedException If the wait was interrupted.
	 */
	public String getJSONData() throws ServiceException, InterruptedException 
	{	
		// A thread built with a plain Context never fills jsonOutput, so only JSONClient-backed
		// threads may wait for a JSON result.
		if(JSONClient.class.isAssignableFrom(nc.getClass()))
		{
			join();		
			if (se != null) {throw se;}
					
			return jsonOutput;			
		}
		else
		{
			throw new ServiceException("InvokeThread was not created with a JSONClient. " +
					                   "Cannot call getJSONData(). Call getData() instead.");
		}
	}
}
