/*
 * Stand-in for the interface of an outside JDBC driver (not served by any registry) through which
 * a caller names itself to the driver. No connection of the drivers used here implements it, so
 * the code that checks for it skips that step.
 */
package com.merant;

public interface SlExtensionInterface {

	public void setOemId(String oemId);
}
