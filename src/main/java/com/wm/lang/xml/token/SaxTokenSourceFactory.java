package com.wm.lang.xml.token;

import com.wm.lang.xml.token.resources.TokenExceptionBundle;

import java.io.Reader;

import org.xml.sax.InputSource;
import org.xml.sax.Parser;
	
public abstract class SaxTokenSourceFactory implements TokenSourceFactory {

	static final String NO_HTML = "Can't configure SAX for HTML";
	
	abstract public Parser getParser();
	
	/**
	 * Only syntax SYNTAX_XML is accepted, and anything else throws. With no parser it falls back to
	 * WMTokenSourceFactory. On the SAX path expandDTD and loadOnDemand go unused, and the document
	 * is fully parsed before this returns.
	 */
	public TokenSource create(TokenProcessor tp,
							  Reader reader, 
							  boolean expandDTD,
							  int syntax,
							  boolean loadOnDemand) throws TokenException {
		
		//  Only XML syntax can go down the SAX path.
		if (syntax != TokenSourceFactory.SYNTAX_XML) 
			throw new TokenException(TokenExceptionBundle.class, TokenExceptionBundle.NO_HTML, "");
							
		Parser p = getParser();
		
		if (p != null) {

			return new SaxTokenSource(tp, new InputSource(reader), p);
		} else
			return new WMTokenSourceFactory().create(tp, reader, expandDTD, syntax, loadOnDemand);
	}
	
	/**
	 * Same as above, and expandGeneralEntities only reaches the fallback.
	 */
	public TokenSource create(TokenProcessor tp,
							  Reader reader, 
							  boolean expandDTD,
							  boolean expandGeneralEntities,
							  int syntax,
							  boolean loadOnDemand) throws TokenException {
		
		//  Only XML syntax can go down the SAX path.
		if (syntax != TokenSourceFactory.SYNTAX_XML) 
			throw new TokenException(TokenExceptionBundle.class, TokenExceptionBundle.NO_HTML, "");
							
		Parser p = getParser();
		
		if (p != null) {

			return new SaxTokenSource(tp, new InputSource(reader), p);
		} else
			return new WMTokenSourceFactory().create(tp, reader, expandDTD, expandGeneralEntities, syntax, loadOnDemand);
	}
}
