/*
 * Tests a repository built on a standalone server over an in-memory store. Each test logs on to
 * get the root directory, works through it, and commits through the IRepository it came from. The
 * first test runs queue, stream, link, testAndSet, version and shared-cursor operations in turn on
 * one root, committing after each group. The second places a link by a slash path, and the third
 * checks that cursor calls on empty data leave the cursor usable from another thread.
 */
package com.wm.app.repov4;

import static org.junit.Assert.*;

import com.wm.data.IData;
import com.wm.data.IDataSharedCursor;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.junit.Test;

/** Queues, streams, links, versions, testAndSet, value references and shared cursors. */
public class RepositoryObjectsTest {

    @Test
    public void objectsInALocalRepository() throws Exception {
        Properties props = new Properties();
        // The same Properties object configures both the server and the client, and create()
        // yields the repository that later commits and logs off.
        IRepository repo = new RepoClient(RepoServerFactory.createStdAloneServer(
                StandaloneRepositoryTest.memoryStore(), props), props).create();
        // The credentials are an empty anonymous implementation, and logon returns the root
        // directory that every later call goes through.
        IRepoDirectory root = repo.logon("local", new ISecurityCredentials() {});

        IRepoQueue q = root.createQueue("q");
        q.enqueue("first");
        q.enqueue("second");
        // Both enqueues are committed before anything is dequeued.
        repo.commit();
        assertEquals("first", q.dequeue(100));
        assertEquals("second", q.dequeue(100));
        // Entries come out in the order they went in, so a third dequeue finds the queue empty and
        // returns null.
        assertNull(q.dequeue(50));
        repo.commit();

        // The stream is closed and committed before it is read back under the same name; read then
        // fills all 5 bytes of "hello".
        OutputStream os = root.createRepoOutputStream("blob");
        os.write("hello".getBytes());
        os.close();
        repo.commit();
        InputStream is = root.getRepoInputStream("blob");
        byte[] b = new byte[5];
        assertEquals(5, is.read(b));
        is.close();
        assertEquals("hello", new String(b));
        repo.commit();

        root.insert("flag", "off");
        // The link is made after "flag" exists, and isLink reports it as a link rather than a
        // plain value.
        root.createLink("alias", "flag");
        assertTrue(root.isLink("alias"));
        repo.commit();
        assertTrue(root.testAndSet("flag", "off", "on"));
        // The first call swaps "off" for "on". The second fails because the value is now "on", and
        // reading through "alias" shows that new value.
        assertFalse(root.testAndSet("flag", "off", "on"));
        assertEquals("on", root.get("alias"));
        repo.commit();

        root.insert("doc", "v0");
        root.incrementVersion("doc");
        root.update("doc", "v1");
        // One incrementVersion between the insert and the update leaves exactly one version step,
        // so relative version -1 gives back "v0".
        assertEquals(1, root.getCurrentVersion("doc") - root.getOldestVersion("doc"));
        assertEquals("v0", root.getAsRelativeVersion("doc", -1));
        repo.commit();

        IData data = root.createData("rec");
        IDataSharedCursor c = data.getSharedCursor();
        c.insertAfter("x", "1");
        // The value is written through a shared cursor that is destroyed before the commit. It is
        // then read through a fresh cursor on the IData fetched again from the root.
        c.destroy();
        repo.commit();
        IDataSharedCursor c2 = ((IData) root.get("rec")).getSharedCursor();
        assertTrue(c2.first("x"));
        assertEquals("1", c2.getValue());
        c2.destroy();
        assertNotNull(root.getValueReference("rec"));
        repo.commit();
        repo.logoff();
    }

    @Test
    public void linkIsCreatedInTheNamedSubdirectory() throws Exception {
        Properties props = new Properties();
        IRepository repo = new RepoClient(RepoServerFactory.createStdAloneServer(
                StandaloneRepositoryTest.memoryStore(), props), props).create();
        IRepoDirectory root = repo.logon("local", new ISecurityCredentials() {});
        IRepoDirectory sub = root.createDirectory("sub");
        root.insert("flag", "on");
        // A "sub/alias" name puts the link inside "sub" under the key "alias", so the root itself
        // gains no "alias" key, but a slash path from the root resolves it.
        root.createLink("sub/alias", "flag");
        repo.commit();
        assertTrue(sub.isLink("alias"));
        assertFalse(root.containsKey("alias"));
        assertEquals("on", root.get("sub/alias"));
        repo.logoff();
    }

    @Test
    public void emptyDataCursorStaysFreeForAnotherThread() throws Exception {
        Properties props = new Properties();
        IRepository repo = new RepoClient(RepoServerFactory.createStdAloneServer(
                StandaloneRepositoryTest.memoryStore(), props), props).create();
        IRepoDirectory root = repo.logon("local", new ISecurityCredentials() {});
        final IDataSharedCursor c = root.createData("empty").getSharedCursor();
        // On an empty IData both first() and last() return false.
        assertFalse(c.first());
        assertFalse(c.last());
        // The second thread makes the same call on the shared cursor and swallows any exception,
        // because the test only cares whether the call returns.
        Thread other = new Thread() {
            public void run() {
                try {
                    c.first();
                } catch (Exception e) {
                }
            }
        };
        // As a daemon, a thread that stays blocked does not keep the JVM running after the test.
        other.setDaemon(true);
        other.start();
        other.join(5000);
        // If the thread is still alive after the 5000 ms join, an earlier call left the cursor
        // held.
        assertFalse("cursor still locked by the first thread", other.isAlive());
        c.destroy();
        repo.logoff();
    }
}
