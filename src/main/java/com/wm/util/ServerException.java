package com.wm.util;

/**
 * A general exception of the server side classes, with a message from a bundle or a plain text.
 */
public class ServerException extends LocalizedException {

	public ServerException() {
		super();
	}

	public ServerException(LocalizedExceptionInfo info) {
		super(info);
	}

	public ServerException(String s) {
		super(s);
	}

	public ServerException(Throwable cause) {
		super(cause);
	}

	public ServerException(String aBundleBaseName, String aBundleKey, ClassLoader aClassLoader) {
		super(aBundleBaseName, aBundleKey, aClassLoader);
	}

	public ServerException(String aBundleBaseName, String aBundleKey, String aSubstitution, ClassLoader aClassLoader) {
		super(aBundleBaseName, aBundleKey, aSubstitution, aClassLoader);
	}

	public ServerException(String aBundleBaseName, String aBundleKey, Object[] someSubstitutions, ClassLoader aClassLoader) {
		super(aBundleBaseName, aBundleKey, someSubstitutions, aClassLoader);
	}

	public ServerException(String aBundleBaseName, String aBundleKey, Throwable cause, Object[] someSubstitutions, ClassLoader aClassLoader) {
		super(aBundleBaseName, aBundleKey, cause, someSubstitutions, aClassLoader);
	}

	public ServerException(Class bundleClass, String bundleKey, String sourceID) {
		super(bundleClass, bundleKey, sourceID);
	}

	public ServerException(Class bundleClass, String bundleKey, String sourceID, String substitution) {
		super(bundleClass, bundleKey, sourceID, substitution);
	}

	public ServerException(Class bundleClass, String bundleKey, String sourceID, Object[] someSubstitutions) {
		super(bundleClass, bundleKey, sourceID, someSubstitutions);
	}

	public ServerException(Class bundleClass, String bundleKey, String sourceID, Throwable cause, Object[] someSubstitutions) {
		super(bundleClass, bundleKey, sourceID, cause, someSubstitutions);
	}
}
