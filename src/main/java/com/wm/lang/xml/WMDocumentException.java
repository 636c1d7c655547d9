package com.wm.lang.xml;

import com.wm.lang.widl.WattException;
import com.wm.util.LocalizedExceptionInfo;

/**
 * An error found while parsing, building or querying an XML document. It is a WattException,
 * so the query classes (XQL, WQL) that declare WattException pass it on.
 */
public class WMDocumentException extends WattException {

	public WMDocumentException() {
		super();
	}

	public WMDocumentException(LocalizedExceptionInfo info) {
		super(info);
	}

	public WMDocumentException(String s) {
		super(s);
	}

	/**
	 * The message is taken by bundleKey from bundleClass, such as WMDocumentExceptionBundle. The
	 * substitutions fill its {0}, {1} placeholders.
	 */
	public WMDocumentException(Class bundleClass, String bundleKey, String sourceID) {
		super(bundleClass, bundleKey, sourceID);
	}

	public WMDocumentException(Class bundleClass, String bundleKey, String sourceID, String substitution) {
		super(bundleClass, bundleKey, sourceID, substitution);
	}

	public WMDocumentException(Class bundleClass, String bundleKey, String sourceID, Object[] someSubstitutions) {
		super(bundleClass, bundleKey, sourceID, someSubstitutions);
	}
}
