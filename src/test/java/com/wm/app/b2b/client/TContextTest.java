package com.wm.app.b2b.client;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;

import org.junit.Test;

import standin.server.StandInServer;

/**
 * Guaranteed delivery: the job manager starts on a local job directory, and connect stops at the
 * server's licence answer, which does not license guaranteed delivery.
 */
public class TContextTest {

    @Test
    public void connectStopsAtTheLicenceCheck() throws Exception {
        StandInServer server = new StandInServer("dev", "secret");
        server.start(0);
        File jobdir = Files.createTempDirectory("txjobs").toFile();
        StringWriter log = new StringWriter();
        // init runs before any TContext is built. The job directory is a fresh temporary folder,
        // and the log writer is checked at the end.
        TContext.init(jobdir.getPath(), log);
        TContext tc = new TContext();
        try {
            tc.connect("127.0.0.1:" + server.getPort(), "dev", "secret");
            fail("guaranteed delivery was granted");
        } catch (DeliveryException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("guaranteed delivery"));
        } finally {
            // disconnect and shutdown run even though connect threw.
            tc.disconnect();
            TContext.shutdown();
            server.stop();
        }
        // The job manager must have written something to the log.
        assertTrue(log.toString(), log.toString().length() > 0);
    }
}
