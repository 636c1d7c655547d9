package com.wm.data;

/**
 * An object that can be turned into an {@link IData} document and set back from one.
 */
public interface IDataPortable {

	public IData getAsData();

	/**
	 * Takes a document of the shape getAsData produces.
	 */
	public void setFromData(IData data);
}
