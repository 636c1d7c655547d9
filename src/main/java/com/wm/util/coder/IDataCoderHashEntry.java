package com.wm.util.coder;

/**
 * An entry of IDataCoderHash: an object, its hash code and its int value.
 */
final class IDataCoderHashEntry
{
	/**
	 * hc is the hash code of key, and value is the int the key maps to.
	 */
	int hc;
	Object key;
	int value;
	IDataCoderHashEntry next;
}
