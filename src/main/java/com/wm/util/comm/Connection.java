package com.wm.util.comm;

import com.wm.data.IData;
import com.wm.io.comm.CommException;
import com.wm.io.comm.ILink;
import com.wm.io.comm.ILinkListener;
import com.wm.io.comm.ILinkParameters;
import com.wm.io.comm.IMessage;
import com.wm.io.comm.IMessageHandler;
import com.wm.util.BasisRuntimeException;
import com.wm.util.pool.ThreadPool;
import com.wm.util.text.UUID;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * This class handles messaging over an ILink.
 */
public class Connection {

	/**
	 * Initial bounds for the static pool that every Connection shares.
	 */
	private static int poolMin = 10;
	private static int poolMax = 100;

	/**
	 * Message keys for the CommExceptions raised on disconnect (MSG0023) and on an interrupted
	 * wait (MSG0024).
	 */
	private static String MSG0023 = "BAC.0006.0023";
	private static String MSG0024 = "BAC.0006.0024";

	/**
	 * Set the thread pool minimum and maximum.
	 * @param min
	 * @param max
	 */
	public static synchronized void setThreadPoolBounds(int min, int max) {
		// The pool is static, so this changes the bounds for every Connection.
		threadPool.setBounds(min, max);
	}

	/**
	 * A pending request that waits for its reply message or an error.
	 */
	static final class Request implements IMessageHandler { 

		/** The reply message. */
		private IMessage msg;
		/** The error, if one occurred. */
		private CommException err;

		/**
		 * Set data and notify.
		 * @param msg
		 */
		synchronized void setData(IMessage msg) { 
			this.msg = msg; 
			notifyAll(); 
		}

		/**
		 * Set error and notify.
		 * @param err
		 */
		synchronized void setError(CommException err) {
			this.err = err;
			notifyAll();
		}

		/**
		 * Get Data.
		 * @param wait
		 * @return the message.
		 * @exception CommException
		 */
		synchronized IMessage getData(long wait) throws CommException {
			// Waits only once. A wait of 0 means no time limit. On timeout, the method returns
			// null rather than throwing.
			if (msg == null && err == null) { 
				try { 
					wait(wait); 
				} catch (InterruptedException e) { throw new CommException(MSG0024); } 
			}
			// An error takes precedence over a message if both were set.
			if (err != null) throw err;
			return msg;
		} 

		/** Handle message */
		@Override
		public void handleMessage(ILink conn, IMessage msg) {
			// A reply that carries an error fails the waiting request instead of delivering data.
			CommException err = msg.getError();
			if (err != null) setError(err);
			else setData(msg);
		}
	} // Request

	/**
	 * This class reads messages from the link and dispatches them.
	 */
	final class Reader implements Runnable { 

		/** Set when the reader has been terminated. */
		boolean done;

		/** Constructor */
		public Reader() { done = false; }

		/** Run */
		@Override
		public void run() {
			while (!done) {
				// The dedicated reader thread ends after the first link error.
				if (!readLink()) return;
			}
		}

		/**
		 * Checks if is done.
		 * @return true if done, false if not
		 */
		public boolean done() { return done; }

		/**
		 * Read the link.
		 * @return false if the reader is done, true otherwise.
		 */
		public boolean readLink() {

			if (done) return false;

			boolean result = true;
			IMessage msg;

			try { 
				// Each received message is handled on a pool thread, so a slow handler does not
				// hold up reading.
				msg = link.receive(poll);
				if (msg != null) runTarget(new PollRunner(msg));
			}
			catch (CommException e) {
				// The listener is told before the reader marks itself done. The MultiReader then
				// drops this reader on its next pass.
				handleLinkError(e);
				done = true;
				result = false;
			}

			return result;
		}

		/** Terminate */
		public void terminate() { done = true; }

	} // Reader

	/**
	 * This thread polls several readers in turn.
	 */
	static final class MultiReader extends Thread { 

		/** The readers being polled. */
		private Vector readers;

		/** Constructor. */
		public MultiReader() { 
			this.readers = new Vector();
		}

		/**
		 * Add a reader to the multiple reader list.
		 * @param reader
		 */
		public void add(Reader reader) { readers.addElement(reader); }

		/**
		 * Remove a reader from the multiple reader list.
		 * @param reader
		 */
		public void remove(Reader reader) { readers.removeElement(reader); }

		/** Run. */
		@Override
		public void run() {
			// Never returns. A single daemon thread serves the readers of all polling connections.
			while (true) { 
				int reads = 0;
				Reader lr;
				Enumeration e = readers.elements();
				while (e.hasMoreElements()) {
					if (!(lr = (Reader)e.nextElement()).done()) {
						lr.readLink(); 
						++reads;
					}
					else readers.removeElement(lr);
				}
				// reads counts live readers polled, not messages received. The 100 ms sleep
				// happens only when no reader is live.
				if (reads == 0) {
					try { sleep(100); } catch (Exception ee) {}
				}
			}
		}
	} // MultiReader

	/**
	 * Dispatches a received message to its handler.
	 */
	final class PollRunner implements Runnable {

		/** link. */
		private ILink mylink;
		/** message. */
		private IMessage msg;

		/**
		 * PollRunner creates a new PollRunner instance with a default ILink.
		 * @param msg
		 */
		public PollRunner(IMessage msg) {
			this(link, msg);
		}

		/**
		 * PollRunner creates a new PollRunner instance.
		 * @param lk
		 * @param msg
		 */
		public PollRunner(ILink lk, IMessage msg) {
			this.mylink = lk;
			this.msg = msg;
		}
		/** Run */
		@Override
		public void run() { 
			// Dispatch order: a UUID handler first, then the default handler for a null command,
			// then the command handler. If none matches, the default handler takes it.
			try {
				String cmd = msg.getCommand();
				String uuid = msg.getUUID();
				IMessageHandler uuidrh = (IMessageHandler)handleUUID.get(uuid);
				if (uuidrh != null) {
					uuidrh.handleMessage(mylink, msg);
					return; // nothing more to do.
				} else if (cmd == null) {
					handleMessage(msg);
					return;
				} else {
					IMessageHandler rh = (IMessageHandler) handleMsg.get(cmd);
					if (rh != null) rh.handleMessage(mylink, msg);
					else handleMessage(msg);
					return;
				}
			}
			catch  (RuntimeException re) {}
		}
	} // PollRunner

	/**
	 * Created lazily by the first polling connection and shared by all of them afterwards.
	 */
	private static MultiReader mlr = null;
	private static ThreadPool threadPool = new ThreadPool(poolMin, poolMax, "Connection");

	private ILink link;
	private boolean poll;
	private Hashtable handleMsg;
	private Hashtable handleUUID;
	private Reader reader;
	private Thread readerThread;

	private IMessageHandler defHandle;
	private ILinkListener listener;

	/**
	 * Create an instance of Connection without polling.
	 * @param link
	 */
	public Connection(ILink link) { this(link, false); }

	/**
	 * Create an instance of Connection with polling.
	 * @param link
	 * @param poll
	 */
	public Connection(ILink link, boolean poll) {
		this.link = link;
		this.poll = poll;
		handleMsg = new Hashtable(11);
		handleUUID = new Hashtable(11);
	}

	/**
	 * Return the link with the counts of UUID and message handlers.
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() { return link + " (UUIDHandlers=" + handleUUID.size() + ":Msg Handlers=" + handleMsg.size() + ")"; }

	// -------------------------------------------------------------------
	// Reader interface
	// -------------------------------------------------------------------

	/**
	 * This method is for the reader thread to call when a link error
	 * occurs. The default implementation notifies the {@link ILinkListener}.
	 * Subclasses can override this method to do additional processing
	 * (such as printing error information to the output stream) or handling.
	 * @param err CommException
	 */
	public void handleLinkError(CommException err) { 
		if (listener != null) listener.linkError(err);
	}

	/**
	 * Default handler for received messages that have no registered
	 * UUID handler and no registered command handler.
	 * @param msg IMessage to be handled
	 */
	public void handleMessage(IMessage msg) {
		if (defHandle != null) defHandle.handleMessage(link, msg);
	}

	/**
	 * Sets the default handler for messages that no other handler takes.
	 * @param mh default IMessageHandler.
	 */
	public void setDefaultHandler(IMessageHandler mh) {
		defHandle = mh;
	}

	/**
	 * Sets an ILinkListener that will be notified when links fail.
	 * @param cl - ILinkListener that will be notified.
	 */
	public void setLinkListener(ILinkListener cl) {
		listener = cl;

		// The listener is given to the link as well, so both report link failures to it.
		link.setLinkListener(cl);
	}

	/**
	 * Getter.
	 * @return the information about the link.
	 * @see com.wm.io.comm.ILink#getLinkInfo()
	 */
	public ILinkParameters getLinkInfo() {
		return link.getLinkInfo();
	}

	/**
	 * Sets the link ready. This must be called before any messages
	 * from the server can be received.
	 */
	public synchronized void setLinkReady() {

		// Calling this again does nothing.
		if (reader != null) return;

		reader = new Reader();
		if (poll) {
			if (mlr == null) {
				mlr = new MultiReader();
				mlr.setDaemon(true);
				mlr.start();
			}
			mlr.add(reader);
		}
		else {
			readerThread = new Thread(reader);
			readerThread.setDaemon(true);
			readerThread.start();
		}
	} // setLinkReady

	// -------------------------------------------------------------------
	// Control Channel
	// -------------------------------------------------------------------

	/**
	 * Sends an IData document over the link and waits for a reply.
	 * Returns the IData document from the response.
	 * @param cmd String command to be sent.
	 * @param data IData document
	 * @return IData the IData document of the reply.
	 * @exception CommException when is failure.
	 */
	public IData sendReceive(String cmd, IData data) throws CommException {
		// A wait of 0 blocks until a reply or an error arrives.
		return waitReply(send(cmd, null, data), 0).getData();
	}

	/**
	 * Sends an IData document over the link.
	 * @param cmd String command to be sent
	 * @param prop Properties for message
	 * @param data IData document
	 * @return String the UUID assigned to the message.
	 * @exception CommException when is a failure.
	 */
	public String send(String cmd, Properties prop, IData data) throws CommException {
		String uuid = UUID.generate();
		// The Request is registered before sending, so a fast reply already finds its handler.
		synchronized (handleUUID) { handleUUID.put(uuid, new Request()); }
		link.send(uuid, cmd, prop, data);

		return uuid;
	}

	/**
	 * Sends an IData document over the link.
	 * @param uuid - Unique identifier for this message.
	 * @param cmd - String command to be sent.
	 * @param prop - Properties for message
	 * @param data - IData document
	 * @exception CommException when is a failure.
	 */
	public void send(String uuid, String cmd, Properties prop, IData data) throws CommException {
		// Registers nothing for uuid. Replies go to a separately registered UUID handler or to
		// command/default handling.
		link.send(uuid, cmd, prop, data);
	}

	/**
	 * Handle a message synchronously on the calling thread.
	 * @param lk link the message came from.
	 * @param msg IMessage to be handled.
	 */
	public void handleSyncMsg(ILink lk, IMessage msg) {
		// Same dispatch as a received message, but on the calling thread.
		new PollRunner(lk, msg).run();
	}

	/**
	 * Waits for a reply associated with the specified identifier.
	 * @param uuid String that is the identifier that was assigned to the submitted message.
	 * @param wait Amount of time to wait.
	 * @return IMessage the message given to the returned UUID.
	 * @exception CommException when is a failure.
	 */
	public IMessage waitReply(String uuid, long wait) throws CommException {
		Request mreq = null;
		IMessage msg = null;

		synchronized (handleUUID) { 
			// An unknown uuid, meaning one never sent or already waited on, raises a runtime
			// exception, not a CommException.
			if ((mreq = (Request)handleUUID.get(uuid)) == null) {
				throw new BasisRuntimeException(
					"BAC.0009.0031", new String[] {"uuid:" + uuid}
				);
			} // end if ((mreq = (Request)handleUUID.get(uuid)) == null)
		} // end synchronized (handleUUID)

		try {
			msg = mreq.getData(wait);
		} finally {
			// The entry is removed even on timeout or error, so a uuid can be waited on only once.
			// A later reply then falls through to command or default handling.
			synchronized (handleUUID) { handleUUID.remove(uuid); }
		}

		return msg;
	}

	/**
	 * This method registers an IMessageHandler to handle messages received with the matching command code.
	 * A null handler removes the registration.
	 * @param cmd String command code.
	 * @param handler IMessageHandler object to register with the given command code.
	 */
	public void registerMessageHandler(String cmd, IMessageHandler handler) {
		synchronized (this) {
			if (handler != null) handleMsg.put(cmd, handler);
			else handleMsg.remove(cmd);
		}
	}

	/**
	 * This method registers an IMessageHandler to handle messages received
	 * with the matching UUID. A null handler removes the registration.
	 */
	public void registerUUIDHandler(String uuid, IMessageHandler handler) {
		synchronized (this) {
			if (handler != null) handleUUID.put(uuid, handler);
			else handleUUID.remove(uuid);
		}
	}

	/**
	 * Disconnects the link and fails all pending requests.
	 */
	public void disconnect() {
		// Order: close the link, wake every pending Request with MSG0023, stop the reader, then
		// clear the tables. UUID handlers that are not Requests are dropped without notice.
		CommException err = new CommException(MSG0023);

		link.disconnect();

		synchronized (handleUUID) {
			String uuid;
			Enumeration enumvar = handleUUID.keys();
			while (enumvar.hasMoreElements()) {
				uuid = (String)enumvar.nextElement();
				Object msg = handleUUID.get(uuid);
				if (msg instanceof Request) ((Request)msg).setError(err);
			}
		}

		if (reader != null) reader.terminate();
		if ((readerThread != null) && readerThread.isAlive())
			readerThread.interrupt();

		// Detaches this reader from the shared poller. The poller itself keeps running.
		if (mlr != null) mlr.remove(reader);
		handleMsg.clear();
		handleUUID.clear();
	}

	/**
	 * Runs a Runnable on a thread from the thread pool.
	 * @param run the target
	 */
	public void runTarget(Runnable run) {
		// The target runs on a pool thread, not the caller's.
		threadPool.getThread().runTarget(run);
	}

}
