package com.wm.driver.comm.b2b;

import com.wm.app.b2b.client.ServiceException;
import com.wm.data.IData;
import com.wm.io.comm.IMessageHandler;

import java.util.Properties;

/**
 * A messaging connection from a client node to a server node. Commands are service names
 * ("ifc:svc"); replies are matched to requests by the id that send returns.
 */
public interface WmConnection
    {
    /**
     * Sends a request and returns the id its reply will carry.
     */
    public String send(String cmd, Properties prop, IData data) throws ServiceException;

    /**
     * Waits up to wait milliseconds (0 for no limit) for the reply to the request with this id.
     */
    public IData receive(String uuid, long wait) throws ServiceException;

    /**
     * Sends a request and waits for its reply.
     */
    public IData sendReceive(String cmd, Properties prop, IData data) throws ServiceException;

    /**
     * Handlers are keyed by command, in the same "ifc:svc" form that send uses.
     */
    public void registerMessageHandler(String cmd, IMessageHandler handler);

    /**
     * Takes the command the handler was registered under.
     */
    public void unRegisterMessageHandler(String cmd);

    /**
     * Starts reading replies from the link; needed before any reply can be received.
     */
    public void setLinkReady();

    public void disconnect();

    public WmConnectionParms getConnectionParms();
    }
