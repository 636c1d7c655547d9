package com.wm.lang.flow;

import com.wm.data.IData;

/**
 * A copy of a transformer's output map, run as a step of the enclosing map: it copies from the
 * results of the transformer (its pipelet) into the pipeline.
 */
public class SuperMapCopy
{
	FlowMapInvoke mapInvoke;
	FlowMapCopy mapCopy;

	public SuperMapCopy(FlowMapInvoke mapInvoke, FlowMapCopy mapCopy)
	{
		this.mapInvoke = mapInvoke;
		this.mapCopy = mapCopy;
	}

	public FlowMapInvoke getMapInvoke()
	{
		return mapInvoke;
	}

	public FlowMapCopy getMapCopy()
	{
		return mapCopy;
	}

	/**
	 * Copies from the transformer's results into the pipeline; does nothing before the
	 * transformer has run.
	 */
	public void copy(IData pipeline)
	{
		IData pipelet = mapInvoke.getPipelet();
		if (pipelet != null)
			mapCopy.copy(pipeline, pipelet);
	}
}
