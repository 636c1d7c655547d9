/*
 * Runs a shared repository server on a loopback port over StandaloneRepositoryTest's memory store
 * and reaches it through RepoClient. Clients connect either through server-count properties or by
 * passing a "host:port" URL to logon. freePort asks the OS for a port by binding port 0 and closes
 * the socket so the server can bind that port; startSharedServer wraps this with
 * createSharedServer and returns the URL. The tests cover committed data seen by other clients,
 * repositories sharing one URL connection, a shared cursor recovering after a failed remote call,
 * port reuse after shutdown, and logon failure when nothing listens. ByUrlClient runs in a child
 * JVM that has no server.
 */
package com.wm.app.repov4;

import static org.junit.Assert.*;

import com.wm.app.repov4.client.RemoteRepoSharedCursor;
import com.wm.app.repov4.server.IRemoteRepoServer;
import com.wm.app.repov4.server.IRemoteRepoServerSharedCursor;
import com.wm.app.rt.RemoteObjectException;
import com.wm.data.DataException;
import com.wm.data.IData;
import com.wm.data.IDataSharedCursor;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

import java.net.ServerSocket;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** The shared repository server on loopback, reached by a remote client. */
public class SharedServerTest {

    static int freePort() throws Exception {
        // Port 0 lets the OS pick a free port; try-with-resources closes the socket so the port is
        // free when returned.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** Starts a shared server over a memory store and gives its "host:port" URL. */
    static String startSharedServer() throws Exception {
        int port = freePort();
        Properties sp = new Properties();
        sp.setProperty("hostname", "localhost");
        sp.setProperty("port", Integer.toString(port));
        RepoServerFactory.createSharedServer(StandaloneRepositoryTest.memoryStore(), sp);
        return "localhost:" + port;
    }

    @Test
    public void remoteClientStoresAndReads() throws Exception {
        int port = freePort();
        Properties sp = new Properties();
        sp.setProperty("hostname", "localhost");
        sp.setProperty("port", Integer.toString(port));
        IRemoteRepoServer server = RepoServerFactory.createSharedServer(StandaloneRepositoryTest.memoryStore(), sp);

        Properties cp = new Properties();
        // Indexed keys describe one server, server0, at the chosen port.
        cp.setProperty("servercount", "1");
        cp.setProperty("server0.hostname", "localhost");
        cp.setProperty("server0.port", Integer.toString(port));
        IRepository repo = new RepoClient(cp).create();
        // A null URL makes logon use the servers from the properties.
        IRepoDirectory root = repo.logon(null, new ISecurityCredentials() {});
        root.createDirectory("d").insert("k", "v");
        // The commit must happen before logoff for the other clients to read "v".
        repo.commit();
        repo.logoff();

        IRepository other = new RepoClient(cp).create();
        // An explicit URL is passed here although the properties also list the server.
        IRepoDirectory root2 = other.logon("localhost:" + port, new ISecurityCredentials() {});
        assertEquals("v", root2.get("d/k"));
        other.logoff();

        // Empty properties leave the URL as the only route to the server.
        IRepository byUrl = new RepoClient(new Properties()).create();
        assertEquals("v", byUrl.logon("localhost:" + port, new ISecurityCredentials() {}).get("d/k"));
        byUrl.logoff();

        // In this process the server's listener resets the shared Connection pool bounds, so a
        // by-URL client in its own process shows whether it gets the pool bounds of 10..100.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                ByUrlClient.class.getName(), Integer.toString(port)).redirectErrorStream(true).start();
        try {
            // Waits at most 60 seconds; the child's output is the message if its exit code is not
            // 0.
            assertTrue("by-URL client did not finish", p.waitFor(60, TimeUnit.SECONDS));
            assertEquals(new String(p.getInputStream().readAllBytes()), 0, p.exitValue());
        } finally {
            // Kills the child in every case; this has no effect if it has already exited.
            p.destroyForcibly();
        }
    }

    @Test
    public void repositoriesSharingAUrlConnectionEachKeepItUntilTheirOwnLogoff() throws Exception {
        String url = startSharedServer();

        // All three repositories come from one client and use the same URL.
        RepoClient client = new RepoClient(new Properties());
        IRepository first = client.create();
        first.logon(url, new ISecurityCredentials() {}).createDirectory("d").insert("k", "v");
        first.commit();
        IRepository second = client.create();
        IRepoDirectory root2 = second.logon(url, new ISecurityCredentials() {});
        // The first repository logs off while the second is still logged on, and the second must
        // still be able to read.
        first.logoff();
        assertEquals("v", root2.get("d/k"));
        second.logoff();

        // Both earlier repositories have logged off, so the third must be able to log on again
        // over the URL.
        IRepository third = client.create();
        assertEquals("v", third.logon(url, new ISecurityCredentials() {}).get("d/k"));
        third.logoff();
    }

    @Test
    public void sharedCursorIsBackOnItsEntryAfterAReconnect() throws Exception {
        IRepository repo = new RepoClient(new Properties()).create();
        IRepoDirectory root = repo.logon(startSharedServer(), new ISecurityCredentials() {});
        // Inserts a, b and c in order, then destroys the cursor and commits so a new cursor can
        // reopen "rec".
        IDataSharedCursor c = root.createData("rec").getSharedCursor();
        c.insertAfter("a", "1");
        c.insertAfter("b", "2");
        c.insertAfter("c", "3");
        c.destroy();
        repo.commit();

        c = ((IData) root.get("rec")).getSharedCursor();
        assertTrue(c.first("b"));
        // The next remote call fails as a dropped link would, and the caller repeats it.
        Field f = RemoteRepoSharedCursor.class.getDeclaredField("_cursor");
        f.setAccessible(true);
        Object real = f.get(c);
        f.set(c, Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {IRemoteRepoServerSharedCursor.class}, (p, m, a) -> {
            if (m.getName().equals("next")) throw new RemoteObjectException(new java.io.IOException("link down"));
            // Unwraps InvocationTargetException so the real cursor's own exception reaches the
            // caller.
            try { return m.invoke(real, a); } catch (InvocationTargetException e) { throw e.getCause(); }
        }));
        try {
            c.next();
            fail("next on a dropped link");
        } catch (DataException expected) {
        }
        // The proxy throws on every next, so this call can succeed only if the failed call
        // replaced _cursor with one positioned back on b; next then moves to c.
        assertTrue(c.next());
        assertEquals("c", c.getKey());
        c.destroy();
        repo.logoff();
    }

    @Test(timeout = 30000)
    public void shutdownFreesThePortForANewServer() throws Exception {
        Properties sp = new Properties();
        sp.setProperty("hostname", "localhost");
        sp.setProperty("port", Integer.toString(freePort()));
        // Creates and shuts down a server twice on the same port; the second bind succeeds only if
        // shutdown released the port.
        RepoServerFactory.createSharedServer(StandaloneRepositoryTest.memoryStore(), sp).shutdownRepositoryServer();
        RepoServerFactory.createSharedServer(StandaloneRepositoryTest.memoryStore(), sp).shutdownRepositoryServer();
    }

    @Test(timeout = 30000)
    public void logonWithoutRetryDelayFailsWhenNoServerListens() throws Exception {
        Properties cp = new Properties();
        cp.setProperty("servercount", "1");
        cp.setProperty("server0.hostname", "localhost");
        cp.setProperty("server0.port", Integer.toString(freePort()));
        // With a retry delay of 0, logon must give up with RepositoryException instead of retrying
        // until the timeout.
        cp.setProperty("server0.retrydelay", "0");
        try {
            new RepoClient(cp).create().logon(null, new ISecurityCredentials() {});
            fail("logon without a server");
        } catch (RepositoryException expected) {
        }
    }

    /** Logs on by URL, runs reads, and exits 0 if they complete with at most 100 Connection threads. */
    public static class ByUrlClient {
        public static void main(String[] args) throws Exception {
            IRepoDirectory root = new RepoClient(new Properties()).create().logon("localhost:" + args[0], new ISecurityCredentials() {});
            // Runs 200 reads in a daemon thread so that a stalled read cannot keep the JVM from
            // exiting; RepositoryException is rethrown unchecked.
            Thread reads = new Thread(() -> {
                try { for (int n = 0; n < 200; n++) root.get("d/k"); } catch (RepositoryException e) { throw new RuntimeException(e); }
            });
            reads.setDaemon(true);
            reads.start();
            long end = System.currentTimeMillis() + 20000;
            while (reads.isAlive() && connectionThreads() <= 100 && System.currentTimeMillis() < end) reads.join(10);
            long threads = connectionThreads();
            boolean done = !reads.isAlive();
            System.out.println("Connection threads: " + threads + ", reads done: " + done);
            // The exit code 0 is what the parent test checks: reads done and no more than 100
            // threads.
            System.exit(done && threads <= 100 ? 0 : 1);
        }

        static long connectionThreads() {
            // Counts the live threads whose names start with "Connection".
            return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Connection")).count();
        }
    }
}
