// Stand-in for the Entrust toolkit's provider set-up (com.entrust.toolkit.security.provider.Initializer).
// The JDK's own providers serve; the mode asked for is only kept.
package com.entrust.toolkit.security.provider;

public class Initializer {
    private static final Initializer INSTANCE = new Initializer();
    private int mode;

    public static Initializer getInstance() {
        return INSTANCE;
    }

    public void setProviders(int mode) {
        this.mode = mode;
    }
}
