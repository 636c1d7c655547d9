/*
 * Parses the command line and refuses any config whose mode is not standalone. It then logs on
 * through BootRepoClient and either encodes the repository root into the file with RepoCodec or
 * decodes the file back into the root. Each path commits only after its stream is closed. Once
 * logon succeeds, the outer finally logs off and, when the local server is a RepoServerBase, shuts
 * it down, whether or not coding failed.
 */
package com.wm.app.repov4.sample;

import com.wm.app.repov4.IRepoDirectory;
import com.wm.app.repov4.IRepoServer;
import com.wm.app.repov4.IRepository;
import com.wm.app.repov4.RepoCodec;
import com.wm.app.repov4.server.RepoServerBase;
import com.wm.app.repov4.util.BootRepoClient;
import com.wm.util.codec.SimpleReferenceManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * Backs up a standalone repository into a file, or restores it from one.
 * The repository is opened from its config file (see BootRepoClient); a restore replaces the
 * whole repository with the contents of the backup file.
 */
public class RepoBackupSample {

	private static final ResourceBundle _res =
		ResourceBundle.getBundle("com.wm.app.repov4.sample.RepoBackupSampleResources");

	public static void main(String[] args) throws Exception {
		boolean backup = false, restore = false, warn = true;
		String config = null, file = null;

		// Flags may come in any order, and -c and -f consume the next argument. Any other
		// argument, or a -c or -f with nothing after it, clears config and stops parsing, so the
		// usage text is printed.
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-b")) {
				backup = true;
			} else if (args[i].equals("-r")) {
				restore = true;
			} else if (args[i].equals("-n")) {
				warn = false;
			} else if (args[i].equals("-c") && i + 1 < args.length) {
				config = args[++i];
			} else if (args[i].equals("-f") && i + 1 < args.length) {
				file = args[++i];
			} else {
				config = null;
				break;
			}
		}
		// Exactly one of -b and -r is accepted: backup == restore rejects both of them and neither
		// of them.
		if (backup == restore || config == null || file == null) {
			System.out.println(_res.getString("sUsage"));
			return;
		}

		Properties props = new Properties();
		InputStream pin = new FileInputStream(config.replace('/', File.separatorChar));
		props.load(pin);
		pin.close();
		// A config without a mode property reads as the empty string and is refused like any other
		// non-standalone mode.
		if (!props.getProperty("mode", "").trim().equals("standalone")) {
			System.out.println(_res.getString("sNotLocal"));
			return;
		}

		if (restore && warn) {
			System.out.println(_res.getString("sWarning"));
			// Waits for one byte on standard input, or for its end, so the user can stop before
			// the root is replaced; -n skips this pause.
			System.in.read();
		}

		BootRepoClient boot = new BootRepoClient(config);
		IRepository repo = boot.logon();
		IRepoDirectory root = boot.getRoot();
		RepoCodec codec = new RepoCodec();
		try {
			if (backup) {
				CountingStream out = new CountingStream(new BufferedOutputStream(new FileOutputStream(file)));
				try {
					codec.encode(root, out, new SimpleReferenceManager());
				} finally {
					out.close();
				}
				repo.commit();
				// Read after close, count holds every byte handed to the buffered file stream,
				// which is the size of the backup file.
				System.out.println(_res.getString("sBackupDone") + out.count);
			} else {
				InputStream in = new BufferedInputStream(new FileInputStream(file));
				try {
					// An empty name makes the decoder clear the root and fill it from the file.
					codec.setDecodeParms(root, "");
					codec.decode(in, new SimpleReferenceManager());
				} finally {
					in.close();
				}
				repo.commit();
				System.out.println(_res.getString("sRestoreDone"));
			}
		} finally {
			boot.logoff();
			IRepoServer server = boot.getLocalServer();
			if (server instanceof RepoServerBase) {
				((RepoServerBase) server).shutdown();
			}
		}
	}

	/** Counts the bytes written through it. */
	static class CountingStream extends FilterOutputStream {
		long count = 0;

		CountingStream(OutputStream out) {
			super(out);
		}

		public void write(int b) throws IOException {
			out.write(b);
			count++;
		}

		public void write(byte[] b, int off, int len) throws IOException {
			out.write(b, off, len);
			count += len;
		}
	}
}
