package com.wm.security.csrf;

import com.wm.util.Config;

import java.io.UnsupportedEncodingException;

/**
 * The cross-site request forgery guard of served pages: when it is on
 * (watt.server.xsrf.enabled), page templates get a script that adds the session's token
 * (secureCSRFToken) to the forms and links of the page.
 */
public class CSRFGuardJS {

	private static final CSRFGuardJS instance = new CSRFGuardJS();

	/**
	 * Reads the token from the secureCSRFToken cookie and URL-decodes it. It yields null when the
	 * cookie is absent.
	 */
	private static final String HEADER =
		"<script type=\"text/javascript\">\n" +
		"var _wmCsrfInsert = _IS_NEED_TO_INSERT_CSRF_TOKEN_;\n" +
		"function _wmCsrfToken() { var m = document.cookie.match(/(?:^|; )secureCSRFToken=([^;]*)/); return m ? decodeURIComponent(m[1]) : null; }\n" +
		"</script>";

	/**
	 * Adds one hidden secureCSRFToken input to each form already in the document. It does nothing
	 * when insertion is off or no token was found.
	 */
	private static final String FOOTER =
		"<script type=\"text/javascript\">\n" +
		"(function() { var t = _wmCsrfToken(); if (!_wmCsrfInsert || !t) return;\n" +
		"  var f = document.forms; for (var i = 0; i < f.length; i++) { var h = document.createElement('input');\n" +
		"    h.type = 'hidden'; h.name = 'secureCSRFToken'; h.value = t; f[i].appendChild(h); } })();\n" +
		"</script>";

	public static CSRFGuardJS getInstance() {
		return instance;
	}

	public boolean isCSRFGuardEnabled() {
		return Config.getBooleanProperty(false, "watt.server.xsrf.enabled");
	}

	/** Whether pages at the URL need the token; pages listed in watt.server.xsrf.exclude don't. */
	public boolean needToInsertToken(String url) {
		// A comma separated list of URL prefixes. Entries are trimmed and blank ones ignored, so
		// "/a/, ,/b/" excludes URLs starting with "/a/" or "/b/".
		String exclude = Config.getProperty("watt.server.xsrf.exclude");
		// With no exclusion list, or no URL to test, the token is always needed.
		if (exclude == null || url == null)
			return true;
		// The match is a case-sensitive prefix test: "/static/x.js" is excluded by "/static/" but
		// not by "/Static/".
		for (String e : exclude.split(","))
			if (e.trim().length() > 0 && url.startsWith(e.trim()))
				return false;
		return true;
	}

	public byte[] getJsHeaderContent() throws UnsupportedEncodingException {
		// UTF-8 is always supported, so the declared exception does not occur in practice.
		return HEADER.getBytes("UTF-8");
	}

	public byte[] getJsFooterContent() throws UnsupportedEncodingException {
		return FOOTER.getBytes("UTF-8");
	}
}
