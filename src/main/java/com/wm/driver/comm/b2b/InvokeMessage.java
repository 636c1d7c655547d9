package com.wm.driver.comm.b2b;

import com.wm.data.IData;

import java.util.Properties;

/**
 * A message that invokes a service on the remote node; its command is the service name
 * ("ifc:svc").
 */
public class InvokeMessage extends WmMessage
    {
    protected InvokeMessage(IData msg)
        {
        super(msg);
        }

    /**
     * The layout is the same as WmMessage.createMessage; only the class of the result differs.
     */
    public static WmMessage createMessage(String uuid, String cmd, IData hdr, IData data, int msgType, Properties p)
        {
        return new InvokeMessage(build(uuid, cmd, hdr, data, msgType, p));
        }
    }
