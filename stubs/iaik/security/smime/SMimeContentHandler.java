// Part of the stand-in for the IAIK S/MIME library: the common work of its JavaBeans Activation
// content handlers (signed_content, encrypted_content, pkcs10_content), which the mailcap names by
// class. The content is read as raw bytes into the stand-in content objects and written back as is.
package iaik.security.smime;

import java.awt.datatransfer.DataFlavor;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataContentHandler;
import javax.activation.DataSource;
import javax.mail.internet.ContentType;

abstract class SMimeContentHandler implements DataContentHandler {

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int n;
        while ((n = in.read(b)) > 0)
            out.write(b, 0, n);
        return out.toByteArray();
    }

    /** The smime-type parameter of the content type, or "signed-data" for multipart/signed. */
    static String smimeType(String contentType) {
        try {
            ContentType ct = new ContentType(contentType);
            if (ct.match("multipart/signed"))
                return "signed-data";
            String t = ct.getParameter("smime-type");
            return t == null ? "signed-data" : t;
        } catch (Exception e) {
            return "signed-data";
        }
    }

    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[0];
    }

    public Object getTransferData(DataFlavor df, DataSource ds) throws IOException {
        return getContent(ds);
    }

    public void writeTo(Object obj, String mimeType, OutputStream os) throws IOException {
        if (obj instanceof SignedContent)
            ((SignedContent) obj).writeTo(os);
        else if (obj instanceof EncryptedContent)
            ((EncryptedContent) obj).writeTo(os);
        else if (obj instanceof byte[])
            os.write((byte[]) obj);
        else if (obj instanceof InputStream)
            os.write(read((InputStream) obj));
        else if (obj instanceof String)
            os.write(((String) obj).getBytes("ISO-8859-1"));
        else
            throw new IOException("Cannot write " + (obj == null ? null : obj.getClass().getName()) + " as " + mimeType);
    }
}
