/*
 * Runs FTPSessionManager and FTPSession against an embedded Apache FtpServer on loopback, with one
 * user whose home is a temporary directory. Each mode test uploads bytes with STOR, checks the
 * file on disk, downloads them with RETR, lists with NLST and sends NOOP, in passive and in active
 * mode. It then disconnects and removes the session from the manager, and a wrong password must
 * fail at creation.
 */
package com.wm.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** FTPSessionManager and FTPSession against Apache FtpServer on loopback. */
public class FTPSessionTest {

	/**
	 * Set once in start and read by every test; port holds the port actually bound, not the 0
	 * requested.
	 */
	static FtpServer server;
	static int port;
	static File home;

	@BeforeClass
	public static void start() throws Exception {
		home = Files.createTempDirectory("ftp").toFile();
		FtpServerFactory sf = new FtpServerFactory();
		ListenerFactory lf = new ListenerFactory();
		lf.setServerAddress("127.0.0.1");
		// Port 0 lets the system choose a free port, which is read back after the server starts.
		lf.setPort(0);
		sf.addListener("default", lf.createListener());
		UserManager um = new PropertiesUserManagerFactory().createUserManager();
		BaseUser u = new BaseUser();
		u.setName("wm");
		u.setPassword("pw");
		u.setHomeDirectory(home.getAbsolutePath());
		// WritePermission lets STOR create files in the user's home directory.
		u.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		um.save(u);
		sf.setUserManager(um);
		server = sf.createServer();
		server.start();
		// The listener is asked for its port only after start, once it is bound.
		port = ((DefaultFtpServer) server).getListener("default").getPort();
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	/**
	 * Shared body of both mode tests; the file name differs by mode so the two runs never read
	 * each other's upload.
	 */
	private void storeAndRetrieve(boolean active) throws Exception {
		FTPSession s = FTPSessionManager.createFTPSession("127.0.0.1", port, "wm", "pw", null, 0, active, 10000, null, null, null);
		try {
			String name = active ? "active.txt" : "passive.txt";
			// setUsrData holds the bytes the next STOR sends; after RETR or NLST, getRcvData holds
			// the bytes received.
			s.setUsrData("hello ftp".getBytes("US-ASCII"));
			s.SvrConn("STOR", name, null, -1);
			assertEquals("hello ftp", new String(Files.readAllBytes(new File(home, name).toPath()), "US-ASCII"));
			s.SvrConn("RETR", name, null, -1);
			assertEquals("hello ftp", new String((byte[]) s.getRcvData(), "US-ASCII"));
			s.SvrConn("NLST", "", null, -1);
			assertTrue(new String((byte[]) s.getRcvData(), "US-ASCII").contains(name));
			assertEquals(200, s.ftpCmd("NOOP"));
		} finally {
			// Disconnect and removal run in finally, so a failed assertion still closes the
			// session and unregisters it.
			s.disconnect();
			FTPSessionManager.removeFTPSession(s.getID());
		}
	}

	@Test
	public void passiveSessionStoresListsAndRetrieves() throws Exception {
		storeAndRetrieve(false);
	}

	@Test
	public void activeSessionStoresListsAndRetrieves() throws Exception {
		storeAndRetrieve(true);
	}

	@Test(expected = ftpCException.class)
	public void wrongPasswordIsRefused() throws Exception {
		// Creating the session with a bad password must throw ftpCException.
		FTPSessionManager.createFTPSession("127.0.0.1", port, "wm", "bad", null, 0, false, 10000, null, null, null);
	}
}
