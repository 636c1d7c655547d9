package com.wm.driver.comm.b2b;

import com.wm.io.comm.ISecurityContext;

/**
 * The credentials a link presents to the server: a user and password for basic authentication,
 * and optionally a key and certificate chain for SSL.
 */
public class WmSecurityContext implements ISecurityContext
    {
    protected String user;
    protected String password;
    protected Object sslCredentials;

    public WmSecurityContext(String user, String password)
        {
        // A context built this way carries no SSL credentials, so getSSLCredentials returns null.
        this(user, password, null);
        }

    /**
     * @param sslCredentials a key and certificate chain (as TrustManager keeps them), or null
     */
    public WmSecurityContext(String user, String password, Object sslCredentials)
        {
        this.user = user;
        this.password = password;
        this.sslCredentials = sslCredentials;
        }

    public String getUser()
        {
        return user;
        }

    public String getPassword()
        {
        return password;
        }

    /**
     * This is null when the context was built without a key and certificate chain.
     */
    public Object getSSLCredentials()
        {
        return sslCredentials;
        }
    }
