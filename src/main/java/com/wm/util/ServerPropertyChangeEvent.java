package com.wm.util;

/**
 * Called by ServerProperties when a property whose name matches the pattern it was
 * registered with (see Config.registerPropertyChangeCallback) is set or removed.
 */
public interface ServerPropertyChangeEvent {

	/**
	 * @param name the property name
	 * @param oldValue the value before, or null
	 * @param newValue the value now, or null when it was removed
	 */
	public void propertyChanged(String name, String oldValue, String newValue);
}
