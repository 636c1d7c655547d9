// Stand-in for the IAIK SSL library's client context (iaik.security.ssl.SSLClientContext).
package iaik.security.ssl;

import java.security.SecureRandom;

public class SSLClientContext extends SSLContext {
    public SSLClientContext() {
        this(new SecureRandom());
    }

    public SSLClientContext(SecureRandom random) {
        super(random);
    }
}
