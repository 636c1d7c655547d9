package com.wm.net;

import com.softwareag.net.IPAddressUtil;
import com.wm.util.Config;
import com.wm.util.Debug;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * FTPSessionManager is a class that handles the construction, saving, and
 * maintenance of FTP and FTP over SSL Sessions established in Integration Server. 
 * <br>
 * This class uses a hash table to keep track of open sessions in 
 * memory. The key to the session is built from the remote host, port number,
 * login and the hash code of the calling thread, followed by a running number.
 * 
 * When run, sessions that have been idle longer than their idle timeout and are
 * not busy are disconnected and removed.
 */
public class FTPSessionManager implements Runnable {
	
	// Number of milliseconds in a minute
	private static final int minute = 60*1000;
	
	// Number of milliseconds in a second
	private static final int seconds = 1000;
	
	/**
	 * Shared by all threads. Access through the add, get and remove helpers is synchronized on
	 * this table; getSession, the sweeper and deleteSession read it without the lock.
	 */
	static public Hashtable sessions = new Hashtable(10);
	
	static long timeout = 10 * minute;
	
	static boolean running = false;
	
	static boolean quiesced = false;
	
	private static int oneUpNumber= 0;
	
	private static long idleTimeout = 0;
	static boolean debug = false;
	
	/**
	 * Default FTP client time out value in seconds if <i>watt.net.ftpClientTimeout</i> 
	 * is not set or is invalid
	 */
	public final static String FTP_CLIENT_DEFAULT_TIMEOUT = "600";
	/**
	 * Config key 
	 */
	public final static String WATT_NET_FTP_SWEEPINTERVAL = "watt.net.ftpSweepInterval";

	static{
		// Only plain digit strings are accepted and read as seconds. A null property throws inside
		// the try and falls back to the default, so "600" gives 600000 ms.
		String timeout = Config.getProperty("watt.net.ftpClientTimeout");
		try {
			// if not a number turn it to default value
			if ( timeout.matches( "[0-9]+" ) ) {
				long tmout =  Long.valueOf(timeout).longValue();
				setIdleTimeout(tmout);
			} else {
				setIdleTimeout(Long.valueOf(FTP_CLIENT_DEFAULT_TIMEOUT).longValue());
			}
		} catch (Exception ex) {
			setIdleTimeout(Long.valueOf(FTP_CLIENT_DEFAULT_TIMEOUT).longValue());
		}
	}

	public static FTPSession createFTPSession(String serverhost, int sport, String username, String password,String acct,int dport, 
		boolean active, int timeout, String encoding,String svrEnc, String proxyAlias) throws Exception
	{
		FTPSession session = new FTPSession( serverhost, sport, username, password,acct, dport, 
			 active, timeout, encoding,svrEnc,proxyAlias );
		// oneUpNumber is an int, so it can never equal Long.MAX_VALUE and this reset never fires;
		// the counter wraps around on int overflow instead. The counter is not synchronized.
		if(oneUpNumber==Long.MAX_VALUE)
		    oneUpNumber=0;
		
		session.setID(getFTPSessionID( serverhost, sport, username)+"_"+oneUpNumber++);
		session.setIdleTimeout( idleTimeout );
		addFTPSession(session.getID(),session);
		return session;
	}
	
	public static FTPSSession createFTPSSession(String serverhost, int sport
	    , String username, String password, String acct,int dport, boolean active
	    , int timeout, String enc
	    , String svrEnc
	    , boolean secureDataChannel, String authMechanism) throws Exception {
	    
		FTPSSession session = new FTPSSession( serverhost, sport, username
		    , password,acct, dport, active, timeout, enc,svrEnc
		    , secureDataChannel, authMechanism );
		if(oneUpNumber==Long.MAX_VALUE)
		    oneUpNumber=0;
		
		session.setID(getFTPSessionID( serverhost, sport, username)+"_"+oneUpNumber++);
		session.setIdleTimeout( idleTimeout );
		addFTPSession(session.getID(),session);
		
		return session;
	}
	
	public static FTPSession getFTPSession(String id) {
		synchronized( sessions )
		{
			// IDs are trimmed when stored, so lookups trim as well; removeFTPSession does not
			// trim.
			return (FTPSession)(sessions.get(id.trim()));
		}
	}
	
	public static void addFTPSession(String id, FTPSession session) {
		synchronized( sessions )
		{
			sessions.put(id.trim(),session);
		}
	}
	
	public static void removeFTPSession(String id) {
		synchronized( sessions )
		{
			sessions.remove( id );
		}
	}
	
	public static String getFTPSessionID( String serverhost, int sport
		, String username )
	{
		// The key includes the calling thread's hash code, so a session
		// is not shared between threads.
		String serverKey = null;
	    try {
	    	// A resolvable host is keyed by its IP address, so a name and its address map to the
	    	// same key. An unresolvable host falls back to its lowercased name.
	    	InetAddress ip = InetAddress.getByName( serverhost );
	    	serverKey = ip.getHostAddress();
	    } catch ( UnknownHostException uhe ) {
	    	serverKey = serverhost.toLowerCase();
	    }
	    return IPAddressUtil.concatHostAndPortString(serverKey, sport) + ":" + username + ":" + Thread.currentThread().hashCode();
	}
	
	/**
	 * Sets the idle timeout given to newly created sessions. A session idle
	 * longer than this is removed by the sweeper. If set to 0, sessions are
	 * not checked for idleness.
	 * 
	 * @param tm seconds of idleness to tolerate
	 * @see #getIdleTimeout()
	 */
	public static void setIdleTimeout( long tm )
	{
		// Input is in seconds and is stored in milliseconds, so 600 becomes 600000. An input of 0
		// disables idle checks for sessions created after the call.
		idleTimeout = tm *seconds;
	}
	
	/**
	 * Returns the idle timeout given to newly created sessions, in milliseconds.
	 * 
	 * @return value of idle timeout
	 * @see #setIdleTimeout(long)
	 */
	public static long getIdleTimeout()
	{
		return idleTimeout;
	}
	
	public static void setQuiesced( boolean b) 
	{
		quiesced = b;
	}
	
	public static boolean isQuiesced()
	{
		return quiesced;
	}
	
	/**
	 * Returns the number of FTP Sessions in this session manager.
	 * 
	 * @return number of FTP sessions being tracked
	 */
	public static int getNumContexts( )
	{
		return sessions.size( );
	}
	
	public static FTPSession getSession( String sid )
	{
	    return (FTPSession) ((sid == null) ? null : sessions.get(sid));
	}
	
	public static Enumeration getSessionIDs()
	{ 
		return sessions.keys(); 
	}

    public void run()
	{
		debug = Boolean.getBoolean("watt.net.ftpDebug");
		if(debug)
		{
			Debug.log(1, "");
			Debug.log(1, "Running FTPSession Sweeper");
		}
		// This enumeration is over Hashtable keys, so removing entries through deleteSession
		// during the loop does not throw.
		Enumeration e = sessions.keys();
		while(e.hasMoreElements())
		{
			String ssnid = (String)e.nextElement();
			FTPSession next = (FTPSession)sessions.get(ssnid);
			if(next != null)
			{
				if(debug)
				{
					Debug.log(1, "   FTP session "+next.getID());
					Debug.log(1, "     last is "+next.getLast());
					Debug.log(1, "     tmout is "+next.getIdleTimeout()+" ms");
					Debug.log(1, "     busy is "+next.isBusy());
				}
				long last = next.getLast();
				long tmout = next.getIdleTimeout();
				if( tmout > 0 )
				{
					// A session is removed only when it is idle for at least its own timeout and
					// not busy, so in-flight transfers are kept.
					if((System.currentTimeMillis() - last) >= tmout &&
						!next.isBusy())
					{
						if(debug)
							Debug.log(1, "     deleting session");
						deleteSession(ssnid);
					}
				}
			}
		}
		if(debug)
			Debug.log(1, "Leaving FTPSession Sweeper\n");
	}
	
	public static void deleteSession( String ssnid )
	{
	    if ( ssnid != null )
	    {
		FTPSession session = (FTPSession) sessions.get( ssnid );
		
		// Sessions with an idle timeout of 0 never expire
		if( session != null && session.getIdleTimeout() == 0 )
		{
			return;
		}
		
		if( session != null )
		{
			try
			{
				// Disconnect errors are swallowed so that the entry is still removed from the
				// table.
				session.disconnect();
			} catch ( Exception e )
			{
				// ignore; the session is removed anyway
			}
			sessions.remove(ssnid);
		}
	    }
	}
	
    
}
