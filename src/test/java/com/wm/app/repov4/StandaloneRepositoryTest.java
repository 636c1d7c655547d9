/*
 * Runs a standalone repository in process and checks transactional directory operations and how a
 * deadlock reaches the caller. memoryStore supplies an IRepoDataInit whose init returns
 * RepoBasicData.create() and whose store implementation is null; SharedServerTest uses it too. The
 * first test drives one client session through commit and rollback. The second calls
 * RepoServerCommon's private isRepoEntry by reflection, with a value whose cursor throws
 * DataDeadlockException.
 */
package com.wm.app.repov4;

import static org.junit.Assert.*;

import com.wm.app.repov4.server.RepoServer;
import com.wm.app.repov4.server.RepoServerCommon;
import com.wm.app.repov4.server.RepoServerSession;
import com.wm.app.repov4.util.RepoBasicData;
import com.wm.data.DataDeadlockException;
import com.wm.data.IData;
import com.wm.data.IDataSharedCursor;
import com.wm.util.Values;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Properties;

import org.junit.Test;

/** A standalone repository in process, on the in-memory store. */
public class StandaloneRepositoryTest {

    static IRepoDataInit memoryStore() {
        return new IRepoDataInit() {
            public IData init() { return RepoBasicData.create(); }
            public Object getStoreImpl() { return null; }
        };
    }

    @Test
    public void storeAndReadThroughLocalSession() throws Exception {
        Properties props = new Properties();
        IRepoServer server = RepoServerFactory.createStdAloneServer(memoryStore(), props);
        // The client is built on the server object itself rather than on host properties.
        IRepository repo = new RepoClient(server, props).create();
        IRepoDirectory root = repo.logon("local", new ISecurityCredentials() {});

        IRepoDirectory dir = root.createDirectory("orders");
        dir.insert("a", "one");
        dir.put("b", new Values(new Object[][] {{"qty", "2"}}));
        repo.commit();

        dir.update("a", "uno");
        dir.rename("a", "c");
        // The rollback undoes the update and the rename made since the last commit, so a is "one"
        // again and c does not exist.
        repo.rollback();
        assertEquals("one", root.get("orders/a"));
        assertFalse(dir.containsKey("c"));

        dir.update("a", "uno");
        dir.delete("b");
        repo.commit();
        assertEquals("uno", root.getDirectory("orders").get("a"));
        // After b is deleted and the change committed, a is the only key left.
        assertArrayEquals(new String[] {"a"}, dir.getAllEntryKeys());
        repo.logoff();
    }

    @Test
    public void deadlockWhileCheckingForARepositoryEntryReachesTheCaller() throws Exception {
        RepoServer server = (RepoServer) RepoServerFactory.createStdAloneServer(memoryStore(), new Properties());
        // The instance initializer gives this RepoServerCommon a session on the server; only
        // isRepoEntry is exercised.
        RepoServerCommon obj = new RepoServerCommon() {
            { _session = new RepoServerSession(server); }
            public Object getObject() { return null; }
        };
        // A value whose cursor meets a deadlock when it looks up a key.
        IDataSharedCursor c = (IDataSharedCursor) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {IDataSharedCursor.class}, (p, m, a) -> {
            if (m.getName().equals("first")) throw new DataDeadlockException();
            return m.getName().equals("isTXNSupported") ? Boolean.TRUE : null;
        });
        // Every IData method returns the same cursor, whichever cursor getter isRepoEntry calls.
        IData value = (IData) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {IData.class}, (p, m, a) -> c);
        Method isRepoEntry = RepoServerCommon.class.getDeclaredMethod("isRepoEntry", IData.class);
        isRepoEntry.setAccessible(true);
        try {
            isRepoEntry.invoke(obj, value);
            fail("deadlock dropped");
        } catch (InvocationTargetException e) {
            // The deadlock must reach the caller as RepositoryDeadlockException and not be
            // swallowed.
            assertTrue(e.getCause() instanceof RepositoryDeadlockException);
        }
    }
}
