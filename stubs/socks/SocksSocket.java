// Stand-in for jsocks (socks.SocksSocket): a java.net.Socket that, on connect, connects to the SOCKS
// proxy and asks it for the destination (SOCKS 4a or SOCKS 5 CONNECT, RFC 1928/1929); after that
// the socket carries the destination's bytes.
package socks;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class SocksSocket extends Socket {
    private final Socks4Proxy v4;
    private final Socks5Proxy v5;

    /**
     * Both constructors ignore host and port and open no connection; the socket reaches the proxy,
     * and names the destination, only when connect(endpoint, timeout) is called with that
     * endpoint. jsocks' SocksSocket instead connects through the proxy to the given host and port
     * inside its constructor.
     */
    public SocksSocket(Socks4Proxy proxy, String host, int port) {
        v4 = proxy;
        v5 = null;
    }

    public SocksSocket(Socks5Proxy proxy, String host, int port) {
        v4 = null;
        v5 = proxy;
    }

    public void connect(SocketAddress endpoint, int timeout) throws IOException {
        InetSocketAddress dest = (InetSocketAddress) endpoint;
        super.connect(new InetSocketAddress(v4 != null ? v4.host : v5.host, v4 != null ? v4.port : v5.port), timeout);
        if (v4 != null)
            connect4(dest);
        else
            connect5(dest);
    }

    private void connect4(InetSocketAddress dest) throws IOException {
        OutputStream out = super.getOutputStream();
        byte[] user = v4.user.getBytes("ISO-8859-1");
        byte[] host = dest.getHostString().getBytes("ISO-8859-1");
        byte[] req = new byte[9 + user.length + host.length + 1];
        req[0] = 4;
        req[1] = 1;
        req[2] = (byte) (dest.getPort() >> 8);
        req[3] = (byte) dest.getPort();
        req[7] = 1; // 0.0.0.1: the proxy resolves the name (4a)
        System.arraycopy(user, 0, req, 8, user.length);
        System.arraycopy(host, 0, req, 9 + user.length, host.length);
        out.write(req);
        out.flush();
        byte[] reply = new byte[8];
        new DataInputStream(super.getInputStream()).readFully(reply);
        if (reply[1] != 90)
            throw new SocksException("SOCKS 4 request refused: " + (reply[1] & 0xff));
    }

    private void connect5(InetSocketAddress dest) throws IOException {
        OutputStream out = super.getOutputStream();
        DataInputStream in = new DataInputStream(super.getInputStream());
        out.write(v5.auth == null ? new byte[] { 5, 1, 0 } : new byte[] { 5, 2, 0, 2 });
        out.flush();
        int method = readReply(in, 2)[1] & 0xff;
        if (method == 2 && v5.auth != null) {
            byte[] u = v5.auth.user.getBytes("UTF-8");
            byte[] p = v5.auth.password.getBytes("UTF-8");
            out.write(1);
            out.write(u.length);
            out.write(u);
            out.write(p.length);
            out.write(p);
            out.flush();
            if (readReply(in, 2)[1] != 0)
                throw new SocksException("SOCKS 5 authentication failed");
        } else if (method != 0) {
            throw new SocksException("SOCKS 5 proxy accepts no offered authentication method");
        }
        byte[] host = dest.getHostString().getBytes("ISO-8859-1");
        out.write(new byte[] { 5, 1, 0, 3, (byte) host.length });
        out.write(host);
        out.write(dest.getPort() >> 8);
        out.write(dest.getPort());
        out.flush();
        byte[] head = readReply(in, 4);
        if (head[1] != 0)
            throw new SocksException("SOCKS 5 request refused: " + head[1]);
        int skip = head[3] == 1 ? 4 : head[3] == 4 ? 16 : in.readUnsignedByte();
        readReply(in, skip + 2);
    }

    private static byte[] readReply(DataInputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        in.readFully(b);
        return b;
    }
}
