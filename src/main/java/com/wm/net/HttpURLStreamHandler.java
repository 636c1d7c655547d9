package com.wm.net;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Opens http and https URLs with this package's connection.
 */
public class HttpURLStreamHandler extends java.net.URLStreamHandler {

	/**
	 * Hands every URL of this handler to HttpURLConnection's factory method.
	 */
	protected URLConnection openConnection(URL u) throws IOException {
		return HttpURLConnection.getHttpURLConnection(u);
	}

	protected int getDefaultPort() {
		return 80;
	}
}
