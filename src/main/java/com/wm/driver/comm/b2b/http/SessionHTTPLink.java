/*
 * Keeps a session-based link to a remote endpoint over HTTP. The constructor sends a connect
 * message through transportMsg, throws the reply's error if it has one, records the endpoint data
 * and starts a Pinger thread. transportMsg opens one HTTP connection per message, encodes it with
 * IDataBinCoder and decodes the reply. It returns the session id taken from the reply as an ssnid
 * cookie on later requests, and turns failures into a reply carrying a CommException instead of
 * throwing. The Pinger only pings in cycles where no message succeeded since the previous cycle.
 * disconnect sends a disconnect message, stops the pinger and clears session state.
 */
package com.wm.driver.comm.b2b.http;

import com.wm.data.IData;
import com.wm.driver.comm.b2b.InvokeMessage;
import com.wm.driver.comm.b2b.WmMessage;
import com.wm.io.comm.CommException;
import com.wm.net.HttpURLConnection;
import com.wm.net.Net504Exception;
import com.wm.security.TrustManager;
import com.wm.util.JournalLogger;
import com.wm.util.Strings;
import com.wm.util.Values;
import com.wm.util.coder.IDataBinCoder;
import com.wm.util.comm.LinkParameters;
import com.wm.util.text.UUID;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SessionHTTPLink extends HTTPLink
{
  /**
   * Session id parsed from the reply's Set-Cookie header. It is null until a reply supplies one
   * and again after disconnect.
   */
  private String sessionId;
  /**
   * True when no exchange has succeeded since the Pinger's last cycle. It is read and written only
   * under this object's lock.
   */
  private boolean needPing;
  private Pinger pinger;

  public SessionHTTPLink( LinkParameters linkInfo ) throws CommException
  {
    super( linkInfo );
	
	// Connect
	WmMessage replyMsg = transportMsg(  WmMessage.createMessage(
		UUID.generate(), "wm.server:connect", null, null, 3, null ));
	
	// Check for error
	CommException e = replyMsg.getError();
	if ( e != null )
	{
	  throw e;
	}
	
	setEndPointInfo( replyMsg.getData() );
	
	// isConnected gates the linkDown notifications in transportMsg, so failures during connect
	// itself never report linkDown.
	isConnected = true;

		
	// The Pinger wakes every 120000 ms, which is two minutes. It starts only after a successful
	// connect, so a failed connect throws before any thread exists.
	pinger = new Pinger(120000);
    pinger.start();
  }

  protected WmMessage transportMsg( WmMessage msg )
  {
    InputStream ipStream = null;
    OutputStream opStream = null;
	
	WmMessage result = null;
	
    // Saves the current credentials so the finally block can restore them after this link's
    // sslCredentials have been used.
    Object savedCredentials = TrustManager.getKeyAndChain();
	HttpURLConnection uc = null;
    // In finally, true calls uc.disconnect() and false calls uc.close(); each error path sets it.
    boolean releaseConn = true;

    try
    {
      // Use SSL credentials
      TrustManager.setKeyAndChain( sslCredentials );
		
      Values context = new Values();
      context.put( "timeout", new Integer(0) );
      context.put( "keepalive", new Integer(5) );

      // Open the HTTP connection
      uc = HttpURLConnection.getHttpURLConnection( createURL(), context);

      // Create the IDataBinCoder
      IDataBinCoder idataCoder = new IDataBinCoder();

      // Set necessary properties on the URL connection
      uc.setDoOutput( true );

      if( basicAuth != null )
      {
        uc.setRequestProperty( "Authorization", Strings.cat( "Basic ", basicAuth ) );
      }

      // Set the session id if we have one
      if( sessionId != null )
      {
        // Sent as ssnid=<id>, the same name getCookieId looks for in Set-Cookie.
        uc.setRequestProperty( "Cookie", Strings.cat( "ssnid=", sessionId ) );
      }

      // Set the OutputStream
      opStream = uc.getOutputStream();

      // Set the content type so the endpoint knows how to read it
      uc.setRequestProperty( "Content-Type", idataCoder.getContentType() );

      // Set the locale so our error messages are correct
      uc.setRequestProperty( "Accept-Language", locale );

      // Write the info to the stream
      idataCoder.encode( opStream, msg.getIData() );

      // Read the response data
      ipStream = uc.getInputStream();

      IData returnData = idataCoder.decode( ipStream );

      // Something is terribly wrong
      if( returnData == null )
      {
        // A null decode means the reply is not in this binary format. The throw lands in the
        // Throwable handler, which also marks the link invalid.
        releaseConn = false;
        throw new Exception( "Transport Error: Unable to connect, incompatible remote endpoint" );
      }

      result = WmMessage.createMessage (returnData);

      // Check the HTTP header for the session ID
      String newSessionId = getCookieId( uc.getHeaderField( "Set-Cookie" ) );
      // The id is replaced only when the reply carries a different one; a reply with no cookie
      // keeps the old id.
      if( newSessionId != null && !newSessionId.equals( sessionId ) )
      {
        sessionId = newSessionId;
      }
      // A successful exchange counts as traffic, so the Pinger skips its next ping.
      setNeedPing(false);
      // linkReconnect fires only on the first success after a failure set isValid to false.
      if (!isValid && linkListener != null)
      {
        linkListener.linkReconnect();
      }
      isValid = true;
      // If this throws, the Throwable handler replaces the result with an error reply and marks
      // the link invalid.
      WmMessage.checkForError (result);
    }
    catch (Net504Exception n504e)
	{
	  // A 504 leaves isValid unchanged and reports linkError instead of linkDown.
	  releaseConn = false;
	  if( linkListener != null ) 
	  {
		linkListener.linkError (new CommException(n504e));
	  }
            
	  result = WmMessage.createCorelatedMessage(msg, null);
	  CommException e = new CommException (n504e);
	  result.setError (e);
	}
    catch( IOException ioe )
    {
      isValid = false;
      releaseConn = false;
      // HTTP_OK is the default when no connection was opened, which sends the case to the else
      // branch.
      int code = HttpURLConnection.HTTP_OK;
      String errMsg = "";
      CommException e = null;

      if (uc != null)
      {
        code = uc.getResponseCode();
        errMsg = uc.getResponseMessage();
      }
      // 401, 403 and 500 responses release the connection without a linkDown notification. For
      // example, a 403 yields an error reply and then disconnect().
      if( code == HttpURLConnection.HTTP_UNAUTHORIZED ||
          code == HttpURLConnection.HTTP_FORBIDDEN ||
          code == HttpURLConnection.HTTP_INTERNAL_ERROR )
      {
        e = new CommException(ioe);
        releaseConn = true;
      }
      else
      {
        errMsg = ioe.getMessage();
        if (errMsg != null)
        {
          // Other failures release without linkDown only if the message contains one of these
          // texts. Any other message, or a null one, reports linkDown while connected.
          if (errMsg.indexOf("Invalid Session") >= 0 ||
              errMsg.indexOf("Authorization Required") >= 0)
          {
            releaseConn = true;
          }
          else
          {	  
            if( linkListener != null && isConnected )
            {
              linkListener.linkDown();
            }
          }
        }
        else
        {
          if( linkListener != null && isConnected )
          {
            linkListener.linkDown();
          }
        }
		e = new CommException( ioe );
	  }

	  result = WmMessage.createCorelatedMessage(msg, null);
	  result.setError (e);
    }
    catch( Throwable ioe )
    {
      isValid = false;
      releaseConn = false;
      CommException e = new CommException( ioe );
	  
	  result = WmMessage.createCorelatedMessage(msg, null);
	  result.setError (e);	  
    }
    finally
    {
      // Restore the SSL credentials
      TrustManager.setKeyAndChain( savedCredentials );

      // Now close the connection
      if( uc instanceof HttpURLConnection )
      {
        if( releaseConn )
        {
          uc.disconnect();
        }
        else
        {
          uc.close();
        }
      }
      // Always hand back the (possibly error-carrying) result
      return result;
    }
  }
  
  /**
   * Disconnect the link
   */
  public void disconnect()
  {
    try
    {
      String uuid = UUID.generate();
	  
      WmMessage requestMsg = 
		  InvokeMessage.createMessage( uuid, "wm.server:disconnect", null, null, 3, null );
	  
	  // Transport errors come back inside the ignored reply, so the state below is cleared either
	  // way.
	  transportMsg (requestMsg);
	  isConnected = false;
	  
      // The interrupt ends the Pinger's sleep with InterruptedException, and its run loop exits.
      if( pinger != null ) pinger.interrupt();
      setNeedPing(false);
      pinger = null;

      // Clear the connect data
      basicAuth = null;
      host = null;
      sessionId = null;
    }
    catch( Exception e )
    {
    }
  }

  private synchronized void setNeedPing( boolean ping )
  {
    needPing = ping;
  }

  /**
   * The lock is held for the whole ping exchange, so setNeedPing calls from other threads wait
   * until it finishes.
   */
  private synchronized void pingServer()
  {
    if( needPing == false ) return;

    try
    {
      String uuid = UUID.generate();
      WmMessage requestMsg = null;

      requestMsg = 
		  InvokeMessage.createMessage( uuid, "wm.server:ping", null, null, 3, null );
      transportMsg (requestMsg);
    }
    catch( Exception e )
    {
      JournalLogger.logInfo( 3, JournalLogger.FAC_CONTEXT );
    }
    // The ping's own transportMsg cleared the flag. Re-arming it means the ping is not counted as
    // traffic, so the next cycle pings again unless other messages clear it.
    setNeedPing(true);
  }

  /**
   * Example: "ssnid=abc; Path=/" finds ssnid= at 0 and ';' at 9, so substring(6, 9) gives "abc".
   * Without a ';' the value runs to the end of the string.
   */
  private String getCookieId( String cookie )
  {
    if( cookie == null ) return null;

    int len = cookie.indexOf( "ssnid=" );
    if( len >= 0 )
    {
      int len2 = cookie.indexOf( ";", len+1 );
      if( len2 < 0 ) len2 = cookie.length();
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
	  super("SessionHTTPLink:Pinger");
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
	  // Arms the flag for the next cycle even when pingServer returned early because traffic had
	  // cleared it.
	  setNeedPing(true);
        }
      }
      catch( InterruptedException e )
      {
      }
    }
  }
}
