/*
 * Maps HTTP, proxy, SSL, mail and URL error codes to English message patterns in
 * java.text.MessageFormat syntax. Each public constant is a numeric code rendered as its decimal
 * string, and each has one row in the static contents table, which getContents returns for lookup
 * by key. Most patterns take positional arguments such as {0}. A few are fixed text, or fragments
 * with no placeholders. getFacility reports 64, the same value as the FTP bundle, while the codes
 * here lie between 9306 and 9335.
 */
package com.wm.net.resources;

import com.wm.util.B2BListResourceBundle;

public class NetExceptionBundle extends B2BListResourceBundle {
    
	/**
	 * Returns the fixed facility value 64, which the FTP bundle also uses.
	 */
	public int getFacility() {
		return 64;
	}
	
	/**
	 * Keys are the decimal strings of the codes; for example, String.valueOf(9306) is "9306".
	 */
	public static final String CONNECTION_CLOSED          = String.valueOf(9306) ;
	public static final String INVALID_HTTP_RESP          = String.valueOf(9307) ;
	public static final String INVALID_HTTP_RESP_STATUS   = String.valueOf(9308) ;
	public static final String EXPECTED_HEADER_NAME       = String.valueOf(9309) ;
	/**
	 * EXPECTING, GOT and CONTEXT map to fragments that carry their own leading or trailing spaces
	 * and have no placeholders. EXPECTING_ERROR holds the whole expecting, got and context message
	 * as one pattern with five arguments, {0} to {4}.
	 */
	public static final String EXPECTING                  = String.valueOf(9310) ;
	public static final String GOT                        = String.valueOf(9311) ;
	public static final String CONTEXT                    = String.valueOf(9312) ;
	public static final String CANNOT_WRITE               = String.valueOf(9313) ;
	public static final String AUTH_REQUIRED              = String.valueOf(9314) ;
	/**
	 * This pattern ends in a colon and a space and has no placeholder, unlike AUTH_REQUIRED, which
	 * takes {0`. MessageFormat ignores unused arguments, so any argument passed with this key does
	 * not appear in the text; the same holds for NO_SSL_LIBS.
	 */
	public static final String PROXY_AUTH_REQUIRED        = String.valueOf(9315) ;
	public static final String MAX_REDIRECTS              = String.valueOf(9316) ;
	public static final String SSL_NOT_AVAILABLE          = String.valueOf(9317) ;
	public static final String NO_SSL_LIBS                = String.valueOf(9318) ;
	public static final String EMAIL_NO_RECPT             = String.valueOf(9319) ;
	public static final String MALFORMED_URL              = String.valueOf(9320) ;
	/**
	 * Its text matches EXPECTED_HEADER_NAME except for the lowercase first letter, and the two are
	 * separate keys with separate rows.
	 */
	public static final String EXPECTED_HDR_NAME          = String.valueOf(9321) ;
	public static final String EXPECTING_ERROR            = String.valueOf(9322) ;
	public static final String ILLEGAL_USE_WEBM_HTTPS     = String.valueOf(9323) ;
	public static final String SERVER_ERROR               = String.valueOf(9324) ;
	public static final String HTTP_HEADER_NOT_READ       = String.valueOf(9325) ;
	public static final String HTTP_HEADER_READ           = String.valueOf(9326) ;
	public static final String HTTP_HEADER_NOT_WRITTEN    = String.valueOf(9327) ;
	/**
	 * Code 9328 is not assigned: this constant jumps from 9327 to 9329. The highest code is 9335,
	 * so the next free value is 9336.
	 */
	public static final String HTTP_HEADER_WRITTEN        = String.valueOf(9329) ;
	public static final String PROXY_DISABLED             = String.valueOf(9330) ;
	public static final String PROXY_INVALID              = String.valueOf(9331) ;	
	/**
	 * These four patterns wrap their argument in doubled apostrophes, as PROXY_DISABLED and
	 * PROXY_INVALID also do. MessageFormat turns '' into a single apostrophe, so the argument md5x
	 * in INVALID_MESSAGEDIGEST_ALGO gives: MessageDigest algorithm 'md5x' not found.
	 */
	public static final String QOP_NOT_SUPPORTED 		= String.valueOf(9332) ;
	public static final String INVALID_MESSAGEDIGEST_ALGO = String.valueOf(9333) ;
	public static final String UNSUPPORTED_ENCODING		= String.valueOf(9334) ;
	public static final String QOP_CANNOTBE_USED		= String.valueOf(9335) ;
   

	/**
	 * Returns the static table itself rather than a copy, so all instances share one array.
	 */
	protected Object[][] getContents()  {
		return contents;
	}

	// err/warn codes mapped to message patterns
	// in java.text.MessageFormat syntax.
	static final Object[][] contents = {
		{CONNECTION_CLOSED,         "Connection was closed during read"},
		{INVALID_HTTP_RESP,         "Invalid HTTP Response type: {0}"},
		{INVALID_HTTP_RESP_STATUS,  "Invalid HTTP Response status"},
		{EXPECTED_HEADER_NAME,      "Expected a header name."},
		{EXPECTING,                 "Expecting "},
		{GOT,                       " got "},
		{CONTEXT,                   "context: "},
		{CANNOT_WRITE,              "Cannot write to output after opening input."},
		{AUTH_REQUIRED,             "Authorization Required: {0}"},
		{PROXY_AUTH_REQUIRED,       "Proxy Authorization Required: "},
		{MAX_REDIRECTS,             "Maximum redirects reached: {0}"},
		{SSL_NOT_AVAILABLE,         "SSL support not available"},
		{NO_SSL_LIBS,               "SSL libraries not installed: "},
		{EMAIL_NO_RECPT,            "No recipients to reply to"},
		{MALFORMED_URL,             "Malformed URL: {0}"},
		{EXPECTED_HDR_NAME,         "expected a header name."},
		{EXPECTING_ERROR,           "expecting {0} ({1}) got {2} ({3})\n" +
		                            "context: {4}\n"},
		{ILLEGAL_USE_WEBM_HTTPS,    "Illegal call to webMethods https protocol handler"},
		{SERVER_ERROR,              "Server Error: {0}"},
		{HTTP_HEADER_NOT_READ,	   "Attempt to read HTTP content before header has been read from the inputstream"},		
		{HTTP_HEADER_READ,		   "Attempt to read the HTTP header after it already has been read from the inputstream"},		
		{HTTP_HEADER_NOT_WRITTEN,	   "Attempt to write HTTP content before header has been written to the outputstream"},		
		{HTTP_HEADER_WRITTEN,		   "Attempt to write the HTTP header after it already has been written to the outputstream"},
		{PROXY_DISABLED, 		   "Proxy alias ''{0}'' is disabled."},
		{PROXY_INVALID, 			   "Invalid proxy alias ''{0}''."},
		{QOP_NOT_SUPPORTED,            "None of the qop methods is supported: ''{0}''."},
	    {INVALID_MESSAGEDIGEST_ALGO,   "MessageDigest algorithm ''{0}'' not found."},
	    {UNSUPPORTED_ENCODING,         "Error in generating digest response, Unsupported encoding ''{0}''."},
		{QOP_CANNOTBE_USED,            "qop option ''{0}'' can not be used with a non-repeatable entity."},


	};
}
