// Stand-in for the IAIK S/MIME library's canonicalizer hook (iaik.security.smime.Canonicalizer):
// brings content to canonical form (CRLF line ends) before it is signed or checked.
package iaik.security.smime;

import iaik.utils.LineInputStream;

import java.io.InputStream;
import java.io.OutputStream;

public interface Canonicalizer {
    OutputStream canonicalizeOutputStream(OutputStream output, String contentType, String encoding);

    InputStream canonicalizeInputStream(LineInputStream in, String boundary);
}
