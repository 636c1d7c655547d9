/*
 * Backs up a standalone repository on the file data store and restores it into a second, empty
 * one. Each side gets its own config file in a temporary folder. The source is filled through
 * BootRepoClient and shut down, then RepoBackupSample.main runs once to write the backup and once
 * to restore it. The test finishes by reading the restored value from the target.
 */
package com.wm.app.repov4.sample;

import static org.junit.Assert.*;

import com.wm.app.repov4.IRepoDirectory;
import com.wm.app.repov4.IRepository;
import com.wm.app.repov4.server.RepoServerBase;
import com.wm.app.repov4.util.BootRepoClient;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A standalone repository on the file data store is backed up and restored into an empty one. */
public class RepoBackupSampleTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes repo.cnf into a new temporary folder named after the argument and returns its path.
     * The fsdata.dbGroup entry points at that same folder, written with forward slashes.
     */
    private String config(String name) throws Exception {
        File dir = tmp.newFolder(name);
        File cfg = new File(dir, "repo.cnf");
        FileWriter w = new FileWriter(cfg);
        w.write("mode=standalone\npersiststore=webmethods\nfsdata.dbSize=1\nfsdata.logSize=1\nfsdata.dbGroup="
                + dir.getPath().replace('\\', '/') + "\n");
        w.close();
        return cfg.getPath();
    }

    /**
     * Logs off first and then shuts down the local server, so the repository folder is released
     * before the next step uses it.
     */
    private static void close(BootRepoClient boot) {
        boot.logoff();
        ((RepoServerBase) boot.getLocalServer()).shutdown();
    }

    @Test
    public void backupRestoresIntoEmptyRepository() throws Exception {
        String source = config("source");
        String target = config("target");
        String backup = new File(tmp.getRoot(), "repo.bak").getPath();

        BootRepoClient boot = new BootRepoClient(source);
        IRepository repo = boot.logon();
        IRepoDirectory dir = boot.getRoot().createDirectory("orders");
        dir.insert("o1", "shipped");
        repo.commit();
        // The source is closed before the backup run.
        close(boot);

        // The first run writes the backup file from the source config, and its length must be
        // non-zero. The second run, with -r and -n, reads that file into the target config.
        RepoBackupSample.main(new String[] {"-b", "-c", source, "-f", backup});
        assertTrue(new File(backup).length() > 0);
        RepoBackupSample.main(new String[] {"-r", "-n", "-c", target, "-f", backup});

        boot = new BootRepoClient(target);
        boot.logon();
        assertEquals("shipped", boot.getRoot().get("orders/o1"));
        close(boot);
    }
}
