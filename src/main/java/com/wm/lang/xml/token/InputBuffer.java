package com.wm.lang.xml.token;

import java.io.IOException;
import java.io.Reader;

/**
 * An InputBuffer is a buffer that contains the entire source for a document.  Its
 * primary function is to allow selections of the source to be made so that the
 * original text can be reproduced upon demand.  A Token's startTextOffset and
 * endTextOffset are refererences into the SourceBuffer.
 */
public interface InputBuffer extends SourceBuffer {
	
	/**
	 * A stream is pushed while the current stream is under the locator and
	 * the locator is queried for its new position.
	 */
	void pushReader(Reader reader);
	
	/**
	 * Allows the replace of the last character.  Used in line-ending semantics.
	 * Only is allowed up to the first getNext() call.
	 */
	void overwrite(char last);
	
	long getPosition();
	
	int getLast();
	
	int getCurrent();
	
	int getNext() throws IOException;
	
	void gotoPosition(long position);
	
	boolean readUntil(int c) throws IOException;
	
	boolean readUntil(String s) throws IOException;
	
	void pushBack();
	
	/**
	 * Overload that takes an int, next to the no-argument pushBack.
	 */
	void pushBack(int x);
	
	// Remember to stash away for the selective memory in the CDATA stream.
	void truncate();
	
	void mark();
	
	void reset();
	
	/**
	 * Takes an int offset, while positions elsewhere in this interface are long.
	 */
	String getSelection(int tagOffset);
	
	String getBaseStreamUrl();

}
