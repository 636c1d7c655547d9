// Stand-in for the IAIK S/MIME library's content handler of application/pkcs10 certificate requests
// (iaik.security.smime.pkcs10_content), named by the mailcap: the request's bytes as they are.
package iaik.security.smime;

import java.io.IOException;

import javax.activation.DataSource;

public class pkcs10_content extends SMimeContentHandler {
    public Object getContent(DataSource ds) throws IOException {
        return read(ds.getInputStream());
    }
}
