package com.wm.util;

/**
 * Rules of the message broker's names.
 */
public class BrokerUtil {

	/**
	 * Tells whether a name can be a field name of a broker document: it starts with a letter
	 * and holds only letters, digits and underscores.
	 */
	public static boolean validateFieldName(String name) {
		// Any Unicode letter or digit counts, not only ASCII. "a_1" passes, while "_a" and ""
		// fail.
		if (name == null || name.length() == 0 || !Character.isLetter(name.charAt(0)))
			return false;
		for (int i = 1; i < name.length(); i++) {
			char c = name.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '_')
				return false;
		}
		return true;
	}
}
