package com.wm.app.b2b.client;

/**
 * A JSON Context which invokes a service addressed by a URI instead of by
 * interface and service name. The URI must be set with
 * <code>setUri(String)</code> before calling <code>invoke(String)</code>.
 * 
 * @see com.wm.app.b2b.client.Context
 * @see com.wm.app.b2b.client.JSONClient
 */
public class ILiveJSONClient extends JSONClient
{
	public String getUri() { return getCallerUri(); }
	
	public void setUri(String v) { setCallerUri(v); }
	
	/**
	 * Invokes the service at the URI set with setUri(String).
	 */
	public String invoke(String jsonData) throws ServiceException
	{
		String uri = getCallerUri();
		if (uri == null || uri.isEmpty())
		{
			throw new IllegalStateException("You must call setUri(String) before calling this method.");
		}
		
		// Passing null interface and service names lets the connection be built from the caller
		// URI; the check above guarantees that URI is non-empty.
		return invoke(null, null, jsonData);
	}
}
