// Stand-in for the IAIK toolkit's helpers (iaik.utils.Util): the members the code calls only.
package iaik.utils;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

public class Util {
    private static String encoding = "ISO8859_1";

    /** Sets the character encoding used for strings made from bytes. */
    public static void setEncoding(String enc) {
        encoding = enc;
    }

    /** The chain as IAIK certificates, each parsed from the DER encoding of the given one. */
    public static iaik.x509.X509Certificate[] convertCertificateChain(X509Certificate[] chain) throws CertificateException {
        if (chain == null)
            return null;
        iaik.x509.X509Certificate[] out = new iaik.x509.X509Certificate[chain.length];
        for (int i = 0; i < chain.length; i++)
            out[i] = chain[i] instanceof iaik.x509.X509Certificate ? (iaik.x509.X509Certificate) chain[i]
                    : new iaik.x509.X509Certificate(chain[i].getEncoded());
        return out;
    }
}
