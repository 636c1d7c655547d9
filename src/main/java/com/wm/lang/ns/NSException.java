package com.wm.lang.ns;

import com.wm.util.LocalizedException;
import com.wm.util.LocalizedExceptionInfo;

/**
 * An error in a namespace node or its content (records, fields, schemas, services).
 */
public class NSException extends LocalizedException {

	public NSException() {
		super();
	}

	public NSException(LocalizedExceptionInfo info) {
		super(info);
	}

	public NSException(String s) {
		super(s);
	}

	public NSException(Throwable cause) {
		super(cause);
	}

	public NSException(String aBundleBaseName, String aBundleKey, ClassLoader aClassLoader) {
		super(aBundleBaseName, aBundleKey, aClassLoader);
	}

	public NSException(String aBundleBaseName, String aBundleKey, String aSubstitution, ClassLoader aClassLoader) {
		super(aBundleBaseName, aBundleKey, aSubstitution, aClassLoader);
	}

	public NSException(String aBundleBaseName, String aBundleKey, Object[] someSubstitutions, ClassLoader aClassLoader) {
		super(aBundleBaseName, aBundleKey, someSubstitutions, aClassLoader);
	}

	public NSException(String aBundleBaseName, String aBundleKey, Throwable cause, Object[] someSubstitutions, ClassLoader aClassLoader) {
		super(aBundleBaseName, aBundleKey, cause, someSubstitutions, aClassLoader);
	}

	public NSException(Class bundleClass, String bundleKey, String sourceID) {
		super(bundleClass, bundleKey, sourceID);
	}

	public NSException(Class bundleClass, String bundleKey, String sourceID, String substitution) {
		super(bundleClass, bundleKey, sourceID, substitution);
	}

	public NSException(Class bundleClass, String bundleKey, String sourceID, Object[] someSubstitutions) {
		super(bundleClass, bundleKey, sourceID, someSubstitutions);
	}

	public NSException(Class bundleClass, String bundleKey, String sourceID, Throwable cause, Object[] someSubstitutions) {
		super(bundleClass, bundleKey, sourceID, cause, someSubstitutions);
	}
}
