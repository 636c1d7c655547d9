package com.wm.util;

/**
 * The text and severity of one log message, as registered from a message bundle.
 */
public class LogStringInfo {

	/** The message text, a MessageFormat pattern. */
	public String gLogString;

	/** The severity the message is logged with. */
	public int gSeverity;
}
