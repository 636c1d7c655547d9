package com.wm.util.coder;

/**
 * An object that the coders can take apart into keyed values and rebuild with
 * its no-arg constructor followed by setValue for each key.
 */
public interface Codable
{
	/**
	 * The coders read getValue once for each key listed here when they take the object apart.
	 */
	public String[] getValueKeys();

	public Object getValue(String key);

	public void setValue(String key, Object value);
}
