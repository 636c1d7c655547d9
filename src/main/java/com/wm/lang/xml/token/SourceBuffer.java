/*
 * Character store written with write() and read back through long offsets, singly or as ranges.
 */
package com.wm.lang.xml.token;

public interface SourceBuffer {
	
	void write(String s);
	
	void write(char[] ch, int start, int length);
	
	char getChar(long loc);
	
	String getString(long from, long to);
	
	void appendString(StringBuffer buf, long from, long to);
	
	void purge(long loc);
	
	void close();
	
	int size();
}
