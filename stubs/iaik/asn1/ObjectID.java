// Stand-in for the IAIK ASN.1 library's object identifier (iaik.asn1.ObjectID), which is not served
// from a public registry: holds a dotted OID string and compares by it.
package iaik.asn1;

public class ObjectID {
    public static final ObjectID commonName = new ObjectID("2.5.4.3", "CN");
    public static final ObjectID country = new ObjectID("2.5.4.6", "C");
    public static final ObjectID organization = new ObjectID("2.5.4.10", "O");
    public static final ObjectID organizationalUnit = new ObjectID("2.5.4.11", "OU");

    private final String id;
    private final String shortName;

    public ObjectID(String id) {
        this(id, null);
    }

    private ObjectID(String id, String shortName) {
        this.id = id;
        this.shortName = shortName;
    }

    public String getID() {
        return id;
    }

    /** The RFC 2253 keyword of this OID, or null. */
    public String getShortName() {
        return shortName;
    }

    public boolean equals(Object o) {
        return o instanceof ObjectID && ((ObjectID) o).id.equals(id);
    }

    public int hashCode() {
        return id.hashCode();
    }

    public String toString() {
        return id;
    }
}
