// Stand-in for the IAIK S/MIME library's content handler of application/pkcs7-mime
// (iaik.security.smime.encrypted_content), named by the mailcap: enveloped data gives an
// EncryptedContent, other smime-types (signed-data, certs-only) a SignedContent.
package iaik.security.smime;

import java.io.IOException;

import javax.activation.DataSource;

public class encrypted_content extends SMimeContentHandler {
    public Object getContent(DataSource ds) throws IOException {
        String type = smimeType(ds.getContentType());
        byte[] data = read(ds.getInputStream());
        return "enveloped-data".equalsIgnoreCase(type) ? new EncryptedContent(data) : new SignedContent(type, data);
    }
}
