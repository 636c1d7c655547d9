// Stand-in for the IAIK ASN.1 library's algorithm identifier (iaik.asn1.structures.AlgorithmID).
// Callers only register names for an OID; the JDK's providers do the algorithms.
package iaik.asn1.structures;

import iaik.asn1.ObjectID;

public class AlgorithmID {
    private final ObjectID algorithm;
    private final String name;
    private final String implementationName;

    public AlgorithmID(String objectID, String name, String implementationName) {
        this.algorithm = new ObjectID(objectID);
        this.name = name;
        this.implementationName = implementationName;
    }
}
