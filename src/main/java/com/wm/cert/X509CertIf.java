package com.wm.cert;

import java.io.InputStream;
import java.security.Principal;
import java.security.PublicKey;
import java.util.Date;

/**
 * Interface for package com.wm.cert, an adapter service interface for X.509 certificates
 */
public interface X509CertIf
{
    /**
     * Initialize the Certificate from input stream
     * @param in
     * @throws Exception
     */
    public void initialize(InputStream in) throws Exception;

    /**
     * Set the Certificate object
     * @param obj
     */
    public void setCertificate(Object obj);

    /**
     * @return true if validity check succeeded
     */
    public boolean checkValidity();

    /**
     * Checks validity at the given time instead of the current time.
     */
    public boolean checkValidity(Date now);

    public Principal getSubjectDN();

    public Principal getIssuerDN();

    public Date getNotBefore();

    public Date getNotAfter();

    /**
     * CertManager passes this key of a trusted CA to verify on a chain member.
     */
    public PublicKey getPublicKey();

    public boolean verify();

    /**
     * Returns true when this certificate's signature checks out against the given key.
     */
    public boolean verify(PublicKey key);

    public int getVersion();

    public byte[] getFingerprint();

    /**
     * @return Returns a printable representation of the certificate. (subject, issuer, etc)
     */
    public String toString();
}
