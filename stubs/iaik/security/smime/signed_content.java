// Stand-in for the IAIK S/MIME library's content handler of multipart/signed and
// application/pkcs7-signature (iaik.security.smime.signed_content), named by the mailcap.
package iaik.security.smime;

import java.io.IOException;

import javax.activation.DataSource;

public class signed_content extends SMimeContentHandler {
    public Object getContent(DataSource ds) throws IOException {
        return new SignedContent(smimeType(ds.getContentType()), read(ds.getInputStream()));
    }
}
