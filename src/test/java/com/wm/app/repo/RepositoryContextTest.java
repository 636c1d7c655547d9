/*
 * MemoryManager wires a RepositoryManager to a standalone repository server built on
 * RepoBasicData, plus a RepoClient over it. The test relies on Repository.getCurrent then
 * returning a repository over that manager. It creates a context, exercises add, put, update, get,
 * remove and lock, closes it, reads the value back through getContext, and deletes the context.
 */
package com.wm.app.repo;

import static org.junit.Assert.*;

import com.wm.app.repov4.IRepoDataInit;
import com.wm.app.repov4.RepoClient;
import com.wm.app.repov4.RepoServerFactory;
import com.wm.app.repov4.util.RepoBasicData;
import com.wm.data.IData;
import com.wm.util.RepositoryManager;
import com.wm.util.Values;

import java.util.Properties;

import org.junit.Test;

/** The older context API over the default repository of the current RepositoryManager. */
public class RepositoryContextTest {

    static class MemoryManager extends RepositoryManager {
        MemoryManager() throws Exception {
            Properties p = new Properties();
            // The IRepoDataInit supplies the initial repository data from RepoBasicData.create.
            setLocalServer(RepoServerFactory.createStdAloneServer(new IRepoDataInit() {
                public IData init() { return RepoBasicData.create(); }
                public Object getStoreImpl() { return null; }
            }, p));
            setClientFactory(new RepoClient(getLocalServer(), p));
        }
        /**
         * These message hooks are empty, so failures to recreate, open or rename produce no output
         * here.
         */
        protected void recreateFail(Properties prop, Exception e2) {}
        protected void openExceptionMsg(Exception e) {}
        protected void renameMsg(String renamed) {}
        protected void renameExceptionMsg(Exception e) {}
    }

    @Test
    public void contextStoresValues() throws Exception {
        // Constructing the manager is all that is needed; the instance itself is not kept.
        new MemoryManager();
        Repository r = Repository.getCurrent();
        RepositoryContext ctx = r.createContext("jobs");
        assertTrue(r.contextExists("jobs"));

        assertTrue(ctx.add("a", new Values(new Object[][] {{"n", "1"}})));
        // add refuses a key that is already present and returns false, so a keeps "1" until the
        // update.
        assertFalse(ctx.add("a", new Values()));
        ctx.put("b", new Values(new Object[][] {{"n", "2"}}));
        ctx.update("a", new Values(new Object[][] {{"n", "3"}}));
        assertEquals("3", ctx.get("a").getString("n"));
        assertTrue(ctx.remove("b"));
        assertNull(ctx.get("b"));
        assertTrue(ctx.lockEntry("a", RepositoryContext.EXCLUSIVE, RepositoryContext.INDEFINITE));
        ctx.close();

        // Reopening the context after close still finds a = "3".
        assertEquals("3", r.getContext("jobs").get("a").getString("n"));
        r.deleteContext("jobs");
        assertFalse(r.contextExists("jobs"));
    }
}
