package com.wm.lang.flow;

/**
 * The value that a MAP delete puts in place of a field to mark it; the marked fields are removed
 * once the map has run. Markers are compared by identity.
 */
public class DeleteMarker
{
	/**
	 * The constructor is package-private, so only flow code creates markers, which keeps identity
	 * comparison meaningful.
	 */
	DeleteMarker()
	{
	}

	public String toString()
	{
		return "$deleted";
	}
}
