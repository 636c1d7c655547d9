package com.wm.net.socket.pool;

import java.io.IOException;

/**
 * A pooled connection that the server had closed: the request may be sent again on a new one.
 */
public class StaleSocketException extends IOException {

	/**
	 * The message is fixed; callers tell this apart by its type to resend on a new connection.
	 */
	public StaleSocketException() {
		super("Stale pooled connection");
	}
}
