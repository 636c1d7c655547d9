/*
 * Stand-in for the interface of an outside JDBC driver (not served by any registry) through which
 * an embedded connection is unlocked. No connection of the drivers used here implements it, so the
 * code that checks for it skips that step.
 */
package com.merant.datadirect.jdbc.extensions;

public interface ExtEmbeddedConnection {

	public boolean unlock(String key);
}
