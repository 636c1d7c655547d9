package com.wm.net;

/**
 * Answers an HTTP authentication challenge (WWW-Authenticate or Proxy-Authenticate) with the value
 * of the Authorization header. Handlers are made by an AuthenticationHandlerFactory registered with
 * HttpAuthManager.
 */
public interface AuthenticationHandler {

	/** Whether this handler answers the challenge. */
	public boolean canProcess(String challenge);

	/** The authorization value, or null when it can't answer. */
	public String getHttpAuth(String challenge);

	/** Whether the connection must stay open between the steps of the exchange. */
	public boolean needKeepAlive();

	/** Called when the request is done. */
	public void tearDown();
}
