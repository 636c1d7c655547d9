package com.wm.app.repov4;

import static org.junit.Assert.*;

import com.wm.app.repov4.util.RepoBasicData;
import com.wm.data.IData;
import com.wm.util.Values;

import java.util.Properties;

import org.junit.Test;

/** A standalone repository in process, on the in-memory store. */
public class StandaloneRepositoryTest {

    /**
     * Other tests share this store; each call to init gives a fresh RepoBasicData.
     */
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
        IRepository repo = new RepoClient(server, props).create();
        IRepoDirectory root = repo.logon("local", new ISecurityCredentials() {});

        IRepoDirectory dir = root.createDirectory("orders");
        dir.insert("a", "one");
        dir.put("b", new Values(new Object[][] {{"qty", "2"}}));
        repo.commit();

        dir.update("a", "uno");
        dir.rename("a", "c");
        // Rollback undoes both the update and the rename made since the last commit.
        repo.rollback();
        assertEquals("one", root.get("orders/a"));
        assertFalse(dir.containsKey("c"));

        dir.update("a", "uno");
        dir.delete("b");
        repo.commit();
        assertEquals("uno", root.getDirectory("orders").get("a"));
        // After b is deleted, only a remains.
        assertArrayEquals(new String[] {"a"}, dir.getAllEntryKeys());
        repo.logoff();
    }
}
