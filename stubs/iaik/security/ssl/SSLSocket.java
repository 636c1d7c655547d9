// Stand-in for the IAIK SSL library's socket (iaik.security.ssl.SSLSocket). It starts as the plain
// connected socket it is given and layers the JDK's TLS (javax.net.ssl) over it at the handshake:
// on startHandshake(), or on first I/O when auto handshake is on. Until then bytes go in clear, as
// FTPS's AUTH and SMTP's STARTTLS need.
package iaik.security.ssl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.security.cert.X509Certificate;

public class SSLSocket extends Socket implements SSLTransport {
    private final Socket plain;
    private final SSLContext context;
    private final String peerHost;
    private final int peerPort;
    private boolean clientMode;
    private boolean autoHandshake = true;
    private volatile javax.net.ssl.SSLSocket ssl;
    private InputStream in;
    private OutputStream out;

    public SSLSocket(String host, int port, SSLClientContext context) throws IOException {
        this(new Socket(host, port), context, host, port);
    }

    public SSLSocket(String host, int port, InetAddress localAddress, int localPort, SSLClientContext context)
            throws IOException {
        this(new Socket(host, port, localAddress, localPort), context, host, port);
    }

    public SSLSocket(Socket socket, SSLContext context) throws IOException {
        this(socket, context, hostOf(socket), socket.getPort());
    }

    public SSLSocket(Socket socket, SSLContext context, String peerHost, int peerPort) throws IOException {
        this(socket, context, peerHost, peerPort, true);
    }

    SSLSocket(Socket socket, SSLContext context, String peerHost, int peerPort, boolean clientMode) {
        this.plain = socket;
        this.context = context;
        this.peerHost = peerHost;
        this.peerPort = peerPort;
        this.clientMode = clientMode;
    }

    private static String hostOf(Socket s) {
        SocketAddress a = s.getRemoteSocketAddress();
        return a instanceof InetSocketAddress ? ((InetSocketAddress) a).getHostString() : null;
    }

    public void setAutoHandshake(boolean auto) {
        autoHandshake = auto;
    }

    public void setUseClientMode(boolean client) {
        clientMode = client;
    }

    public boolean getUseClientMode() {
        return clientMode;
    }

    public Object getRemotePeerId() {
        return plain.getRemoteSocketAddress() == null ? null : plain.getRemoteSocketAddress().toString();
    }

    public synchronized void startHandshake() throws IOException {
        if (ssl != null)
            return;
        // The handshake is the JDK's, run over the plain socket with autoClose on, rather than
        // IAIK's own protocol code.
        javax.net.ssl.SSLSocket s = context.layer(plain, peerHost, peerPort, clientMode);
        s.startHandshake();
        ssl = s;
    }

    private Socket active() throws IOException {
        if (ssl == null && autoHandshake)
            startHandshake();
        return ssl != null ? ssl : plain;
    }

    /** The peer's chain, end entity first, or null before the handshake or when none was sent. */
    public X509Certificate[] getPeerCertificateChain() {
        return ssl == null ? null : getSession().getPeerCertificateChain();
    }

    public Session getSession() {
        if (ssl == null) {
            try {
                startHandshake();
            } catch (IOException e) {
                throw SSLSocket.<RuntimeException>rethrow(e);
            }
        }
        return new Session(ssl.getSession());
    }

    /** Throws the handshake's own exception to the caller, though getSession() declares none. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T rethrow(Throwable t) throws T {
        throw (T) t;
    }

    public synchronized InputStream getInputStream() throws IOException {
        if (in == null) {
            in = new InputStream() {
                public int read() throws IOException {
                    return active().getInputStream().read();
                }

                public int read(byte[] b, int off, int len) throws IOException {
                    return active().getInputStream().read(b, off, len);
                }

                public int available() throws IOException {
                    return ssl == null ? plain.getInputStream().available() : ssl.getInputStream().available();
                }

                public void close() throws IOException {
                    SSLSocket.this.close();
                }
            };
        }
        return in;
    }

    public synchronized OutputStream getOutputStream() throws IOException {
        if (out == null) {
            out = new OutputStream() {
                public void write(int b) throws IOException {
                    active().getOutputStream().write(b);
                }

                public void write(byte[] b, int off, int len) throws IOException {
                    active().getOutputStream().write(b, off, len);
                }

                public void flush() throws IOException {
                    if (ssl != null)
                        ssl.getOutputStream().flush();
                    else
                        plain.getOutputStream().flush();
                }

                public void close() throws IOException {
                    SSLSocket.this.close();
                }
            };
        }
        return out;
    }

    public void connect(SocketAddress endpoint, int timeout) throws IOException {
        plain.connect(endpoint, timeout);
    }

    public void close() throws IOException {
        if (ssl != null)
            ssl.close();
        plain.close();
    }

    public void shutdownInput() throws IOException {
        if (ssl != null)
            ssl.close();
        else
            plain.shutdownInput();
    }

    public void shutdownOutput() throws IOException {
        if (ssl != null)
            ssl.close();
        else
            plain.shutdownOutput();
    }

    public InetAddress getInetAddress() {
        return plain.getInetAddress();
    }

    public InetAddress getLocalAddress() {
        return plain.getLocalAddress();
    }

    public int getPort() {
        return plain.getPort();
    }

    public int getLocalPort() {
        return plain.getLocalPort();
    }

    public SocketAddress getRemoteSocketAddress() {
        return plain.getRemoteSocketAddress();
    }

    public void setSoTimeout(int timeout) throws SocketException {
        plain.setSoTimeout(timeout);
    }

    public int getSoTimeout() throws SocketException {
        return plain.getSoTimeout();
    }

    public void setTcpNoDelay(boolean on) throws SocketException {
        plain.setTcpNoDelay(on);
    }

    public void setSoLinger(boolean on, int linger) throws SocketException {
        plain.setSoLinger(on, linger);
    }

    public void setSendBufferSize(int size) throws SocketException {
        plain.setSendBufferSize(size);
    }

    public boolean isConnected() {
        return plain.isConnected();
    }

    public boolean isClosed() {
        return plain.isClosed();
    }

    public boolean isInputShutdown() {
        return plain.isInputShutdown();
    }

    public boolean isOutputShutdown() {
        return plain.isOutputShutdown();
    }

    public String toString() {
        return "SSLSocket[" + plain + (ssl == null ? "" : ", " + ssl.getSession().getProtocol()) + "]";
    }
}
