/*
 * Supplies one shared link factory for HTTP, created eagerly and returned by create(). openLink
 * builds a new HTTPLink for each call. The command-to-handler table is a single Hashtable shared
 * through that one instance.
 */
package com.wm.driver.comm.b2b.http;

import com.wm.io.comm.CommException;
import com.wm.io.comm.ILink;
import com.wm.io.comm.ILinkFactory;
import com.wm.io.comm.ILinkParameters;
import com.wm.io.comm.ILinkServer;
import com.wm.io.comm.IMessageHandler;
import com.wm.util.comm.LinkParameters;

import java.util.Hashtable;

/**
 * Handles the creation of ILinks and keeping track of the various registered <code>MessageHandlers</code>
 * along with the links.
 */
public final class HTTPLinkFactory implements ILinkFactory
    {
    protected Hashtable            handlers = new Hashtable(20);
    private static HTTPLinkFactory instance = new HTTPLinkFactory();

    private HTTPLinkFactory()
        {
        super();
        }

    public static HTTPLinkFactory create()
        {
        return instance;
        }

    public ILink openLink(ILinkParameters url)
        throws CommException
        {
        // The parameters must be a LinkParameters; any other ILinkParameters type fails this cast.
        return new HTTPLink((LinkParameters)url);
        }

    public ILinkServer startLinkServer(ILinkParameters url)
        throws CommException
        {
        // No server side is provided, so callers get null here.
        return null;
        }

    public String getDescription()
        {
        return null;
        }

    public String[][] getSupportedParameters()
        {
        return null;
        }

    public void registerCommand(String cmd, IMessageHandler handler)
        {
        // A null handler removes the command instead of storing it. Since Hashtable rejects null
        // keys, a null cmd throws in either branch.
        if (handler != null)
            {
            handlers.put(cmd, handler);
            }
        else
            {
            handlers.remove(cmd);
            }
        }

    public Hashtable getRegisteredHandlers()
        {
        // The live table is returned, not a copy, so changes made through it alter the factory's
        // registrations.
        return handlers;
        }
    }
