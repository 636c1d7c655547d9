/*
 * Drives a Cron scheduler through three kinds of job and through its shutdown. Repeating and
 * one-time CronJobs are posted with scheduleTask and withdrawn with cancelTask. A job built with
 * the scheduler and a true flag must never run twice at once. CronJobExt entries are matched by
 * calendar fields only when scanComplexQ runs, and only after enableComplexQ. Each test ends with
 * interrupt in a finally block, so the scheduler thread stops even when an assertion fails.
 */
package com.wm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class CronJobsTest {

    /** A repeating job runs on the pool until it is cancelled; a past one-time job is dropped. */
    @Test
    public void scheduleAndCancel() throws Exception {
        Cron cron = new Cron(1, 3, "test cron");
        try {
            final AtomicInteger runs = new AtomicInteger();
            // The job first runs 20 ms from now and then every 40 ms, so three runs take about 100
            // ms, well inside the 3 s limit of the poll below.
            CronJob job = new CronJob("tick", new Runnable() {
                public void run() { runs.incrementAndGet(); }
            }, System.currentTimeMillis() + 20, 40);
            cron.scheduleTask(job);
            // Its one run was due a second ago, so scheduling it must not keep it in the task
            // list; its 1000 per run would also spoil the run count.
            CronJob past = new CronJob("late", new Runnable() {
                public void run() { runs.addAndGet(1000); }
            }, System.currentTimeMillis() - 1000);
            cron.scheduleTask(past);
            assertEquals(1, cron.getTaskList().length);

            // The loop polls every 20 ms and gives up after 3 s, so a stalled scheduler fails the
            // assertion below instead of hanging the test.
            long end = System.currentTimeMillis() + 3000;
            while (runs.get() < 3 && System.currentTimeMillis() < end)
                Thread.sleep(20);
            assertTrue(runs.get() >= 3);
            cron.cancelTask(job);
            // The first pause lets a run that was already under way finish. The second lasts five
            // 40 ms periods, so any run still scheduled would change the count.
            Thread.sleep(100);
            int after = runs.get();
            Thread.sleep(200);
            assertEquals(after, runs.get());
            assertEquals(0, cron.getTaskList().length);
        } finally {
            cron.interrupt();
        }
    }

    /** A job that must not overlap runs through its barrier, once per posting. */
    @Test
    public void doNotOverlap() throws Exception {
        Cron cron = new Cron(2, 4, "overlap cron");
        try {
            final AtomicInteger running = new AtomicInteger();
            final AtomicInteger most = new AtomicInteger();
            final AtomicInteger runs = new AtomicInteger();
            // Each run sleeps 60 ms while the period is 10 ms, so about six postings fall due
            // during one run. most records the highest number of runs at the same time, and the
            // later check of 1 proves they never overlapped.
            CronJob job = new CronJob("slow", new Runnable() {
                public void run() {
                    int now = running.incrementAndGet();
                    most.set(Math.max(most.get(), now));
                    try { Thread.sleep(60); } catch (InterruptedException e) { }
                    running.decrementAndGet();
                    runs.incrementAndGet();
                }
            }, 0, 10, cron, true);
            cron.scheduleTask(job);
            long end = System.currentTimeMillis() + 3000;
            while (runs.get() < 3 && System.currentTimeMillis() < end)
                Thread.sleep(20);
            cron.cancelTask(job);
            assertTrue(runs.get() >= 3);
            assertEquals(1, most.get());
        } finally {
            cron.interrupt();
        }
    }

    /** A complex job runs from the complex queue in a matching minute, once per minute. */
    @Test
    public void complexJob() throws Exception {
        Cron cron = new Cron(1, 2, "complex cron");
        try {
            cron.enableComplexQ(cron);
            final AtomicInteger runs = new AtomicInteger();
            // All calendar arguments are null here, which the test expects to match every minute.
            // The second job gives 13 as its only allowed value in the fourth calendar slot, and
            // 13 can never match.
            CronJobExt any = new CronJobExt("every minute", new Runnable() {
                public void run() { runs.incrementAndGet(); }
            }, 0, 0, null, null, null, null, null);
            CronJobExt never = new CronJobExt("month 13", new Runnable() {
                public void run() { runs.addAndGet(100); }
            }, 0, 0, null, null, null, new int[] { 13 }, null);
            cron.scheduleTask(any);
            cron.scheduleTask(never);
            // Both scans fall in the same minute, so the every-minute job must run once and not
            // twice. The 200 ms pause lets the pool finish that run before the count is read.
            cron.scanComplexQ();
            cron.scanComplexQ();
            Thread.sleep(200);
            assertEquals(1, runs.get());
            // Both jobs are still listed after the scans, whether they ran or not.
            assertEquals(2, cron.getExtTaskList().length);
        } finally {
            cron.interrupt();
        }
    }

    /** Stopping a scheduler that waits on an empty queue ends its thread. */
    @Test
    public void interruptStopsIdleCron() throws Exception {
        Cron cron = new Cron(1, 2, "idle cron");
        // The pause lets the scheduler thread reach its wait on the empty queue before it is
        // interrupted.
        Thread.sleep(100);
        cron.interrupt();
        // current is the scheduler's thread. The join is bounded at 2 s, so a thread that ignores
        // the interrupt fails the assertion instead of blocking the test.
        cron.current.join(2000);
        assertFalse(cron.current.isAlive());
    }
}
