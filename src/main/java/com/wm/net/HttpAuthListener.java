package com.wm.net;

/**
 * Set with HttpURLConnection.setAuthListener to answer every authentication challenge itself.
 */
public interface HttpAuthListener {

	/** The authorization value for the challenge, or null to give up. */
	public String getHttpAuth(String challenge);
}
