// Stand-in for the maker's keystore accessor settings (com.webmethods.sc.security.keystoreaccessor.api.config.SecurityConfigParams):
// the keystores and truststores of one security configuration, by name.
package com.webmethods.sc.security.keystoreaccessor.api.config;

import java.util.LinkedHashMap;
import java.util.Map;

public class SecurityConfigParams {
    private final Map<String, KeyStoreConfig> keyStores = new LinkedHashMap<String, KeyStoreConfig>();
    private final Map<String, TrustStoreConfig> trustStores = new LinkedHashMap<String, TrustStoreConfig>();

    public void addKeyStoreConfig(KeyStoreConfig config) {
        keyStores.put(config.getName(), config);
    }

    public void addTrustStoreConfig(TrustStoreConfig config) {
        trustStores.put(config.getName(), config);
    }

    public String[] listKeyStoreConfigNames() {
        return keyStores.keySet().toArray(new String[keyStores.size()]);
    }

    public String[] listTrustStoreConfigNames() {
        return trustStores.keySet().toArray(new String[trustStores.size()]);
    }

    public KeyStoreConfig getKeyStoreConfig(String name) {
        return keyStores.get(name);
    }

    public TrustStoreConfig getTrustStoreConfig(String name) {
        return trustStores.get(name);
    }
}
