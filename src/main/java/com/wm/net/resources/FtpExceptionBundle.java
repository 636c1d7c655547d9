/*
 * Maps FTP error codes to English message patterns for a resource bundle. Each public constant is
 * a numeric code turned into its decimal string, and that string is the key of one row in the
 * static contents table, which getContents hands to the superclass. Patterns with {0} or {1} take
 * arguments supplied by the caller; the rest are fixed text. getFacility reports 64 alongside the
 * codes.
 */
package com.wm.net.resources;

import com.wm.util.B2BListResourceBundle;

public class FtpExceptionBundle extends B2BListResourceBundle {
	
	/**
	 * String.valueOf(9001) yields the key "9001". The codes run from 9001 to 9019 with no gaps, so
	 * the next unused value is 9020, and a new code needs both a constant here and a row in
	 * contents.
	 */
	public static final String FTP_CONNECT_ERROR = String.valueOf(9001);
	public static final String FTP_INVALID_HOST_PORT = String.valueOf(9002);
	public static final String FTP_PROXY_ERR = String.valueOf(9003);
	public static final String FTP_SERVER_CONNECT_ERR = String.valueOf(9004);
	public static final String FTP_LOGIN_FAILED = String.valueOf(9005);
	public static final String FTP_SITE_FAILED = String.valueOf(9006);
	public static final String FTP_OPEN_FAILED = String.valueOf(9007);
	public static final String FTP_PORT_FAILED = String.valueOf(9008);
	public static final String FTP_INVALID_DATA_CH = String.valueOf(9009);
	public static final String FTP_ACCEPT_ERR = String.valueOf(9010);
	public static final String FTP_CMD_ERR = String.valueOf(9011);
	public static final String FTP_SOCKET_CLOSE_ERR = String.valueOf(9012);
	public static final String FTP_WELCOME_MSG_ERR = String.valueOf(9013);
	public static final String FTP_FTP_SEND_ERR = String.valueOf(9014);
	public static final String FTP_AUTH_CMD_ERR = String.valueOf(9015);
	public static final String FTP_SSL_SETUP_ERR = String.valueOf(9016);
	public static final String FTP_PBSZ_CMD_ERROR = String.valueOf(9017);
	public static final String FTP_PROT_CMD_ERROR = String.valueOf(9018);
	public static final String FTP_EPRT_FAILED = String.valueOf(9019);
	
	/**
	 * Returns 64, the same facility value as the network bundle in this package. The facility
	 * alone does not tell the two apart; their code ranges (9001 to 9019 here, 9306 to 9335 there)
	 * do not overlap.
	 */
	public int getFacility() {
			return 64;
	}


	/**
	 * Returns the shared static table itself rather than a copy, so every instance exposes the
	 * same rows.
	 */
	protected Object[][] getContents() {
		return this.contents;
	}
	
	/**
	 * Each row pairs a key with a pattern. The row order differs from the constant order (9013
	 * comes before 9005), so nothing here ties a code to its row position. Every one of the 19
	 * constants above has exactly one row.
	 */
	static final Object[][] contents = {
		{FTP_CONNECT_ERROR, 		"Could not connect to ftp server: {0}"},
		{FTP_INVALID_HOST_PORT,     "FTP host name or port number is not specified"},
		{FTP_PROXY_ERR,             "Fail to connect to FTP proxy: {0}+ port: {1}"},	
		{FTP_SERVER_CONNECT_ERR,    "Fail to connect to FTP server: {0}  port: {1}"},
		{FTP_WELCOME_MSG_ERR,       "{0}"},				
		{FTP_LOGIN_FAILED,          "{0}"},
		{FTP_SITE_FAILED,           "{0}"},
		{FTP_OPEN_FAILED,           "{0}"},	
		{FTP_PORT_FAILED,           "FTP PORT command failed"},	
		{FTP_INVALID_DATA_CH,       "Invalid Data Channel"},		
		{FTP_ACCEPT_ERR,            "{0}"},
		{FTP_CMD_ERR,               "Command {0} failed"},	
		{FTP_SOCKET_CLOSE_ERR,      "Socket close err. {0}"},
		{FTP_FTP_SEND_ERR,          "Content must be of type byte[], String or InputStream"},
		{FTP_AUTH_CMD_ERR,          "FTP AUTH command failed with error code {0}"},
		{FTP_SSL_SETUP_ERR,         "FTP AUTH command failed with error {0}"},
		{FTP_PBSZ_CMD_ERROR,        "FTP PBSZ command failed with error code {0}"},
		{FTP_PROT_CMD_ERROR,        "FTP PROT command failed with error code {0}"},
		{FTP_EPRT_FAILED,			"FTP EPRT command failed with error {0}"}
	};
}
