package com.wm.lang.xml.token;

import java.io.Reader;

/**
 * TokenSourceFactory that returns a WMTokenSource.
 *
 */
public class WMTokenSourceFactory implements TokenSourceFactory {
	
	/**
	 * Constructs a TokenSource.
	 * @param processor The processor.
	 * @param reader The reader.
	 * @param expandDTD Whether or not to expand the DTD.
	 * @param syntax One of TokenSourceFactory.SYNTAX_*.
	 * @param loadOnDemand Whether or not to load on demand.
	 * @throws TokenException
	 */
	public TokenSource create(
			TokenProcessor processor,
			Reader reader,
			boolean expandDTD,
			int syntax,
			boolean loadOnDemand)
			throws TokenException {
		// The five-argument form does not pass expandGeneralEntities, so WMTokenSource applies its
		// own default for it.
		return new WMTokenSource(processor,
				reader,
				expandDTD,
				syntax,
				loadOnDemand);
	}
	
	/**
	 * Creates a TokenSource.
	 * @param processor The processor.
	 * @param reader The reader.
	 * @param expandDTD Whether or not to expand the DTD.
	 * @param expandGeneralEntities Whether or not to expand general entities.
	 * @param syntax One of TokenSourceFactory.SYNTAX_*.
	 * @param loadOnDemand Whether or not to load on demand.
	 * @throws TokenException
	 */
	public TokenSource create(
			TokenProcessor processor,
			Reader reader,
			boolean expandDTD,
			boolean expandGeneralEntities,
			int syntax,
			boolean loadOnDemand)
			throws TokenException {
		// All arguments are passed straight to WMTokenSource; a TokenException from its
		// constructor propagates to the caller.
		return new WMTokenSource(processor,
				reader,
				expandDTD,
				expandGeneralEntities,
				syntax,
				loadOnDemand);
	}

}
