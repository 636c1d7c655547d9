package com.wm.net;

import java.io.IOException;

/**
 * A stream over a connection that can let go of the connection, instead of closing it.
 */
public interface Disconnectable {
	/**
	 * Unlike close, this releases the stream's hold on the connection without closing the
	 * connection.
	 */
	public void disconnect() throws IOException;
}
