/*
 * Checks TXRmtJob's retry and state rules, its getAsData and setFromData round trip, and how
 * TXRepoJobStore behaves against proxy repositories. useRepository builds a RepositoryManager
 * subclass whose client factory returns the given object and then discards the instance, so its
 * effect comes from construction alone; job stores created after the call use that object. Each
 * proxy implements both IRepository and IRepoDirectory and returns itself from any method typed
 * IRepoDirectory, so logons and directory lookups lead back to one handler. The @AfterClass method
 * clears RepositoryManager's static _repoMgr by reflection.
 */
package com.wm.app.b2b.util.tx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.wm.app.repov4.IRepoDirectory;
import com.wm.app.repov4.IRepository;
import com.wm.app.repov4.RepoClient;
import com.wm.app.repov4.RepositoryConnFailedException;
import com.wm.data.IDataFactory;
import com.wm.util.RepositoryManager;
import com.wm.util.tx.TXJobException;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.Test;

/**
 * A remote job's retry rules, what it keeps when saved and read back, and how the store saves it.
 */
public class TXRmtJobTest {

    /** Drops the stand-in repositories, so later job stores open a real one again. */
    @AfterClass
    public static void dropStandInRepository() throws Exception {
        // _repoMgr is static, so the instance passed to set is null.
        Field current = RepositoryManager.class.getDeclaredField("_repoMgr");
        current.setAccessible(true);
        current.set(null, null);
    }

    /** Makes the job stores open the given stand-in repository. */
    static void useRepository(Object repo) throws Exception {
        new RepositoryManager() {
            { setClientFactory(new RepoClient(null, new Properties()) { public IRepository create() { return (IRepository) repo; } }); }
            // The overridden hooks do nothing, so failures reported through them produce no
            // messages during tests.
            protected void recreateFail(Properties prop, Exception e2) {}
            protected void openExceptionMsg(Exception e) {}
            protected void renameMsg(String renamed) {}
            protected void renameExceptionMsg(Exception e) {}
        };
    }

    @Test
    public void retriesUpToTheLimitThenFails() {
        TXRmtJob job = new TXRmtJob("t1", null, 60000);
        // With a limit of 1, the first retryFailed makes isRetry true and leaves exceedsRetries
        // false; the second retryFailed makes exceedsRetries true.
        job.setRetryLimit(1);
        job.start("pub.math", "addInts", IDataFactory.create());
        assertTrue(job.isPending());
        assertTrue(job.needsRmtTid());
        job.retryFailed();
        assertTrue(job.isRetry());
        assertFalse(job.exceedsRetries());
        job.retryFailed();
        assertTrue(job.exceedsRetries());
        // A failure after the retries run out does not count as a heuristic failure.
        job.fail();
        assertFalse(job.isHeuristicFailure());
    }

    @Test
    public void savedValuesReadBack() {
        TXRmtJob job = new TXRmtJob("t2", null, 60000);
        job.start("pub.math", "addInts", IDataFactory.create());
        job.setRmtTid("remote-7");
        job.setFollowTid("t1");
        job.setOneWay(true);
        // The retry state set here, with the pending state from start, must survive the round
        // trip, as the isRetry and isPending checks require.
        job.retryFailed();

        // The no-argument constructor gives an empty job that setFromData fills in.
        TXRmtJob back = new TXRmtJob();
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

    /** Saving a job ends in an error, not a hang, while the repository stays out of reach. */
    @Test(timeout = 10000)
    public void updateFailsWhileTheRepositoryStaysDown() throws Exception {
        String[] down = {"K"}; // writes of keys with this prefix fail: the job entry, then its data
        Object repo = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IRepository.class, IRepoDirectory.class}, (proxy, m, args) -> {
            // Only put calls whose key starts with the current prefix throw. Boolean methods
            // return true and all other methods return null or the proxy, so every other
            // repository call succeeds.
            if (m.getName().equals("put") && args[0].toString().startsWith(down[0]))
                throw new RepositoryConnFailedException("down");
            if (m.getReturnType() == boolean.class) return true;
            return m.getReturnType() == IRepoDirectory.class ? proxy : null;
        });
        useRepository(repo);
        TXRmtJob job = new TXRmtJob("t3", null, 60000);
        try {
            // The job has not been started yet; updateJob must end in TXJobException, and the test
            // timeout catches any retry loop that never gives up.
            new TXRepoJobStore().updateJob(job);
            fail();
        } catch (TXJobException expected) {
        }
        // down is an array so the handler sees this change; the first write of the job now goes
        // through and the later write fails, this time after start has set the service fields.
        down[0] = "D";
        job.start("pub.math", "addInts", IDataFactory.create());
        try {
            new TXRepoJobStore().updateJob(job);
            fail();
        } catch (TXJobException expected) {
        }
    }

    /** Outside a cluster, a job saved before a restart is loaded again by the next store. */
    @Test
    public void savedJobIsLoadedAfterRestart() throws Exception {
        // All puts land in this map, which both stores share, so it plays the part of the
        // persisted repository across the restart.
        Map<String, Object> entries = new HashMap<>();
        Object repo = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IRepository.class, IRepoDirectory.class}, (proxy, m, args) -> {
            switch (m.getName()) {
                case "put": return entries.put((String) args[0], args[1]);
                case "get": return entries.get(args[0]);
                case "containsKey": return entries.containsKey(args[0]);
                case "getAllEntryKeys": return entries.keySet().toArray(new String[0]);
            }
            // Methods not handled by the switch return null, except lookups typed IRepoDirectory,
            // which return the proxy.
            return m.getReturnType() == IRepoDirectory.class ? proxy : null;
        });
        useRepository(repo);
        TXRepoJobStore before = new TXRepoJobStore();
        // loadJobs runs on an empty map before the job is added.
        before.loadJobs();
        assertTrue(before.addJob("t4", new TXRmtJob("t4", null, 60000)));
        // The new store learns of t4 only through getAllEntryKeys and get on the shared map.
        TXRepoJobStore after = new TXRepoJobStore();
        after.loadJobs();
        assertEquals("t4", ((TXRmtJob) after.getJob("t4")).getTid());
    }
}
