package com.wm.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Properties that tell registered callbacks when a property changes. When installed as
 * the system properties (System.setProperties), Config.registerPropertyChangeCallback
 * registers with it.
 */
public class ServerProperties extends Properties {

	private final List<ServerPropertyCallbackHandle> callbacks = new ArrayList<ServerPropertyCallbackHandle>();

	/**
	 * Registers a callback for the properties whose names match the pattern ('*' stands
	 * for any text).
	 */
	public ServerPropertyCallbackHandle registerCallBack(String pattern, ServerPropertyChangeEvent callback) {
		ServerPropertyCallbackHandle h = new ServerPropertyCallbackHandle(pattern, callback);
		// Callbacks has its own lock, apart from this object's, so registering never waits on a
		// put.
		synchronized (callbacks) {
			callbacks.add(h);
		}
		return h;
	}

	public void unregisterCallBack(ServerPropertyCallbackHandle handle) {
		synchronized (callbacks) {
			callbacks.remove(handle);
		}
	}

	public synchronized Object put(Object key, Object value) {
		Object old = super.put(key, value);
		// Callbacks run while this object's lock is still held.
		fire(key, old, value);
		return old;
	}

	public synchronized Object remove(Object key) {
		Object old = super.remove(key);
		// Removing a key that is not present fires nothing.
		if (old != null)
			fire(key, old, null);
		return old;
	}

	private void fire(Object key, Object oldValue, Object newValue) {
		// Only String keys are reported, since callbacks take names as strings.
		if (!(key instanceof String))
			return;
		// Setting a value equal to the current one fires nothing.
		if (oldValue == null ? newValue == null : oldValue.equals(newValue))
			return;
		ServerPropertyCallbackHandle[] hs;
		synchronized (callbacks) {
			// Callbacks run on a copy of the list, so one may register or unregister without
			// disturbing this loop.
			hs = callbacks.toArray(new ServerPropertyCallbackHandle[callbacks.size()]);
		}
		for (int i = 0; i < hs.length; i++)
			if (hs[i].matches((String) key))
				hs[i].callback.propertyChanged((String) key,
						oldValue == null ? null : oldValue.toString(),
						newValue == null ? null : newValue.toString());
	}
}
