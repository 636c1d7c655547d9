// Stand-in for the IAIK S/MIME library's enveloped content (iaik.security.smime.EncryptedContent). No
// S/MIME engine is served, so nothing here decrypts: it holds the enveloped bytes as received and
// writes them back unchanged.
package iaik.security.smime;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EncryptedContent {
    private final byte[] data;

    public EncryptedContent(byte[] data) {
        this.data = data == null ? new byte[0] : data;
    }

    public InputStream getInputStream() {
        return new ByteArrayInputStream(data);
    }

    public void writeTo(OutputStream os) throws IOException {
        os.write(data);
    }
}
