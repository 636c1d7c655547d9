package com.wm.net;

import java.io.IOException;
import java.net.URL;
import java.util.Vector;

/**
 * Tells the caller to send the request again to another URL, with the cookies received so far.
 */
public class RedirectException extends IOException {
	/**
	 * Public fields, read by the caller that catches this to resend the request.
	 */
	public URL url;
	public Vector cookies;
	public HttpHeader requestHeader;

	public RedirectException(URL url, Vector cookies, HttpHeader requestHeader) {
		super("Redirect to " + url);
		this.url = url;
		this.cookies = cookies;
		this.requestHeader = requestHeader;
	}
}
