package com.wm.util;

/**
 * The registration of a property change callback, handed back to unregister it.
 */
public class ServerPropertyCallbackHandle {

	final String pattern;
	final ServerPropertyChangeEvent callback;

	ServerPropertyCallbackHandle(String pattern, ServerPropertyChangeEvent callback) {
		this.pattern = pattern;
		this.callback = callback;
	}

	/** True when the property name matches the pattern: '*' stands for any text. */
	boolean matches(String name) {
		return matches(pattern, 0, name, 0);
	}

	/**
	 * For a '*', every split of the rest of the name, the empty one included, is tried. For
	 * example, "watt.net.*" matches both "watt.net.proxyHost" and "watt.net.".
	 */
	private static boolean matches(String p, int pi, String s, int si) {
		while (pi < p.length()) {
			char c = p.charAt(pi);
			if (c == '*') {
				for (int k = si; k <= s.length(); k++)
					if (matches(p, pi + 1, s, k))
						return true;
				return false;
			}
			if (si >= s.length() || s.charAt(si) != c)
				return false;
			pi++;
			si++;
		}
		// The whole name must be used up, so "a" does not match "ab".
		return si == s.length();
	}
}
