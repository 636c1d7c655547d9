package com.wm.lang.xml.token;

import java.io.IOException;

/**
 * A source of tokens read from a document. A tree builder (the TokenProcessor) pulls tokens
 * with nextToken(), or, for a push source such as SaxTokenSource, receives them directly.
 */
public interface TokenSource {

	/**
	 * Returns the next token, or null at the end of input. The returned token may be reused by
	 * the source on the next call.
	 */
	Token nextToken() throws IOException, TokenException;

	/**
	 * Returns the buffer that token offsets refer to.
	 */
	SourceBuffer getSourceBuffer();

	/**
	 * In WMTokenSource, both close and terminate close the main source buffer.
	 */
	void close();

	void terminate();

	/**
	 * Returns the system id of the document type declaration, or null.
	 */
	String getSystemID();

	/**
	 * Returns the public id of the document type declaration, or null.
	 */
	String getPublicID();
}
