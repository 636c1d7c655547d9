package com.wm.lang.xml.token;

/**
 * One entry of Token.typeNameMap: a token type and its printable name.
 */
public final class TypeNameMapEntry {
	/**
	 * A token type such as Token.TEXT, paired with a name used for printing.
	 */
	public final int id;
	public final String name;

	public TypeNameMapEntry(int id, String name) {
		this.id = id;
		this.name = name;
	}
}
