/*
 * Points the tspace reservation agent at a fresh temporary path through system properties before
 * any test runs. The tests then check reserving space, writing and reading back stored bytes, and
 * refusal of a request larger than the space left.
 */
package com.wm.util.tspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

public class ReservationTest {

    static File dir;

    @BeforeClass
    public static void location() throws IOException {
        // createTempFile yields a unique name, and deleting the file leaves that path free for the
        // store to use as its location.
        dir = File.createTempFile("tspace", "");
        dir.delete();
        System.setProperty("watt.server.tspace.location", dir.getPath());
        // The maximum is written with a grouping comma. tooBig derives its request from
        // getStorageMax, so it does not depend on the number read here.
        System.setProperty("watt.server.tspace.max", "1,000");
    }

    /** Reserve space, write up to the reserved size, read it back; closing the reader frees it. */
    @Test
    public void reserveWriteRead() throws Exception {
        ReservationAgent ra = ReservationAgent.current();
        assertNotNull(ra);
        Reservation r = ra.createReservation(5);
        assertEquals(5, ra.getStorageInUse());
        OutputStream os = r.getOutputStream();
        os.write("hello".getBytes("ASCII"));
        try {
            // The reservation is 5 bytes and "hello" filled it, so a sixth byte must throw until
            // resizeReservation raises the size to 6.
            os.write('!');
            fail("wrote beyond the reservation");
        } catch (IOException expected) {
        }
        ra.resizeReservation(r, 6);
        os.write('!');
        os.close();
        assertEquals(6, r.getUsed());

        InputStream is = r.getInputStream();
        byte[] b = new byte[6];
        assertEquals(6, is.read(b));
        assertEquals("hello!", new String(b, "ASCII"));
        File f = new File(r.getLocation().toURI());
        assertTrue(f.exists());
        // with no time to live a reservation expires only once its creation millisecond has passed
        Thread.sleep(2);
        is.close();
        // Closing the reader is expected to delete the backing file and bring storage in use back
        // to 0.
        assertFalse(f.exists());
        assertEquals(0, ra.getStorageInUse());
    }

    /** The agent refuses a reservation beyond its maximum. */
    @Test(expected = InsufficientSpaceException.class)
    public void tooBig() throws Exception {
        ReservationAgent ra = ReservationAgent.current();
        // One byte more than max minus in-use is the smallest request that must fail.
        ra.createReservation(ra.getStorageMax() - ra.getStorageInUse() + 1);
    }
}
