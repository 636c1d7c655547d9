/*
 * Exercises the tar package at three levels. The Tar command line creates and extracts a gzipped
 * archive of a temporary tree, the Files zip and unzip helpers run over an in-memory stream, and
 * TarOutputStream and TarInputStream are used directly. The stream tests check block-sized output
 * and the splitting of long paths. They also check that a header with a changed byte is refused,
 * and that skip stops at the end of the current entry so the next header is still read. Each test
 * works inside a TemporaryFolder that JUnit removes afterwards.
 */
package com.wm.util.tar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TarTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Create a gzipped archive of a tree with the program, then extract it elsewhere. */
    @Test
    public void createAndExtractGzipped() throws Exception {
        File src = tmp.newFolder("src");
        StringBuilder longDir = new StringBuilder();
        // Twelve segments give a 134-character path: ten "directoryN/" of 11 characters and two of
        // 12. That is longer than the 100-byte USTAR name field.
        for (int i = 0; i < 12; i++)
            longDir.append("directory").append(i).append('/');
        File deep = new File(src, longDir.toString());
        assertTrue(deep.mkdirs());
        Files.write(new File(src, "a.txt").toPath(), "hello tar".getBytes("UTF8"));
        // 1500 bytes span three 512-byte blocks with the last one partly filled, and the values
        // cycle through all 256 byte patterns.
        byte[] big = new byte[1500];
        for (int i = 0; i < big.length; i++)
            big[i] = (byte) i;
        Files.write(new File(deep, "b.bin").toPath(), big);

        File archive = new File(tmp.getRoot(), "t.tgz");
        File out = new File(tmp.getRoot(), "out");
        // The archive is created first and then extracted into out; the checks below expect paths
        // relative to src to reappear under out.
        Tar.main(new String[] { "-c", "-z", archive.getPath(), src.getPath() });
        Tar.main(new String[] { "-x", "-z", archive.getPath(), out.getPath() });

        assertEquals("hello tar", new String(Files.readAllBytes(new File(out, "a.txt").toPath()), "UTF8"));
        assertArrayEquals(big, Files.readAllBytes(new File(new File(out, longDir.toString()), "b.bin").toPath()));
    }

    /** Files.zip collects the tree in a ZipManifest (stored, so sizes and CRCs are set); unzip restores it. */
    @Test
    public void zipAndUnzip() throws Exception {
        File src = tmp.newFolder("zsrc");
        File sub = new File(src, "d");
        assertTrue(sub.mkdir());
        Files.write(new File(sub, "f.txt").toPath(), "zipped".getBytes("UTF8"));
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        com.wm.util.Files.zip(src, null, false, bos, null);
        File dest = tmp.newFolder("zout");
        com.wm.util.Files.unzip(new ByteArrayInputStream(bos.toByteArray()), dest);
        assertEquals("zipped", new String(Files.readAllBytes(new File(dest, "d/f.txt").toPath()), "UTF8"));
    }

    /** Names over 100 bytes are split into USTAR prefix and name; data is padded to blocks. */
    @Test
    public void longNamesAndPadding() throws IOException {
        // new char[120] starts as NULs that become 'x', so the segment is 120 characters and the
        // whole name is 2+120+9 = 131 bytes.
        String name = "p/" + new String(new char[120]).replace('\0', 'x') + "/file.txt";
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        TarOutputStream to = new TarOutputStream(bos);
        TarEntry te = new TarEntry(name);
        te.setSize(3);
        to.putNextEntry(te);
        to.write(new byte[] { 1, 2, 3 });
        to.closeEntry();
        to.close();
        // Header plus one data block padded from 3 bytes to 512 makes two blocks; the other two of
        // the four come from close.
        assertEquals(512 * 4, bos.size());

        TarInputStream ti = new TarInputStream(new ByteArrayInputStream(bos.toByteArray()));
        TarEntry read = ti.nextEntry();
        // getName gives only the part after the last slash, while getFullName rejoins the whole
        // path that was split on writing.
        assertEquals("file.txt", read.getName());
        assertEquals(name, read.getFullName());
        assertEquals(1, ti.read());
        assertEquals(2, ti.read());
        assertEquals(3, ti.read());
        // read reports -1 once the entry's 3 bytes are used up, before the padding.
        assertEquals(-1, ti.read());
        assertEquals(null, ti.nextEntry());
    }

    /** A damaged header is refused. */
    @Test(expected = IOException.class)
    public void badChecksum() throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        TarOutputStream to = new TarOutputStream(bos);
        to.putNextEntry(new TarEntry("x/"));
        to.closeEntry();
        to.close();
        byte[] b = bos.toByteArray();
        // Changing the first name byte without updating the stored checksum makes the header sum
        // disagree, so nextEntry must throw.
        b[0] = 'y';
        new TarInputStream(new ByteArrayInputStream(b)).nextEntry();
    }

    /** skip stays inside the entry, so the next header is still found. */
    @Test
    public void skipStaysInEntry() throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        TarOutputStream to = new TarOutputStream(bos);
        for (String n : new String[] { "a.txt", "b.txt" }) {
            TarEntry te = new TarEntry(n);
            te.setSize(3);
            to.putNextEntry(te);
            to.write(new byte[] { 1, 2, 3 });
            to.closeEntry();
        }
        to.close();
        TarInputStream ti = new TarInputStream(new ByteArrayInputStream(bos.toByteArray()));
        ti.nextEntry();
        // Asking to skip 10 bytes inside a 3-byte entry skips only 3; the rest of the block is
        // padding, and b.txt's header must still follow.
        assertEquals(3, ti.skip(10));
        assertEquals(-1, ti.read());
        assertEquals("b.txt", ti.nextEntry().getName());
    }
}
