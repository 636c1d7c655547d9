package com.wm.lang.xml.token;

import java.io.Reader;

/**
 * 
 * Generates TokenSource objects.
 */
public interface TokenSourceFactory {
	
	/**
	 * Values passed as the syntax argument of create().
	 */
	public static final int SYNTAX_UNKNOWN = 0;
	public static final int SYNTAX_XML = 1;
	public static final int SYNTAX_HTML = 2;
	public static final int SYNTAX_SOAP = 3;
	
	/**
	 * Creates the TokenSource.
	 * @param processor
	 * @param reader
	 * @param expandDTD
	 * @param expandGeneralEntities
	 * @param syntax  Use TokenSourceFactory.SYNTAX_*.
	 * @param loadOnDemand
	 * @throws TokenException
	 */
	TokenSource create(
			TokenProcessor processor,
			Reader reader,
			boolean expandDTD,
			boolean expandGeneralEntities,
			int syntax,
			boolean loadOnDemand)
			throws TokenException;
	
	/**
	 * Creates a TokenSource.
	 * @param processor
	 * @param reader
	 * @param expandDTD
	 * @param syntax Use TokenSourceFactory.SYNTAX_*.
	 * @param loadOnDemand
	 * @throws TokenException
	 */
	TokenSource create(
			TokenProcessor processor,
			Reader reader,
			boolean expandDTD,
			int syntax,
			boolean loadOnDemand)
			throws TokenException;
}
