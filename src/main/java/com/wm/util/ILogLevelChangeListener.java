package com.wm.util;

/**
 * Represents a callback to indicate a log level change.
 */
public interface ILogLevelChangeListener {
	/**
	 * The package arrays are passed to the listener as they are, and this interface does not
	 * require them to have equal lengths.
	 */
	public void logLevelChanged(int[] packageFacilities,
			String[] packageNames, 
			String[] packageFacilityNames,
			String packageName,
			String level);
}
