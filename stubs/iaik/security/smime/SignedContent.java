// Stand-in for the IAIK S/MIME library's signed content (iaik.security.smime.SignedContent). No S/MIME
// engine is served, so nothing here signs or verifies; the type lets a part's content be recognised
// as signed and tells its S/MIME type ("signed-data" or the smime-type it was made with).
package iaik.security.smime;

public class SignedContent {
    private final String smimeType;

    public SignedContent() {
        this("signed-data");
    }

    public SignedContent(String smimeType) {
        this.smimeType = smimeType;
    }

    public String getSMimeType() {
        return smimeType;
    }
}
