// Stand-in for the IAIK X.509 library's certificate (iaik.x509.X509Certificate): a
// java.security.cert.X509Certificate that hands every call on to the JDK's certificate parsed from
// the same encoding, and gives its names as iaik.asn1.structures.Name.
package iaik.x509;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.Name;
import iaik.x509.extensions.ExtendedKeyUsage;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.CertificateParsingException;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class X509Certificate extends java.security.cert.X509Certificate {
    private static final long serialVersionUID = 1L;

    private final java.security.cert.X509Certificate cert;

    public X509Certificate(InputStream is) throws CertificateException {
        cert = (java.security.cert.X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(is);
    }

    public X509Certificate(byte[] encoded) throws CertificateException {
        this(new ByteArrayInputStream(encoded));
    }

    /** The extension with the given OID, or null; extended key usage comes as ExtendedKeyUsage. */
    public V3Extension getExtension(ObjectID oid) throws CertificateParsingException {
        if (cert.getExtensionValue(oid.getID()) == null)
            return null;
        Set<String> critical = cert.getCriticalExtensionOIDs();
        boolean isCritical = critical != null && critical.contains(oid.getID());
        // Only extended key usage becomes its own extension class here. Any other extension that
        // is present comes back as a bare V3Extension holding just its OID and critical flag,
        // whereas IAIK's certificate returns the parsed extension class registered for that OID.
        if (ExtendedKeyUsage.oid.equals(oid)) {
            List<String> purposes = cert.getExtendedKeyUsage();
            ObjectID[] ids = new ObjectID[purposes == null ? 0 : purposes.size()];
            for (int i = 0; i < ids.length; i++)
                ids[i] = new ObjectID(purposes.get(i));
            return new ExtendedKeyUsage(ids, isCritical);
        }
        return new V3Extension(oid, isCritical);
    }

    /** SHA-1 digest of the DER encoding. */
    public byte[] getFingerprint() {
        try {
            return MessageDigest.getInstance("SHA-1").digest(cert.getEncoded());
        } catch (Exception e) {
            return null;
        }
    }

    public Principal getSubjectDN() {
        return new Name(cert.getSubjectX500Principal());
    }

    public Principal getIssuerDN() {
        return new Name(cert.getIssuerX500Principal());
    }

    public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException {
        cert.checkValidity();
    }

    public void checkValidity(Date date) throws CertificateExpiredException, CertificateNotYetValidException {
        cert.checkValidity(date);
    }

    public int getVersion() {
        return cert.getVersion();
    }

    public BigInteger getSerialNumber() {
        return cert.getSerialNumber();
    }

    public Date getNotBefore() {
        return cert.getNotBefore();
    }

    public Date getNotAfter() {
        return cert.getNotAfter();
    }

    public byte[] getTBSCertificate() throws CertificateEncodingException {
        return cert.getTBSCertificate();
    }

    public byte[] getSignature() {
        return cert.getSignature();
    }

    public String getSigAlgName() {
        return cert.getSigAlgName();
    }

    public String getSigAlgOID() {
        return cert.getSigAlgOID();
    }

    public byte[] getSigAlgParams() {
        return cert.getSigAlgParams();
    }

    public boolean[] getIssuerUniqueID() {
        return cert.getIssuerUniqueID();
    }

    public boolean[] getSubjectUniqueID() {
        return cert.getSubjectUniqueID();
    }

    public boolean[] getKeyUsage() {
        return cert.getKeyUsage();
    }

    public List<String> getExtendedKeyUsage() throws CertificateParsingException {
        return cert.getExtendedKeyUsage();
    }

    public int getBasicConstraints() {
        return cert.getBasicConstraints();
    }

    public byte[] getEncoded() throws CertificateEncodingException {
        return cert.getEncoded();
    }

    public void verify(PublicKey key) throws CertificateException, NoSuchAlgorithmException, InvalidKeyException,
            NoSuchProviderException, SignatureException {
        cert.verify(key);
    }

    public void verify(PublicKey key, String sigProvider) throws CertificateException, NoSuchAlgorithmException,
            InvalidKeyException, NoSuchProviderException, SignatureException {
        cert.verify(key, sigProvider);
    }

    public String toString() {
        return cert.toString();
    }

    public PublicKey getPublicKey() {
        return cert.getPublicKey();
    }

    public boolean hasUnsupportedCriticalExtension() {
        return cert.hasUnsupportedCriticalExtension();
    }

    public Set<String> getCriticalExtensionOIDs() {
        return cert.getCriticalExtensionOIDs();
    }

    public Set<String> getNonCriticalExtensionOIDs() {
        return cert.getNonCriticalExtensionOIDs();
    }

    public byte[] getExtensionValue(String oid) {
        return cert.getExtensionValue(oid);
    }
}
