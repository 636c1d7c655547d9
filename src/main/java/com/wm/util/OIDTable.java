package com.wm.util;

import java.util.IdentityHashMap;

/**
 * A table keyed by object identity (==), not by equals: each object, such as one met while
 * encoding a graph, maps to its own id even when it equals another object.
 */
public class OIDTable {

	private final IdentityHashMap<Object, Object> table = new IdentityHashMap<Object, Object>();

	public Object put(Object key, Object value) {
		return table.put(key, value);
	}

	public Object get(Object key) {
		return table.get(key);
	}

	public Object remove(Object key) {
		return table.remove(key);
	}
}
