package com.wm.driver.comm.b2b.socket;

import com.softwareag.net.IPAddressUtil;
import com.wm.driver.comm.b2b.WmConnectionParms;
import com.wm.util.comm.LinkParameters;

import java.util.Properties;

/**
 * Connection parameters for the socket transport; proxy settings are written to global system
 * properties, so they affect every connection in the JVM.
 */
public class SocketConnectionParms extends WmConnectionParms
{
  public static final boolean log = true;
  String secondaryURL;
  int defPort=5555;
  /**
  * Construct and store given connection information
  * @param url   The endpoint to connect to
  */
  public SocketConnectionParms( String url )
  {
    this( url, null );
  }

  /**
  * Construct and store given connection information
  * @param url   The endpoint to connect to
  * @param linkProperties  A properties object including watt.net.* properties
  */
  public SocketConnectionParms( String url, Properties linkProperties )
  {
	super( url, linkProperties );
	// Transport type 3 marks these parameters as the socket transport.
	transportType = 3;
  }

  /**
  * Set proxy information. Pass in a value of null for the host
  * to disable proxy support.
  * @param host  Hostname to proxy through
  * @param user  Proxy user
  * @param pass  Prox password
  */
  public void setProxy( String host, String user, String pass )
  {
    // Clearing stores empty strings rather than removing keys, unlike setSecureProxy.
    if( host == null || host.length() == 0 )
    {
      System.getProperties().put( "watt.net.proxyHost", "" );
      System.getProperties().put( "watt.net.proxyPort", "" );
      System.getProperties().put( "watt.net.proxyUser", "" );
      System.getProperties().put( "watt.net.proxyPass", "" );
      return;
    }
     
    System.getProperties().put( "watt.net.proxyHost", getHost( host ) );
    // A host without a port, or one ending in ':', gets port 80.
    System.getProperties().put( "watt.net.proxyPort", getPort( host, "80") );

    // A null user or password leaves any earlier value in place.
    if( user != null )
    {
      System.getProperties().put( "watt.net.proxyUser", user );
    }
    if( pass != null )
    {
      System.getProperties().put( "watt.net.proxyPass", pass );
    }
  }
    
  /**
   * Sets the proxy server information for secure connections.
   * 
   * <p>If the host carries no port, port 80 is used.</p>
   * 
   * <p>If the host is <code>null</code> or empty, all secure proxy server
   * information is removed.</p>
   * 
   * @param	host	proxy host, optionally with <code>:port</code>;
   * use <code>null</code> to remove proxy information  
   * @param	user	proxy server user name, or <code>null</code>
   * @param	password	proxy server password, or <code>null</code>
   *
   */
  public void setSecureProxy(String host, String user, String password)
    {	
  		
    if( host == null || host.length() == 0 )
    {
      // remove any existing settings.
      System.getProperties().remove("watt.net.secureProxyHost");
      System.getProperties().remove("watt.net.secureProxyPort");
      System.getProperties().remove("watt.net.secureProxyUser");
      System.getProperties().remove("watt.net.secureProxyPass");
    }
    else 
    {
      System.getProperties().put( "watt.net.secureProxyHost", getHost( host ) );
      System.getProperties().put( "watt.net.secureProxyPort", getPort( host, "80") );
      
	  // sets any authentication information
      if( user != null )
      {
        System.getProperties().put( "watt.net.secureProxyUser", user );
	  }
	  if( password != null )
      {
        System.getProperties().put( "watt.net.secureProxyPass", password );
	  }
   }
 }
    
/**
  * Return the LinkParameters for a connection open
  */
  public LinkParameters getLinkParameters()
  {
	// LinkParameters are built once and cached, so later changes to the URL, secondary URL, QoS or
	// secure flag do not affect them.
	if( linkParms == null )
    {
      if( mainArgs == null )
      {
		mainArgs = new Properties();
      }
	  mainArgs.put( "QosType", String.valueOf( qosType ) );

	  if( secondaryURL != null )
	  {
		mainArgs.put( "SecondaryServer", secondaryURL );
      }
      
      // If it's a secure connection, set the appropriate flag.
	  mainArgs.put( "secure", isSecure ? "true" : "false" );

      linkParms = new LinkParameters( url, secCtx, mainArgs );
    }
    return linkParms;
  }

  public void setEndPoint( String url )
  {
    this.url = url;
  }

  public void setSecondaryEndPoint( String url )
  {
    this.secondaryURL = url;
  }

  public String getURL()
  {
	return this.url;
  }

  protected String getHost( String hostport )
  {
    if( hostport == null || hostport.length() == 0 )
    {
      return null;
    }

    String[] hostPortArr = IPAddressUtil.splitHostAndPortString( hostport );
    return hostPortArr[0];
  } 

  protected String getPort( String hostport, String defPort )
  {
    if( hostport == null )
    {
      return "";
    }
    
    int pos;
    String port;
    pos = hostport.indexOf( ':' );

    // Returns the default when there is no ':' or nothing after it, e.g. "proxy:" gives the
    // default and "proxy:8080" gives "8080".
    if( pos < 0 || pos == hostport.length() - 1 )
    {
      return defPort;
    }
  
    String[] hostPortArr = IPAddressUtil.splitHostAndPortString( hostport );
    port = hostPortArr[1];
    return port;
  }
}
