// Stand-in for the maker's keystore accessor settings (com.webmethods.sc.security.keystoreaccessor.api.config.KeyStoreConfig):
// a store with private keys, each key alias with the handle of its key password.
package com.webmethods.sc.security.keystoreaccessor.api.config;

import java.util.LinkedHashMap;
import java.util.Map;

public class KeyStoreConfig extends TrustStoreConfig {
    private final Map<String, String> keyAliases = new LinkedHashMap<String, String>();

    public KeyStoreConfig(String name) {
        super(name);
    }

    public String[] getKeyAliasNames() {
        return keyAliases.keySet().toArray(new String[keyAliases.size()]);
    }

    public void addKeyAlias(String alias, String passwordHandle) {
        keyAliases.put(alias, passwordHandle);
    }

    /** The password manager handle of the key alias's password, or null. */
    public String lookupAliasHandle(String alias) {
        return keyAliases.get(alias);
    }
}
