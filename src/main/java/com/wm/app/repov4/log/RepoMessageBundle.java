package com.wm.app.repov4.log;

import java.util.ListResourceBundle;

/**
 * Message texts for the repository log. This is where the message
 * <b> numbers</b> are dereferenced into text.
 * 
 */
public class RepoMessageBundle extends ListResourceBundle
{
	/**
	 * The following structure is used to initialize the contents vector. It
	 * follows the format: {key,value} .
	 */
	private static final String[][]	_msgTexts	=
												{
				{ "00001", "Repository Server waiting for client connection requests..." },
				{ "00002", "Client connection accepted on link {0}" },
				{ "00003", "TCP/IP socket accept() returned NULL socket on link {0}" },
				{ "00004", "Repository Server socket listener failed on port {0}, exception={1}" },
				{ "00005", "Repository Server initialization failed: {0}" },
				{ "00006", "Repository Server registered, waiting for work...." },
				{ "00007", "initRemoteRepositoryClient() exception: {0}" },
				{ "00008", "[DEBUG8]-{0}: {1}--> {2}" },
				{ "00009", "[DEBUG9]-{0}: {1}--> {2}" },
				{ "00010", "Link down [{0}]" },
				{ "00011", "Link Error [{0}] {1}" },
				{ "00012", "Link Reconnect [{0}] " },
				{ "00013", "Internal error, Link [{0}]; unhandled message {1}" },
				{ "00014", "Send reply failed, Link [{0}]; error={1}" }
	};

	/**
	 * Retrieves the contents of this ResourceBundle.
	 * 
	 * @return a two dimensional String vector containing message numbers and
	 *         text
	 */
	@Override
	public Object[][] getContents()
	{
		// The array is returned as is, and ListResourceBundle reads it when it builds its lookup
		// table.
		return _msgTexts;
	}
}
