package com.wm.app.repov4;

import static org.junit.Assert.*;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;

import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** Change events reach a listener registered on "dir/*". */
public class ChangeEventTest {

    @Test
    public void listenerSeesAddAndDeleteInDirectory() throws Exception {
        Properties props = new Properties();
        IRepository repo = new RepoClient(RepoServerFactory.createStdAloneServer(
                StandaloneRepositoryTest.memoryStore(), props), props).create();
        IRepoDirectory root = repo.logon("local", new ISecurityCredentials() {});
        IRepoDirectory dir = root.createDirectory("watched");
        repo.commit();

        final BlockingQueue<String> seen = new LinkedBlockingQueue<String>();
        // The mask ORs ADD_EVENT and DELETE_EVENT, so updates are not included.
        repo.registerEventListener("watched/*", IRepository.ADD_EVENT | IRepository.DELETE_EVENT,
                new IRepoEventListener() {
                    public void handleEvent(IData event) {
                        IDataCursor c = event.getCursor();
                        // Each event is recorded as its ACTION and TARGET strings, for example
                        // "ADD k".
                        seen.add(IDataUtil.getString(c, ACTION) + " " + IDataUtil.getString(c, TARGET));
                        c.destroy();
                    }
                });
        dir.insert("k", "v");
        repo.commit();
        // Update and delete share one commit; only the DELETE is expected, and a short 200 ms poll
        // confirms no third event arrives.
        dir.update("k", "w");
        dir.delete("k");
        repo.commit();

        assertEquals("ADD k", seen.poll(5, TimeUnit.SECONDS));
        assertEquals("DELETE k", seen.poll(5, TimeUnit.SECONDS));
        assertNull("no CHANGE registered", seen.poll(200, TimeUnit.MILLISECONDS));
        repo.logoff();
    }

    @Test
    public void listenerThatUnregistersItselfLeavesTheOthers() throws Exception {
        Properties props = new Properties();
        final IRepository repo = new RepoClient(RepoServerFactory.createStdAloneServer(
                StandaloneRepositoryTest.memoryStore(), props), props).create();
        IRepoDirectory root = repo.logon("local", new ISecurityCredentials() {});
        IRepoDirectory dir = root.createDirectory("watched");
        repo.commit();

        final BlockingQueue<String> seen = new LinkedBlockingQueue<String>();
        repo.registerEventListener("watched/*", IRepository.ADD_EVENT, new IRepoEventListener() {
            public void handleEvent(IData event) {
                try {
                    // Unregisters itself from inside handleEvent; the exception is ignored, so
                    // "once" is still recorded.
                    repo.unregisterEventListener("watched/*", IRepository.ADD_EVENT, this);
                } catch (RepositoryException e) {
                }
                seen.add("once");
            }
        });
        repo.registerEventListener("watched/*", IRepository.ADD_EVENT, new IRepoEventListener() {
            public void handleEvent(IData event) {
                seen.add("always");
            }
        });
        dir.insert("k", "v");
        repo.commit();

        // "once" arrives before "always", matching the order the listeners were registered.
        assertEquals("once", seen.poll(5, TimeUnit.SECONDS));
        assertEquals("always", seen.poll(5, TimeUnit.SECONDS));
        repo.logoff();
    }
}
