package com.wm.net;

/**
 * Makes the AuthenticationHandler of one authentication scheme. HttpAuthManager asks the
 * registered factories by weight, the highest first.
 */
public interface AuthenticationHandlerFactory {

	public String getName();

	public int getWeight();

	/**
	 * Lets HttpAuthManager skip this factory's scheme without creating a handler.
	 */
	public boolean canProcess(String challenge);

	public AuthenticationHandler create();
}
