package com.wm.net.socket.pool;

import com.wm.util.Config;
import com.wm.util.Values;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Lazily created singleton that keys socket pools by protocol, port, host, optional cert key and
 * proxy, and runs a daemon monitor that sweeps stale sockets every sweeperInterval seconds.
 */
public class SocketPoolManager implements Runnable {

	public static final String PROP_MAX_KEEPALIVE_CONNS = "watt.net.maxClientKeepaliveConns";// Sets the maximum
																																						// connections for
																																							// each socket cache entry
	
	public static final String PROP_KEEPALIVE_TIMEOUT = "watt.net.clientKeepaliveTimeout"; // Sets how long sockets stay connected
	public static final String PROP_SWEEPER_INTERVAL = "watt.net.socketpool.sweeperInterval";
	
	private static final String PROP_DEBUG = "watt.net.socketpool.debug";
	
	private static final String PROP_DEBUG_FILE = "watt.net.socketpool.debugFile";

  public static final String DEFAULT_MAX_KEEPALIVE_CONNS = "5";      //Default maximum cached connections
  public static final String DEFAULT_KEEPALIVE_TIMEOUT = "180"; //Default keep alive after idle timeout to 180 seconds
  
  public static final String KEY_MAX_KEEPALIVE_CONNS = "maxKeepAliveConns";
  public static final String KEY_KEEPALIVE_TIMEOUT = "clientKeepAliveTimeout";
  

    public static boolean DEBUG = Boolean.getBoolean(PROP_DEBUG);
    
    private static String debugFile;
   
    private static final int DEFAULT_SWEEPER_INTERVAL = 60; /** default scan interval in sec **/

	private static SocketPoolManager _instance;
	private static Object lock = new Object();
	private static SocketPoolMonitor poolMonitor = null;
	protected static int sweeperInterval;
	
	private static PrintWriter fileWriter = null;
	
	private ConcurrentHashMap<String, SocketPool> socketPools = new ConcurrentHashMap<String, SocketPool>();

	
	public SocketPoolManager(){
		// A positive gateway ping interval takes precedence over the sweeper interval property, so
		// the sweep doubles as the RG keepalive period; 0 means unset.
		sweeperInterval = Config.getPositiveIntProperty(0, "watt.server.rg.gateway.pinginterval");
		
		if(sweeperInterval == 0) {
			sweeperInterval = Config.getPositiveIntProperty(DEFAULT_SWEEPER_INTERVAL, "watt.net.socketpool.sweeperInterval");
		}
		debugFile = Config.getProperty(PROP_DEBUG_FILE);
		if( debugFile != null ) {
		  try {
		    // A debug file that cannot be opened is ignored and logging goes to stdout only.
		    fileWriter = new PrintWriter(debugFile);
		  }catch (FileNotFoundException fnf) {
		  }
		}
	}

	public static SocketPoolManager getCurrent() {
		// Unsynchronized fast path; _instance is not volatile, so this relies on the monitor start
		// inside the lock for publication.
		if (_instance != null) return _instance;
		synchronized (lock) {
			if (_instance == null) {
				SocketPoolManager l_instance = new SocketPoolManager();
				// Assigned before startPoolMonitor because that method passes the static
				// _instance, not this, as the sweep target.
				_instance = l_instance;
				_instance.startPoolMonitor();
			}
		}
		return _instance;
	}
	
	public void startPoolMonitor() {
		// Interrupting an earlier monitor ends its loop, so at most one monitor keeps sweeping
		// after a restart.
		if(poolMonitor != null) poolMonitor.interrupt();
		
		poolMonitor = new SocketPoolMonitor("SocketPool Monitor",_instance);
		poolMonitor.start();
	}
	
	public void shutdown() {
		stopPoolMonitor();
	}
	
	public void stopPoolMonitor() {
		if(poolMonitor != null) poolMonitor.interrupt();
	}
	
	/**
	 * Get a socket for the given host and port from the connection pool.
	 * @param host server machine
	 * @param port server port
	 * @param protocol protocol to use (http, https)
	 * @param socketProps properties for the socket creation (protocol, cert, timeout, etc.)
	 * @return SocketWrapper containing java.net.Socket from the pool
	 * @throws IOException 
	 */
	public SocketWrapper getSocketWrapper(String host, int port, String protocol, boolean handshake, 
	    Values socketProps) throws IOException {
		
		// A null cert key keeps the pool key to protocol@port@host plus any proxy suffix.
		return getSocketWrapper(host, port, protocol, handshake, null, socketProps);
		
	}
	
  /**
   * Get a socket for the given host and port from the connection pool.
   * @param host server machine
   * @param port server port
   * @param protocol protocol to use (http, https)
   * @param certKey  cert
   * @param socketProps properties for the socket creation (protocol, cert, timeout, etc.)
   * @return SocketWrapper containing java.net.Socket from the pool
   * @throws IOException 
   */
	public SocketWrapper getSocketWrapper(String host, int port, String protocol, boolean handshake, 
	     String certKey, Values socketProps) throws IOException { 
		// The key must be built the same way as in put and flush, or a returned socket lands in a
		// different pool than it was taken from.
		String key = makeKey(host, port, protocol, certKey, socketProps);
		return _getSocketWrapper(host, port, protocol, handshake, certKey, key, socketProps);
	}
	
	private SocketWrapper _getSocketWrapper(String host, int port, String protocol, boolean handshake, 
	    String certKey, String key, Values socketProps) throws IOException{
		if (DEBUG) log("<SockPool> sock request for key " + key);
		// Two threads may both miss here; cachePool's putIfAbsent makes both end up with the same
		// pool.
		SocketPool pool = socketPools.get(key);
		if (pool == null) {
			 if (DEBUG) log("\tsocket pool NOT found... creating a new one for key " + key + "; handshake is : " +handshake);
			 if(certKey == null) {
			   pool = createPool(host, port, protocol, key, handshake);
			 } else {
			   pool = createPool(host, port, protocol, certKey, key, handshake);
			 }
		}
		//Sets the socket pool specific values, maxKeepAliveConns and clientKeepAliveTimeout
		pool.setMaxKeepAliveConns(socketProps.getInt(KEY_MAX_KEEPALIVE_CONNS));
		pool.setKeepAliveTimeout(socketProps.getInt(KEY_KEEPALIVE_TIMEOUT));
		return pool.getSocketWrapper(socketProps);
	}
	/**
   * Put a socket for the given host and port into the connection pool.
   * @param host server machine
   * @param port server port
   * @param protocol protocol to use (http, https)
   * @param socketwrap socket wrapper
   * @param socketProps properties for the socket creation (protocol, cert, timeout, etc.)
   */
	public void put(String host, int port, String protocol, SocketWrapper socketwrap, Values socketProps){
		put(host, port, protocol, true, socketwrap, null, socketProps);
	}
	
  /**
   * Put a socket for the given host and port into the connection pool.
   * @param host server machine
   * @param port server port
   * @param protocol protocol to use (http, https)
   * @param socketwrap socket wrapper
   * @param certKey  cert
   * @param socketProps properties for the socket creation (protocol, cert, timeout, etc.)
   */
  public void put(String host, int port, String protocol, boolean handshake, SocketWrapper socketwrap, String certKey, Values socketProps){
		String key = makeKey(host, port, protocol, certKey, socketProps);
		_put(host, port, protocol, handshake, socketwrap, certKey, key, socketProps);
	}
	
	/**
	 * Puts a Socket into the pool.
	 * @param host host for Socket
	 * @param port port to use on the host
	 * @param protocol protocol to use (http, https)
	 * @param socketwrap Socket to put into the pool
   * @param certKey  cert
	 * @param key pool key
	 * @param socketProps properties for the socket creation (protocol, cert, timeout, etc.)
	 */
	public void _put(String host, int port, String protocol, boolean handshake,  
	    SocketWrapper socketwrap, String certKey,String key, Values socketProps) {
		SocketPool pool = socketPools.get(key);
		
		// Marked as just used and no longer new so the idle timeout counts from the moment of
		// return.
		socketwrap.setLastused(System.currentTimeMillis());
		socketwrap.setIsNew(false);
		
		if (pool == null) {
			if (DEBUG) log("\t<put>socket pool NOT found... creating a new one - key " + key + "; handshake is : " +handshake);
			if(certKey == null) {
        pool = createPool(host, port, protocol, key, handshake);
	 } else {
	        pool = createPool(host, port, protocol, certKey, key, handshake);
	  }
			//Sets the socket pool specific values, maxKeepAliveConns and clientKeepAliveTimeout
			pool.setMaxKeepAliveConns(socketProps.getInt(KEY_MAX_KEEPALIVE_CONNS));
			pool.setKeepAliveTimeout(socketProps.getInt(KEY_KEEPALIVE_TIMEOUT));
		}
		pool.put(socketwrap);
	}
	
	
	/**
	 * Get a socket for the given port from the connection pool.
	 * @param port server port
	 * @return Socket from the pool
	 */
	public Socket get(int port) {
		// Pools keyed by local port use the plain decimal port string, e.g. 8080 becomes "8080",
		// which never collides with protocol@port@host keys.
		SocketPool pool = socketPools.get(new Integer(port).toString());
		if( pool != null) return pool.getSocket();
		return null;
	}
	
  /**
   * Get a socket for the given port from the connection pool.
   * @param port server port
   * @return Socket from the pool
   */
	public Socket get(int port, boolean test) {
		SocketPool pool = socketPools.get(new Integer(port).toString());
		if( pool != null) return pool.getSocket(test);
		return null;
	}
	
	/**
	 * Put a Socket into the pool.
	 * @param localPort local port that the Socket is listening on
	 * @param socket Socket to put into the pool
	 */
	public void put(String hostAddress, int localPort, Socket socket) {
		SocketWrapper sockwrap = new SocketWrapper(hostAddress, localPort, socket);
		// This looks up an Integer, whereas pools are stored under String keys, so this lookup
		// returns null and createPool runs; cachePool then returns the existing pool if one is
		// already stored under the port string.
		SocketPool pool = socketPools.get(localPort);
		
		if (pool != null) {
			pool.put(sockwrap);
		} else {
			pool = createPool(localPort);
			pool.put(sockwrap);
		}
	}
	
	public void close(Socket socket) {
		SocketWrapper.close(socket);
	}
	
	public static void closeSocket(Socket socket) {
		SocketWrapper.close(socket);
	}
	
	/**
	 * Helper method which inspects the exceptionMsg and determines if it corresponds
	 * to an Socket exception.
	 * 
	 * @param exceptionMsg lower-cased exception message
	 * 
	 * @return true if the exception is a bad or closed or broken connection exception
	 * else returns false.
	 */
	private static boolean isSocketExceptionMessage(String exceptionMsg)
	{
		// Callers must pass the message already lower-cased, since every pattern is lower case.
		return (exceptionMsg.indexOf("broken pipe") != -1 
			  ||exceptionMsg.indexOf("software caused connection abort") != -1
			  ||exceptionMsg.indexOf("socket is closed") != -1 
			  ||exceptionMsg.indexOf("connection reset") != -1 
			  ||exceptionMsg.indexOf("connection closed") != -1
			  ||exceptionMsg.indexOf("server unreachable") != -1
			  ||exceptionMsg.indexOf("bac.0006.0023") != -1
			  ||exceptionMsg.indexOf("connection refused") != -1
			  ||exceptionMsg.indexOf("there is no process to read data written to a pipe") != -1
			  ||exceptionMsg.indexOf("connection was closed during read") != -1);
	}

	private static boolean isSocketExceptionClass(String className)
	{
		return (className.indexOf("java.net.connectionexception") != -1 
	  ||className.indexOf("java.net.socketexception") != -1);
	}
	 
	public static boolean isSocketFailure(Exception e,boolean bCheckClass)
	{
	  // The class name is lower-cased to match the lower-case patterns; a subclass name that
	  // contains one of them also matches.
	  if(bCheckClass && isSocketExceptionClass(e.getClass().getName().toLowerCase())) {
	return true;
	  } 
	  // A null message can only match through the class check.
	  if(((e.getMessage() != null) && isSocketExceptionMessage(e.getMessage().toLowerCase()))){
	    return true;
	  }
	  return false;
	}

	public boolean sendRGPing(Socket socket) {
		return SocketWrapper.sendRGPing(socket);
	}

	public void flush(int localPort) {
		SocketPool pool = socketPools.get(new Integer(localPort).toString());
		if (pool != null) {
			pool.flush();
		}
	}
	
  public void flush(String host, int port, String protocol, String certKey, Values socketProps) {
    String key = makeKey(host, port, protocol, certKey, socketProps);
    SocketPool pool = socketPools.get(key);
    if( pool != null) {
      pool.flush();
  }
  }

	public synchronized void flush() {
		if (DEBUG) log("<SocketPoolManager> flushing all pools");
		Collection<SocketPool> pools = socketPools.values(); 
        Iterator<SocketPool> itr = pools.iterator();
        while (itr.hasNext()) {
            SocketPool pool = itr.next();
            pool.flush();
        }
	}
	
	
	public static int getSweeperInterval() {
		return sweeperInterval;
	}
	
	public Collection<SocketPool> getPools() {
		return socketPools.values();
	}

	public static void enableDebug() {
		DEBUG = true;
	}
	
	public static void disableDebug() {
		DEBUG = false;
	}


	private SocketPool createPool(String host, int port, String protocol, String key, boolean handshake) {
		return createPool(host, port, protocol, null, key, handshake);
	}
	
	private SocketPool createPool(String host, int port, String protocol, String certKey, String key, boolean handshake) {
		SocketPool pool = null;
		if(certKey == null ) {
		   pool = new SocketPool(host, port, protocol, handshake);
		} else {
		   pool = new SocketPool(host, port, protocol, handshake, certKey);
		}
		// putIfAbsent decides which pool wins a creation race; the losing pool is discarded.
		return cachePool(key, pool);
	}
	
	private SocketPool createPool(int port) {
		SocketPool pool = new SocketPool(port);
		return cachePool(new Integer(port).toString(), pool);
	}
	
	private SocketPool cachePool(String key, SocketPool pool) {
		pool.setKey(key);
		SocketPool existingPool = socketPools.putIfAbsent(key, pool);
	    if (existingPool != null) {
	          return existingPool;
	    } else {
	        return pool;
	    }
	}
    
	private String makeKey(String host, int port, String protocol, String certKey, Values socketProps) {
		// Example: https, 443, host h, cert c, proxy p:8080 gives "https@443@h@c$$$p@8080".
		StringBuilder sb = new StringBuilder(protocol);
		sb.append('@');
		sb.append(port);
		sb.append('@');
		sb.append(host);
		if(certKey != null) {
		   sb.append('@');
		   sb.append(certKey);
		}
		// Proxied connections get their own key, including the proxy host and port
		if( socketProps != null ) {
			boolean isProxy = socketProps.getBoolean("isProxy");
			if( isProxy ) {
				sb.append("$$$");
				sb.append(socketProps.getString("host"));
				sb.append('@');
				sb.append(socketProps.getString("port"));
			}
		}
		return sb.toString();
	}
	
	private void removeStaleSockets() {
		// re-read the debug flag so it can be toggled without a restart
		DEBUG = Boolean.getBoolean(PROP_DEBUG);
		
		if (DEBUG) log("<SocketMonitor> sweeping for stale sockets");
		Collection<SocketPool> pools = socketPools.values(); 
        Iterator<SocketPool> itr = pools.iterator();
        
        SocketPool pool = null;
        while (itr.hasNext()) {
        	pool = itr.next();
        	// Skips a pool that another thread removed after the iterator saw it.
        	if(!socketPools.contains(pool)) continue;
        	pool.removeStaleSockets();
        	//Remove an empty pool unless it is an RG pool
        	if(!pool.isRG() && pool.isEmpty()) itr.remove();
        }
	}

	public static void log
	( 
		String msg
	) 
	{
		StringBuilder sb = new StringBuilder();
		
		sb.append("SocketPool> ");
		sb.append(new Timestamp(System.currentTimeMillis()).toString());
		sb.append(" (tid=");
		sb.append(Thread.currentThread().hashCode());
		sb.append(") : ");
		sb.append(msg);
		
		System.out.println(sb.toString());
		
		if( fileWriter != null ) {
		  fileWriter.println(sb.toString());
		  fileWriter.flush();
		}
	}
	
	public void run() {
		removeStaleSockets();
	}
	
	static class SocketPoolMonitor extends Thread {
		/** object that is run on each sweep **/
		Runnable target = null;

		/**
		 * Constructor for SocketPoolMonitor
		 * 
		 * @param name
		 *            monitor name (for reference)
		 * @param target
		 *            runnable to call on each sweep
		 */
		public SocketPoolMonitor(
				String name
				, Runnable target
				) {
			setName(name);
			this.target = target;
			// Daemon so the monitor never keeps the JVM alive.
			setDaemon(true);
		}

		/**
		 * This is the main processing for the monitor; keep
		 * sweeping until we are interrupted.
		 */
		public void run() {
			while (!isInterrupted()) { // until we are interrupted

				try {
					// Sleep comes first, so the first sweep happens one full interval after start.
					sleep(sweeperInterval * 1000);
					if (target != null) {
						target.run();
					}
				} catch (InterruptedException e) {
					break; // exit scan loop if we are interrupted during sleep
				} catch (Throwable t) { // make sure we keep going
					if (DEBUG) t.printStackTrace();
				}

			} // for each scan period
		}
	}

  public void addWaiter( int port ) {
    SocketPool pool = socketPools.get(new Integer(port).toString());
    if(pool == null) {
      // Creates the pool so a waiter can be recorded before any socket for the port exists.
      pool = createPool(port);
    }
    pool.addWaiter();
  }

  public void removeWaiter( int port ) {
    SocketPool pool = socketPools.get(new Integer(port).toString());
    if(pool != null) {
      pool.removeWaiter();
    }
  }

}
