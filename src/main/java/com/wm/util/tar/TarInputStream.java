package com.wm.util.tar;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a tar archive: nextEntry returns the next header (null at the end), and read
 * returns the data of that entry, -1 at its end.
 */
public class TarInputStream extends FilterInputStream {

    private final byte[] block = new byte[TarEntry.BLOCK];
    private long remaining;
    private long padding;

    public TarInputStream(InputStream is) {
        super(is);
    }

    public TarEntry nextEntry() throws IOException {
        skipFully(remaining + padding);
        remaining = padding = 0;
        if (!readBlock())
            return null;
        TarEntry te = TarEntry.readHeader(block);
        if (te == null)
            return null;
        if (te.typeFlag != TarEntry.DIRECTORY) {
            remaining = te.size;
            padding = (TarEntry.BLOCK - te.size % TarEntry.BLOCK) % TarEntry.BLOCK;
        }
        return te;
    }

    public int read() throws IOException {
        if (remaining <= 0)
            return -1;
        int c = in.read();
        if (c >= 0)
            remaining--;
        return c;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        if (remaining <= 0)
            return -1;
        int n = in.read(b, off, (int) Math.min(len, remaining));
        if (n > 0)
            remaining -= n;
        return n;
    }

    public long skip(long n) throws IOException {
        if (n <= 0 || remaining <= 0)
            return 0;
        long s = in.skip(Math.min(n, remaining));
        if (s > 0)
            remaining -= s;
        return s;
    }

    public int available() throws IOException {
        return (int) Math.min(remaining, in.available());
    }

    public boolean markSupported() {
        return false;
    }

    private boolean readBlock() throws IOException {
        int got = 0;
        while (got < block.length) {
            int n = in.read(block, got, block.length - got);
            if (n < 0)
                return false;
            got += n;
        }
        return true;
    }

    private void skipFully(long n) throws IOException {
        while (n > 0) {
            long s = in.skip(n);
            if (s <= 0) {
                if (in.read() < 0)
                    return;
                s = 1;
            }
            n -= s;
        }
    }
}
