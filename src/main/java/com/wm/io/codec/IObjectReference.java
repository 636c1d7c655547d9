package com.wm.io.codec;

/**
 * A reference to an object encoded before; its value is encoded in place of
 * the object.
 */
public interface IObjectReference
{
	/**
	 * This value, not the object, is what the codec writes.
	 */
	public Object getReferenceValue();
}
