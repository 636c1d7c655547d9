package com.wm.lang.flow;

/**
 * Picks the copy implementation that fits the shape of the two paths: MapCopySingle when both
 * are top-level fields, MapCopySimple when neither crosses an array before its last item, and
 * the general MapCopy otherwise.
 */
public class MapCopyFactory
{
	public static MapCopyIf create(MapWmPathInfo fromPath, MapWmPathInfo toPath)
	{
		int from = fromPath.getPathCharacter();
		int to = toPath.getPathCharacter();
		// Only when both paths are top-level fields; one single path alone is not enough.
		if (from == MapWmPathInfo.PATH_SINGLE && to == MapWmPathInfo.PATH_SINGLE)
			return new MapCopySingle(fromPath, toPath);
		// Both paths are single or simple here; one general path on either side selects MapCopy.
		if (from != MapWmPathInfo.PATH_GENERAL && to != MapWmPathInfo.PATH_GENERAL)
			return new MapCopySimple(fromPath, toPath);
		return new MapCopy(fromPath, toPath);
	}
}
