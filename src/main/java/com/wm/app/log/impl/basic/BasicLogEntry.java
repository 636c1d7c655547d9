package com.wm.app.log.impl.basic;

import com.wm.app.log.JournalLogData;
import com.wm.app.log.JournalLogEntry;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.util.JournalLogger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Represents a single journal log entry, with the capability of formatting
 * itself into IData, and of setting itself from IData.
 */
public class BasicLogEntry 
	extends JournalLogEntry
{
	// Entry-IData key names
	public final static String TIME = "logTime";
	public final static String BUNDLENAME = "logBundle";
	public final static String PRODID = "logProdId";
	public final static String MAJOR = "logMajor";
	public final static String MINOR = "logMinor";
	public final static String LEVEL = "logLevel";
	public final static String DFLTMSG = "logDfltMsg";
	public final static String PARMCOUNT = "logParmcnt";
	public final static String PARM = "logParm";

	// Default timestamp DateFormat
	public final static String DFLTDATEFORMAT = "yyyy-MM-dd HH:mm:ss z";
	/**
	 * Shared by every entry; SimpleDateFormat is not thread-safe, so the fallback path formats with
	 * it only while holding its lock.
	 */
	private static SimpleDateFormat _defaultDf = 
		new SimpleDateFormat(DFLTDATEFORMAT);

	// Message ID suffixes, based on level
	private final static String[] LEVELSUFFIX =
		{"C","E","W","I","D","V"};

	/**
	 *  The IS node which generated this entry.
	 */
	private String _systemId;

	/**
	 *  The time that this entry was created.
	 */
	private Long _time = System.currentTimeMillis();

	/**
	 *  The name of the resource bundle to use to look up the message text.
	 *  May be null, if the message catalog was not used when this entry was
	 *  created.
	 */
	private String _bundle;

	/**
	 *  A short string that uniquely identifies the product that generated
	 *  the entry, or null if there is no product code.
	 */
	private String _productId;

	/**
	 *  The major message code.
	 */
	private Integer _major;

	/**
	 *  The minor message code.
	 */
	private Integer _minor;

	/**
	 *  The severity level of the entry.
	 */
	private Integer _level;

	/**
	 *  A default value for the message text, used when the message text
	 *  can't be found in the resource bundle.
	 */
	private String _dfltTxt;

	/**
	 *  The parameters for the message text; may be null.
	 */
	private Object[] _parms;

	/**
	 * Constructor for an empty LogEntry
	 */
	public BasicLogEntry() {
		// Level 0 must be set before cloneArray runs, since it reads _level for Throwable
		// parameters.
		this(null, null, 0, 0, JournalLogger.CRITICAL, null, null);
	}

	/**
	 * See the corresponding parameter descriptions for the <code>getXXX()</code>
	 * methods in the <code>JournalLogEntry</code> class
	 */
	public BasicLogEntry(String bundle, String productId, int majorCode,
		int minorCode, int level, String dfltTxt, Object[] parms) {
		this(bundle, productId, majorCode, minorCode, level, dfltTxt, parms, 
			true);
	}

	/**
	 * See the corresponding parameter descriptions for the <code>getXXX()</code>
	 * methods in the <code>JournalLogEntry</code> class
	 *
	 * @param lookupByMajor Indicates if this entry should use messaging
	 *   catalog lookup by major code or minor code.
	 */
	public BasicLogEntry(String bundle, String productId, int majorCode,
		int minorCode, int level, String dfltTxt, Object[] parms, 
		boolean lookupByMajor) {
		_bundle = bundle;
		_productId = productId;
		_major = majorCode;
		_minor = minorCode;
		// _level is assigned before cloneArray because cloneArray reads it.
		_level = level;
		_dfltTxt = dfltTxt;
		_parms = cloneArray(parms);
		_lookupByMajor = lookupByMajor;
	}

	/**
	 * Gets the name of the Integration Server which generated this entry.
	 */
	public String getSystemId() {
		return _systemId;
	}

	public String getBundleBase() {
		return _bundle;
	}

	public String getProductId() {
		return _productId;
	}

	public int getMajor() {
		return _major.intValue();
	}

	public int getMinor() {
		return _minor.intValue();
	}

	public int getLevel() {
		return _level.intValue();
	}

	public String getDefaultText() {
		return _dfltTxt;
	}

	public Object[] getParms() {
		return _parms;
	}

	/**
	 * Gets the message text for this entry.  The returned string will be the
	 * fully formed message (i.e. all parameters will be substituted) and will
	 * contain the timestamp of when the entry was created.
	 *
	 * @param loc	The Locale to use for the text.  If <code>loc</code> is 
	 *	<code>null</code>, gets the default Locale.
	 * @param loader	The ClassLoader to use with the resource bundle.  This 
	 *	parameter may be null.
	 * @param df	The DateFormat to use to format the timestamp.
	 * @return	The fully formatted message text.
	 */
	public String getMessage(Locale loc, ClassLoader loader, DateFormat df) {
		ResourceBundle b = null;
		String m = null;

		// If no specific Locale set, get/use the default Locale
		if(loc == null) {
			loc = Locale.getDefault();
		}

		// Try to look up the message text in the message catalog
		try {
			if (_bundle != null) {
				if (loader == null) {
					b = ResourceBundle.getBundle(_bundle,loc);
				} else {
					b = ResourceBundle.getBundle(_bundle,loc,loader);
				}
				// A missing bundle or key throws MissingResourceException, which is caught below
				// and leaves m null.
				m = b.getString(getBundleKey());
			}
		} catch (MissingResourceException e) {
		}

		// If message not found, use the fallback "default text"...
		if (m == null && _dfltTxt != null) {
			// With no bundle, m is only the prefixed default text; with no default text either,
			// format builds an ID-only message.
			m = "Message not found in \"" + _bundle + "\". " + _dfltTxt;
		}

		// Result is "<timestamp> <message>", e.g. "2000-01-01 12:00:00 GMT [PRD.0012.0034E] text".
		return new String(getTimestamp(df) + ' ' + format(m));
	}

	/**
	 * Formats this LogEntry as IData.
	 *
	 * @return Data which represents this entry.
	 */
	public IData getAsData() {
		IData data = JournalLogData.create();
		IDataCursor cursor = data.getCursor();

		int iParms;
		if (_parms != null) {
			iParms = _parms.length;
		} else {
			iParms = 0;
		}

		cursor.insertAfter(TIME, _time);
		cursor.insertAfter(BUNDLENAME, _bundle);
		cursor.insertAfter(PRODID, _productId);
		cursor.insertAfter(MAJOR, _major);
		cursor.insertAfter(MINOR, _minor);
		cursor.insertAfter(LEVEL, _level);
		cursor.insertAfter(DFLTMSG, _dfltTxt);
		// The parameter count goes in first so setFromData can size the array before it reads the
		// repeated logParm keys.
		cursor.insertAfter(PARMCOUNT, iParms);
		for (int i = 0; i < iParms; i++) {
			// Every parameter is stored under the same key logParm, so their order in the IData
			// carries their positions.
			cursor.insertAfter(PARM, _parms[i]);
		}
		cursor.destroy();

		return data;
	}

	/**
	 * Initializes this object with the values in a data object.
	 *
	 * @param data	The data object used for the initialization.
	 */
	public void setFromData(IData data) {
		IDataCursor cursor = data.getCursor();
		boolean rc;
		String key;
		int i;
		int cnt=0;

		// Find how many parameters there are (logParmcnt)
		i=0;
		if (cursor.first(PARMCOUNT)) {
			cnt = ((Integer)cursor.getValue()).intValue();
		}
		// Done with logParmcnt: create space for the logParm values, which keep their types
		// (String, Number or Date)
		_parms = (cnt > 0) ? new Object[cnt] : null;

		// Look through the IData object's keys and copy in the values
		rc = cursor.first();
		while (rc) {
			key = cursor.getKey();
			if(key.equals(TIME)) {
				_time = (Long)cursor.getValue();
			} else if(key.equals(BUNDLENAME)) {
				_bundle = (String)cursor.getValue();
			} else if(key.equals(PRODID)) {
				_productId = (String)cursor.getValue();
			} else if(key.equals(MAJOR)) {
				_major = (Integer)cursor.getValue();
			} else if(key.equals(MINOR)) {
				_minor = (Integer)cursor.getValue();
			} else if(key.equals(LEVEL)) {
				_level = (Integer)cursor.getValue();
			} else if(key.equals(DFLTMSG)) {
				_dfltTxt = (String)cursor.getValue();
			} else if(key.equals(PARM)) {
				if (_parms != null) {
					// logParm values are filled in order of appearance; more logParm keys than
					// logParmcnt overflow the array.
					_parms[i++] = cursor.getValue();
				}
			}
			rc = cursor.next();
		}
		cursor.destroy();
	}

	/**
	 * Copies an array, converting values other than Strings, Numbers and
	 * Dates to Strings.
	 */
	private Object[] cloneArray(Object[] a) {
		Object[] a1 = null;
		if(a == null) return null;

		int len = a.length;
		a1 = new Object[len];
		Object o;
		for(int i = 0; i < len; i++) {
			o = a[i];
			if(o instanceof String ||
				o instanceof java.lang.Number || o instanceof Date) {
				a1[i] = o;
			} else if(o instanceof Throwable && _level.intValue() >= JournalLogger.DEBUG) {
				a1[i] = getStackTrace((Throwable)o);
			} else if(o == null) {
				// Null parameters become empty strings so formatting never prints "null".
				a1[i] = "";
			} else {
				a1[i] = o.toString();
			}
		}
		return a1;
	}
	/**
	 * Gets the stack trace from a throwable.
	 */
	private String getStackTrace(Throwable t) {
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	/**
	 * Formats the message text
	 */
	private String format(String msgformat) {
		String s = null;

		int iParms;
		if (_parms == null) {
			iParms = 0;
		} else {
			iParms = _parms.length;
		}

		if (msgformat != null) {
			try {
				MessageFormat mf = new MessageFormat(msgformat);
				if (_productId == null) {
					// MessageFormat treats a null argument array as no arguments, leaving
					// placeholders unreplaced.
					s = mf.format(_parms);
				} else {
					StringBuffer sb = new StringBuffer();
					sb.append(getMessageId());
					sb.append(' ');
					sb.append(mf.format(_parms));
					s = sb.toString();
				}
			} catch (Exception e) {
				// The message format can't be handled, so just put the
				// basic ID in front, and return it.
				if (msgformat != null) {
					if (_productId == null) {
						s = msgformat;
					} else {
						s = getMessageId() + " " + msgformat;
					}
				}
			}
		}

		if (s == null) {
			// No message text was found: keep the message ID, then
			// include the data as parameters
			StringBuffer sb = new StringBuffer();
			sb.append(getMessageId());
			sb.append("  Message not found in \"");
			sb.append(_bundle);
			sb.append("\".");
			// Builds " 0={0} 1={1}..." so each raw parameter is still shown with its index.
			for (int i=0; i < iParms; i++) {
				sb.append(' ');
				sb.append(i);
				sb.append("={");
				sb.append(i);
				sb.append('}');
			}
			MessageFormat mf = new MessageFormat(sb.toString());
			s = mf.format(_parms);
		}

		return s;
	}

	private boolean _lookupByMajor;
	/**
	 * Gets the key that is used to find the message string in the message
	 * bundle: "major.minor" when looking up by major code, otherwise just
	 * the minor code.
	 */
	private String getBundleKey() {
		if (_lookupByMajor)
			return new String(_major + "." + _minor);
		else
			return new String(_minor+"");
	}

	private String getMessageId() {
		StringBuffer sb = new StringBuffer();
		sb.append('[');
		sb.append(_productId);
		sb.append('.');

		// Left-pad the codes to a fixed width
		appendIntPadded(sb,_major,4);

		sb.append('.');
		appendIntPadded(sb,_minor,4);

		int lev = _level.intValue();
		// Levels 0-4 use C, E, W, I, D; above 4 the suffix is V plus the excess, e.g. level 6
		// gives "V2". A negative level throws ArrayIndexOutOfBoundsException.
		if (lev <= 4) {
			sb.append(LEVELSUFFIX[lev]);
		} else {
			sb.append(LEVELSUFFIX[5]);
			sb.append(lev-4);
		}

		sb.append(']');
		return new String(sb);
	}

	private void appendIntPadded(StringBuffer sb, Integer in, int width) {
		String s = in.toString();
		// Pads with leading zeros, e.g. 12 at width 4 gives "0012"; longer values are not cut. A
		// negative value pads before the minus sign, e.g. -5 gives "00-5".
		int pads = width-s.length();
		if (pads > 0) {
			while (pads-- > 0) {
				sb.append('0');
			}
		}
		sb.append(s);
	}

	/**
	 * Gets a timestamp for the message
	 */

	private String getTimestamp(DateFormat df) {
		String ret = null;
		if (df != null) {
			try {
				// A DateFormat that throws falls back to the default format below instead of
				// failing the message.
				ret = df.format(new Date(_time.longValue()));
			} catch (Exception e) {
			}
		}
		if (ret == null) {
			synchronized (_defaultDf) {
				ret = _defaultDf.format(new Date(_time.longValue()));
			}
		}
		return ret;
	}

}
