package com.wm.app.b2b.client;

import com.wm.app.b2b.client.resources.ServiceExceptionBundle;
import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import com.wm.net.HttpURLConnection;
import com.wm.net.NetURLConnection;
import com.wm.security.TrustManager;
import com.wm.util.Streams;
import com.wm.util.coder.IDataJSONCoder;
import com.wm.util.coder.InvalidDatatypeException;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.ConnectException;
import java.net.URLConnection;
import java.net.UnknownHostException;

public class JSONClient extends Context
{
	private String encoding = "UTF-8";

	public JSONClient()
	{
		super(RPC_IDAT);
	}
	
	public void setEncoding(IDataJSONCoder.JSON_ENCODING encoding)
	{
		this.encoding = encoding.toString();
	}
	
	public IDataJSONCoder.JSON_ENCODING getEncoding()
	{
		return IDataJSONCoder.JSON_ENCODING.fromString(this.encoding);
	}

	/**
	 * Invokes a service with a JSON request and returns the JSON response.
	 */
	public String invoke(String ifc, String svc, String jsonData) throws ServiceException {		
		String result = null;
		checkConnection();
		if (jsonData == null) 
		{
			jsonData = "{}";
		}
		if (null != csrfToken) 
		{
			// The token is spliced in right after the first brace, so {"a":1} becomes
			// {"secureCSRFToken":"tok","a":1}.
			jsonData = insertJsonNVPair(jsonData, "secureCSRFToken", csrfToken);
		}

		URLConnection uc = null;
		// The thread's current key and chain are captured so cleanupInvoke can restore them after
		// each attempt.
		Object savedCredentials = TrustManager.getKeyAndChain();
		boolean retry = false;
		int bindFailures = 0;
		InputStream ipStream = null;
		OutputStream opStream = null;
		boolean releaseConn = true;
		boolean retriedSockFailure = false;

		do {
			retry = false;
			try {
				// Set on every pass because the finally block restores the saved credentials after
				// each attempt, including retries.
				TrustManager.setKeyAndChain(gSSLCredentials);
				uc = getURLConnection(ifc, svc);
				setCommonRequestHeaders(uc, "application/json");
				opStream = uc.getOutputStream();
				opStream.write(jsonData.getBytes(this.encoding));
				opStream.flush();
				ipStream = uc.getInputStream();
				// If the connected port is not part of the stored server string, the server is
				// updated to the host and port actually reached.
				if (server.indexOf(Integer.toString(uc.getURL().getPort())) == -1) {
					server = uc.getURL().getAuthority();
				}
				final String respMessage = ((NetURLConnection) uc).getResponseMessage();
				if (respMessage.indexOf("Unsupported RPC") >= 0) {
					// Once releaseConn is false, cleanupInvoke receives false for this connection.
					releaseConn = false;
					throw new AccessException(respMessage);
				}
				
				byte[] resultBytes = Streams.readFully(ipStream);
				if(resultBytes.length > 0)
				{
					result = new String(resultBytes, this.encoding);
				}
				
				// In a cluster, an empty body is treated as an unreachable server rather than as a
				// null result.
				if (result == null && isClusteredEnv()) {
					// an empty response in a cluster is treated as an unreachable server
					releaseConn = false;
					throw new ServiceException(ServiceExceptionBundle.class, ServiceExceptionBundle.SVC_SVR_UNREACHABLE, "");
				}
				saveResponseCookies((NetURLConnection) uc);
			}
			catch (FileNotFoundException e) {
				throw newServiceException(ServiceExceptionBundle.SVC_SESSION_EXPIRED, "", e);
			} 
			catch (BindException be) {
				releaseConn = false;
				retry = true;
				// A bind failure is retried up to three attempts in total; the third failure is
				// thrown.
				if (++bindFailures >= MAX_BIND_FAILURES) {
					throw new ServiceException(be);
				}
			} 
			catch (ConnectException ce) {
				releaseConn = false;
				throw new ServiceException(ce);
			} 
			catch (IOException e) {
				handleAccessErrors(e);
				if (e instanceof UnknownHostException) {
					releaseConn = false;
					final ServiceException ex = new ServiceException(e);
					ex.message = e.toString();
					throw ex;
				} 
				else if (!retriedSockFailure
						&& uc instanceof HttpURLConnection
						&& ((HttpURLConnection) uc).shouldRetry(e))
				{
					// Only one retry for a socket failure per call, and the pooled connections are
					// flushed first.
					retriedSockFailure = true;
					((HttpURLConnection) uc).flushPool();
					releaseConn = false;
					retry = true;
					continue;
				} 
				else {
					releaseConn = false;
					throw new ServiceException(e);
				}
			} 
			catch (RuntimeException re) {
				releaseConn = false;
				if (isClusteredEnv()) {
					if (isPipeBroken(ifc, svc)) {
						throw newServiceException(ServiceExceptionBundle.SVC_SVR_UNREACHABLE, "", re);
					}
				}
				throw re;
			}
			catch (Throwable t) {
				if (t instanceof ServiceException) {
					throw (ServiceException) t;
				}
				// Any other Throwable is printed and swallowed, so the loop ends with result still
				// null unless it was set earlier.
				t.printStackTrace();
			}
			finally {
				cleanupInvoke(uc, savedCredentials, releaseConn);
			}
		} while (retry && bindFailures < MAX_BIND_FAILURES);

		setNeedPing(false);
				
		// Must run before the token is removed, since server error fields are detected in the raw
		// response.
		checkError(result);
		
		if(result != null)
		{
			StringBuffer sb = new StringBuffer(result);
			// The server's token pair is removed from the returned JSON and kept for the next
			// request.
			String[] pair = extractJsonNVPair(sb, "$secureCSRFToken");
			if(pair != null && pair.length == 2)
			{
				csrfToken = pair[1];
			}
			result = sb.toString();
		}
		
		return result;
	}

	/**
	 * Runs a service against this Context. The server executes the service on a
	 * separate thread and returns.
	 *
	 * @param svcName  Name of the service to execute.
	 * @param jsonData JSON data to pass to the service.
	 *
	 * @return An InvokeThread that has started a thread to execute the service on.
	 * The InvokeThread.getJSONData() method returns the response, as a JSON string,
	 * to the service call when the thread has finished running.
	 *
	 * @see com.wm.app.b2b.client.InvokeThread
	 */
	public InvokeThread invokeThreaded(NSName svcName, String jsonData) {
		InvokeThread it = new InvokeThread(this, svcName.getInterfaceName().toString(), svcName.getNodeName().toString(), jsonData);
		it.start();
		return it;
	}
	
	/**
	 * Runs a service against this Context. The server executes the service on a
	 * separate thread and returns.
	 *
	 * @param ifc     The interface portion of the service name.
	 * @param svc     The service portion of the service name.
	 * @param jsonData jsonData to pass to the service.
	 *
	 * @return An InvokeThread that has started a thread to execute the service on.
	 * The InvokeThread.getJSONData() method returns the response to the service call when
	 * the thread has finished running.
	 */
	public InvokeThread invokeThreaded(String ifc, String svc, String jsonData) {
		InvokeThread it = new InvokeThread(this, ifc, svc, jsonData);
		it.start();
		return it;
	}

	protected String insertJsonNVPair(String json, String name, String value)
	{
		int idx = json.indexOf('{');
		if(idx == -1)
		{
			throw new IllegalArgumentException("Supplied string is not valid JSON. Does not contain a \"{\" character.");
		}
		final String start = json.substring(0, idx + 1);
		final String end = json.substring(idx + 1);
		final StringBuffer sb = new StringBuffer();
		sb.append(start);
		sb.append('"').append(name).append("\":\"").append(value).append('"');
		// A comma is added only if the remainder holds a name/value pair; for "{}" the result is
		// {"secureCSRFToken":"tok"}.
		if(end.contains(":"))
		{
			sb.append(',');
		}
		sb.append(end);
		return sb.toString();
	}
	
    /**
     * Removes the named string pair from the JSON buffer and returns it as
     * a name/value array, or null if the name is not present.
     */
	private String[] extractJsonNVPair(StringBuffer jsonData, String name)
	{
		final String jsonStr = jsonData.toString();
		
		// Steps back one character to take in the opening quote of the name; a name at index 0 or
		// absent gives null.
		int idx1 = jsonStr.indexOf(name) - 1;
		if(idx1 < 0)
		{
			return null;
		}
		
		// Moves from the colon to the opening and then closing quote of the value, so only quoted
		// string values are handled.
		int idx2 = jsonStr.indexOf(':', idx1);
		
		idx2 = jsonStr.indexOf('"', idx2 + 1);
		
		idx2 = jsonStr.indexOf('"', idx2 + 1);
		
		final String str = jsonStr.substring(idx1, idx2 + 1);
		final String[] nvPair = str.replace("\"", "").split(":");
				
		// Removes a trailing comma so the following pair does not start with a stray separator.
		if(jsonStr.charAt(idx2 + 1) == ',')
		{
			idx2++;
		}
		
		final StringBuffer sb = new StringBuffer();
		sb.append(jsonStr.substring(0, idx1));
		
		sb.append(jsonStr.substring(idx2 + 1));
				
		int len = sb.length();
	    // When the removed pair was last, ",}" at the end is collapsed to "}".
	    if(sb.charAt(len - 2) == ',' && sb.charAt(len - 1) == '}')
	    {
	    	sb.setLength(len - 1);
	    	sb.setCharAt(len - 2, '}');
	    }
	    
	    jsonData.setLength(0);
	    jsonData.append(sb);
		
		return nvPair;
	}

    /**
     * Only responses naming $errorInfo or $errorType are decoded, so normal responses skip JSON
     * parsing.
     */
    private synchronized void checkError(String data) throws ServiceException {
    	if(data != null && (data.contains("$errorInfo") || data.contains("$errorType")))
    	{
    		try
    		{
				final IData errData = jsonStringToIData(data);
	    		throwIfError(errData);
    		}
    		catch(Exception e)
    		{
    			// Decoding failures and the error thrown by throwIfError both come out as
    			// ServiceException.
    			throw newServiceException(e);
    		}
    	}
    }
    
    private IData jsonStringToIData(String jsonData) throws InvalidDatatypeException, IOException
    {
    	InputStream jsonStream = new ByteArrayInputStream(jsonData.getBytes(this.encoding));
    	return  jsonStreamToIData(jsonStream);
    }
    
    private IData jsonStreamToIData(InputStream jsonData) throws InvalidDatatypeException, IOException
    {
    	IDataJSONCoder coder = new IDataJSONCoder();
    	return coder.decode(jsonData);
    }
	
    private ServiceException newServiceException(Throwable t) { 
    	// An existing ServiceException is returned as is, so it is not wrapped twice.
    	if (t instanceof ServiceException) {return (ServiceException) t;}
    	
		ServiceException ex = new ServiceException(t.getLocalizedMessage());
		ex.setStackTrace(t.getStackTrace());
		
		return ex; 
    }
}
