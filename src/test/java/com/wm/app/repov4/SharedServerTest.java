package com.wm.app.repov4;

import static org.junit.Assert.*;

import com.wm.app.repov4.server.IRemoteRepoServer;

import java.net.ServerSocket;
import java.util.Properties;

import org.junit.Test;

/** J2: the shared repository server on loopback, reached by a remote client. */
public class SharedServerTest {

    static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @Test
    public void remoteClientStoresAndReads() throws Exception {
        int port = freePort();
        Properties sp = new Properties();
        sp.setProperty("hostname", "localhost");
        sp.setProperty("port", Integer.toString(port));
        IRemoteRepoServer server = RepoServerFactory.createSharedServer(StandaloneRepositoryTest.memoryStore(), sp);

        Properties cp = new Properties();
        cp.setProperty("servercount", "1");
        cp.setProperty("server0.hostname", "localhost");
        cp.setProperty("server0.port", Integer.toString(port));
        IRepository repo = new RepoClient(cp).create();
        IRepoDirectory root = repo.logon(null, new ISecurityCredentials() {});
        root.createDirectory("d").insert("k", "v");
        repo.commit();
        repo.logoff();

        IRepository other = new RepoClient(cp).create();
        IRepoDirectory root2 = other.logon("localhost:" + port, new ISecurityCredentials() {});
        assertEquals("v", root2.get("d/k"));
        other.logoff();

        IRepository byUrl = new RepoClient(new Properties()).create();
        assertEquals("v", byUrl.logon("localhost:" + port, new ISecurityCredentials() {}).get("d/k"));
        byUrl.logoff();
    }
}
