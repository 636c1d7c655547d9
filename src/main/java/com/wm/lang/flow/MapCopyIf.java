package com.wm.lang.flow;

import com.wm.data.IData;

/**
 * One way of carrying out a MAP copy: reads the source path from cloned (the pipeline as it was
 * when the map started) and writes the target path into original.
 */
public interface MapCopyIf
{
	/**
	 * The source is read from cloned and the target written into original; keep this argument
	 * order.
	 */
	public void copy(IData original, IData cloned) throws Exception;
}
