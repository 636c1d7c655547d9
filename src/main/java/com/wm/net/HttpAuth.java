package com.wm.net;

/**
 * A user and password that HttpContext sends to the URLs under a prefix.
 */
public class HttpAuth {
	String user;
	String pass;
	String url;

	public HttpAuth(String user, String pass, String url) {
		this.user = user;
		this.pass = pass;
		this.url = url;
	}

	/** Whether the URL lies under this prefix. */
	public boolean match(String toMatch) {
		return url != null && toMatch != null && toMatch.startsWith(url);
	}

	/** Two entries are the same when they are for the same prefix. */
	public boolean equals(Object o) {
		// user and pass are ignored, so a set holds one entry for each prefix.
		return o instanceof HttpAuth && (url == null ? ((HttpAuth) o).url == null : url.equals(((HttpAuth) o).url));
	}

	public int hashCode() {
		return url == null ? 0 : url.hashCode();
	}
}
