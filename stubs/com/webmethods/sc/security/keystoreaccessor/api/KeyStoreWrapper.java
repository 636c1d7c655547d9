// Stand-in for the maker's keystore accessor (com.webmethods.sc.security.keystoreaccessor.api.KeyStoreWrapper):
// a loaded java.security.KeyStore with the settings it was loaded from.
package com.webmethods.sc.security.keystoreaccessor.api;

import com.webmethods.sc.security.keystoreaccessor.api.config.TrustStoreConfig;

import java.security.KeyStore;

public class KeyStoreWrapper {
    private final TrustStoreConfig config;
    private final KeyStore keyStore;

    public KeyStoreWrapper(TrustStoreConfig config, KeyStore keyStore) {
        this.config = config;
        this.keyStore = keyStore;
    }

    public TrustStoreConfig getConfig() {
        return config;
    }

    public KeyStore getKeyStore() {
        return keyStore;
    }
}
