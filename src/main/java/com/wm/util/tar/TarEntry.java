package com.wm.util.tar;

import java.io.UnsupportedEncodingException;

/**
 * One member of a tar archive: the 512-byte USTAR header that precedes the data.
 * Names longer than 100 bytes are split at a '/' into the prefix (155 bytes) and the name.
 */
public class TarEntry {

    /** Size of a header and of a data block. */
    public static final int BLOCK = 512;

    /** Type flag of a regular file, '0'. */
    public static final int REGULAR = '0';

    /** Type flag of a directory, '5'. */
    public static final int DIRECTORY = '5';

    String name;
    String prefix = "";
    int mode;
    long size;
    long mtime;
    int typeFlag = REGULAR;

    /**
     * Creates an entry for the given path; a path ending with '/' is a directory.
     */
    public TarEntry(String fullName) {
        setFullName(fullName);
        if (fullName.endsWith("/"))
            typeFlag = DIRECTORY;
        // Octal 0755 for directories, 0644 for files.
        mode = typeFlag == DIRECTORY ? 0755 : 0644;
        mtime = System.currentTimeMillis();
    }

    /**
     * For readHeader, which sets every field.
     */
    TarEntry() {
    }

    /** Sets name and prefix from a full path, splitting it when it does not fit in 100 bytes. */
    private void setFullName(String fullName) {
        prefix = "";
        name = fullName;
        if (fullName.length() > 100) {
            // The search starts at length - 2, so the trailing '/' of a directory is never the
            // cut.
            int cut = fullName.lastIndexOf('/', fullName.length() - 2);
            // Moves the cut left while the prefix is over 155 chars; stops at -1 once the name
            // after it passes 100, because moving left only makes the name longer. Lengths count
            // chars, not UTF-8 bytes.
            while (cut > 0 && (cut > 155 || fullName.length() - cut - 1 > 100))
                cut = cut > 155 ? fullName.lastIndexOf('/', cut - 1) : -1;
            // If no '/' fits, name keeps the whole path and is cut to 100 bytes when written.
            if (cut > 0) {
                prefix = fullName.substring(0, cut);
                name = fullName.substring(cut + 1);
            }
        }
    }

    /** The path as stored: prefix '/' name, or the name alone. */
    public String getFullName() {
        return prefix != null && prefix.length() > 0 ? prefix + "/" + name : name;
    }

    public String getName() { return name; }
    public String getPrefix() { return prefix; }
    public void setSize(long size) { this.size = size; }
    public void setMTime(long millis) { this.mtime = millis; }
    public int getTypeFlag() { return typeFlag; }
    public void setTypeFlag(int typeFlag) { this.typeFlag = typeFlag; }

    /** Writes the header into a 512-byte block. */
    void writeHeader(byte[] h) throws UnsupportedEncodingException {
        java.util.Arrays.fill(h, 0, BLOCK, (byte) 0);
        put(h, 0, 100, name);
        octal(h, 100, 8, mode);
        // uid and gid are written as 0.
        octal(h, 108, 8, 0);
        octal(h, 116, 8, 0);
        // A directory always records size 0.
        octal(h, 124, 12, typeFlag == DIRECTORY ? 0 : size);
        // The header holds seconds; milliseconds are dropped, and readHeader gives them back as 0.
        octal(h, 136, 12, mtime / 1000);
        h[156] = (byte) typeFlag;
        put(h, 257, 6, "ustar");
        h[263] = '0';
        h[264] = '0';
        put(h, 345, 155, prefix);
        // The checksum is computed with its own field as eight spaces, then stored as six digits
        // and a NUL; byte 155 keeps its space.
        for (int i = 148; i < 156; i++)
            h[i] = ' ';
        octal(h, 148, 7, checksum(h));
    }

    /** Reads a header block; returns null for the zero block that ends an archive. */
    static TarEntry readHeader(byte[] h) throws java.io.IOException {
        boolean zero = true;
        // Only an all-zero block ends the archive.
        for (int i = 0; i < BLOCK && zero; i++)
            zero = h[i] == 0;
        if (zero)
            return null;
        // A checksum mismatch means the block is not a header; the error carries the name field.
        long stored = parseOctal(h, 148, 8);
        if (stored != checksum(h))
            throw new com.wm.util.LocalizedIOException(com.wm.util.tar.resources.TarExceptionBundle.class,
                    com.wm.util.tar.resources.TarExceptionBundle.BAD_HEADER, "", string(h, 0, 100));
        TarEntry te = new TarEntry();
        te.name = string(h, 0, 100);
        te.mode = (int) parseOctal(h, 100, 8);
        te.size = parseOctal(h, 124, 12);
        te.mtime = parseOctal(h, 136, 12) * 1000;
        // A NUL type flag is read as a regular file.
        te.typeFlag = h[156] == 0 ? REGULAR : h[156];
        // The magic is read on 5 bytes, so both "ustar\0" and "ustar " match; without it there is
        // no prefix.
        te.prefix = string(h, 257, 5).equals("ustar") ? string(h, 345, 155) : "";
        return te;
    }

    static long checksum(byte[] h) {
        long sum = 0;
        // Bytes are summed unsigned, with the checksum field counted as spaces: an all-zero block
        // sums to 256 (8 * 32).
        for (int i = 0; i < BLOCK; i++)
            sum += (i >= 148 && i < 156) ? ' ' : (h[i] & 0xff);
        return sum;
    }

    private static void put(byte[] h, int off, int len, String s) throws UnsupportedEncodingException {
        byte[] b = s.getBytes("UTF8");
        // Cut to len bytes; a full-length value has no NUL after it, which string() handles by
        // stopping at len.
        System.arraycopy(b, 0, h, off, Math.min(len, b.length));
    }

    /**
     * Writes len - 1 digits, zero-padded on the left, then a NUL: 1000 in 12 bytes gives
     * "00000001750". Values needing more digits lose their high digits; 11 digits hold sizes below
     * 8^11 bytes (8 GiB).
     */
    private static void octal(byte[] h, int off, int len, long v) {
        String s = Long.toOctalString(v);
        int digits = len - 1;
        for (int i = 0; i < digits; i++) {
            int p = s.length() - digits + i;
            h[off + i] = (byte) (p >= 0 ? s.charAt(p) : '0');
        }
        h[off + digits] = 0;
    }

    /**
     * Stops at a NUL; spaces and other non-octal bytes are skipped, so space-padded fields still
     * parse.
     */
    private static long parseOctal(byte[] h, int off, int len) {
        long v = 0;
        for (int i = off; i < off + len; i++) {
            int c = h[i];
            if (c == 0)
                break;
            if (c >= '0' && c <= '7')
                v = (v << 3) + (c - '0');
        }
        return v;
    }

    /**
     * Ends at the first NUL, or after len bytes when there is none.
     */
    private static String string(byte[] h, int off, int len) throws UnsupportedEncodingException {
        int end = off;
        while (end < off + len && h[end] != 0)
            end++;
        return new String(h, off, end - off, "UTF8");
    }

    public String toString() {
        return getFullName();
    }
}
