// Stand-in for the IAIK toolkit's line reader (iaik.utils.LineInputStream): reads lines ended by
// CR LF, LF or CR, and keeps the bytes of the last line and of its delimiter.
package iaik.utils;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

public class LineInputStream extends FilterInputStream {
    private byte[] buffer = new byte[0];
    private byte[] delimiter = new byte[0];

    public LineInputStream(InputStream in) {
        super(in instanceof PushbackInputStream ? in : new PushbackInputStream(in, 1));
    }

    /** The next line without its delimiter (ISO-8859-1), or null at end of input. */
    public String readLine() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b = in.read();
        if (b == -1)
            return null;
        delimiter = new byte[0];
        while (b != -1) {
            if (b == '\n') {
                delimiter = new byte[] { '\n' };
                break;
            }
            if (b == '\r') {
                int next = in.read();
                if (next == '\n') {
                    delimiter = new byte[] { '\r', '\n' };
                } else {
                    delimiter = new byte[] { '\r' };
                    if (next != -1)
                        ((PushbackInputStream) in).unread(next);
                }
                break;
            }
            line.write(b);
            b = in.read();
        }
        buffer = line.toByteArray();
        return new String(buffer, "ISO-8859-1");
    }

    /** The bytes of the last line read, without its delimiter. */
    public byte[] getBuffer() {
        return buffer;
    }

    /** The delimiter that ended the last line (empty at end of input). */
    public byte[] getLineDelimiter() {
        return delimiter;
    }
}
