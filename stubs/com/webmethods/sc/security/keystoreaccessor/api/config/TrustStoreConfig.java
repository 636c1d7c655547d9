// Stand-in for the maker's keystore accessor settings (com.webmethods.sc.security.keystoreaccessor.api.config.TrustStoreConfig):
// where a store is, its type and provider, and the password manager handle of its password.
package com.webmethods.sc.security.keystoreaccessor.api.config;

public class TrustStoreConfig {
    private final String name;
    private String location;
    private String keyStoreType = "JKS";
    private String keyStoreProviderName;
    private String passwordHandle;

    public TrustStoreConfig(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getKeyStoreType() {
        return keyStoreType;
    }

    public void setKeyStoreType(String keyStoreType) {
        this.keyStoreType = keyStoreType;
    }

    /** The JCA provider of the store type, or null for the JDK's choice. */
    public String getKeyStoreProviderName() {
        return keyStoreProviderName;
    }

    public void setKeyStoreProviderName(String keyStoreProviderName) {
        this.keyStoreProviderName = keyStoreProviderName;
    }

    public String getPasswordHandle() {
        return passwordHandle;
    }

    public void setPasswordHandle(String passwordHandle) {
        this.passwordHandle = passwordHandle;
    }
}
