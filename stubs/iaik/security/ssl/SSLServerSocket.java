// Stand-in for the IAIK SSL library's server socket (iaik.security.ssl.SSLServerSocket): accepts
// plain connections and hands each out as an SSLSocket in server mode over the given context.
package iaik.security.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class SSLServerSocket extends ServerSocket {
    private final SSLServerContext context;

    public SSLServerSocket(int port, SSLServerContext context) throws IOException {
        this(port, 50, null, context);
    }

    public SSLServerSocket(int port, int backlog, SSLServerContext context) throws IOException {
        this(port, backlog, null, context);
    }

    public SSLServerSocket(int port, int backlog, InetAddress address, SSLServerContext context) throws IOException {
        super(port, backlog, address);
        this.context = context;
    }

    public Socket accept() throws IOException {
        Socket s = super.accept();
        InetSocketAddress peer = (InetSocketAddress) s.getRemoteSocketAddress();
        return new SSLSocket(s, context, peer.getHostString(), peer.getPort(), false);
    }
}
