package com.wm.net;

/**
 * Use this <code>TransparentAuthHandler</code> interface that enables an client
 * program to set its own authentication process.
 *
 */
public interface TransparentAuthHandler
	extends AuthenticationHandler {

	/**
	 * getHttpAuth -
	 * 
	 * @precondition
	 * None.
	 * 
	 * @postcondition
	 * The string representing the authentication credentials is returned. Any failure
	 * is notified by a null return.
	 * 
	 * @param headerName which should be either "Proxy-Authorization" or "Authorization"
	 * @param challenge the authentication challenge
	 * @return	String the authorization string
	 */
	public String getHttpAuth(String headerName,String challenge);
}
