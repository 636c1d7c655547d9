package com.wm.net.socket;

import static org.junit.Assert.assertTrue;

import com.wm.util.Values;

import java.net.ServerSocket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import org.junit.Test;

/** SocketFactories on loopback. */
public class SocketFactoriesTest {

	@Test
	public void serverUrlWithoutPortUsesTheSchemesDefaultPort() throws Exception {
		// a scheme whose default port is 0, so the system picks a free one
		URL url = new URL("tcp", "127.0.0.1", -1, "/", new URLStreamHandler() {
			protected URLConnection openConnection(URL u) {
				return null;
			}

			protected int getDefaultPort() {
				return 0;
			}
		});
		try (ServerSocket s = SocketFactories.createServerSocket(url, 1, new Values())) {
			assertTrue(s.getLocalPort() > 0);
		}
	}
}
