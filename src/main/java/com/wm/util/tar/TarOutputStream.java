package com.wm.util.tar;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a tar archive: putNextEntry writes the header, write the data, closeEntry pads
 * the data to a full block, close writes the two zero blocks that end the archive.
 */
public class TarOutputStream extends FilterOutputStream {

    private final byte[] block = new byte[TarEntry.BLOCK];
    private long written;
    private boolean closed;

    public TarOutputStream(OutputStream os) {
        super(os);
    }

    public void putNextEntry(TarEntry te) throws IOException {
        te.writeHeader(block);
        out.write(block);
        written = 0;
    }

    public void write(int b) throws IOException {
        out.write(b);
        written++;
    }

    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
        written += len;
    }

    public void closeEntry() throws IOException {
        int pad = (int) (written % TarEntry.BLOCK);
        if (pad > 0)
            out.write(new byte[TarEntry.BLOCK - pad]);
        written = 0;
    }

    public void close() throws IOException {
        if (closed)
            return;
        closed = true;
        out.write(new byte[2 * TarEntry.BLOCK]);
        out.flush();
        out.close();
    }
}
