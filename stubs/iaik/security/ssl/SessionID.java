// Stand-in for the IAIK SSL library's session id (iaik.security.ssl.SessionID): the id bytes of a
// JSSE session.
package iaik.security.ssl;

import java.util.Arrays;

public class SessionID {
    private final byte[] id;

    public SessionID(byte[] id) {
        this.id = id == null ? new byte[0] : id;
    }

    public byte[] getID() {
        return id;
    }

    public boolean equals(Object o) {
        return o instanceof SessionID && Arrays.equals(id, ((SessionID) o).id);
    }

    public int hashCode() {
        return Arrays.hashCode(id);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < id.length; i++)
            sb.append(String.format("%02x", id[i] & 0xff));
        return sb.toString();
    }
}
