package com.wm.lang.flow;

import com.wm.lang.ns.NSRecord;

/**
 * A step inside a MAP (copy, set, delete, or transformer invoke). The map compiler prepares
 * each one against the map's source and target schemas before the map runs.
 */
public interface MapIf
{
	/**
	 * Gets the source schema first, then the target; keep this argument order.
	 */
	public void init(NSRecord source, NSRecord target);

	public boolean isValid();
}
