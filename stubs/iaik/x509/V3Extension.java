// Stand-in for the IAIK X.509 library's certificate extension (iaik.x509.V3Extension): an
// extension's OID and critical flag, read from the JDK's certificate.
package iaik.x509;

import iaik.asn1.ObjectID;

public class V3Extension {
    protected ObjectID oid;
    protected boolean critical;

    public V3Extension(ObjectID oid, boolean critical) {
        this.oid = oid;
        this.critical = critical;
    }

    public boolean isCritical() {
        return critical;
    }
}
