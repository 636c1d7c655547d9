package com.wm.security;

/**
 * This class defines security credentials used by webMethods Integration Server as part of processing requests directed to Integration Server.
 *
 */

public class ClientSecurityCredentials {

    /**
     * Both aliases are stored exactly as given; null is accepted and kept until a setter replaces
     * it.
     */
    protected String keyStoreAlias;
    protected String keyAlias;

    /**
     * Creates the class instance with specified credentials defined by parameters:
     * @param keyStoreAlias		the alias for the keystore (File Alias) as defined in the Integration Server Keystores and Truststores facility.
     * @param keyAlias			the key alias name as defined in Integration Server.
     */
    public ClientSecurityCredentials(String keyStoreAlias, String keyAlias) {
        // No lookup or validation happens here, so an alias that names no keystore or key is only
        // found out by whatever later uses these credentials.
        this.keyStoreAlias = keyStoreAlias;
        this.keyAlias = keyAlias;
    }

    /**
     * Sets the keystore alias (File Alias) parameter as defined in the Integration Server Keystores and Truststores facility.
     *
     * @param alias Alias as defined in the Integration Server Keystores and Truststores facility.
     */
    public void setKeystoreAlias(String alias) {
        // The setter and getter spell "Keystore" while the field spells "keyStore"; both refer to
        // the same value.
        keyStoreAlias = alias;
    }

    /**
     * Returns the keystore alias (File Alias) parameter as defined in the Integration Server Keystores and Truststores facility.
     *
     * @return Keystore alias as defined in the Integration Server Keystores and Truststores facility.
     */
    public String getKeystoreAlias() {
        return keyStoreAlias;
    }

    /**
     * Sets the key alias name as defined in Integration Server.
     *
     * @param alias Key alias as defined in the Integration Server Keystores and Truststores facility.
     */
    public void setKeyAlias(String alias) {
        keyAlias = alias;
    }

    /**
     * Returns the key alias name as defined in Integration Server.
     *
     * @return Key alias as defined in the Integration Server Keystores and Truststores facility.
     */
    public String getKeyAlias() {
        return keyAlias;
    }
}
