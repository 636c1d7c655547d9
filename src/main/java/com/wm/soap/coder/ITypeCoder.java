package com.wm.soap.coder;

/**
 * A coder between one Java class and its SOAP encoded form.
 */
public interface ITypeCoder
{
	/**
	 * Soap11Encoder casts to IComplexTypeCoder or ISimpleTypeCoder by this pair, so implement the
	 * matching interface.
	 */
	boolean isSimpleTypeCoder();

	boolean isComplexTypeCoder();

	/** The Java class this coder encodes from and decodes to. */
	Class getJavaClass();

	/**
	 * Creates an array of the coder's Java class with the given dimension sizes, or null when it
	 * cannot be made.
	 */
	Object createArray(int[] dimensions);
}
