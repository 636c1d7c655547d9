package com.wm.driver.comm.b2b;

import com.wm.io.comm.CommException;
import com.wm.io.comm.ILink;

/**
 * A link that carries whole WmMessages.
 */
public interface WmLink extends ILink
    {
    /**
     * Sends one whole message and reports failure as a CommException.
     */
    public void send(WmMessage msg) throws CommException;
    }
