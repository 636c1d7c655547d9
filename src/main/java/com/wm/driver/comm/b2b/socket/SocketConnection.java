/*
 * Adapts a Connection to the WmConnection client API. It turns CommException failures into
 * ServiceException and counts requests still awaiting replies. send increments the count and
 * returns the value that sendReceive passes to receive as the reply id. Both receive methods
 * decrement the count in finally, so each send is expected to be paired with one receive; sendOnly
 * leaves the count alone. When the count reaches zero the time is recorded for getTimeLastUsed.
 * The object registers itself as the connection's link listener, and both linkDown and disconnect
 * mark it closed and disconnect the connection.
 */
package com.wm.driver.comm.b2b.socket;

import com.wm.app.b2b.client.ServiceException;
import com.wm.data.IData;
import com.wm.driver.comm.b2b.WmCommException;
import com.wm.driver.comm.b2b.WmConnection;
import com.wm.driver.comm.b2b.WmConnectionParms;
import com.wm.io.comm.CommException;
import com.wm.io.comm.ILinkListener;
import com.wm.io.comm.IMessage;
import com.wm.io.comm.IMessageHandler;
import com.wm.util.JournalLogger;
import com.wm.util.Values;
import com.wm.util.comm.Connection;
import com.wm.util.text.UUID;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Properties;

public class SocketConnection implements WmConnection, ILinkListener
{
  public static final boolean log = false;	// maintenance logging
  public static final int CONAPI0107 = 107;	// CONAPI0107 error on receive
  public static final int CONAPI0108 = 108;	// CONAPI0108 notification of /linkDown to app

  protected Connection conn;
  protected WmConnectionParms connParms;

  /**
   * Sends minus finished receives or failed sends; decrPendingReqCount keeps it from going below
   * zero.
   */
  private int _pendingReqCount = 0;
  /**
   * Stays 0 until the count first drops to zero, so getTimeLastUsed returns milliseconds since the
   * epoch before then.
   */
  private long _timeLastUsed = 0;
  /**
   * Set by disconnect and linkDown and never reset.
   */
  private boolean _linkClosed = false;
  
  private String id;

  /**
   * Create a connection wrapping an existing link connection
   */
  public SocketConnection( Connection conn, WmConnectionParms cParms )
  {
    this.conn = conn;
    this.connParms = cParms;
    
    initHandlers();
    
    // The id is also stored under "id" in the parameters' args when both exist.
    this.id = "sock:" + UUID.generate();

    // Store the connection id in the connection arguments
    Properties args = this.connParms != null ? this.connParms.getArgs() : null;
    if (args != null) args.put("id", this.id);

    conn.setLinkListener( this );
  }

  /**
   * Send a message to the server.
   */
  public String send( String cmd, Properties prop, IData data ) throws ServiceException
  {
    ServiceException se = null;
    // Incremented before sending. The catch blocks undo it, while a successful send leaves it for
    // the matching receive to decrement.
    incrPendingReqCount();
    try
    {
      return conn.send( cmd, prop, data );
    }
    catch( CommException ce )
    {
      decrPendingReqCount();
      // When a cause is wrapped, its message, class name and full stack trace text become the
      // ServiceException fields. Otherwise the CommException itself is wrapped.
      Throwable t = ce.getWrappedException();
      if( t != null )
      {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter( sw );
        t.printStackTrace( pw );
	se = new ServiceException( t.getMessage(), t.getClass().getName(), sw.toString() );
      }
      else
      {
        se = new ServiceException( ce );
      }
      throw se;
    }
    catch( Exception e )
    {
      decrPendingReqCount();
      se = new ServiceException( e );
      throw se;
    }
  }

  /**
   * Send a one way message to the server.
   */
  public void sendOnly( String cmd, Properties prop, IData data ) throws ServiceException
  {
    ServiceException se = null;

    try
    {
      String uuid = UUID.generate();
      // Uses a fresh uuid and the four-argument send. No count change is made because no receive
      // is expected.
      conn.send( uuid, cmd, prop, data );
      return;
    }
    catch( CommException ce )
    {
      Throwable t = ce.getWrappedException();
      if( t != null )
      {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter( sw );
        t.printStackTrace( pw );
	se = new ServiceException( t.getMessage(), t.getClass().getName(), sw.toString() );
      }
      else
      {	
	se = new ServiceException( ce );
      }
      throw se;
    }
    catch( Exception e )
    {
      se = new ServiceException( e );
      throw se;
    }
  }

  /**
   * Receive a message with a timeout from the server.
   */
  public IData receive( String uuid, long wait ) throws ServiceException
  {
    ServiceException se = null;
    IData retData = null;
    try
    {
      IMessage msg = conn.waitReply( uuid, wait );
      if( msg != null )
      {
        // A null reply yields null data rather than an error.
        retData = msg.getData();
      }
      return retData;
    }
    catch( WmCommException wmce )
    {
      JournalLogger.logDebugPlus( 4, CONAPI0107, JournalLogger.FAC_CONAPI, "SocketConnection", wmce.getMessage() );
      // An encoded error payload is rebuilt into the ServiceException through Values.use; without
      // one, the exception itself is wrapped.
      IData encodedError = wmce.getEncodedError();
      if( encodedError != null )
      {
        se = new ServiceException( Values.use( encodedError ) );
      }
      else
      {
        se = new ServiceException( wmce );
      }
      throw se;
    }
    catch( CommException ce )
    {
      Throwable t = ce.getWrappedException();
      if( t != null )
      {
        StringWriter sw = new StringWriter();
	PrintWriter pw = new PrintWriter( sw );
	t.printStackTrace( pw );
	se = new ServiceException( t.getMessage(), t.getClass().getName(), sw.toString() );
      }
      else
      {
        se = new ServiceException( ce );
      }
      throw se;
    }
    catch( Exception e )
    {
      se = new ServiceException( e );
      throw se;
    }
    finally
    {
      // Runs on success, on failure and on a null reply, so each receive undoes one send's
      // increment.
      decrPendingReqCount();
    }
  }

  /**
   * Send a message, receive a response
   */
  public IData sendReceive( String cmd, Properties prop, IData data ) throws ServiceException
  {
    // Wait time comes from the WAIT_TIME property. For example, "5000" gives 5000, while a missing
    // or non-numeric value makes parseInt throw and falls back to 0.
    int waitTime = 0;

    if (prop != null)
    {
      try
      {
        String waitTimeString = prop.getProperty("WAIT_TIME");
        waitTime = Integer.parseInt(waitTimeString);
      }
      catch (Throwable e)
      {
        waitTime = 0;
      }
    }
    // send runs first, and its return value is the uuid receive waits on.
    return receive( send( cmd, prop, data ), waitTime );
  }
  /**
   * Register a handler for a given command.
   */
  public void registerMessageHandler( String cmd, IMessageHandler handler )
  {
    conn.registerMessageHandler( cmd, handler );
  }

  /**
   * Un-Register a handler for a given command.
   */
  public void unRegisterMessageHandler( String cmd )
  {
    // Unregistering registers a null handler for the command.
    conn.registerMessageHandler( cmd, null );
  }

  /**
   * Register the default message handler.
   */
  public void setDefaultHandler( IMessageHandler handler )
  {
    conn.setDefaultHandler( handler );
  }

  public void setLinkListener( ILinkListener cl )
  {
    conn.setLinkListener( cl );
  }

  /**
   * Because a link listener cannot be registed before the connection,
   * it must be notified that it is ready to receive messages.
   */
  public void setLinkReady()
  {
    conn.setLinkReady();
  }

  /**
   * Disconnect from the server.
   */
  public void disconnect()
  {
    _linkClosed = true;
    conn.disconnect();
  }

  public WmConnectionParms getConnectionParms()
  {
    return this.connParms;
  }

  /**
   * Messaging failed, report the error and disconect
   */
  public void linkDown()
  {
    // Logs CONAPI0108 before closing, so the application sees the link-down notice.
    JournalLogger.logDebugPlus( 4, CONAPI0108, JournalLogger.FAC_CONAPI, "SocketConnection" );
    _linkClosed = true;
    conn.disconnect();
  }

  /**
   * Reconnect and error notifications are ignored by this class.
   */
  public void linkReconnect(){}
  public void linkError(CommException e){}

  public boolean isConnectionClosed()
  {
    return _linkClosed;
  }

  public synchronized int getPendingReqCount()
  {
    return _pendingReqCount;
  }

  private synchronized void incrPendingReqCount()
  {
    _pendingReqCount++;
  }

  private synchronized void decrPendingReqCount()
  {
    // The floor stops an extra receive from driving the count negative.
    if( _pendingReqCount > 0 )
      _pendingReqCount--;

    // The timestamp also refreshes when the count was already zero.
    if( _pendingReqCount == 0 )
	    _timeLastUsed = System.currentTimeMillis();
  }

  public long getTimeLastUsed()
  {
    // Returns elapsed milliseconds, not a timestamp.
    return ( System.currentTimeMillis() - _timeLastUsed );
  }
  
	/**
	 * Returns a textual description.
	 *
	 * @return Textual description
	 */
  public String toString()
  {
    return "SocketConnection:" + conn;
  }
  
	/**
	 * Get item identifier.
	 * 
	 * @return Item identifier
	 */
	public String getID()
	{
		return this.id;
	}
  
	/**
	 * Handle link error.
	 * 
	 * @param err Error description
	 */
  public void handleLinkError(CommException err)
  {
  }
  
  private void initHandlers()
  {
  }
  /**
   * Receive a message from the server.
   */
  public IMessage receive( String uuid ) throws ServiceException
  {
    ServiceException se = null;
    try
    {
      // Returns the whole message rather than its data, unlike the timed receive.
      return conn.waitReply( uuid,  0 );
    }
    catch( WmCommException wmce )
    {
      JournalLogger.logDebugPlus( 4, CONAPI0107, JournalLogger.FAC_CONAPI, "SocketConnection", wmce.getMessage() );
      IData encodedError = wmce.getEncodedError();
      if( encodedError != null )
      {
        se = new ServiceException( Values.use( encodedError ) );
      }
      else
      {
        se = new ServiceException( wmce );
      }
      throw se;
    }
    catch( CommException ce )
    {
      Throwable t = ce.getWrappedException();
      if( t != null )
      {
        StringWriter sw = new StringWriter();
	PrintWriter pw = new PrintWriter( sw );
	t.printStackTrace( pw );
	se = new ServiceException( t.getMessage(), t.getClass().getName(), sw.toString() );
      }
      else
      {
	// A CommException with no cause and exactly this message becomes "Link down, connection
	// closed".
	if( "connection closed".equals( ce.getMessage() ) )
	{
          se = new ServiceException("Link down, " + ce.getMessage(), ce.getClass().getName());
        }
        else
	{
          se = new ServiceException( ce );
	}
      }
      throw se;
    }
    catch( Exception e )
    {
      se = new ServiceException( e );
      throw se;
    }
    finally
    {
      // Decrements like the timed receive, so the count stays paired with send.
      decrPendingReqCount();
    }
  }
}
