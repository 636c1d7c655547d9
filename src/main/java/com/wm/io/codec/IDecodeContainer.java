package com.wm.io.codec;

/**
 * Receives one decoded object: either the object itself or the value of a
 * reference to an object decoded before. getValue returns the object in both
 * cases.
 */
public interface IDecodeContainer
{
	public void setDecodedValue(Object obj);

	/**
	 * ref is the value of a reference, which stands for an object decoded before.
	 */
	public void setReferenceValue(Object ref);

	public Object getValue();
}
