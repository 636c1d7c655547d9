/*
 * Stand-in for the host server's per-thread invoke state (the server itself can't be had here):
 * outside that server no service invocation is running, so there is no current state.
 */
package com.softwareag.client;

public class ServerInvokeState {

	public static ServerInvokeState getCurrentState() {
		return null;
	}

	public String getTenantId() {
		return null;
	}

	public String getStage() {
		return null;
	}

	public String getUserName() {
		return null;
	}
}
