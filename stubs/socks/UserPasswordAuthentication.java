// Stand-in for jsocks (socks.UserPasswordAuthentication): SOCKS 5 username/password (RFC 1929).
package socks;

/**
 * Unlike the jsocks class, which implements Authentication and runs the username/password exchange
 * with the proxy, this stub only holds the pair.
 */
public class UserPasswordAuthentication {
    final String user;
    final String password;

    public UserPasswordAuthentication(String user, String password) {
        this.user = user;
        this.password = password == null ? "" : password;
    }
}
