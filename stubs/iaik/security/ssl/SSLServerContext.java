// Stand-in for the IAIK SSL library's server context (iaik.security.ssl.SSLServerContext).
package iaik.security.ssl;

import java.security.SecureRandom;

public class SSLServerContext extends SSLContext {
    public SSLServerContext() {
        this(new SecureRandom());
    }

    public SSLServerContext(SecureRandom random) {
        super(random);
    }
}
