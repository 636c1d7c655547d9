// Stand-in for the IAIK SSL library's session cache hook (iaik.security.ssl.SessionManager). The
// JDK's JSSE keeps its own session cache, so this stand-in only holds the installed default.
package iaik.security.ssl;

public abstract class SessionManager {
    private static SessionManager defaultManager;

    public static synchronized void setDefault(SessionManager manager) {
        defaultManager = manager;
    }

    public abstract void cacheSession(SSLTransport transport, Session session);

    public abstract Session getSession(SSLTransport transport, Object sessionID);
}
