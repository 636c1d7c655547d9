/*
 * Parses a cookie header value into its name/value pair and its attributes, filling missing
 * domain, port and path from the request URL. Cookies can be matched against other cookies or
 * against a URL, merged with a newer copy through updateFrom, and written back out as a Cookie
 * header string.
 */
package com.wm.net;

import com.wm.util.JournalLogger;
import com.wm.util.Strings;

import java.io.Serializable;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;

public class HttpCookie
  implements Serializable
{

  public static final String quot = "\"";
  public Hashtable<String, String> values;
  public String domain;
  public String port;
  public String path;
  public String expires;
  public String maxage;
  public String version;
  public String comment;
  public String secure;
  public String clientId;
  public static final int NETSVC0010 = 10;
  
  /**
   * The value is split on ";". A token without "=" gets one appended, so "secure" yields
   * secure="". Tokens with "=" at index 0 are skipped, and only the first accepted pair counts as
   * the cookie value. Example: "id=42; Path=/app; secure" gives values {id=42}, path "/app",
   * secure "". A domain the host does not match is discarded and replaced by the host. Port
   * defaults to URL.getPort(), which is "-1" without an explicit port.
   */
  public HttpCookie(String cookie, URL url)
  {
    values = new Hashtable();
    int num = 0;
    
    StringTokenizer st = new StringTokenizer(cookie, ";");
    while (st.hasMoreTokens()) {
      String token = st.nextToken();
      int div = token.indexOf('=');
      
      if (div < 0) {
        token = token + "=";
        div = token.indexOf('=');
      }
      
      if (div > 0) {
        String tname = token.substring(0, div).trim();
        String tval = token.substring(div + 1).trim();
        
        // The first pair is the cookie itself; the rest are attributes
        if (num++ == 0)
          values.put(tname, tval);
        else {
          if (tname.equalsIgnoreCase("path"))
            path = tval;
          else if (tname.equalsIgnoreCase("version"))
            version = tval;
          else if (tname.equalsIgnoreCase("domain"))
            domain = tval;
          else if (tname.equalsIgnoreCase("port"))
            port = tval;
          else if (tname.equalsIgnoreCase("expires"))
            expires = tval;
          else if (tname.equalsIgnoreCase("max-age"))
            maxage = tval;
          else if (tname.equalsIgnoreCase("comment"))
            comment = tval;
          else if (tname.equalsIgnoreCase("secure")) {
            secure = tval;
          }
        }
      }
    }
    
    if ((domain != null) && (url != null) && (!domainMatches(url.getHost(), domain)))
      domain = null;
    if ((domain == null) && (url != null))
      domain = url.getHost();
    if ((port == null) && (url != null))
      port = Integer.toString(url.getPort());
    if (path == null) {
      path = "/";
    }
  }
  
  public HttpCookie(String cookie, URL url, String clientId)
  {
    this(cookie, url);
    this.clientId = clientId;
  }
  
  /**
   * Domain and port must be equal. Path and clientId are compared only when the argument has them
   * set.
   */
  public boolean match(HttpCookie check) {
    boolean match = true;
    
    if (!check.domain.equals(domain)) {
      match = false;
    }
    
    if (!check.port.equals(port)) {
      match = false;
    }
    
    if ((check.path != null) && (!check.path.equals(path))) {
      match = false;
    }
    
    if ((check.clientId != null) && (!check.clientId.equals(clientId)))
    {
      match = false;
    }
    
    return match;
  }
  
  /**
   * The URL file, including any query, must start with the cookie path, and the URL's port text
   * must start with the stored port, for example both "-1" when no port is given.
   */
  public boolean match(URL url) {
    if ((path == null) || (domain == null)) {
      return false;
    }
    
    String host = url.getHost();
    String file = url.getFile();
    String urlport = Integer.toString(url.getPort());
    
    if ((file.indexOf(path) != 0) || (urlport.indexOf(port) != 0))
    {
      return false;
    }
    
    return domainMatches(host, domain);
  }
  
  /**
   * The comparison ignores case and a leading dot: "a.example.com" and "example.com" match
   * ".example.com", while "badexample.com" does not.
   */
  private static boolean domainMatches(String host, String domain) {
    if ((host == null) || (domain == null)) {
      return false;
    }
    String h = host.toLowerCase(Locale.ROOT);
    String d = domain.toLowerCase(Locale.ROOT);
    if (d.startsWith(".")) {
      d = d.substring(1);
    }
    if (d.length() == 0) {
      return false;
    }
    return h.equals(d) || h.endsWith("." + d);
  }
  
  /**
   * A Max-Age of "0" returns false without changing anything, leaving removal to the caller.
   * Otherwise the attributes are replaced, even with nulls, and non-null values are merged in.
   */
  public synchronized boolean updateFrom(HttpCookie match) {
    if ((match.maxage != null) && (match.maxage.equals("0"))) {
      return false;
    }
    
    expires = match.expires;
    comment = match.comment;
    maxage = match.maxage;
    secure = match.secure;
    
    
    JournalLogger.logDebugPlus(6, NETSVC0010, JournalLogger.FAC_NETSVC, match.toString());
    
    Enumeration<String> x = match.values.keys();
    while (x.hasMoreElements()) {
      String name = x.nextElement();
      
      String val = match.values.get(name);
      
      if (val != null) {
        values.put(name, val);
      }
    }
    return true;
  }
  
  /**
   * When version is set, values, $Path and $Domain are quoted. Empty values are written as
   * "name=". Pair order follows Hashtable enumeration, which is unspecified.
   */
  public String cookieString() {
    StringBuffer sb = new StringBuffer(60);
    
    int cookiesFound = 0;
    
    Enumeration<String> x = values.keys();
    while (x.hasMoreElements()) {
      String name = x.nextElement();
      
      String val = values.get(name);
      
      if ((val == null) || (val.length() <= 0)) {
        if (sb.length() > 0) {
          sb.append("; ");
        }
        sb.append(name);
        sb.append('=');
      }
      else {
        if (sb.length() > 0) {
          sb.append("; ");
        }
        sb.append(name);
        sb.append('=');
        
        if (version != null) {
          sb.append("\"");
        }
        sb.append(val);
        if (version != null) {
          sb.append("\"");
        }
        cookiesFound++;
      }
    }
    
    if ((path != null) && (version != null)) {
      sb.append("; $Path=");
      if (version != null)
        sb.append("\"");
      sb.append(path);
      if (version != null) {
        sb.append("\"");
      }
    }
    if ((domain != null) && (version != null)) {
      sb.append("; $Domain=");
      if (version != null)
        sb.append("\"");
      sb.append(domain);
      if (version != null) {
        sb.append("\"");
      }
    }
    
    return sb.toString();
  }
  
  public String toString()
  {
    return Strings.cat(new String[] { cookieString(), "; path=", path, "; domain=", domain, "; port=", port });
  }
}
