// Stand-in for the Entrust toolkit's provider (com.entrust.toolkit.security.provider.Entrust), which is
// not served: its default random source is the JDK's strong SecureRandom.
package com.entrust.toolkit.security.provider;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class Entrust {
    public static SecureRandom getDefaultSecureRandomInstance() {
        try {
            return SecureRandom.getInstanceStrong();
        } catch (NoSuchAlgorithmException e) {
            return new SecureRandom();
        }
    }
}
