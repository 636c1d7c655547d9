package com.wm.io.codec;

/**
 * Keeps track of the objects an IObjectCodec has encoded or decoded, so that an
 * object met again is coded as a reference to the first one.
 */
public interface IObjectReferer
{
	/**
	 * Called before each object is encoded.
	 *
	 * @return the reference to write in place of the object when it was encoded
	 * before, or null when the object is to be encoded in full
	 */
	public IObjectReference beginEncode(Object toEncode);

	/**
	 * Called before each object is decoded.
	 *
	 * @return the container that receives the decoded object, or the reference
	 * to an object decoded before
	 */
	public IDecodeContainer beginDecode();
}
