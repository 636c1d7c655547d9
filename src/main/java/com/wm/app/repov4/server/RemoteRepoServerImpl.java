/*
 * Runs one member of a cluster of repository servers that talk to each other over "repo:" socket
 * links and agree on a single primary that serves requests. The constructor reads the cluster list
 * from the properties into a shared RepoServerConnections table and finds this server's own entry
 * in it. It then starts a socket listener thread so peers can call back, and negotiates which
 * server is primary. Negotiation polls every peer's state, votes by lowest GUID if no primary
 * exists, and tells peers to refresh. A latched semaphore holds getSession and isPrimaryServer
 * callers until negotiation or renegotiation has finished.
 */
package com.wm.app.repov4.server;

import com.softwareag.net.IPAddressUtil;
import com.wm.app.repov4.IRepoDataInit;
import com.wm.app.repov4.RepositoryConnFailedException;
import com.wm.app.repov4.RepositoryDeadlockException;
import com.wm.app.repov4.RepositoryException;
import com.wm.app.repov4.comm.RepoConnection;
import com.wm.app.repov4.comm.RepoSocketLinkFactory;
import com.wm.app.repov4.comm.RepoSocketLinkServer;
import com.wm.app.repov4.log.MessageObject;
import com.wm.app.repov4.server.stubs.C_IRemoteRepoServer;
import com.wm.app.repov4.server.stubs.C_IRemoteRepoServerData;
import com.wm.app.repov4.server.stubs.C_IRemoteRepoServerDirectory;
import com.wm.app.repov4.server.stubs.C_IRemoteRepoServerQueue;
import com.wm.app.repov4.server.stubs.C_IRemoteRepoServerSession;
import com.wm.app.repov4.server.stubs.C_IRemoteRepoServerSharedCursor;
import com.wm.app.repov4.server.stubs.C_IRemoteRepoServerValueReference;
import com.wm.app.repov4.server.stubs.S_IRemoteRepoServer;
import com.wm.app.repov4.server.stubs.S_IRemoteRepoServerData;
import com.wm.app.repov4.server.stubs.S_IRemoteRepoServerDirectory;
import com.wm.app.repov4.server.stubs.S_IRemoteRepoServerQueue;
import com.wm.app.repov4.server.stubs.S_IRemoteRepoServerSession;
import com.wm.app.repov4.server.stubs.S_IRemoteRepoServerSharedCursor;
import com.wm.app.repov4.server.stubs.S_IRemoteRepoServerValueReference;
import com.wm.app.repov4.util.RepoBasicData;
import com.wm.app.repov4.util.RepoServerConn;
import com.wm.app.repov4.util.RepoServerConnections;
import com.wm.app.rt.IRemoteObject;
import com.wm.app.rt.RemoteObjectServer;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.io.comm.CommException;
import com.wm.io.comm.ILink;
import com.wm.txn.TransactionException;
import com.wm.util.comm.Connection;
import com.wm.util.comm.LinkParameters;
import com.wm.util.sync.LatchedSemaphore;
import com.wm.util.text.UUID;

import java.util.Properties;
import java.util.StringTokenizer;

public class RemoteRepoServerImpl extends RepoServer implements IRemoteRepoServer, IRemoteObject
{       
  static private String EXCP001 = "BAR.0016.0600"; //local server connection config invalid
  static private String EXCP002 = "BAR.0016.0601"; //server initialization failed
  static private String EXCP004 = "BAR.0016.0603"; //remote server ref missing  
  static private String EXCP005 = "BAR.0016.0604"; //server shutdown failed
  static private String EXCP006 = "BAR.0016.0605"; //Internal Error, Repository server is not primary server
  static private String EXCP007 = "BAR.0018.0900"; //Secondary server could not find primary repository server

  /**
   * Mode values stored on each RepoServerConn; only an entry whose mode equals PRIMARY counts as
   * the primary in find(PRIMARY) lookups and in checkServerState.
   */
  private static final int SECONDARY = 2;
  private static final int PRIMARY   = 1;

  /**
   * Set by isPrimaryServer while it asks peers to revote, so that renegotiatePrimary on this same
   * server returns at once during that request.
   */
  private boolean _requestRevote = false;
  private String _hostname = null;
  private int _port = 0;
  /**
   * These defaults are replaced by initRemoteParms; _retrycount and _retrydelay bound the connect
   * loop in lookupServer.
   */
  private int _retrycount = 3;
  private int _retrydelay = 500;    
  private int _connthreadmin = 10;     
  private int _connthreadmax = 100;  

  /**
   * This server's own entry in _activeConns, located by host and port; its mode, GUID and active
   * flag are what peers read through getServerConnInfo.
   */
  private RepoServerConn _current = null;
  /**
   * Cluster table shared by all methods: one entry per configured peer plus this server, each
   * holding the peer's state and its lazily opened remote link.
   */
  private RepoServerConnections _activeConns = null; 
  private RepoSocketListener _listenerThread = null;
  /**
   * Serves both as the remote object id and as this server's GUID in the vote, where the lowest
   * GUID wins.
   */
  private String _uuid = UUID.generate();

  /**
   * Posted after initial negotiation (on success and failure) and after renegotiation, and reset
   * at the start of renegotiation, so waiters block only while the primary is being decided.
   */
  private LatchedSemaphore _latch = new LatchedSemaphore(true);
  
  /**
   * Property keys; a cluster peer named N uses keys N.hostname and N.port, and the names come from
   * the comma-separated "servers" value.
   */
  public static final String REPOSITORY_HOSTNAME = "hostname";
  public static final String REPOSITORY_PORT = "port"; 
  public static final String REPOSITORY_RETRY_COUNT = "retrycount";
  public static final String REPOSITORY_RETRY_DELAY = "retrydelay"; 
  public static final String REPOSITORY_SERVER_CLUSTER = "servers"; 
  public static final String REPOSITORY_CONN_THREAD_MIN = "connthreadmin";  
  public static final String REPOSITORY_CONN_THREAD_MAX = "connthreadmax"; 
  public static final String REPOSITORY_CONN_BACKLOG = "connbacklog";   
    
  //
  // Request Modes for activeServersRequest
  //
  private static final int STATUS = 1;
  private static final int REVOTE = 2;
  private static final int REFRESH = 3;  
  //
  // Public methods
  //
  public RemoteRepoServerImpl( IRepoDataInit store, Properties prop ) throws RepositoryException
  {    
    // The superclass must run first because initRemoteParms reads _prop and the tail of this
    // constructor uses _td.
    super(store, prop);    
    // Server and client stubs are registered before the listener starts and before lookupServer
    // builds a C_IRemoteRepoServer, since both incoming calls and outgoing proxies depend on them.
    S_IRemoteRepoServer.registerServer();
    S_IRemoteRepoServerData.registerServer();
    S_IRemoteRepoServerDirectory.registerServer();
    S_IRemoteRepoServerQueue.registerServer();
    S_IRemoteRepoServerSharedCursor.registerServer();
    S_IRemoteRepoServerSession.registerServer();
    S_IRemoteRepoServerValueReference.registerServer();
    C_IRemoteRepoServer.registerClient();
    C_IRemoteRepoServerData.registerClient();
    C_IRemoteRepoServerDirectory.registerClient();
    C_IRemoteRepoServerQueue.registerClient();
    C_IRemoteRepoServerSharedCursor.registerClient();
    C_IRemoteRepoServerSession.registerClient();
    C_IRemoteRepoServerValueReference.registerClient();
    // initRemoteParms must build _activeConns before initRemoteRepositoryServer searches it for
    // this server's entry.
    initRemoteParms();
    initRemoteRepositoryServer();
    if( isShareOutProc() )
      _td.disableEncodeCache();
  }

  /**
   * Returns the same UUID that is stored as this server's GUID, so the remote object id and the
   * voting identity match.
   */
  public String getObjectId()
  {
    return _uuid;
  }

  /**
   * Requests are accepted only by the primary; a secondary throws EXCP006 before the superclass
   * checks run.
   */
  protected void checkServerState() throws RepositoryException
  {
    engineWait();    
    if( _current.getServerMode() != PRIMARY )
      throw new RepositoryException(EXCP006, null, "Internal Error, Repository server is not the primary server");
    super.checkServerState();  
  }
    
  /**
   * Builds the cluster table from properties: each named peer becomes an entry, and this server's
   * own host and port are always appended last.
   */
  public final void initRemoteParms() 
  {
    int idx = 0;
    IData entry = null;
    IDataCursor entryCursor = null;
    IData value = null;
    IDataCursor cursor = null;

    // Integer.valueOf throws NumberFormatException for a non-numeric value, which would escape the
    // constructor.
    _connthreadmin = Integer.valueOf(_prop.getProperty( REPOSITORY_CONN_THREAD_MIN,   "10"  ));     
    _connthreadmax = Integer.valueOf(_prop.getProperty( REPOSITORY_CONN_THREAD_MAX,  "100"  ));    
    _retrycount = Integer.valueOf(_prop.getProperty( REPOSITORY_RETRY_COUNT,   "3"  ));     
    _retrydelay = Integer.valueOf(_prop.getProperty( REPOSITORY_RETRY_DELAY,  "500"  ));    
    _hostname = _prop.getProperty( REPOSITORY_HOSTNAME, "localhost" ); 
    _port = Integer.valueOf(_prop.getProperty( REPOSITORY_PORT,  "7777"  ));  
    String serverlist = _prop.getProperty(REPOSITORY_SERVER_CLUSTER, "");
    
    // Example: servers="a,b" gives server0 from a.hostname/a.port and server1 from
    // b.hostname/b.port, then this server becomes server2 with servercount=3.
    if( serverlist.length()>0 )
    {
      serverlist = serverlist.trim();
      StringTokenizer tokens = new StringTokenizer(serverlist, ",");
      value = RepoBasicData.create();
      cursor = value.getCursor();
      while(tokens.hasMoreElements())
      {
        entry = RepoBasicData.create();
        entryCursor = entry.getCursor();
        String server = ((String)tokens.nextElement()).trim();
        entryCursor.insertBefore(REPOSITORY_HOSTNAME, _prop.getProperty( (server+ "." + REPOSITORY_HOSTNAME), "localhost" ).trim() ); 
        // A peer with no port property gets 0; lookupServer then leaves the port out of the link
        // URL.
        entryCursor.insertBefore(REPOSITORY_PORT, Integer.valueOf(_prop.getProperty( (server+ "." + REPOSITORY_PORT), "0" )) );
        cursor.insertBefore( "server"+idx++, entry );
        entryCursor.destroy();
      }
    }
    // With no "servers" property the table holds only this server, so servercount is 1 and
    // negotiation makes it primary.
    if( value == null )
    {
      value = RepoBasicData.create();
      cursor = value.getCursor();
    }
    // Appending the local entry lets initRemoteRepositoryServer find this server by _hostname and
    // _port even when the cluster list omits it.
    entry = RepoBasicData.create();
    entryCursor = entry.getCursor();
    entryCursor.insertBefore(REPOSITORY_HOSTNAME, _hostname); 
    entryCursor.insertBefore(REPOSITORY_PORT, _port );
    cursor.insertBefore( "server"+idx++, entry );
    entryCursor.destroy();
    // idx has already counted every entry, including the local one, because of the post-increment
    // on each insert.
    cursor.insertBefore( "servercount", idx );
    _activeConns = new RepoServerConnections(value); 
    cursor.destroy();
  } 

  /**
   * Brings this server up as a secondary, starts accepting peer links, then settles who is
   * primary; any failure is logged and rethrown as a RepositoryException subtype.
   */
  final void initRemoteRepositoryServer() throws RepositoryException
  {     
    if(hasListener(9))
    {
      String o[] = new String[3];
      o[0] = "initRemoteRepositoryServer()";
      o[1] = "entered";
      o[2] = "remote Repo engine ref="+this.hashCode();
      RepoServer.log(new MessageObject(RepoServer.CAT, 9, "00009", o) );    
    }

    try 
    {     
      // No entry matching the configured host and port means the table is inconsistent, which is
      // reported as EXCP001.
      _current = _activeConns.find(_hostname, _port);
      if( _current == null )
        throw new RepositoryException(EXCP001, null, "Internal Error, local server connection config invalid"); 
      
      _current.setServerGuid(_uuid);
      // Starting as SECONDARY means this server claims primary only through negotiation: alone in
      // the cluster, or by winning a vote.
      _current.setServerMode(SECONDARY); 
      _current.setServerActive(true);
      // The listener is running before negotiation because the REFRESH step makes peers poll this
      // server back through it.
      _listenerThread = new RepoSocketListener(_current, this);
      _listenerThread.start();        

      Thread.sleep(500); 
      // The latch is posted only after negotiation, so getSession and isPrimaryServer callers wait
      // for the primary to be chosen.
      negoiatePrimaryServer(); 
      _latch.semPost();    
    } 

    catch(Exception e) 
    {
      // Posting on failure too keeps waiters in getSession and isPrimaryServer from blocking
      // forever after a failed start.
      _latch.semPost();
      String o[] = new String[3];
      o[0] = "initRemoteRepositoryServer()";
      o[1] = "exception";
      o[2] = getExceptMsg(e);
      RepoServer.log( new MessageObject(RepoServer.CAT, 8, "00008", o));      
      // A TransactionException with this id becomes RepositoryDeadlockException; other
      // RepositoryExceptions are rethrown with a stack trace refilled here, and anything else is
      // wrapped as EXCP002.
      if((e instanceof TransactionException ) && (((TransactionException)e).getId().equals("BAC.0004.0008"))) 
         throw new RepositoryDeadlockException(e);

      else if(e instanceof RepositoryException) 
         throw ((RepositoryException)e.fillInStackTrace());
      else 
      {
         RepositoryException re = new RepositoryException(EXCP002, e);
         throw re;
      }
    }  

    if(hasListener(9))
    {
      String o[] = new String[3];
      o[0] = "initRemoteRepositoryServer()";
      o[1] = "exit";
      o[2] = "remote Repo Server cluster="+ _activeConns.toString();
      RepoServer.log( new MessageObject(RepoServer.CAT, 9, "00009", o) );      
    }
  }

  /**
   * Called at startup, by a peer's REVOTE through renegotiatePrimary, and by isPrimaryServer when
   * no live primary answers.
   */
  private void negoiatePrimaryServer() throws RepositoryException
  {
    if(hasListener(9))
    {
      String o[] = new String[3];
      o[0] = "negoiatePrimaryServer()";
      o[1] = "entered";
      o[2] = "remote Repo engine ref="+this.hashCode();
      RepoServer.log( new MessageObject(RepoServer.CAT, 9, "00009", o) );    
    } 

    try
    {
      // Order matters: peer states are polled first so the vote sees current GUIDs and modes. Only
      // a new primary runs init(), and REFRESH then makes every peer re-poll so they all learn the
      // outcome.
      activeServersRequest(STATUS);
      //
      // see if only one in cluster										
      //
      if( _activeConns.size()==1 ) 
        _current.setServerMode(PRIMARY); 
      //
      // otherwise see if a primary exists 
      //
      else if( (_activeConns.find(PRIMARY)) == null )
        voteForPrimary(); 
      //
      // if this is our primary then initialize
      //     
      if( _current.getServerMode() == PRIMARY )
        init();                    
      //
      // make server state known to all
      //
      activeServersRequest(REFRESH);
      if(hasListener(9))
      {
        String o[] = new String[3];        
        o[0] = "negoiatePrimaryServer()";
        o[1] = "active servers=";
        o[2] = _activeConns.toString();
        RepoServer.log( new MessageObject(RepoServer.CAT, 9, "00009", o) );    
      } 
    }  

    catch ( Exception e )
    {
      String o[] = new String[3];
      o[0] = "negoiatePrimaryServer()";
      o[1] = "exception";
      o[2] = getExceptMsg(e);
      RepoServer.log( new MessageObject(RepoServer.CAT, 8, "00008", o) );     
      // Same exception mapping as initRemoteRepositoryServer.
      if((e instanceof TransactionException ) && (((TransactionException)e).getId().equals("BAC.0004.0008"))) 
        throw new RepositoryDeadlockException(e);

      else if(e instanceof RepositoryException) 
        throw ( (RepositoryException)e.fillInStackTrace() );
      else 
      {
         RepositoryException re = new RepositoryException(EXCP002, e);
         throw re;
      }
    }  

    if(hasListener(9))
    {
      String o[] = new String[3];
      o[0] = "negoiatePrimaryServer()";
      o[1] = "exit";
      o[2] = "remote Repo Server cluster="+ _activeConns.toString();
      RepoServer.log( new MessageObject(RepoServer.CAT, 9, "00009", o) );      
    }
  }

  /**
   * Sends one request to every peer except this server, connecting on first use. A failing peer is
   * disconnected and reset instead of aborting the loop, so the method returns normally even when
   * every peer is down.
   */
  private void activeServersRequest(int mode) throws RepositoryException
  {
    IRemoteRepoServer remoteRepository = null;		
    RepoServerConn conn = null;		
    RepoServerConn state = null;     

    if(hasListener(9))
    {
      String o[] = new String[3];   
      o[0] = "activeServersRequest()";
      o[1] = "entered";
      o[2] = "list of servers="+_activeConns.toString();
      RepoServer.log( new MessageObject(RepoServer.CAT, 9, "00009", o) ); 
    }  

    // size counts configured entries, not reachable ones.
    int size = _activeConns.size();

    if (hasListener(9))
    {
      String o[] = new String[3];   
      o[0] = "activeServersRequest()";
      o[1] = ": mode ="+getRequestMode(mode);
      o[2] = ", server info before="+ _activeConns.toString();
      RepoServer.log( new MessageObject(RepoServer.CAT, 9, "00009", o) ); 
    }  

    for( int i = 0; i < size; i++)
    {
      try
      {
        conn = _activeConns.getConnInfo(i);
        // conn.equals(_current) keeps this server from calling itself.
        if (conn == null || conn.equals(_current))
          continue;
        remoteRepository = (IRemoteRepoServer)conn.getRemoteRepository();					
        if (remoteRepository == null)
        {	
          // lookupServer opens the link and stores the proxy on conn, so later requests reuse it
          // until a failure resets it.
          lookupServer(conn);
          remoteRepository = (IRemoteRepoServer)conn.getRemoteRepository();	
        }
        // Probes the peer first, so a dead link fails here and reaches the reset path before any
        // mode action.
        remoteRepository.isAlive();
        // STATUS copies the peer's own view of its active flag, GUID and mode into the local table
        // that voteForPrimary and find(PRIMARY) read.
        if (mode == STATUS)
        {
          state = remoteRepository.getServerConnInfo();
          conn.setServerActive(state.getServerActive());
          conn.setServerGuid(state.getServerGuid());
          conn.setServerMode(state.getServerMode());
        }
        else if (mode == REVOTE)
          remoteRepository.renegotiatePrimary();
        else if (mode == REFRESH)
          remoteRepository.notifyRefreshCache();
      }
      catch(Exception e)
      {
        if(hasListener(8))
        {
          String o[] = new String[3]; 
          o[0] = "activeServersRequest()";
          o[1] = "exception";
          o[2] = conn.toString()+","+ getExceptMsg(e);
          RepoServer.log( new MessageObject(RepoServer.CAT, 9, "00008", o) );      
        }
        //
        // server state is unknown, drop the link and reset the connection
        //        
        try
        {	        		        		
          // Cleanup errors are ignored so the reset below always runs.
          RepoConnection c = ((RepoConnection)conn.getRemoteLink());
          if(c!=null)
            c.disconnect();  
        }
        catch(Exception ee) { }
        // After reset the next request reconnects through lookupServer, since the stored remote
        // repository is expected to be null again.
        conn.reset();
      }
    }

    if(hasListener(9))
    {
      String o[] = new String[3];
      o[0] = "activeServersRequest()";
      o[1] = "exit";
      o[2] = "cluster info = "+_activeConns.toString();
      RepoServer.log( new MessageObject(RepoServer.CAT, 9, "00009", o) );      
    }
    if (hasListener(9))
    {
      String o[] = new String[3];   
      o[0] = "activeServersRequest()";
      o[1] = "mode ="+getRequestMode(mode);
      o[2] = "server info after="+_activeConns.toString();
      RepoServer.log( new MessageObject(RepoServer.CAT, 9, "00009", o) ); 
    }
  }

  /**
   * Used only to label log entries; an unrecognised mode prints UNKNOWN.
   */
  private String getRequestMode(int mode)
  {
    if (mode == STATUS)
      return "STATUS";
    else if (mode == REVOTE)
      return "REVOTE";
    else if (mode == REFRESH)
      return "REFRESH";	
    return "UNKNOWN";
  }

  /**
   * Entry point for a peer's REFRESH: this server re-polls every peer, picking up the outcome of
   * that peer's negotiation.
   */
  public void notifyRefreshCache() throws RepositoryException
  {
    activeServersRequest(STATUS);
    if(hasListener(9))
    {
      String o[] = new String[3];
      o[0] = "notifyRefreshCache()";
      o[1] = "refresh cache=";
      o[2] = _activeConns.toString();
      RepoServer.log( new MessageObject(RepoServer.CAT, 9, "00009", o) ); 
    } 
  }

  /**
   * Opens a link to a peer, asks the peer for its remote reference id, and stores a client proxy
   * and the link on conn.
   */
  private void lookupServer(RepoServerConn conn) throws RepositoryException
  {
    IRemoteRepoServer remoteRepository = null;		
    RepoConnection link = null;
    String url = null;

    if(hasListener(9))
    {
      String c = "null";
      if (conn != null)
        c = conn.toString();
      String o[] = new String[3];
      o[0] = "lookupServer()";
      o[1] = "entered";
      o[2] = "connection="+c;
      RepoServer.log( new MessageObject(RepoServer.CAT, 9, "00009", o) );      
    } 
  
    try 
    {
      url = "repo:";
      String hostportStr = "" ;
      // An empty host name or a non-positive port is left out; with port 0 the URL carries only
      // the host.
      if(conn.getHostname() != null && conn.getHostname().length() > 0)
        hostportStr = conn.getHostname();
      if (conn.getPort() > 0)
        hostportStr = IPAddressUtil.concatHostAndPortString( hostportStr, conn.getPort());
      // The URL has the form repo:<host and port>?retry=<conn retry>;delay=<conn delay>, using the
      // entry's own values.
      url = url + hostportStr + "?retry=" + conn.getRetry() + ";" + "delay=" + conn.getDelay();
      // An existing link is closed and the entry reset first, so conn never keeps two links.
      if (conn.getRemoteLink() != null)
      {
        try { ( (RepoConnection)conn.getRemoteLink()).disconnect(); } catch(Exception e) { }
        conn.reset();
      }
      Exception except = null;
      RepoSocketLinkFactory factory = null;
      LinkParameters lp = new LinkParameters(url);   
      int i = 0;
      // Example: with retrycount 3 and retrydelay 500, up to three attempts are made, sleeping 500
      // ms after each failure. If all fail, the last exception is thrown after about 1.5 s.
      while( i < _retrycount )
      {
        try 
        {
          factory = new RepoSocketLinkFactory();
          link = new RepoConnection(conn, factory.openLink(lp));
          except = null;
          break;
        }
        catch(Exception e)
        {
          except = e;
          Thread.sleep(_retrydelay);
        } 
        i++;
      }
      
      // except is cleared on a successful open, so reaching here non-null means every attempt
      // failed.
      if (except != null)
        throw except;
        
      IData data = RepoBasicData.create();   
      // The peer answers "repo:getrefid" with the id of its remote object, which is required to
      // address calls through C_IRemoteRepoServer.
      IData reply = link.sendReceive("repo:getrefid", data);
      IDataCursor cursor = reply.getCursor();
      if(!cursor.first("refid"))
        throw new RepositoryConnFailedException(EXCP004, null, "Internal Error, connection to repository server failed, missing remote refid");
        
      String remoteRef = (String)cursor.getValue();  
      // The proxy sends its calls over this link to the object named by remoteRef.
      remoteRepository = new C_IRemoteRepoServer(link, remoteRef);   
      conn.setRemoteLink(link);					 
      conn.setRemoteRepository(remoteRepository);
      conn.setServerActive(true);
    }
    catch(RepositoryException e)
    {
      if(hasListener(8))
      {
        String o[] = new String[3]; 
        o[0] = "lookupServer()";
        o[1] = "exception";
        o[2] = getExceptMsg(e);
        RepoServer.log( new MessageObject(RepoServer.CAT, 8, "00008", o) );      
      }  
      throw e;
    }
    
    catch(Exception e)
    {
      if(hasListener(8))
      {
        String o[] = new String[3]; 
        o[0] = "lookupServer()";
        o[1] = "exception";
        o[2] = getExceptMsg(e);
        RepoServer.log( new MessageObject(RepoServer.CAT, 8, "00008", o) );      
      }  
      // Non-repository failures, including interruption during the retry sleep, are wrapped; the
      // transaction id maps to RepositoryDeadlockException as elsewhere.
      if((e instanceof TransactionException ) && (((TransactionException)e).getId().equals("BAC.0004.0008"))) 
        throw new RepositoryDeadlockException(e);
      throw new RepositoryException(e);
    }
 
    if(hasListener(9))
    {
      String o[] = new String[3];
      o[0] = "lookupServer()";
      o[1] = "exit";
      o[2] = "connected to "+conn.toString();
      RepoServer.log( new MessageObject(RepoServer.CAT, 9, "00009", o) );      
    }  
  }
  
  //
  // Marks every server secondary, then promotes the active server with the
  // lowest GUID to primary.
  //
  private void voteForPrimary() throws RepositoryException
  {
    RepoServerConn conn = null;   
    RepoServerConn primary = null;

    for (int i = 0; i < _activeConns.size(); i++)
    {
      conn = _activeConns.getConnInfo(i);
      // Every entry, including this server's own, is demoted before the winner is promoted, so at
      // most one entry ends up PRIMARY in the local table.
      conn.setServerMode(SECONDARY);
      if (primary == null && conn.getServerGuid() != null ) 
        primary = conn;
      // Example: GUIDs "b", "a", "c" with all active. The first entry "b" becomes the starting
      // candidate, "a" compares lower and replaces it, and "c" does not, so "a" wins.
      if (conn.getServerGuid() != null && 
          primary.getServerGuid() != null &&
          conn.getServerActive() == true &&
          conn.getServerGuid().compareTo(primary.getServerGuid()) < 0)
        primary = conn;  
    }
    // Only the local table changes here; peers learn the result through the later REFRESH and
    // their own STATUS polls.
    primary.setServerMode(PRIMARY);
  }

  /**
   * The id argument is not used; every caller receives the same shared table.
   */
  public RepoServerConnections getClusterCache(String id) throws RepositoryException
  {
    return _activeConns;
  }

  /**
   * Called by a peer asking for a revote: this server demotes itself and renegotiates while the
   * latch holds back getSession and isPrimaryServer callers.
   */
  public void renegotiatePrimary() throws RepositoryException
  {
    // Returns when this server is itself sending REVOTE from isPrimaryServer, so it does not
    // renegotiate in the middle of that request.
    if (_requestRevote)
      return;
     // Resetting the latch makes new waiters block until negotiation below completes.
     _latch.semReset();                       
    try 
    {	
      // Demoting first keeps a former primary from staying PRIMARY, so it can win again only
      // through negotiation.
      if (_current.getServerMode() == PRIMARY)
        _current.setServerMode(SECONDARY); 
      negoiatePrimaryServer();   
       _latch.semPost(); 
    }
    catch (RepositoryException e)
    {
      _latch.semPost();
    }
  }
   
  /**
   * Builds the "class:message" text used in every exception log entry.
   */
  private String getExceptMsg(Exception e)
  {
    return e.getClass().getName()+":"+e.getMessage();
  }
    	
  /**
   * Shutdown errors are discarded here; shutdownRepositoryServer has already logged them.
   */
  public void destroy() 
  {
    try { shutdownRepositoryServer(); } catch(RepositoryException e) { }
  }
      
  /**
   * Sessions are handed out only after the primary has been decided, or after the latch was posted
   * on failure.
   */
  public IRemoteRepoServerSession getSession() throws RepositoryException
  { 
    try 
    {
      // An interrupt ends the wait early and the session is still created.
      _latch.semWait();
    }
    catch( InterruptedException e )
    {
      //just proceed
    }
    return new RemoteRepoServerSessionImpl(this);
  }
  
  /**
   * Returns whether this server is primary after checking that a known primary still answers. When
   * none does, it asks all peers to revote and then renegotiates itself. Errors are logged and
   * never thrown, and synchronized keeps two callers from revoting at once.
   */
  public synchronized boolean isPrimaryServer() throws RepositoryException
  	{  		 		
  		boolean rc = false;
  			 
  		if( hasListener( 9) )
    		{
      		String o[] = new String[3];
      		o[0] = "isPrimaryServer()";
        o[1] = "entered";
      		o[2] = "this server="+_current;
      		RepoServer.log( new MessageObject(RepoServer.CAT, 9, "00009", o) ); 
  	}

  	try 
  	{
  		// Waits for any negotiation in progress, so the check below sees a settled mode.
  		_latch.semWait();       
  	}
  	catch (InterruptedException e)
  	{
  		//just proceed
  	}
  	
  	try
  		{
      		if( hasListener( 9) )
        		{
          			String o[] = new String[3];
          			o[0] = "isPrimaryServer()";
          			o[1] = "active servers=";
          			o[2] = _activeConns.toString();
          			RepoServer.log( new MessageObject(RepoServer.CAT, 9, "00009", o) );    
          			o[1] = "current=";
          			o[2] = _current.toString();
          			RepoServer.log( new MessageObject(RepoServer.CAT, 9, "00009", o) );    
  		}

  		// A primary answers true at once; only a secondary probes the primary.
  		if (_current.getServerMode() != PRIMARY)
  	{	
    			RepoServerConn primary = null;
    			IRemoteRepoServer psvr = null;
    			
  	try
  		{
      		// rc stays false when no entry is marked PRIMARY or its proxy has not been set, which
      		// leads to a revote below.
      		primary = _activeConns.find(PRIMARY);		  				      		    			  				      		if( primary != null ) 
      			{        	
          			if( hasListener( 9) )
            				{
              					String o[] = new String[3];
              					o[0] = "isPrimaryServer()";
              					o[1] = "connecting to primary=";
              					o[2] = primary.toString();     
              					RepoServer.log( new MessageObject(RepoServer.CAT, 9, "00009", o) );    
            				}		  	
            				// Only an already open proxy is probed; this path does not connect to
            				// the primary.
            				psvr = (IRemoteRepoServer)primary.getRemoteRepository();		  		    			  		
            				if (psvr != null)
            					rc = psvr.isAlive();
      			}
  	}
  	catch(Exception e)
  		{
      		// A failed probe drops the primary's link and proxy, so the next peer request
      		// reconnects through lookupServer.
      		if (primary != null )
      			{
              	if( hasListener( 9) )
              		{
                			String o[] = new String[3];
              				o[0] = "isPrimaryServer()";
              				o[1] = "primary not active=";
              				o[2] = primary.toString();     
              				RepoServer.log( new MessageObject(RepoServer.CAT, 9, "00009", o) );    
              		}		  				      			
              		RepoConnection c = ((RepoConnection)primary.getRemoteLink());	 			     			       
              		c.disconnect();
              		primary.setRemoteLink(null);
              		primary.setRemoteRepository(null);
      			}
  		} 		

  		// Reached when no live primary is known. Peers first demote and renegotiate through
  		// renegotiatePrimary, then this server negotiates with their fresh states.
  		if (!rc)
  			{  	 			
      			try
      				{
       				// Set around REVOTE so that renegotiatePrimary on this server returns at once
       				// during that request.
       				_requestRevote = true;
            				activeServersRequest(REVOTE); 
        				_requestRevote = false;
        				// Here this server may win the vote and run init(), becoming the primary.
        				negoiatePrimaryServer();		
      				}
   			catch( Exception e )
   				{
    					if( hasListener( 8) ) 
      					{
        						String o[] = new String[3];
        						o[0] = "isPrimaryServer()";
        						o[1] = "exception";
        						o[2] = "negoiatePrimaryServer failed "+getExceptMsg(e);
        						RepoServer.log( new MessageObject(RepoServer.CAT, 8, "00008", o) );                                  
      					}
   				}  				
  			}
  		}
  	
  	}		  		
  	catch(Exception e)
  		{
    			if( hasListener( 8) ) 
      			{
        				String o[] = new String[3];
        				o[0] = "isPrimaryServer()";
        				o[1] = "exception";
        				o[2] = getExceptMsg(e);
        				RepoServer.log( new MessageObject(RepoServer.CAT, 8, "00008", o) );
      			}
  		}
  			 	  	
  	if( hasListener( 9) )
    		{
      			String o[] = new String[3];
      			o[0] = "isPrimaryServer()";
      			o[1] = "exit";
      			o[2] = "this server="+_current.toString();
      			RepoServer.log( new MessageObject(RepoServer.CAT, 9, "00009", o) );    
  	}
  			         
  	if( hasListener( 9) )
    		{
       		String o[] = new String[3];    
      			o[0] = "isPrimaryServer()";
      			o[1] = "resulting state="+_current.getServerMode();
      			o[2] = "current="+_current.toString();    
      			RepoServer.log( new MessageObject(RepoServer.CAT, 9, "00009", o) );     
  	}  		  
		
  	// The answer reflects this server's mode after any revote, not whether the probe succeeded.
  	return (_current.getServerMode() == PRIMARY);		
}
  
  //
  // IRemoteRepoServer implementation
  // 
  public int getRemoteServerVersion() throws RepositoryException { return REPOVERSION; }
  /**
   * Peers use this as a liveness probe; reaching it over the link is the signal, so it always
   * returns true.
   */
  public boolean isAlive() throws RepositoryException { return true; }
  public int getServerState() throws RepositoryException { return super.getServerState(); }  
  /**
   * Returns this server's own table entry, whose active flag, GUID and mode peers copy in STATUS
   * mode.
   */
  public RepoServerConn getServerConnInfo() throws RepositoryException { return _current; }
  /**
   * Tells a caller which host and port to use for the primary; EXCP007 is thrown when the local
   * table has no entry marked PRIMARY.
   */
  public Object getPrimaryConnInfo() throws RepositoryException 
  {    
    IData data = RepoBasicData.create();
    IDataCursor cursor = data.getCursor();

    RepoServerConn primary = _activeConns.find(PRIMARY);
    if (primary == null) 
      throw new RepositoryException(EXCP007, null, "Secondary server could not find primary repository server");
    cursor.insertAfter(REPOSITORY_HOSTNAME, primary.getHostname());
    cursor.insertAfter(REPOSITORY_PORT, primary.getPort());
    cursor.destroy();
    return data;
  }
  
  /**
   * Stops the listener: its listen socket is closed, so the blocked accept fails and the listener
   * thread exits.
   */
  public synchronized void shutdownRepositoryServer() throws RepositoryException
  {
  	if( hasListener( 9) )
    	{
      		String o[] = new String[3];
      		o[0] = "shutdownRepositoryServer()";
      		o[1] = "entered";
      		o[2] = "this server="+_current.toString();
      		RepoServer.log( new MessageObject(RepoServer.CAT, 9, "00009", o) );    
  		}
  	
  	try 
  		{      	
      		// Any error from closing the listener is logged and rethrown as EXCP005.
      		_listenerThread.shutdown();  
  		}
  	catch(Exception e)
   		{
     			String o[] = new String[3];
      		o[0] = "shutdownRepositoryServer()";
      		o[1] = "exception";
      		o[2] = getExceptMsg(e);
      		RepoServer.log( new MessageObject(RepoServer.CAT, 8, "00008", o) );                               
      		throw new RepositoryException(EXCP005, e);
   		}
  	  
  	if( hasListener( 9) )
    		{
      			String o[] = new String[3];
      			o[0] = "shutdownRepositoryServer()";
      			o[1] = "exit";
      			o[2] = "remote Repo Server cluster="+_activeConns;
      			RepoServer.log( new MessageObject(RepoServer.CAT, 9, "00009", o) );    
  		}
	}
  
  /**
   * Connection settings are read from this server's own table entry rather than the fields parsed
   * in initRemoteParms.
   */
  public int getConnRetryCount() { return _current.getRetry(); }
  public int getConnRetryDelay() { return _current.getDelay(); }
  public int getConnThreadMax() { return _current.getMaxThreads(); } 
  public int getConnThreadMin() { return _current.getMinThreads(); }
  public int getBacklog() { return _current.getBacklog(); } 
  //
  // Embedded classes
  //
  class RepoSocketListener extends Thread 
  {
    /**
     * Each accepted link is tied to _conn, the local server's entry, and registered against
     * _parent as its remote object.
     */
    private RemoteRepoServerImpl _parent = null;
    private RepoServerConn _conn = null;
    private RepoSocketLinkFactory _factory = null;
    private RepoSocketLinkServer _server = null;
    private boolean _done = false;
    
    /**
     * The link server is bound in the constructor, so a port that cannot be bound fails
     * initRemoteRepositoryServer before the thread starts.
     */
    public RepoSocketListener( RepoServerConn conn, RemoteRepoServerImpl parent) throws CommException
    {            
      _conn = conn;
      _parent = parent;
      // Binds to the outer class's _hostname and _port, the same values used to find _current.
      LinkParameters lp = new LinkParameters("repo:"+IPAddressUtil.concatHostAndPortString( _hostname, _port));
      _factory = new RepoSocketLinkFactory();
      _server = (RepoSocketLinkServer)_factory.startLinkServer(lp);
    }
    
    /**
     * Setting _done first means the exception or return caused by closing the socket ends the loop
     * instead of waiting for another link.
     */
    public void shutdown()
    {
      _done = true;
      _server.close();
    }
    
    /**
     * Accepts peer links until shutdown; each link gets a remote reference id for _parent, which
     * the peer fetches through "repo:getrefid" in lookupServer.
     */
    public void run()
    {    
      try 
      {
        while (! _done)
        {
          if (hasListener(5))
            RepoServer.log( new MessageObject(RepoServer.CAT, 5, "00001") );
    	    
          // The loop rechecks _done only after this call returns; shutdown() closes the socket
          // so that it does.
          ILink link = _server.accept(0);
    	  
          if (link != null) 
          {    	  
            if (hasListener(5))
              RepoServer.log( new MessageObject(RepoServer.CAT, 5, "00002", link.toString()) );
            // Wraps the raw link with this server's entry so calls arriving on it reach the
            // repository objects.
            RepoConnection clientlink = new RepoConnection(_conn, link);
            // The pool bounds come from connthreadmin and connthreadmax, defaulting to 10 and 100,
            // and are applied on every accepted link.
            Connection.setThreadPoolBounds(_connthreadmin, _connthreadmax);
            // Registering _parent under a generated id makes this server's remote interface
            // callable over the new link.
            String refid = RemoteObjectServer.getRemoteID(clientlink, _parent);        	        
            clientlink.setRefId(refid, _parent);
          } 
          else
          {            	
            // A null link is logged and the loop keeps accepting.
            if (hasListener(1))
              RepoServer.log( new MessageObject(RepoServer.CAT, 1, "00003", String.valueOf(link)) );
          }
        }
      }
      catch(Exception e)
      {
        // Any exception, including the one caused by shutdown closing the socket, ends the loop
        // and the thread after logging the port.
        if (hasListener(1))
         RepoServer.log( new MessageObject(RepoServer.CAT, 1, "00004", Integer.valueOf(_port).toString(), getExceptMsg(e)) );
      }
    }
  }
}
