package com.wm.lang.flow;

/**
 * Creates the path processor for a map path.
 */
public class MapPathProcessorFactory
{
	/**
	 * Returns the processor for the path, or null for a null path.
	 */
	public static MapPathProcessorIf create(MapWmPathInfo pathInfo)
	{
		if (pathInfo == null)
			return null;
		// Every non-null path gets a MapWmPathProcessor, whatever its path character.
		return new MapWmPathProcessor(pathInfo);
	}
}
