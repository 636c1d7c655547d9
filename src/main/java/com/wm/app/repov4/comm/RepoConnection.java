/*
 * Serves one repository link. On construction it sizes the worker pool from the RepoServerConn
 * settings, binds one inner handler to each repo command, and marks the link ready; messages with
 * no matching handler are only logged. Most handlers read named entries from the message's IData
 * and call the IRepoServerChangeEvents server passed to setRefId. They then answer on the same
 * link with the request's UUID, command and properties, while the notify handler sends nothing
 * back. Events the server raises for this connection go to RemoteRepoEventHandler, which pushes
 * them to the peer as repo:notifyevent messages. When the link fails, linkError unregisters those
 * listeners, destroys shared remote objects, logs off unlocked sessions and drops the connection
 * cache.
 */
package com.wm.app.repov4.comm;

import com.wm.app.repov4.IRepoEventListener;
import com.wm.app.repov4.RepositoryException;
import com.wm.app.repov4.log.MessageObject;
import com.wm.app.repov4.server.IRepoServerChangeEvents;
import com.wm.app.repov4.server.RemoteRepoServerDirectoryImpl;
import com.wm.app.repov4.server.RemoteRepoServerQueueImpl;
import com.wm.app.repov4.server.RemoteRepoServerSessionImpl;
import com.wm.app.repov4.server.RemoteRepoServerSharedCursorImpl;
import com.wm.app.repov4.server.RepoServer;
import com.wm.app.repov4.util.RepoBasicData;
import com.wm.app.repov4.util.RepoServerConn;
import com.wm.app.rt.RemoteObject;
import com.wm.app.rt.RemoteObjectServer;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.io.comm.CommException;
import com.wm.io.comm.ILink;
import com.wm.io.comm.ILinkListener;
import com.wm.io.comm.ILinkParameters;
import com.wm.io.comm.IMessage;
import com.wm.io.comm.IMessageHandler;
import com.wm.util.BasisRuntimeException;
import com.wm.util.comm.Connection;
import com.wm.util.text.UUID;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class RepoConnection extends Connection implements ILinkListener {

  /** Repository Error/Exception message bundle */
  private static final String BUNDLE =
    "com.wm.app.repov4.resources.RepoExcpMsgs";
  
  // all allowable message commands
  public static final String GETREPOSERVERREFID = "repo:getrefid";
  /**
   * Together with repo:getrefid above, these are the command keys init binds to handlers, and
   * REPONOTIFYEVENT is also the command RemoteRepoEventHandler uses for outgoing events.
   */
  public static final String REPOBATCHCOMMAND = "repo:batchcmd";
  public static final String REPOREGISTEREVENT = "repo:register";
  public static final String REPOUNREGISTEREVENT = "repo:unregister";
  public static final String REPONOTIFYEVENT = "repo:notifyevent";
  
  // keys for data content of command objects
  public static final String COMMANDARRAY = "cmdarray";
  /**
   * Keys inside a message's IData: cmdarray holds a batch's IMessage[], event holds the event
   * IData, and action and path carry the listener action code and key for register and unregister.
   */
  public static final String EVENT = "event";
  public static final String EVENTACTION = "action";
  public static final String EVENTKEY = "path";
  
  /**
   * Stays null until setRefId runs, and the getrefid handler keeps polling until then.
   */
  private String _serverRefId = null;
  /**
   * Register, unregister and notify handlers call this directly, so setRefId must have run before
   * any of those messages are handled.
   */
  private IRepoServerChangeEvents _repoServer = null;
  /**
   * A single listener per connection, so unregisterAllEvents in linkError can remove every
   * registration made through this connection in one call.
   */
  private RemoteRepoEventHandler _handler = null;
  
  private ILink _link = null;
  /**
   * Set by both linkDown and linkError and never cleared, so linkReconnect does not reopen a
   * connection in this class's view.
   */
  private boolean _linkClosed = false;
  
  /**
   * poll is handed unchanged to Connection; both constructors then finish in init.
   */
  public RepoConnection(RepoServerConn connConfig, ILink conn, boolean poll) throws CommException {
    super(conn, poll);
    init(connConfig, conn);
  }
  
  public RepoConnection(RepoServerConn connConfig, ILink conn) throws CommException {
    super(conn);
    init(connConfig, conn);
  }
  
  /**
   * setLinkReady is called only after every handler and the link listener are registered, so all
   * of them are in place by the time the link is marked ready.
   */
  private void init(RepoServerConn connConfig, ILink conn) throws CommException {
    setThreadPoolBounds(connConfig.getMinThreads(), connConfig.getMaxThreads());
    _link = conn;
    _handler = new RemoteRepoEventHandler();
    // Fallback for commands without a registered handler; it only logs the link and the message.
    setDefaultHandler(new IMessageHandler() {
      public void handleMessage(ILink link, IMessage msg) {
        handleMsg(link, msg);
      }
    });
    // register handlers
    registerMessageHandler(RepoConnection.GETREPOSERVERREFID, new RemoteRepoServer_GetRefId());
    registerMessageHandler(RepoConnection.REPOBATCHCOMMAND, new RemoteRepoServer_BatchCommand());
    registerMessageHandler(RepoConnection.REPOREGISTEREVENT, new RemoteRepoServer_RegisterEvent());
    registerMessageHandler(RepoConnection.REPOUNREGISTEREVENT, new RemoteRepoServer_UnregisterEvent());
    registerMessageHandler(RepoConnection.REPONOTIFYEVENT, new RemoteRepoServer_NotifyEvent());
    setLinkListener(this);
    setLinkReady();
  }
  
  public String toString() {
    return _link.toString();
  }
  
  public boolean isLinkClosed() {
    return _linkClosed;
  }
  
  /**
   * Logs message 00010 with the link text, or null if the link is already gone, and marks the
   * connection closed without any of the cleanup linkError performs.
   */
  public void linkDown() {
    String s = null;
    if(_link != null)
      s = _link.toString();
    RepoServer.log(new MessageObject(RepoServer.CAT, 5, "00010", s));
    _linkClosed = true;
  }
  
  /**
   * Only logs; the closed flag is left as it was.
   */
  public void linkReconnect() {
    String s = null;
    if(_link != null)
      s = _link.toString();
    RepoServer.log(new MessageObject(RepoServer.CAT, 5, "00012", s));
  }
  
  public void handleMsg(ILink link, IMessage msg) {
    RepoServer.log(new MessageObject(RepoServer.CAT, 5,
      "00013", _link.toString(), msg.toString()));
  }
  
  /**
   * On occurance of CommException cleans all the references (Object) and
   * sessions from being used.
   * 
   * @param error
   * @see RemoteRepoServerDirectoryImpl
   */
  @SuppressWarnings("unchecked")
  public void linkError(CommException error) {
    Exception e  = (Exception)error.getWrappedException();

    Thread th = null;
    // With a wrapped cause the text reads like "com.wm.io.comm.CommException:read failed nested
    // error:java.net.SocketException:reset"; without one it stops after the first message.
    String emsg = error.getClass().getName()+":"+error.getMessage();
    if(e!=null) {
      StringBuilder sb = new StringBuilder(emsg);
      sb.append(" nested error:");
      sb.append(e.getClass().getName());
      sb.append(':');
      sb.append(e.getMessage());
      emsg = sb.toString();
    }
    // The link is disconnected and flagged closed before any listener or remote object is removed.
    disconnect();
    _linkClosed = true;
    
    // Removing all the eventListeners for this connection.
    try {
      // Skipped if setRefId never ran, and a RepositoryException is ignored so the cleanup below
      // still runs.
      if(_repoServer != null)
        _repoServer.unregisterAllEvents(_handler);
    } catch (RepositoryException ee) {
    }

    /* Clears RemoteObjectServer Cache. It deletes SharedCursors and Directory 
     * References and Session attached to this ConnectionCache. It also interrupts
     * thread for each Shared Objects
     */
    /** Sessions found in the cache, logged off below */
    Vector v = new Vector();
    // Code to clear RemoteObjectServer's Map having reference for this connection.
    Hashtable hm = RemoteObject._getConnectionCache(this);
    // Null when this connection has no remote-object cache, in which case only the log entry and
    // the _link reset below take place.
    if(hm!=null) {
      Enumeration enumvar = hm.elements();
      while(enumvar.hasMoreElements()) {
        Object o = enumvar.nextElement();
        // Only RemoteObjectServer entries are processed; each has its method table cleared and
        // every object reference it holds examined.
        if(o instanceof RemoteObjectServer) {
          ((RemoteObjectServer)o).clearMethodsTable();
          
          // Deleting all the shared Queue, SharedCursor & Directory
          Hashtable refs = ((RemoteObjectServer)o).getObjectRefs();
          Enumeration r = refs.elements();
          while(r.hasMoreElements()) {
            Object obj = r.nextElement();
            // Shared cursors, directories and queues each have any active thread interrupted
            // before the object is destroyed.
            if(obj instanceof RemoteRepoServerSharedCursorImpl) {
               th = ((RemoteRepoServerSharedCursorImpl)obj).getActiveThread();
               if(th!=null)
                 th.interrupt();
               ((RemoteRepoServerSharedCursorImpl)obj).destroy();
            }
            if(obj instanceof RemoteRepoServerDirectoryImpl) {
               th = ((RemoteRepoServerDirectoryImpl)obj).getActiveThread();
               if(th!=null)
                 th.interrupt();
               ((RemoteRepoServerDirectoryImpl)obj).destroy();
            }
            if(obj instanceof RemoteRepoServerQueueImpl) {
               th = ((RemoteRepoServerQueueImpl)obj).getActiveThread();
               if(th!=null)
                 th.interrupt();
               ((RemoteRepoServerQueueImpl)obj).destroy();
            }

            // Sessions are only collected here and logged off once every server has been walked.
            if(obj instanceof RemoteRepoServerSessionImpl)
              v.add(obj);
          }
          // Empties this server's reference table after all of its entries have been handled.
          refs.clear();
        }
      }
    
      // Removing all the Sessions assigned to this connection
      RemoteRepoServerSessionImpl session = null;
      for(int i = 0; i < v.size(); i++) {
        session = (RemoteRepoServerSessionImpl)v.get(i);
        try {
          // Locked sessions are left logged on, and a failing logoff is ignored so the remaining
          // sessions are still processed.
          if(!session.isLocked()) {
              session.logoff();
          }
        } catch(RepositoryException ee) {}
      }
      v.removeAllElements();
      // Empties the cache and then removes it from RemoteObject, so no entry for this connection
      // remains.
      hm.clear();
      RemoteObject._removeConnectionCache(this); 
    }
    // Logged before _link is set to null because the message text uses _link.toString().
    RepoServer.log(new MessageObject(RepoServer.CAT, 5,
      "00011", _link.toString(), emsg));
    _link=null;
  }

  /**
   * Must be called before register, unregister or notify messages are handled; it also releases
   * any getrefid handler polling for the id, within about 500 ms.
   */
  public void setRefId(String refid, IRepoServerChangeEvents server) {
    _serverRefId = refid;
    _repoServer = server;
  }
  
  class RemoteRepoServer_GetRefId implements IMessageHandler {
    public void handleMessage(ILink link, IMessage msg) {
      IData result = RepoBasicData.create();
      IDataCursor cursor = result.getCursor();
      
      // Re-checks every 500 ms until setRefId supplies the id, holding this worker thread the
      // whole time, and any exception from wait is ignored.
      while(_serverRefId == null) {
        synchronized(this) {
          try {
            wait(500);
          } catch(Exception e) {}
        }
      }
      // The reply carries the id under the key refid.
      cursor.insertAfter("refid", _serverRefId);
      cursor.destroy();
      
      try {
        // send result
        link.send(msg.getUUID(),
                msg.getCommand(),
                msg.getProperties(),
                result);
      } catch(CommException ie) {}
    }
  }
  
  class RemoteRepoServer_BatchCommand implements IMessageHandler {

  
    public void handleMessage(ILink link, IMessage msg) {
      // Collects the replies that each command's handler sends, so all results go back to the peer
      // in a single message.
      BatchCmdLink mylink = new BatchCmdLink();
      IData result = RepoBasicData.create();
      IDataCursor cursor = result.getCursor();
      
      IData input = msg.getData();
      IDataCursor c = input.getCursor();
      // A missing cmdarray entry puts an error under $errorMessage instead of $ret, and the reply
      // is still sent.
      if(!c.first(RepoConnection.COMMANDARRAY)) {
        cursor.insertAfter("$errorMessage", new BasisRuntimeException("BAR.0006.1702", BUNDLE, new String[]{RepoConnection.COMMANDARRAY}));
      } else {
        IMessage[] cmds = (IMessage[])c.getValue();
        c.destroy();
        // Runs each command synchronously in array order through the inherited handleSyncMsg; for
        // example three commands, one of them repo:notifyevent, give a $ret of two messages,
        // because the notify handler sends nothing.
        for(int i=0; i < cmds.length; i++) {
          handleSyncMsg(mylink, cmds[i]);
        }
        // Copies the collected replies into an array in the order they were sent, then empties the
        // vector.
        IMessage[] r = new IMessage[mylink.results.size()];
        mylink.results.copyInto(r);
        mylink.results.removeAllElements();
        cursor.insertAfter("$ret", r); 
      }
      cursor.destroy();
      
      try {
        // send result
        link.send(msg.getUUID(),
              msg.getCommand(),
              msg.getProperties(),
              result);
      } catch(CommException ie) {}
    }
    
    /**
     * In-memory ILink: send stores each reply as a BasicMessage in results, while receive and
     * getLinkInfo return null and disconnect and setLinkListener do nothing.
     */
    class BatchCmdLink implements ILink {
      private Vector results = new Vector();

      public void send(String uuid, String cmd, Properties prop, IData data) throws CommException {
        BasicMessage m = BasicMessage.createMessage(uuid, cmd, prop, data);
        results.add(m);
      }
      
      public IMessage receive(boolean poll) throws CommException {
        return null;
      }
      
      public void disconnect() {
      }
      
      public void setLinkListener(ILinkListener cl) {
      }
      
      public ILinkParameters getLinkInfo() {
        return null;
      }
    }
  }
  
  class RemoteRepoServer_RegisterEvent implements IMessageHandler {
    public void handleMessage(ILink link, IMessage msg) {
      IData result = RepoBasicData.create();
      IDataCursor cursor = result.getCursor();
      
      IData input = msg.getData();
      IDataCursor c = input.getCursor();
      if(!c.first(RepoConnection.EVENTKEY)) {
        cursor.insertAfter("$errorMessage", new BasisRuntimeException("BAR.0006.1702", BUNDLE, new String[]{RepoConnection.EVENTKEY}));
      }
      String key = (String)c.getValue();
      
      if(!c.first(RepoConnection.EVENTACTION)) {
        cursor.insertAfter("$errorMessage", new BasisRuntimeException("BAR.0006.1702", BUNDLE, new String[]{RepoConnection.EVENTACTION}));
      }
      int action = ((Integer)c.getValue()).intValue();
      
      try {
        // A RepositoryException is returned to the peer as $error (its class name) plus
        // $errorMessage, while with both keys present and no exception the reply IData has no
        // entries.
        _repoServer.registerEventListener(key, action, _handler);
      } catch(RepositoryException e) {
        cursor.insertAfter("$error", e.getClass().getName());
        cursor.insertAfter("$errorMessage", e.getMessage());
      }
      
      try {
        // send result
        link.send(msg.getUUID(),
                msg.getCommand(),
                msg.getProperties(),
                result);
      } catch(CommException ie) {}
    }
  }
  
  class RemoteRepoServer_UnregisterEvent implements IMessageHandler {
    public void handleMessage(ILink link, IMessage msg) {
      IData result = RepoBasicData.create();
      IDataCursor cursor = result.getCursor();
      
      IData input = msg.getData();
      IDataCursor c = input.getCursor();
      if(!c.first(RepoConnection.EVENTKEY)) {
        cursor.insertAfter("$errorMessage", new BasisRuntimeException("BAR.0006.1702", BUNDLE, new String[]{RepoConnection.EVENTKEY}));
      }
      String key = (String)c.getValue();
      
      if(!c.first(RepoConnection.EVENTACTION)) {
        cursor.insertAfter("$errorMessage", new BasisRuntimeException("BAR.0006.1702", BUNDLE, new String[]{RepoConnection.EVENTACTION}));
      }
      int action = ((Integer)c.getValue()).intValue();
      
      try {
        // Removes the listener registered by the register handler for the same key and action,
        // using the same per-connection _handler.
        _repoServer.unregisterEventListener(key, action, _handler);
      } catch(RepositoryException e) {
        cursor.insertAfter("$error", e.getClass().getName());
        cursor.insertAfter("$errorMessage", e.getMessage());
      }
      
      try {
        // send result
        link.send(msg.getUUID(),
                msg.getCommand(),
                msg.getProperties(),
                result);
      } catch(CommException ie) {}
    }
  }
  
  class RemoteRepoServer_NotifyEvent implements IMessageHandler {
    public void handleMessage(ILink link, IMessage msg) {
      IData event = null;
      
      IData input = msg.getData();
      IDataCursor c = input.getCursor();
      // The event is fired into the local server only when an event entry is present, and no reply
      // is sent either way.
      if(c.first(RepoConnection.EVENT)) {
        event = (IData)c.getValue();
        _repoServer.fireEvent(event);
      }
    }
  }
  
  class RemoteRepoEventHandler implements IRepoEventListener {
    /**
     * Wraps the event under the event key and sends it as a new repo:notifyevent with a fresh UUID
     * and no properties; a CommException on send is dropped.
     */
    public void handleEvent(IData event) {
      IData data = RepoBasicData.create();
      IDataCursor cursor = data.getCursor();
      cursor.insertAfter(RepoConnection.EVENT, event);
      cursor.destroy();
      try {
        _link.send(UUID.generate(), RepoConnection.REPONOTIFYEVENT, null, data);
      } catch(CommException e) {}
    }
  }
}
