/*
 * Builds one space-separated string from the client cipher suites, using the custom list when
 * IaikSecureSocket reports one is set and the default list otherwise.
 */
package com.wm.net.email;

import com.wm.ext.iaik.IaikSecureSocket;

import iaik.security.ssl.CipherSuite;
import iaik.security.ssl.CipherSuiteList;

import java.util.ArrayList;

/**
 * Configurable Cipher Suites are used for establishing secure
 * connections between client and server application.
 */
public class ConfigurableCipherSuites {
	
	public static String getTokenizedCipherSuiteList()
	{
		CipherSuiteList suites = null;

		if ( IaikSecureSocket.isCustomClientCiphers() )
		{
			suites = IaikSecureSocket.getCustomClientCiphers();
		}
		else
		{
			suites = IaikSecureSocket.getDefaultClientCiphers();
		}
		
		CipherSuite[] cipherSuiteArray = suites.toArray();
		ArrayList<String> cipherStringList = new ArrayList<String>();
		
		// An empty or null array yields an empty string, so callers never get a leading separator.
		if ( cipherSuiteArray == null || cipherSuiteArray.length == 0 ) return "";
		
		// convert the cipher suites to a string equivalent
		for ( CipherSuite cipherSuiteEntry : cipherSuiteArray )
		{
			cipherStringList.add( cipherSuiteEntry.toString() );
		}
		
		// tokenize the list
		int index, size;
		String tokenizedCipherList = "";
		size = cipherStringList.size();
		
		// The first name goes in without a space, so the loop below only prefixes a space to the
		// later names.
		if ( size > 0 )
			tokenizedCipherList = tokenizedCipherList.concat( cipherStringList.get( 0 ) );
		
		index = 0;
		// The pre-increment skips index 0, which is already appended; for suites A, B and C this
		// gives "A B C".
		while ( ++index < size )
		{
			tokenizedCipherList = tokenizedCipherList.concat( " " );
			tokenizedCipherList = tokenizedCipherList.concat( cipherStringList.get( index ) );
		}
		
		return tokenizedCipherList;
	}
	
}
