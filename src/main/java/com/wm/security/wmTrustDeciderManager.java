/*
 * Holds one optional KeyAndCert and passes it to each wmTrustDecider it creates, which converts it
 * into its own IAIK credentials.
 */
package com.wm.security;

import iaik.security.ssl.KeyAndCert;

public class wmTrustDeciderManager implements TrustDeciderManager {
    
    protected KeyAndCert _kac;

    public Object createTrustDecider()
    {
        wmTrustDecider wmtd = new wmTrustDecider();
        wmtd.setKeyAndCert(_kac);
        return wmtd;
    }

    public void setKeyAndCert(Object kac)
    {
        // Objects of any other type are ignored, and the previous value is kept.
        if (kac == null || kac instanceof KeyAndCert)
            _kac = (KeyAndCert) kac;
    }
    
    public Object getKeyAndCert()
    {
        return _kac;
    }
}
