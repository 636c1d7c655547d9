// Stand-in for jsocks (socks.Socks4Proxy): where a SOCKS 4 proxy is and the user id it is given.
package socks;

public class Socks4Proxy {
    final String host;
    final int port;
    final String user;

    public Socks4Proxy(String host, int port, String user) {
        this.host = host;
        this.port = port;
        this.user = user == null ? "" : user;
    }
}
