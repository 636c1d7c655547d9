// Stand-in for the maker's keystore accessor (com.webmethods.sc.security.keystoreaccessor.api.KeyStoresHelper):
// opens each store of a security configuration with java.security.KeyStore, the store password
// coming from the password manager under the store's handle.
package com.webmethods.sc.security.keystoreaccessor.api;

import com.webmethods.sc.WmSecureString;
import com.webmethods.sc.security.keystoreaccessor.api.config.SecurityConfigParams;
import com.webmethods.sc.security.keystoreaccessor.api.config.TrustStoreConfig;
import com.webmethods.sc.security.passman.PasswordManager;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class KeyStoresHelper {
    private final Map<String, KeyStoreWrapper> keyStores = new LinkedHashMap<String, KeyStoreWrapper>();
    private final Map<String, KeyStoreWrapper> trustStores = new LinkedHashMap<String, KeyStoreWrapper>();

    KeyStoresHelper(SecurityConfigParams params, PasswordManager pm) throws Exception {
        for (String name : params.listKeyStoreConfigNames())
            keyStores.put(name, open(params.getKeyStoreConfig(name), pm));
        for (String name : params.listTrustStoreConfigNames())
            trustStores.put(name, open(params.getTrustStoreConfig(name), pm));
    }

    private static KeyStoreWrapper open(TrustStoreConfig c, PasswordManager pm) throws Exception {
        KeyStore ks = c.getKeyStoreProviderName() == null ? KeyStore.getInstance(c.getKeyStoreType())
                : KeyStore.getInstance(c.getKeyStoreType(), c.getKeyStoreProviderName());
        char[] pw = null;
        if (c.getPasswordHandle() != null && pm != null) {
            WmSecureString s = pm.retrievePassword(c.getPasswordHandle());
            pw = s == null ? null : s.getChars();
        }
        InputStream in = c.getLocation() == null ? null : new FileInputStream(c.getLocation());
        try {
            ks.load(in, pw);
        } finally {
            if (in != null)
                in.close();
        }
        return new KeyStoreWrapper(c, ks);
    }

    public String[] listAllStoreNames() {
        List<String> all = new ArrayList<String>(keyStores.keySet());
        all.addAll(trustStores.keySet());
        return all.toArray(new String[all.size()]);
    }

    public KeyStoreWrapper getKeyStoreWrapper(String name) {
        return keyStores.get(name);
    }

    public KeyStoreWrapper getTrustStoreWrapper(String name) {
        return trustStores.get(name);
    }
}
