package com.wm.net.socket.pool;

import com.wm.net.socket.ISocketFactory;
import com.wm.net.socket.SocketFactories;
import com.wm.util.JournalLogger;
import com.wm.util.Values;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A FIFO cache of idle sockets for one destination; count tracks the queue size alongside it
 * because ConcurrentLinkedQueue.size() walks the whole queue.
 */
public class SocketPool 
{
	private static final int NETSVC0027 = 27;
	
	private ConcurrentLinkedQueue<SocketWrapper> socketCache;
	private String hostname;
	private int port;
	private String protocol;
	private String certKey;
	private boolean handshake;
	private boolean isRG = false;
	private AtomicInteger count;

	private int maxKeepAliveConns;
	private int keepAliveTimeout;
	private AtomicInteger waiters = new AtomicInteger(0);
		
	// If this is non-null then the Socket Pool will use this instead of the host + port
	// combination for its name/key.
	private String key = null;
	
	/**
	 * non-RG socket pool
	 */
	public SocketPool(String host, int port, String protocol, boolean handshake) 
	{
		this.hostname = host;
		this.port = port;
		this.protocol = protocol;
		this.handshake = handshake;
		this.socketCache = new ConcurrentLinkedQueue<SocketWrapper>();
		this.count = new AtomicInteger();
	}

	/**
	 * non-RG socket pool with certificate key
	 * @param certKey the SSL header's Key value which is used to choose appropriate certificate. 
	 */
	public SocketPool(String host, int port, String protocol, boolean handshake, String certKey) 
	{
		this.hostname = host;
		this.port = port;
		this.protocol = protocol;
		this.certKey = certKey;
		this.handshake = handshake;
		this.socketCache = new ConcurrentLinkedQueue<SocketWrapper>();
		this.count = new AtomicInteger();
	}

	/**
	 * this is the empty Constructor for RG client Socket Pool
	 */
	public SocketPool(int port) 
	{
		this.port = port;
		setRG(true);
		this.socketCache = new ConcurrentLinkedQueue<SocketWrapper>();
		this.count = new AtomicInteger();
	}

	/**
	 * @return Returns the hostname.
	 */
	public String getHostname() {
		return hostname;
	}
	/**
	 * @param hostname The hostname to set.
	 */
	public void setHostname(String hostname) {
		this.hostname = hostname;
	}
	/**
	 * @return Returns the port.
	 */
	public int getPort() {
		return port;
	}
	/**
	 * @param port The port to set.
	 */
	public void setPort(int port) {
		this.port = port;
	}
	/**
	 * @return Returns the protocol.
	 */
	public String getProtocol() {
		return protocol;
	}
	/**
	 * @param protocol The protocol to set.
	 */
	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}
	/**
	 * @return SSL Certificate key.
	 */
	public String getCertKey() {
		return certKey;
	}
	/**
	 * @param keystore SSL Certificate key to set.
	 */
	public void setCertKey(String keystore) {
		this.certKey = keystore;
	}
	/**
	 * @param isRG The RG Flag to set.
	 */
	public void setRG(boolean isRG) 
	{
		this.isRG = isRG;
	}
	/**
	 * @return Returns the RG flag.
	 */
	public boolean isRG() 
	{
		return isRG;
	}	
	/**
	 *  Return Maximum number of sockets allowed into the pool.
	 */	
	public int getMaxKeepAliveConns() 
	{
		return maxKeepAliveConns;
	}
	/**
	 *  set Maximum number of sockets allowed into the pool.
	 */
	public void setMaxKeepAliveConns(int val)
	{
		maxKeepAliveConns = val;
	}
	/**
	 *  Return Keep Alive timout 
	 */	
	public int getKeepAliveTimeout() {
		return keepAliveTimeout;
	}
	/**
	 *  set Keep Alive timout for this SocketPool
	 */
	public void setKeepAliveTimeout(int val)
	{
		keepAliveTimeout = val;
	}
	
	public int getSize() {
		return count.intValue();
	}

	public boolean isEmpty() {
		return socketCache.isEmpty();
	}
	
	public void put(SocketWrapper sockwrap) 
	{
		addToCache(sockwrap);
	}

	public ArrayList<SocketPoolInfo> getAllSockets(int port, SocketPool finalPool) {
		ArrayList<SocketPoolInfo> socketList = new ArrayList<SocketPoolInfo>();

		if ((finalPool != null))
		{
			ConcurrentLinkedQueue<SocketWrapper> queue = socketCache;
			if (!queue.isEmpty())
			{
				for (Iterator<SocketWrapper> e = queue.iterator(); e.hasNext();) { 
					SocketWrapper sw = e.next();	
					Socket s = sw.getSocket();
					SocketPoolInfo details = new SocketPoolInfo();
					details.setSrcPort(Integer.toString(s.getLocalPort()));
					details.setSrcIP(s.getLocalAddress().toString());
					details.setDestPort(Integer.toString(s.getPort()));
					details.setDestIP(s.getInetAddress().toString());
					details.setConnected(s.isConnected());
					socketList.add(details);
				}
			}
		}
		return socketList;
	}
	
	private void addToCache(SocketWrapper sockwrap) 
	{
		// Non-RG pools discard the socket when pooling is disabled or the pool is full.
		if ( !isRG() && (maxKeepAliveConns == 0 || count.intValue() >= maxKeepAliveConns) )
		{
			if (SocketPoolManager.DEBUG)
			{
				if (maxKeepAliveConns == 0)
					SocketPoolManager.log("<SocketPool> Discarding socket; max cache size is set to 0");
				else
					SocketPoolManager.log("<SocketPool> Discarding socket; already pooled " + count.intValue() + " sockets");
			}
			sockwrap.close(); //close the socket.
			return;
		}

		socketCache.add(sockwrap);
		// The increment happens after the add, so getSize can briefly read one lower than the
		// queue holds.
		count.incrementAndGet();
		
		if (SocketPoolManager.DEBUG)
			SocketPoolManager.log("<SocketPool> adding socket "
					+ (sockwrap != null ? sockwrap.getSocket().hashCode() : "NULL") + " to the cache");		
	}


	protected SocketWrapper getSocketWrapper(Values context) throws IOException
	{
		boolean isRetry = context.getBoolean("isRetry");
		
		// A JVM system property can force JSSE for every pool, overriding what the caller put in
		// the context.
		if(Boolean.getBoolean("watt.net.ssl.client.useJSSE") == true)
			context.put("useJSSE", "true");
		
		// On a retry the cache is skipped and a fresh socket is always made, so a pooled
		// connection that just failed is not handed out again.
		while (!isRetry && !socketCache.isEmpty())
		{
			SocketWrapper sw = null;
			try {
				sw = removeFromCache();
			} catch (NoSuchElementException ne) {
				// Another thread can drain the queue between the isEmpty check and the remove, so
				// the loop re-checks instead of failing.
				continue;
			}

			if (SocketPoolManager.DEBUG)
			 SocketPoolManager.log("\tSocketpool is not empty... returning existing socket " + sw.getSocket().hashCode());
			return sw;
		}
		
		long begin = System.currentTimeMillis();
		long end = -1;
		Socket sock = null;

		// create the socket
		boolean created = true;
		ISocketFactory fac = SocketFactories.getFactory(protocol, context);
		// The lock is held because setAutoHandshake changes factory state that the following
		// createSocket reads.
		synchronized (fac)
		{
			fac.setAutoHandshake(handshake); 
			try 
			{
				sock = fac.createSocket(hostname, port, context);
				end = System.currentTimeMillis();
			}  
			catch (IOException ioe) 
			{
				if (SocketPoolManager.DEBUG)
					ioe.printStackTrace();
				
				end = System.currentTimeMillis();

				created = false;
				// rethrow the exception
				throw ioe;
			}
			finally
			{
				// Trace creation time.
				if (SocketPoolManager.DEBUG)
				{
					if (created)
						System.out.println(">>>>> Connection attempt SUCCEEDED in " + (end - begin) + "milli-seconds");
					else
						System.out.println(">>>>> Connection attempt FAILED in " + (end - begin) + "milli-seconds");
				}
			}

			// turn on nodelay automatically
			sock.setTcpNoDelay(true);

			if (isRetry){
				if (SocketPoolManager.DEBUG)
				 SocketPoolManager.log("\tIn retry... created new socket " + sock.hashCode());
			}
			else {
				if (SocketPoolManager.DEBUG)
				 SocketPoolManager.log("\tSocketpool is empty... created new socket " + sock.hashCode());
			}
			
			return new SocketWrapper(sock, true);
		}
	}
	
	/*
	 * get a socket from the cache - this Method is used when using
	 * Keep-Alive feature
	 */
	public Socket getSocket() {
		return getSocket(false);
	}
	
	public Socket getSocket(boolean test) 
	{
		Socket socket = null;
		
		if (socketCache.isEmpty())
			return null;

		SocketWrapper sw = null;
		// Loops until a socket passes the test or the queue runs dry; a socket that fails the test
		// is closed, not pooled again.
		for (;;) 
		{
			// remove the first socket in a FIFO manner
			try {
				sw = removeFromCache();
			} catch (NoSuchElementException nse) {
				socket = null;
				break;
			}
			if (!test) 
			{
				socket = sw.getSocket();
				break;
			}
			else 
			{
				/*
				 * if test is true, test the socket before returning it.
				 * This is mostly applicable to RG based pools
				 */
				if (SocketPoolManager.DEBUG)
					SocketPoolManager.log("<SocketPool> TEST flag set; " + "TESTING socket " + 
							(socket != null ? socket.hashCode() : "NULL"));
				
				if (SocketWrapper.isValidRGSocket(sw.getSocket())){
					socket = sw.getSocket();
					break;
				}
				
				//no reason to pool the socket back... just close it
				sw.close();
			} 
		}
		
		if (SocketPoolManager.DEBUG)
			SocketPoolManager.log("<SocketPool> getSocket is returning socket "
					+ (socket != null ? socket.hashCode() : "NULL"));	
		return socket;
	}

	private SocketWrapper removeFromCache(){
		// remove() throws NoSuchElementException on an empty queue and the count is left
		// unchanged; callers catch it.
		SocketWrapper sw = socketCache.remove();
		count.decrementAndGet();
		return sw;
	}
	
	public void removeStaleSockets() {

		if (waiters.get() > 0)
			JournalLogger.logCritical(NETSVC0027, 
						JournalLogger.FAC_NETSVC, new Object[] { Integer.toString(waiters.get()), 
						Integer.toString(port) });
		
		// nothing to check in an empty pool
		if (socketCache.isEmpty())
			return;
		
		// Only the sockets present at the start are scanned, so sockets put back during the loop
		// are not examined twice in one pass.
		int counter = count.intValue();
		String poolKey = key == null ? hostname + "@" + port : key;

		if (SocketPoolManager.DEBUG)
			SocketPoolManager.log("<SocketMonitor> Now processing pool " + poolKey + " (socket count=" + counter + ")");

		int timeout = getKeepAliveTimeout();

		SocketWrapper sw = null;
		for (int i = 0; i < counter; i++)
		{
			try {
				sw = socketCache.remove();
				count.decrementAndGet();
			} catch (NoSuchElementException nse) {
				sw = null;
			}
			if (sw == null){
				return;
			}
		
			if (sw.isStale(timeout, isRG()))
			{
				if (SocketPoolManager.DEBUG)
					SocketPoolManager.log("<SocketMonitor> socket " + sw.getSocket().hashCode() + " is Stale; closing it");
				sw.close();
				continue;
			}
			
			//put back the socket
			addToCache(sw);
			
			if (SocketPoolManager.DEBUG)
				SocketPoolManager.log("<SocketMonitor> socket " + sw.getSocket().hashCode() + " is NOT Stale");
		}
		
		if (SocketPoolManager.DEBUG)
			SocketPoolManager.log("<SocketMonitor> Finished processing pool " + poolKey);
	}
	
	public void flush()
	{
		Iterator<SocketWrapper> itr = socketCache.iterator();
		while (itr.hasNext())
		{
			SocketWrapper sw = itr.next();
			// remove(sw) returns true for only one caller, so a socket taken concurrently by
			// another thread is not closed here.
			if(socketCache.remove(sw))
				sw.close();
		}
		// The counter is replaced instead of zeroed, so a thread still holding the old counter
		// updates one that is no longer read.
		count = new AtomicInteger();
	}
	
	
	public void addWaiter() {
		waiters.incrementAndGet();
	}
	
	public void removeWaiter() {
		waiters.decrementAndGet();
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
}
