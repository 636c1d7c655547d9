package com.wm.lang.xml.token;

import java.io.IOException;

/**
 * Receives the tokens of a TokenSource.
 */
public interface TokenProcessor {

	/**
	 * WMTokenSource registers itself here at the end of its constructor.
	 */
	void setTokenSource(TokenSource source);

	TokenSource getTokenSource();

	/**
	 * Returns the base URL that relative references of the document are resolved against.
	 */
	String getBaseURL();

	void processNextToken(Token token) throws IOException, TokenException;
}
