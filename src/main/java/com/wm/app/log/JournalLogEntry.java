package com.wm.app.log;

import com.wm.data.IDataPortable;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Locale;

/**
 * One entry of the journal log: who logged it, its codes and level, and its message.
 */
public abstract class JournalLogEntry
	implements IDataPortable, Serializable
{
	public abstract String getProductId();

	public abstract int getMajor();

	public abstract int getMinor();

	public abstract int getLevel();

	public abstract Object[] getParms();

	/**
	 * Any of loc, loader and df may be null. getMessage() passes all three as null to get the
	 * defaults.
	 */
	public abstract String getMessage(Locale loc, ClassLoader loader, DateFormat df);

	/**
	 * The message in the default locale, with the default timestamp format.
	 */
	public String getMessage() {
		return getMessage(null, null, null);
	}
}
