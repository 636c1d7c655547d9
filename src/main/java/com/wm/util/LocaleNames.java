package com.wm.util;

import com.softwareag.g11n.text.AcceptLanguage;
import com.softwareag.g11n.util.iContext;

import java.util.Locale;

/**
 * Resolves locales and localization contexts from Accept-Language style language lists.
 */
public class LocaleNames {

	
	public static Locale getLocale(String languages) {
		// Only null falls back to the JVM default; an empty string goes to AcceptLanguage.
		if (languages == null)
			return Locale.getDefault();
		else
			return AcceptLanguage.getLocale(languages);
	}

	public static iContext getIContext(String languages) {
		return AcceptLanguage.getIContext(languages);
	}
}
