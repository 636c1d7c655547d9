package com.wm.data;

/**
 * An {@link IData} that the binary decoders fill in one call. The array holds key and value
 * in turn, ending with a null key.
 */
public interface IDataDeserializable {

	/**
	 * Keys sit at the even positions and each value at the position after its key.
	 */
	public void deserialize(Object[] keysAndValues);
}
