/*
 * Generates client, server and shared stub sources for a JDK interface with CommStubGen, compiles
 * them with the system Java compiler, and checks that a call on the generated client reaches a
 * local implementation over a loopback repo link. A second test drives
 * RemoteObjectClient._checkError directly to see which error replies become exceptions. A third
 * only checks that stubs for java.io.DataInput compile. Generated classes are loaded through a
 * child class loader, so they resolve the runtime classes on the test class path.
 */
package com.wm.app.rt;

import static org.junit.Assert.*;

import com.wm.app.repov4.comm.RepoSocketLinkFactory;
import com.wm.data.IDataFactory;
import com.wm.io.comm.ILinkServer;
import com.wm.util.comm.Connection;
import com.wm.util.comm.LinkParameters;

import java.io.File;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.function.IntBinaryOperator;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** CommStubGen writes stubs for an interface; a call goes through them over a loopback link. */
public class CommStubGenTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Server-side target of the call; getObjectId comes from IRemoteObject, and applyAsInt gives
     * the asserted 5 for 2 + 3.
     */
    public static class Adder implements IntBinaryOperator, IRemoteObject {
        public int applyAsInt(int a, int b) { return a + b; }
        public String getObjectId() { return "adder"; }
    }

    @Test
    public void generatedStubsCarryACall() throws Exception {
        File src = tmp.newFolder("gen");
        // Arguments are the interface name, the package for the generated sources and the output
        // directory; the compile step below expects X_, C_ and S_ files there.
        CommStubGen.main(new String[] {"java.util.function.IntBinaryOperator", "gen", src.getPath()});
        File out = tmp.newFolder("out");
        // The class path is the location CommStubGen was loaded from, so the generated sources
        // compile against the runtime classes; a non-zero result means a stub failed to compile.
        int rc = ToolProvider.getSystemJavaCompiler().run(null, null, null, "-nowarn", "-d", out.getPath(),
                "-cp", new File(CommStubGen.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath(),
                new File(src, "X_IntBinaryOperator.java").getPath(),
                new File(src, "C_IntBinaryOperator.java").getPath(),
                new File(src, "S_IntBinaryOperator.java").getPath());
        assertEquals(0, rc);
        ClassLoader cl = new URLClassLoader(new URL[] {out.toURI().toURL()}, getClass().getClassLoader());
        Class<?> client = cl.loadClass("gen.C_IntBinaryOperator");
        // registerServer is static on the server stub and is invoked before any link exists, so
        // the server side is in place when the call arrives.
        cl.loadClass("gen.S_IntBinaryOperator").getMethod("registerServer").invoke(null);

        int port;
        // Binding port 0 and closing the socket yields a port number for the link server to use.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        RepoSocketLinkFactory factory = new RepoSocketLinkFactory();
        ILinkServer ls = factory.startLinkServer(new LinkParameters("repo:localhost:" + port));
        Connection cc = new Connection(factory.openLink(new LinkParameters("repo:localhost:" + port)));
        Connection sc = new Connection(ls.accept(0));
        // The Adder is registered on the server-side connection, and the returned id is what the
        // client stub is built with.
        String id = RemoteObjectServer.getRemoteID(sc, new Adder());
        // Both ends are marked ready only after the object is registered.
        sc.setLinkReady();
        cc.setLinkReady();

        // The generated client constructor takes the connection and the object id; the call
        // travels over cc to the Adder behind sc.
        IntBinaryOperator remote = (IntBinaryOperator) client
                .getConstructor(Connection.class, String.class).newInstance(cc, id);
        assertEquals(5, remote.applyAsInt(2, 3));
        ls.close();
    }

    public static class Noted {
        static int made;
        public Noted(String s) { made++; }
    }

    @Test
    public void anErrorReplyBuildsOnlyAnException() {
        // The connection is built over null, so this test sends nothing and only exercises the
        // decoding of error replies.
        RemoteObjectClient client = new RemoteObjectClient(new Connection(null), "c");
        Noted.made = 0;
        try {
            // Noted is not a Throwable, so the reply must be refused with RemoteObjectException
            // and Noted's constructor must never run, which the counter checks afterwards.
            client._checkError(IDataFactory.create(new Object[][] {
                {RemoteObject.ERROR, Noted.class.getName()}, {RemoteObject.ERRORMSG, "boom"}}));
            fail("not an exception");
        } catch (RemoteObjectException expected) {
        }
        assertEquals(0, Noted.made);
        // A real exception class is instantiated with ERRORMSG as its message and returned rather
        // than thrown.
        Exception e = client._checkError(IDataFactory.create(new Object[][] {
            {RemoteObject.ERROR, IllegalStateException.class.getName()}, {RemoteObject.ERRORMSG, "boom"}}));
        assertTrue(e instanceof IllegalStateException);
        assertEquals("boom", e.getMessage());
    }

    @Test
    public void stubsOfByteArrayAndCharMethodsCompile() throws Exception {
        File src = tmp.newFolder("gen");
        // DataInput has methods taking byte arrays and returning char, which the generated stubs
        // must handle in order to compile.
        CommStubGen.main(new String[] {"java.io.DataInput", "gen", src.getPath()});
        int rc = ToolProvider.getSystemJavaCompiler().run(null, null, null, "-nowarn", "-d", tmp.newFolder("out").getPath(),
                "-cp", new File(CommStubGen.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath(),
                new File(src, "X_DataInput.java").getPath(),
                new File(src, "C_DataInput.java").getPath(),
                new File(src, "S_DataInput.java").getPath());
        assertEquals(0, rc);
    }
}
