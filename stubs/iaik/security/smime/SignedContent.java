// Stand-in for the IAIK S/MIME library's signed content (iaik.security.smime.SignedContent). No S/MIME
// engine is served, so nothing here signs or verifies: it holds the signed entity's bytes as
// received, tells its S/MIME type, and writes the bytes back unchanged.
package iaik.security.smime;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SignedContent {
    private final String smimeType;
    private final byte[] data;

    public SignedContent(String smimeType, byte[] data) {
        this.smimeType = smimeType;
        this.data = data == null ? new byte[0] : data;
    }

    /** "signed-data" for multipart/signed, else the smime-type it was received with. */
    public String getSMimeType() {
        return smimeType;
    }

    public InputStream getInputStream() {
        return new ByteArrayInputStream(data);
    }

    public void writeTo(OutputStream os) throws IOException {
        os.write(data);
    }
}
