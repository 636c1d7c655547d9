/*
 * Adds a session to the socket link. The four-argument send builds a header with Session,
 * Authorization and the session id. receive takes a new session id from a Set-Cookie header entry.
 * A Pinger thread, started only by the LinkParameters constructor, sends a ping after each
 * interval when no message with a header arrived since the previous cycle. disconnect sends a
 * disconnect message and then, even if that fails, clears the session id, stops the pinger and
 * closes the socket.
 */
package com.wm.driver.comm.b2b.socket;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.driver.comm.b2b.InvokeMessage;
import com.wm.driver.comm.b2b.WmMessage;
import com.wm.io.comm.CommException;
import com.wm.io.comm.IMessage;
import com.wm.util.JournalLogger;
import com.wm.util.comm.LinkParameters;
import com.wm.util.text.UUID;

import java.net.Socket;
import java.util.Properties;

public class SessionSocketLink extends SocketLink
{
  public static final boolean log = true;

  private String sessionId;
  private boolean needPing;
  private Pinger pinger;

  public SessionSocketLink( LinkParameters lp ) throws CommException
  {
    super( lp );
	
	pinger = new Pinger(120000);
	pinger.start();
  }

  public SessionSocketLink( Socket s, LinkParameters lp ) throws CommException
  {
    super( s, lp );
  }

  private IData createHeader()
  {
    IData hdr = IDataFactory.create();
    IDataCursor cr = hdr.getCursor();

    cr.insertAfter( "Session", "false" );
    cr.insertAfter( "Authorization", basicAuth );

    if( sessionId != null )
    {
      // Here the raw session id is sent, without the ssnid= prefix used in the HTTP link.
      cr.insertAfter( "Cookie", sessionId );
    }
    cr.destroy();
    return hdr;
  }

  public synchronized void send( String uuid, String cmd, Properties p, IData data ) throws CommException
  {
    IData hdr = createHeader();
	WmMessage requestMsg = WmMessage.createMessage( uuid, cmd, hdr, data, 3, p);
    send( requestMsg );
  }

  public IMessage receive(boolean poll) throws CommException
  {
    IMessage result = super.receive(poll);
	
	// A null result skips the session update entirely.
	if (result != null) {
	  IData hdr = ((WmMessage)result).getHeader();
      if (hdr != null)
      {
        // Get the session ID
        String newSessionId = null;
        IDataCursor cr = hdr.getCursor();
        if( cr.first( "Set-Cookie" ) )
        {
          newSessionId = getCookieId( (String)cr.getValue() );
        }
        if( newSessionId != null && !newSessionId.equals( sessionId ) )
        {
          sessionId = newSessionId;
        }
        // Any received message with a header clears the flag, with or without a cookie, so the
        // next ping cycle is skipped.
        setNeedPing(false);
      }
	}

    return result;
  }

  public void disconnect()
  {
    try
    {
      String uuid = UUID.generate();
      WmMessage requestMsg = 
		  InvokeMessage.createMessage( uuid, "wm.server:disconnect", null, null, 3, null );
      send( requestMsg );
    }
    catch( Exception e )
    {
    }
    finally
    {
      // The session id, pinger and socket are released even if the disconnect send fails.
      sessionId = null;
      if( pinger != null ) pinger.interrupt();
      pinger = null;
      try
      {
        socket.close();
      }
      catch( Exception e )
      {
      }
    }
  }
  private synchronized void setNeedPing( boolean ping )
  {
    needPing = ping;
  }

  private synchronized void pingServer()
  {
    // needPing starts false, so the first cycle never pings.
    if( needPing == false ) return;

    try
    {
      String uuid = UUID.generate();
	  
      WmMessage requestMsg = 
		  WmMessage.createMessage( uuid, "wm.server:ping", null, null, 3, null );
      send( requestMsg);
    }
    catch( Exception e )
    {
      JournalLogger.logDebugPlus( 1, 3, JournalLogger.FAC_CONTEXT );
    }
    // Re-arms the flag so the next cycle pings unless a received message clears it.
    setNeedPing(true);
  }

  private String getCookieId( String cookie )
  {
    if( cookie == null ) return null;

    int len = cookie.indexOf( "ssnid=" );
    if( len >= 0 )
    {
      int len2 = cookie.indexOf( ";", len+1 );
      if( len2 < 0 ) len2 = cookie.length();
      // Example: "ssnid=abc; Path=/" gives substring(6, 9), which is "abc".
      return cookie.substring( len + 6, len2 );
    }
    return null;
  }

  class Pinger extends Thread
  {
    long timeout;
 
    public Pinger()
    {
      this( 60000 * 2 );
    }
    
    public Pinger( long timeout )
    {
      // Unlike the HTTP Pinger, this thread keeps the default thread name.
      this.timeout = timeout;
    }
       
    public void run()
    {
      try
      {
        while ( true )
        {
          sleep( this.timeout );
          pingServer();
	  setNeedPing(true);
        }
      }
      catch( InterruptedException e )
      {
      }
    }
  }
}
