/*
 * Builds a document tree by pulling one token at a time from a TokenSource, which must be set
 * before processNextToken or terminate is called. Subclasses handle each token in
 * processNextToken(Token) and finish the tree in completeDocumentTree, which runs once the source
 * is exhausted. The copy constructor lets a second builder continue on the same document and token
 * source.
 */
package com.wm.lang.xml;

import com.wm.lang.xml.token.Token;
import com.wm.lang.xml.token.TokenException;
import com.wm.lang.xml.token.TokenProcessor;
import com.wm.lang.xml.token.TokenSource;
import com.wm.util.LocalizedExceptionInfo;

import java.io.IOException;

/**
 * DocumentTreeBuilder is an abstract class that uses tokens
 * from input to build a document tree representing the contents of the
 * XML input.
 *
 */
public abstract class DocumentTreeBuilder implements TokenProcessor
{

	protected Document root;
	TokenSource tokenSource;


	DocumentTreeBuilder( Document document)
	{
		root = document;
	}

	DocumentTreeBuilder( DocumentTreeBuilder treeBuilder)
	{
		root = treeBuilder.root;
		tokenSource = treeBuilder.tokenSource;
	}

	public TokenSource getTokenSource()
	{
		return tokenSource;
	}

	public void setTokenSource( TokenSource tsource)
	{
		tokenSource = tsource;
	}

	public String getBaseURL()
	{
		return root.getBaseURL();
	}

	public void terminate()
	{
		tokenSource.close();
	}

	/**
	 * Returns false only after the source yields null and the tree has been completed. I/O and
	 * token errors become WMDocumentException, keeping the localized info when the token error
	 * carries it.
	 */
	public boolean processNextToken() throws WMDocumentException
	{
		try {
			Token token = tokenSource.nextToken();
			if(token == null) {
				completeDocumentTree();
				return false;
			}
			processNextToken(token);
			return true;
		} catch(IOException x) {
				throw new WMDocumentException(
						x.getClass().getName() + ": " + x.getMessage());
	     } catch(TokenException x) {
				TokenException te = x;
				LocalizedExceptionInfo info = te.getInfo();
				if (info!=null) {
					throw new WMDocumentException(info);
				}
				throw new WMDocumentException(x.getMessage());
		 }
	 }

	 abstract void completeDocumentTree() throws TokenException;
}
