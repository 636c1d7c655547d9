/*
 * Stand-in for the maker's factory of globalized logging events (outside code that can't be had
 * here).
 */
package com.webmethods.sc.logging.log4j;

import java.util.Map;

public class GlobalizedEventFactory {

	private static final GlobalizedEventFactory INSTANCE = new GlobalizedEventFactory();

	public static GlobalizedEventFactory getInstance() {
		return INSTANCE;
	}

	public GlobalizedEvent create(ClassLoader loader, String bundle, String messageKey, Object[] parms,
			String componentId, String subcomponentId, Map<String, String> properties) {
		return new GlobalizedEvent(loader, bundle, messageKey, parms, componentId, subcomponentId,
				properties);
	}
}
