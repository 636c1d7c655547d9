package com.wm.app.b2b.util.tx;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The guaranteed-delivery job manager's log: one time-stamped line per job event, written to a
 * file (appended), a stream or a writer that the caller gives.
 */
public class TXJobLog
{
	private PrintWriter out;
	/** true when the log owns (opened) what it writes to */
	private boolean ownsOutput;
	/**
	 * SimpleDateFormat is not thread-safe; every use of it is inside a synchronized method.
	 */
	private final SimpleDateFormat stamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	public TXJobLog(OutputStream stream) {
		setCustomStream(stream);
	}

	public TXJobLog(Writer writer) {
		setCustomWriter(writer);
	}

	/**
	 * @param file the log file; lines are appended to it
	 */
	public TXJobLog(String file) throws com.wm.util.tx.TXJobException {
		resetFile(file);
	}

	public synchronized void write(String msg) throws IOException {
		// After close, writes are dropped without error.
		if (out == null)
			return;
		out.println(stamp.format(new Date()) + " " + msg);
		out.flush();
		// PrintWriter swallows IO errors; checkError reports them after the flush.
		if (out.checkError())
			throw new IOException("cannot write the job log");
	}

	public synchronized void close() {
		if (out != null) {
			// Only a file opened by resetFile is closed; a caller's stream or writer is only
			// flushed and stays open.
			if (ownsOutput)
				out.close();
			else
				out.flush();
		}
		out = null;
	}

	/**
	 * Writes to this file from now on.
	 */
	public synchronized void resetFile(String file) throws com.wm.util.tx.TXJobException {
		try {
			// The new file is opened before the old output is closed, so a file that cannot be
			// opened leaves the current log in place.
			PrintWriter pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8"));
			close();
			out = pw;
			ownsOutput = true;
		} catch (IOException e) {
			throw new com.wm.util.tx.TXJobException(e);
		}
	}

	public synchronized void setCustomStream(OutputStream stream) {
		close();
		// This uses the platform default charset, whereas log files are written in UTF-8.
		out = new PrintWriter(new OutputStreamWriter(stream));
		ownsOutput = false;
	}

	public synchronized void setCustomWriter(Writer writer) {
		close();
		out = new PrintWriter(writer);
		ownsOutput = false;
	}
}
