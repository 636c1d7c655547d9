package com.wm.app.b2b.util.tx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.wm.data.IDataFactory;

import org.junit.Test;

/**
 * A remote job's retry rules, and what it keeps when saved and read back.
 */
public class TXRmtJobTest {

    @Test
    public void retriesUpToTheLimitThenFails() {
        TXRmtJob job = new TXRmtJob("t1", null, 60000);
        // With a limit of 1, the first retryFailed stays within the limit and the second exceeds
        // it.
        job.setRetryLimit(1);
        job.start("pub.math", "addInts", IDataFactory.create());
        assertTrue(job.isPending());
        // A started job has no remote tid yet.
        assertTrue(job.needsRmtTid());
        job.retryFailed();
        assertTrue(job.isRetry());
        assertFalse(job.exceedsRetries());
        job.retryFailed();
        assertTrue(job.exceedsRetries());
        job.fail();
        // A plain fail is not a heuristic failure.
        assertFalse(job.isHeuristicFailure());
    }

    @Test
    public void savedValuesReadBack() {
        TXRmtJob job = new TXRmtJob("t2", null, 60000);
        job.start("pub.math", "addInts", IDataFactory.create());
        job.setRmtTid("remote-7");
        job.setFollowTid("t1");
        job.setOneWay(true);
        // Failing once sets the retry flag, so the saved data must carry it.
        job.retryFailed();

        TXRmtJob back = new TXRmtJob();
        // Every value set above must come back through getAsData and setFromData.
        back.setFromData(job.getAsData());
        assertEquals("t2", back.getTid());
        assertEquals("pub.math", back.getIfc());
        assertEquals("addInts", back.getSvc());
        assertEquals("remote-7", back.getRmtTid());
        assertEquals("t1", back.getFollowTid());
        assertTrue(back.isOneWay());
        assertTrue(back.isRetry());
        assertTrue(back.isPending());
    }
}
