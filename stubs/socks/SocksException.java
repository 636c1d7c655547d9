// Stand-in for jsocks (socks.SocksException), which is not served from a public registry: a refused
// or failed SOCKS request.
package socks;

import java.io.IOException;

public class SocksException extends IOException {
    private static final long serialVersionUID = 1L;

    public SocksException(String message) {
        super(message);
    }
}
