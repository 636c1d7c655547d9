package com.wm.driver.comm.b2b;

import com.wm.util.comm.LinkParameters;

import java.util.Properties;

/**
 * The parameters of a messaging connection: the endpoint, the credentials, and the arguments
 * handed to the link. Subclasses build the LinkParameters of their transport.
 */
public abstract class WmConnectionParms
    {
    protected String            url;
    protected Properties        mainArgs;
    protected LinkParameters    linkParms;
    protected WmSecurityContext secCtx;
    protected boolean           isSecure;
    protected int               qosType;
    protected int               transportType;

    /**
     * @param url the endpoint, host:port
     * @param linkProperties arguments for the link, or null
     */
    public WmConnectionParms(String url, Properties linkProperties)
        {
        this.url = url;
        // Kept as given, not copied, and may be null.
        this.mainArgs = linkProperties;
        }

    /**
     * @return the LinkParameters to open this connection's link with
     */
    public abstract LinkParameters getLinkParameters();

    /**
     * Sets the user, password and SSL credentials presented to the server.
     */
    public void setSecurityContext(WmSecurityContext ctx)
        {
        secCtx = ctx;
        }

    /**
     * The link arguments; the link adds what it learns of the server ($version, $rpc2ver) and
     * the connection adds its id.
     */
    public Properties getArgs()
        {
        // Once link parameters exist, their arguments take the place of mainArgs, so entries the
        // link adds become visible. Before that, the constructor's properties are returned.
        return (linkParms != null) ? linkParms.getArgs() : mainArgs;
        }

    public String getArg(String arg, String def)
        {
        Properties args = getArgs();
        String val = (args == null) ? null : args.getProperty(arg);
        // A missing argument, or no arguments at all, gives def.
        return (val == null) ? def : val;
        }
    }
