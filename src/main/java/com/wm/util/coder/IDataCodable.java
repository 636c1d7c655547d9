package com.wm.util.coder;

import com.wm.data.IData;

/**
 * An object that the coders send as the IData it returns, and rebuild with its
 * no-arg constructor followed by setIData.
 */
public interface IDataCodable
{
	/**
	 * The coders send this IData in the object's place; setIData is the hook that takes an IData
	 * back.
	 */
	public IData getIData();

	public void setIData(IData data);
}
