// Stand-in for the IAIK SSL library's transport view (iaik.security.ssl.SSLTransport) that the session
// manager is handed.
package iaik.security.ssl;

public interface SSLTransport {
    boolean getUseClientMode();

    Object getRemotePeerId();
}
