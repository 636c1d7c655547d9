/*
 * Stand-in for the maker's globalized logging event (outside code that can't be had here): a log
 * message kept as a bundle name, a message key and its parameters, formatted when it is read.
 */
package com.webmethods.sc.logging.log4j;

import java.text.MessageFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class GlobalizedEvent {

	private final ClassLoader loader;
	private final String bundle;
	private final String messageKey;
	private final Object[] parms;
	private final String componentId;
	private final String subcomponentId;
	private final Map<String, String> properties;
	private final Date createTime = new Date();

	GlobalizedEvent(ClassLoader loader, String bundle, String messageKey, Object[] parms,
			String componentId, String subcomponentId, Map<String, String> properties) {
		this.loader = loader;
		this.bundle = bundle;
		this.messageKey = messageKey;
		this.parms = parms;
		this.componentId = componentId;
		this.subcomponentId = subcomponentId;
		this.properties = properties;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public String getMessageKey() {
		return messageKey;
	}

	public String getComponentId() {
		return componentId;
	}

	public String getSubcomponentId() {
		return subcomponentId;
	}

	public Map<String, String> getOptionalProperties() {
		return properties;
	}

	/**
	 * The message of the key in the bundle, its parameters filled in; the key and the parameters
	 * where the bundle or the key can't be found.
	 */
	public String getMessage(Locale locale) {
		Locale loc = locale == null ? Locale.getDefault() : locale;
		String pattern = null;
		if (bundle != null) {
			try {
				ResourceBundle b = loader == null ? ResourceBundle.getBundle(bundle, loc)
						: ResourceBundle.getBundle(bundle, loc, loader);
				pattern = b.getString(messageKey);
			} catch (MissingResourceException e) {
				pattern = null;
			}
		}
		if (pattern == null) {
			StringBuilder sb = new StringBuilder(String.valueOf(messageKey));
			if (parms != null) {
				for (Object p : parms) {
					sb.append(' ').append(p);
				}
			}
			return sb.toString();
		}
		return parms == null ? pattern : new MessageFormat(pattern, loc).format(parms);
	}

	public String toString() {
		return getMessage(null);
	}
}
