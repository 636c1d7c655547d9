// Stand-in for the IAIK X.509 library's extended key usage extension
// (iaik.x509.extensions.ExtendedKeyUsage, OID 2.5.29.37): the key purpose OIDs of a certificate.
package iaik.x509.extensions;

import iaik.asn1.ObjectID;
import iaik.x509.V3Extension;

public class ExtendedKeyUsage extends V3Extension {
    public static final ObjectID oid = new ObjectID("2.5.29.37");
    public static final ObjectID serverAuth = new ObjectID("1.3.6.1.5.5.7.3.1");

    private final ObjectID[] keyPurposeIDs;

    public ExtendedKeyUsage(ObjectID[] keyPurposeIDs, boolean critical) {
        super(oid, critical);
        this.keyPurposeIDs = keyPurposeIDs;
    }

    public ObjectID[] getKeyPurposeIDs() {
        return keyPurposeIDs;
    }
}
