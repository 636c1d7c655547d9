package com.wm.net;

import java.net.URLStreamHandler;

/**
 * The <code>com.wm.net.URLStreamHandlerFactory</code> creates URLStreamHandlers
 * for the http protocol.
 *
 */

public class URLStreamHandlerFactory implements java.net.URLStreamHandlerFactory{


	public URLStreamHandlerFactory(){
		super();
	}

	/**
	 * Creates a URLStreamHandler for the http protocol.
	 *
	 * @param protocol The protocol for which a URLStreamHandler will be created.
	 *
	 * @return URLStreamHandler for the http protocol.
	 */

	public URLStreamHandler createURLStreamHandler(String protocol){
		// Only the first four characters are compared, ignoring case, so "https" and any scheme
		// starting with "http" also get this handler.
		if (protocol.regionMatches(true, 0, "http", 0, "http".length())){
			return new HttpURLStreamHandler();
		}
		// Returning null lets the JVM fall back to its built-in handler for other protocols.
		return null;
	}
}
