package com.wm.app.repov4.log;

import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Resolves message IDs to localized text through resource bundles, caching each bundle by name,
 * and falls back to a raw "id(p1,p2)" form whenever lookup or formatting fails.
 */
public class MessageFormatter
{
	/**
	 * A bundle name paired with its loaded bundle; _bundle stays null when the bundle cannot be
	 * found, and that is cached too, so the failed lookup is not retried.
	 */
	class BundleInfo
	{
		String			_name;
		ResourceBundle	_bundle	= null;

		public BundleInfo(String name)
		{
			_name = name;
			try
			{
				// Reads _locale from the outer formatter, so construct must set _locale before
				// creating the first BundleInfo.
				_bundle = ResourceBundle.getBundle(name, _locale);
			}
			catch (MissingResourceException e)
			{
			}
		}
	}

	private String				_defaultBundleName;
	private Locale				_locale;
	private List<BundleInfo>	_bundles;

	public MessageFormatter(String bundlename) throws MissingResourceException
	{
		construct(bundlename, (Locale) null);
	}

	public MessageFormatter(String bundlename, Locale loc)
			throws MissingResourceException
	{
		construct(bundlename, loc);
	}

	private void construct(String dfltBundleName, Locale loc)
			throws MissingResourceException
	{
		// A Vector is used so that concurrent findBundle calls do not corrupt the list itself,
		// although the find-then-add sequence is still not atomic.
		_bundles = new Vector<BundleInfo>();
		if (loc != null)
		{
			_locale = loc;
		}
		else
		{
			_locale = Locale.getDefault();
		}
		_defaultBundleName = dfltBundleName;
		// The default bundle is loaded eagerly. A missing default bundle is swallowed rather than
		// thrown, so format later reports "not found".
		_bundles.add(new BundleInfo(dfltBundleName));
	}

	/**
	 * Find the named resource bundle from our list of known ones. If not found,
	 * create one and add it to the list.
	 * 
	 * @param name
	 *            the name of the resource bundle you are looking for.
	 * @return a BundleInfo instance for the named resource bundle
	 */
	public BundleInfo findBundle(String name)
	{
		BundleInfo ret = null;
		BundleInfo bi = null;
		int size = _bundles.size();
		int i;
		for (i = 0; i < size; i++)
		{
			bi = _bundles.get(i);
			// Names are matched exactly, so differing case or spacing creates a separate cached
			// entry.
			if (name.equals(bi._name))
				break;
		}
		if (i < size)
		{
			ret = bi;
		}
		if (ret == null)
		{
			ret = new BundleInfo(name);
			_bundles.add(ret);
		}
		return ret;
	}

	/**
	 * Lookup the message ID inside of the message's resource bundle (or the
	 * default one) and substitute into it the parameter values of the message.
	 * 
	 * @param mo
	 *            the MessageObject instance containing the message ID and the
	 *            substitution parms
	 * @return a String containing the formatted message
	 */
	public String format(MessageObject mo)
	{
		ResourceBundle rb = null;

		/* Retrieve relevant fields for this message */
		String id = mo.getId();
		String[] parms = mo.getParms();
		String bundleName = mo.getBundleName();

		if (bundleName == null)
		{
			bundleName = _defaultBundleName;
		}
		BundleInfo bi = findBundle(bundleName);
		if (bi != null)
		{
			rb = bi._bundle;
		}

		/* If no bundle was found, then go with "raw" format. */
		String ret;

		if (rb == null)
		{
			ret = new String(formatRaw(mo) + " (MessageFormatter: "
					+ "message bundle '" + bundleName + "' not found)");
		}
		else
		{
			try
			{
				String s = rb.getString(id);
				if (parms == null)
				{
					ret = s;
				}
				else
				{
					for (int i = 0; i < parms.length; i++)
					{
						// Null parameters are replaced with the text "null" in the caller's own
						// array, because getParms exposes the MessageObject's array directly.
						if (parms[i] == null)
						{
							parms[i] = "null";
						}
					}
					// Apostrophes in bundle text are quote characters for MessageFormat, and
					// placeholders with no matching parameter are printed as written.
					ret = MessageFormat.format(s, (Object[]) parms);
				}
			}
			catch (MissingResourceException e)
			{
				ret = new String(formatRaw(mo) + " (MessageFormatter: "
						+ "message ID not found)");
			}
			catch (IllegalArgumentException e)
			{
				ret = new String(formatRaw(mo) + " (MessageFormatter: "
						+ "too few parameters)");
			}
		}
		return ret;
	}

	/**
	 * Format a MessageObject without any lookup of the message ID into a string
	 * buffer. The message ID and any parameters are printed as one string.
	 * Useful for error messages or bootstrap message where we may not have any
	 * message bundles.
	 * 
	 * @param mo
	 *            the MessageObject instance you want to format
	 * @return a String description of the given MessageObject
	 */
	public String formatRaw(MessageObject mo)
	{
		String[] parms = mo.getParms();
		// A null parameter array is treated as empty, giving for example "00005()".
		int size = (parms == null) ? 0 : parms.length;
		StringBuilder sb = new StringBuilder(mo.getId());
		sb.append('(');
		for (int i = 0; i < size; i++)
		{
			sb.append(parms[i]);
			// Commas go only between parameters, so ["a","b"] yields "00002(a,b)".
			if (i + 1 < size)
			{
				sb.append(',');
			}
		}
		sb.append(')');
		return sb.toString();
	}
}
