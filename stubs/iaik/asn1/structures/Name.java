// Stand-in for the IAIK ASN.1 library's distinguished name (iaik.asn1.structures.Name): wraps the
// JDK's X500Principal and reads its relative distinguished names through javax.naming.ldap.
package iaik.asn1.structures;

import iaik.asn1.ObjectID;

import java.security.Principal;
import java.util.ArrayList;
import java.util.List;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.security.auth.x500.X500Principal;

public class Name implements Principal {
    private final X500Principal principal;

    public Name(X500Principal principal) {
        this.principal = principal;
    }

    public String getName() {
        return principal.getName(X500Principal.RFC2253);
    }

    /** The first value of the given attribute type, or null. */
    public String getRDN(ObjectID type) {
        String[] values = getRDNs(type);
        return values.length == 0 ? null : values[0];
    }

    /** All values of the given attribute type, most significant first. */
    public String[] getRDNs(ObjectID type) {
        List<String> values = new ArrayList<String>();
        try {
            List<Rdn> rdns = new LdapName(getName()).getRdns();
            for (int i = rdns.size() - 1; i >= 0; i--) {
                String t = rdns.get(i).getType();
                if (t.equalsIgnoreCase(type.getID()) || t.equalsIgnoreCase("OID." + type.getID())
                        || t.equalsIgnoreCase(type.getShortName()))
                    values.add(String.valueOf(rdns.get(i).getValue()));
            }
        } catch (InvalidNameException e) {
            // X500Principal gives valid names
        }
        return values.toArray(new String[values.size()]);
    }

    public boolean equals(Object o) {
        if (o instanceof Name)
            return principal.equals(((Name) o).principal);
        if (o instanceof Principal) {
            try {
                return principal.equals(new X500Principal(((Principal) o).getName()));
            } catch (IllegalArgumentException e) {
                return false;
            }
        }
        return false;
    }

    public int hashCode() {
        return principal.hashCode();
    }

    public String toString() {
        return principal.getName(X500Principal.RFC1779);
    }
}
