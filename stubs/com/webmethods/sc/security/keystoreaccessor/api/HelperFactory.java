// Stand-in for the maker's keystore accessor entry point (com.webmethods.sc.security.keystoreaccessor.api.HelperFactory).
package com.webmethods.sc.security.keystoreaccessor.api;

import com.webmethods.sc.security.keystoreaccessor.api.config.SecurityConfigParams;
import com.webmethods.sc.security.passman.PasswordManager;

public class HelperFactory {
    /** Opens the stores of the configuration. */
    public static KeyStoresHelper getKeyStoresHelper(SecurityConfigParams params, PasswordManager pm) throws Exception {
        return new KeyStoresHelper(params, pm);
    }
}
