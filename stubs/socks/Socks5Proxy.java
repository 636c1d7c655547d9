// Stand-in for jsocks (socks.Socks5Proxy): where a SOCKS 5 proxy is, and the username/password
// authentication (method 2) if one is set.
package socks;

public class Socks5Proxy {
    final String host;
    final int port;
    UserPasswordAuthentication auth;

    public Socks5Proxy(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public void setAuthenticationMethod(int method, UserPasswordAuthentication auth) {
        if (method == 2)
            this.auth = auth;
    }
}
