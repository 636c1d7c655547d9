// Stand-in for the IAIK S/MIME library's enveloped content (iaik.security.smime.EncryptedContent).
// No S/MIME engine is served; the type lets a part's content be recognised as encrypted.
package iaik.security.smime;

public class EncryptedContent {
    public EncryptedContent() {
    }
}
