package com.wm.lang.flow;

import com.wm.data.IData;

/**
 * Reads and creates the containers and data along one map path of a pipeline. origPipe is the
 * pipeline that variable references in the path are resolved against.
 */
public interface MapPathProcessorIf
{
	/** Returns the parents of the path's data item, or null when a parent is missing. */
	public MapFlatData getPathContainer(IData pipeline, IData origPipe);

	/** Makes the pipeline hold the parents of the path's data item, with the given sizes. */
	public MapFlatData createPathContainer(IData pipeline, int[] valuesSize, IData origPipe);

	/** Returns the containers of the data item found in the path containers, or null. */
	public MapFlatData getDataContainer(MapFlatData pathContainer, IData origPipe);

	/** Returns the data containers, creating them with the expected size where missing. */
	public MapFlatData createDataContainer(MapFlatData pathContainer, int[] expectedSize, IData origPipe);

	/** Returns the data values found in the data containers. */
	public MapFlatData getDataObject(MapFlatData dataContainer, IData origPipe);

	/** Returns the data values at the path of the pipeline, or null. */
	public MapFlatData getDataObject(IData pipeline, IData origPipe);
}
