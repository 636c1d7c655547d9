/*
 * Checks the endpoint alias manager's add, lookup, list and delete cycle for one HTTP consumer
 * alias. The saved registry file must hold the port but not the password, while the endpoint held
 * in memory still returns the password. The manager is built over nine files in a temporary
 * folder, and creating it makes it the instance returned by current().
 */
package com.wm.lang.websvc;

import static org.junit.Assert.*;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Endpoint aliases kept in registry files, passwords in memory only.
 */
public class WSEndpointManagerTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void aliasIsAddedPersistedWithoutPasswordAndDeleted() throws Exception {
		// Nine registry files are passed by position; the test expects the HTTP consumer alias to
		// be written to the first one.
		File[] f = new File[9];
		for (int i = 0; i < f.length; i++)
			f[i] = new File(dir.getRoot(), "aliases" + i + ".cnf");
		WSEndpointManager manager = WSEndpointManager.createWSEndpointManager(f[0], f[1], f[2], f[3], f[4], f[5],
				f[6], f[7], f[8]);
		assertSame(manager, WSEndpointManager.current());

		IData t = IDataFactory.create();
		IDataCursor c = t.getCursor();
		c.insertAfter(WSEndpoint.HOST, "localhost");
		c.insertAfter(WSEndpoint.PORT, "5555");
		c.insertAfter(WSEndpoint.USER, "bob");
		c.insertAfter(WSEndpoint.PASSWORD, "s3cret");
		c.destroy();
		manager.addEndpoint("calc", null, "calculator", WSEndpoint.CONSUMER,
				new WSEndpoint.HTTPTransportInfo(t), null, null, null, null);

		WSEndpoint ep = manager.getConsumerEndpoint("calc", WSEndpoint.TransportInfo.HTTP);
		assertEquals("s3cret", ((WSEndpoint.HTTPTransportInfo) ep.getTransportInfo()).getPassword());
		assertEquals(1, manager.listEndpoints(WSEndpoint.CONSUMER, WSEndpoint.TransportInfo.HTTP).length);
		String saved = new String(Files.readAllBytes(f[0].toPath()), "UTF-8");
		assertTrue(saved.contains("5555"));
		assertFalse(saved.contains("s3cret"));

		// deleteEndpoint returns the same instance that the lookup gave, and after it the lookup
		// finds nothing.
		assertSame(ep, manager.deleteEndpoint("calc", WSEndpoint.CONSUMER, WSEndpoint.TransportInfo.HTTP));
		assertNull(manager.getConsumerEndpoint("calc", WSEndpoint.TransportInfo.HTTP));
	}
}
