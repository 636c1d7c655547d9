package com.wm.driver.comm.b2b.http;

import com.softwareag.g11n.util.iContext;
import com.softwareag.g11n.util.rfc3066bis;
import com.softwareag.net.IPAddressUtil;
import com.wm.driver.comm.b2b.WmConnectionParms;
import com.wm.util.comm.LinkParameters;

import java.util.Locale;
import java.util.Properties;

/**
 * Contains the parameters to use in the request
 *
 */
public class HTTPConnectionParms extends WmConnectionParms
    {
    /**
     * defPort is a field, but getPort takes its default as an argument, so the field is not
     * consulted there.
     */
    public static final boolean log = true;
    int                         defPort = 5555;     // default Port of the Receiving Component
    /**
     * Starts from the default context locale; setLocale(Locale) with null replaces it with an
     * empty string.
     */
    String                      locale = iContext.getDefault().toString(); 
    String                      secondaryURL;

    public HTTPConnectionParms(String url)
        {
        this(url, null);
        }

    public HTTPConnectionParms(String url, Properties linkProperties)
        {
        super(url, linkProperties);
        }

    /**
     * sets the http proxy
     * @param host the hostname of the proxy server
     * @param user the user id for authentication
     * @param pass the password for authorization
     */
    public void setProxy(String host, String user, String pass)
        {
        if (host != null && host.length() != 0)
            {
            System.getProperties().put("watt.net.proxyHost", getHost(host));
            // With no ":port" in the host, or a trailing ":", the port falls back to "80".
            System.getProperties().put("watt.net.proxyPort", getPort(host, "80"));

            if (user != null)
                System.getProperties().put("watt.net.proxyUser", user);

            if (pass != null)
                System.getProperties().put("watt.net.proxyPass", pass);
            }
        else
            {
            // An empty or null host clears the plain proxy by storing empty strings, while
            // setSecureProxy removes its keys instead; code reading these must treat both as
            // unset.
            System.getProperties().put("watt.net.proxyHost", "");
            System.getProperties().put("watt.net.proxyPort", "");
            System.getProperties().put("watt.net.proxyUser", "");
            System.getProperties().put("watt.net.proxyPass", "");
            }
        }

    /**
     * sets the secure http proxy
     * @param host the hostname of the proxy server
     * @param user the user id for authentication
     * @param pass the password for authorization
     */
    public void setSecureProxy(String host, String user, String pass)
        {
        if (host != null && host.length() != 0)
            {
            System.getProperties().put("watt.net.secureProxyHost", getHost(host));
            // The secure proxy also defaults to port "80" when no port is given.
            System.getProperties().put("watt.net.secureProxyPort", getPort(host, "80"));

            if (user != null)
                System.getProperties().put("watt.net.secureProxyUser", user);

            if (pass != null)
                System.getProperties().put("watt.net.secureProxyPass", pass);
            }
        else
            {
            System.getProperties().remove("watt.net.secureProxyHost");
            System.getProperties().remove("watt.net.secureProxyPort");
            System.getProperties().remove("watt.net.secureProxyUser");
            System.getProperties().remove("watt.net.secureProxyPass");
            }
        }

    /**
     * return the LinkParameters for this HTTPConnectionParms.
     * <pre>
     * LinkParameters.mainArgs
     *          "QosType" -> the QoS
     *          "SecondaryServer" -> the secondary url for this HTTPConnectionParms
     *          "secure" -> "true" or "false"
     *          "locale" -> the locale setting
     * </pre>
     * @return the LinkParameters
     */
    public LinkParameters getLinkParameters()
        {
        // Built once and cached: changes made afterwards through setEndPoint, setSecondaryEndPoint
        // or setLocale do not reach an already built LinkParameters.
        if (linkParms == null)
            {
            if (mainArgs == null)
                {
                mainArgs = new Properties();
                }
            mainArgs.put("QosType", String.valueOf(qosType));
            if (secondaryURL != null)
                {
                mainArgs.put("SecondaryServer", secondaryURL);
                }
            mainArgs.put("secure", (isSecure == true) ? "true" : "false");
            mainArgs.put("locale", locale);
            // The secondary server key is only added when a secondary URL was set, so a reused
            // mainArgs may keep an earlier value.
            linkParms = new LinkParameters(url, secCtx, mainArgs);
            }

        return linkParms;
        }

    /**
     * Sets the primary url for the Receiving Component.
     * @param url url (IP Address) in the format ipAddr[:port]
     */
    public void setEndPoint(String url)
        {
        this.url = url;
        }

    /**
     * Sets the secondary url for the Receiving Component.
     * @param url url (IP Address) in the format ipAddr[:port]
     */
    public void setSecondaryEndPoint(String url)
        {
        secondaryURL = url;
        }


    /**
     * Sets the locale to be used in human readable text for exception messages.
     * @param locale the locale object.
     */ 
    public void setLocale(Locale locale)
        {
        if (locale == null)
            {
            this.locale = "";
            }
        else
            {
            this.locale = new iContext(locale).toString();
            }
        }

    /**
     * Sets the locale to be used in human readable text for exception messages.
     *
     * @param locale the locale string in RFC3066bis format; invalid values are ignored.
     */
    public void setLocale(String locale)
        {
        // Null and invalid RFC3066bis strings leave the current locale unchanged, unlike
        // setLocale(Locale), which maps null to "".
        if (locale == null)
            {
            return;
            }
        if (rfc3066bis.isValid(locale))
            {
            this.locale = locale;
            }
        }

    /**
     * gets the primary url for the Receiving Component
     * @return the url
     */
    public String getURL()
        {
        return url;
        }

    /**
     * Returns null for a null or empty value; otherwise returns the host part as split by
     * IPAddressUtil.
     */
    protected String getHost(String hostport)
        {
        String hostPortArr[];
        if (hostport == null || hostport.length() == 0)
          {
          return null;
          }

        hostPortArr = IPAddressUtil.splitHostAndPortString(hostport);
        return hostPortArr[0];
        }

    /**
     * The rules are: null gives "", no colon or a trailing colon gives defPort, and otherwise the
     * split port part is returned. For example "proxy:8080" gives "8080" and "proxy" gives the
     * default.
     */
    protected String getPort(String hostport, String defPort)
        {
        String port = "";
        String hostPortArr[];
        int    pos;

        if (hostport == null)
            return port;

        pos = hostport.indexOf(':');
        if (pos < 0 || pos == (hostport.length() - 1))
            return defPort;

        hostPortArr = IPAddressUtil.splitHostAndPortString(hostport);
        port = hostPortArr[1];

        return port;
        }
    }
