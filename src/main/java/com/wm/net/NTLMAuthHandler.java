package com.wm.net;

/**
 * Use this class to implement customized authentication handler as well as to get the
 * authorization string given the server information.
 * Here, developers need to give a way of generating the NTLMCredentials
 * 
 *
 */
public abstract class NTLMAuthHandler 
	implements AuthenticationHandler {

	/**
	 * 
	 * Abstract method that should be implemented to get the authorization string 
	 * given the challenge and an instance of NTLMCredentials. 
	 * 
	 * @precondition
	 * None.
	 * 
	 * @postcondition 
	 * The string representing the authentication credentials is returned. Any failure
	 * is notified by a null return.
	 * 
	 * @param ntmlChallenge the authentication challenge
	 * @param credentials this class should be filled with the appropriate attributes so the authorization string can be deduced.
	 * @return	String the nlmv2 authorization string
	 */
	public abstract String getHttpAuth(String ntmlChallenge,NTLMCredentials credentials) ;
}
