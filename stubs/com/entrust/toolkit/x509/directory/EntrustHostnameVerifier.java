// Stand-in for the Entrust toolkit's host name check (com.entrust.toolkit.x509.directory.EntrustHostnameVerifier):
// matches a host name against the server certificate's DNS/IP subject alternative names, or its
// common name when it has none (RFC 2818, a leading "*." matches one label).
package com.entrust.toolkit.x509.directory;

import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

public class EntrustHostnameVerifier implements HostnameVerifier {

    public boolean verify(String host, SSLSession session) {
        try {
            return verifyServer(host, (X509Certificate[]) session.getPeerCertificates());
        } catch (SSLPeerUnverifiedException | ClassCastException e) {
            return false;
        }
    }

    public boolean verifyServer(String host, X509Certificate[] chain) {
        if (host == null || chain == null || chain.length == 0)
            return false;
        List<String> names = new ArrayList<String>();
        try {
            Collection<List<?>> alt = chain[0].getSubjectAlternativeNames();
            if (alt != null)
                for (List<?> entry : alt)
                    if (((Integer) entry.get(0)) == 2 || ((Integer) entry.get(0)) == 7)
                        names.add(String.valueOf(entry.get(1)));
        } catch (CertificateParsingException e) {
            return false;
        }
        if (names.isEmpty()) {
            try {
                for (Rdn rdn : new LdapName(chain[0].getSubjectX500Principal().getName()).getRdns())
                    if (rdn.getType().equalsIgnoreCase("CN"))
                        names.add(String.valueOf(rdn.getValue()));
            } catch (Exception e) {
                return false;
            }
        }
        for (String name : names)
            if (matches(host.toLowerCase(), name.toLowerCase()))
                return true;
        return false;
    }

    private static boolean matches(String host, String pattern) {
        if (pattern.startsWith("*.")) {
            int dot = host.indexOf('.');
            return dot > 0 && host.substring(dot).equals(pattern.substring(1));
        }
        return host.equals(pattern);
    }
}
