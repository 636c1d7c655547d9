package com.wm.util.i18n;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * MessageFormatter is responsible for formatting internationalized messages with
 * support for variable substitution in messages. Messages are looked up in a single
 * resource bundle; supporting multiple languages requires dedicated formatter instances.<p>
 *
 */
public class MessageFormatter {

	private ResourceBundle bundle;

	/**
	 * Constructor. Creates an instance of formatter given a resource bundle instance
	 * @param bundle resource bundle
	 */
	public MessageFormatter(ResourceBundle bundle)
	{
		this.bundle = bundle;
	}

	/**
	 * Formats i18n message
	 * @param facility the message facility
	 * @param code message code w-in the facility
	 * @param args arguments to use for message substitution
	 * @return formatted message 
	 */
	public String format(int facility, int code, Object... args)
	{
		// The bundle key is "facility.code", so facility 12 and code 5 look up "12.5"; a missing
		// key makes getString throw MissingResourceException.
		StringBuffer sb = new StringBuffer().append(facility).append('.').append(code);
		String msg = bundle.getString(sb.toString());
		return format(msg, args);
	}
	
	/**
	 * Formats message
	 * @param msg the message
	 * @param args arguments to use for message substitution
	 * @return formatted message 
	 */
	public static String format(String msg, Object... args) {
			
		// MessageFormat treats single quotes as escapes, so a literal apostrophe in msg must be
		// written as two.
		return MessageFormat.format(msg, args);
	}

	/**
	 * Formats a message without arguments
	 * @param msg the message
	 * @return formatted message 
	 */
	public static String format(String msg) {
		
		// Passes an empty argument array so placeholders stay unfilled and quote escaping still
		// applies.
		return format(msg, new Object[] {});
	}
	
}
