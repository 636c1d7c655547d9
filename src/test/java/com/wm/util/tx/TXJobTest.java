package com.wm.util.tx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.wm.util.Values;
import com.wm.util.resources.TXJobExceptionBundle;

import org.junit.Test;

public class TXJobTest {

    /** A job goes from new to pending to done and keeps its state through its Values form. */
    @Test
    public void jobLifecycleRoundTrip() throws Exception {
        TXJob job = new TXJob("tid-1", 60000);
        assertTrue(job.isNew());
        job.start("host:5555");
        assertTrue(job.isPending());
        Values out = new Values();
        out.put("answer", "42");
        job.done(out);
        // The copy starts empty, so tid and DONE status can only come from getValues; a field left
        // out of that form fails here.
        TXJob copy = new TXJob();
        copy.setValues(job.getValues());
        assertEquals("tid-1", copy.getTid());
        assertTrue(copy.isDone());
        assertEquals("DONE", copy.getStatus());
    }

    /** Job store errors take their text from TXJobExceptionBundle. */
    @Test
    public void exceptionText() {
        // The last argument is empty; the message check rests on the bundle text alone.
        TXJobException e = new TXJobException(TXJobExceptionBundle.class, TXJobExceptionBundle.TXJOB_TX_UNKNOWN_TRANSACTION, "");
        assertTrue(e.getMessage(), e.getMessage().contains("Unknown transaction"));
    }
}
