package com.wm.security.keystore;

import com.webmethods.sc.security.keystoreaccessor.api.KeyStoreWrapper;
import com.webmethods.sc.security.keystoreaccessor.api.config.SecurityConfigParams;
import com.webmethods.sc.security.keystoreaccessor.api.config.TrustStoreConfig;

import java.security.KeyStore;

/**
 * A keystore or truststore alias as the server keeps it: the loaded store (none when it could not
 * be loaded, with the error message), its settings and the file they were read from.
 */
public class ISKeyStoreWrapper {

	private final KeyStoreWrapper wrapper;
	private TrustStoreConfig config;
	private String errorMessage;
	private String acl;
	/**
	 * False until setHsm is called. ISKeyStoreAccessorUtil.isHsm reads this flag.
	 */
	private boolean hsm;
	private SecurityConfigParams securityConfigParams;
	private String configFileName;

	/**
	 * A null wrapper stands for a store that could not be loaded. getKeyStore() then gives null,
	 * and config stays null until setConfig is called.
	 */
	public ISKeyStoreWrapper(KeyStoreWrapper wrapper) {
		this.wrapper = wrapper;
		// The settings are copied once from the wrapper. setConfig later changes only this field,
		// not the wrapped store's settings.
		if (wrapper != null)
			config = wrapper.getConfig();
	}

	/** The loaded store, or null. */
	public KeyStore getKeyStore() {
		// Asked of the wrapper on each call, not cached here.
		return wrapper == null ? null : wrapper.getKeyStore();
	}

	public TrustStoreConfig getConfig() {
		return config;
	}

	public void setConfig(TrustStoreConfig config) {
		this.config = config;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public void setAcl(String acl) {
		this.acl = acl;
	}

	public boolean isHsm() {
		return hsm;
	}

	public void setHsm(boolean hsm) {
		this.hsm = hsm;
	}

	public void setSecurityConfigParams(SecurityConfigParams securityConfigParams) {
		this.securityConfigParams = securityConfigParams;
	}

	public void setConfigFileName(String configFileName) {
		this.configFileName = configFileName;
	}
}
