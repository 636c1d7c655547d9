/*
 * Adapts an IAIK X509Certificate to the X509CertIf interface by holding it in gCert and passing
 * each call through to it. Either initialize, which parses a certificate from a stream, or
 * setCertificate with an IAIK certificate must run first; until then gCert is null and every other
 * method throws NullPointerException. The validity and signature checks turn any exception into
 * false, and the DN getters wrap IAIK names in IAIKName.
 */
package com.wm.ext.iaik;

import com.wm.cert.X509CertIf;

import iaik.asn1.structures.Name;
import iaik.x509.X509Certificate;

import java.io.InputStream;
import java.security.Principal;
import java.security.PublicKey;
import java.util.Date;

public class IAIKCert implements X509CertIf {
    protected X509Certificate gCert = null;

    public void initialize(InputStream is) throws Exception {
        gCert = new X509Certificate(is);
    }

    public void setCertificate(Object _cert) {
        // Any other type, or null, is ignored and the current certificate stays in place.
        if (_cert instanceof X509Certificate)
            gCert = (X509Certificate)_cert;
    }

    public boolean checkValidity() {
        try {
            gCert.checkValidity();
            return true;
        } catch (Exception e) {};
        return false;
    }

    public boolean checkValidity(Date _date) {
        try {
            gCert.checkValidity(_date);
            return true;
        } catch (Exception e) {};
        return false;
    }

    public Principal getSubjectDN() {
        // The cast expects IAIK to return a Name here; any other Principal type throws
        // ClassCastException.
        return (Principal)new IAIKName((Name)gCert.getSubjectDN());
    }

    public Principal getIssuerDN() {
        return (Principal)new IAIKName((Name)gCert.getIssuerDN());
    }

    public Date getNotBefore() {
        return gCert.getNotBefore();
    }

    public Date getNotAfter() {
        return gCert.getNotAfter();
    }

    public PublicKey getPublicKey() {
        return gCert.getPublicKey();
    }

    public boolean verify() {
        // Checks the signature against the certificate's own public key, so this passes for a
        // certificate signed with its own key, such as a self-signed one.
        return verify(gCert.getPublicKey());
    }

    public boolean verify(PublicKey _key) {
        boolean res = false;
        try {
            gCert.verify(_key);
            res = true;
        } catch (Exception e) {};
        return res;
    }

    public int getVersion() {
        return gCert.getVersion();
    }

    public byte[] getFingerprint() {
        return gCert.getFingerprint();
    }
    
    public String toString() {
        return gCert.toString();
    }
}
