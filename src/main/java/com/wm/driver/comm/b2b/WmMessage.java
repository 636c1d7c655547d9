package com.wm.driver.comm.b2b;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.io.comm.CommException;
import com.wm.io.comm.IMessage;

import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * A message of the client/server messaging driver. On the wire a message is one IData (written
 * with the IDataBinCoder) holding the id, the command, a header, the data, the message type, the
 * properties and, in a reply that failed on the remote node, the encoded error values.
 */
public class WmMessage implements IMessage
    {
    public static final String UUID     = "uuid";
    public static final String CMD      = "cmd";
    public static final String HDR      = "hdr";
    public static final String DATA     = "data";
    public static final String MSG_TYPE = "msgType";
    public static final String PROPS    = "props";
    public static final String ERROR    = "error";

    protected IData         msg;
    protected CommException err;

    protected WmMessage(IData msg)
        {
        this.msg = msg;
        }

    /**
     * A new message; null values are left out.
     */
    public static WmMessage createMessage(String uuid, String cmd, IData hdr, IData data, int msgType, Properties p)
        {
        return new WmMessage(build(uuid, cmd, hdr, data, msgType, p));
        }

    /**
     * A message read from the wire.
     */
    public static WmMessage createMessage(IData msgData)
        {
        return new WmMessage(msgData);
        }

    /**
     * A reply to msg: same id and command, carrying data.
     */
    public static WmMessage createCorelatedMessage(WmMessage msg, IData data)
        {
        // The header and properties of msg are not carried into the reply.
        return new WmMessage(build(msg.getUUID(), msg.getCommand(), null, data, msg.getMessageType(), null));
        }

    protected static IData build(String uuid, String cmd, IData hdr, IData data, int msgType, Properties p)
        {
        IData d = IDataFactory.create();
        IDataCursor c = d.getCursor();
        // The id is always inserted, even when null, so every built message has a uuid entry.
        c.insertAfter(UUID, uuid);
        if (cmd != null) c.insertAfter(CMD, cmd);
        if (hdr != null) c.insertAfter(HDR, hdr);
        if (data != null) c.insertAfter(DATA, data);
        // The type travels as a string, and getMessageType parses it back.
        c.insertAfter(MSG_TYPE, String.valueOf(msgType));
        // An empty set is left out. The copy is a plain Hashtable without p's defaults, and
        // getProperties turns it back into Properties.
        if (p != null && !p.isEmpty()) c.insertAfter(PROPS, new Hashtable(p));
        c.destroy();
        return d;
        }

    /**
     * Marks a reply that carries remote error values as failed with a WmCommException holding
     * them.
     */
    public static void checkForError(WmMessage msg)
        {
        if (msg == null)
            return;
        Object e = msg.getValue(ERROR);
        // Any other value under "error", or none, leaves the message without an error.
        if (e instanceof IData)
            msg.setError(new WmCommException((IData) e));
        }

    /**
     * Certificates in their encoded form (byte[]), which any coder can carry; null if one can't be
     * encoded.
     */
    public static Vector createSerializableCertificates(X509Certificate[] certs)
        {
        if (certs == null)
            return null;
        Vector v = new Vector(certs.length);
        try
            {
            for (int i = 0; i < certs.length; i++)
                v.addElement(certs[i].getEncoded());
            }
        catch (Exception e)
            {
            return null;
            }
        return v;
        }

    protected Object getValue(String key)
        {
        // Each access uses a fresh cursor and destroys it at once, so no cursor is held between
        // calls.
        IDataCursor c = msg.getCursor();
        Object o = IDataUtil.get(c, key);
        c.destroy();
        return o;
        }

    protected void setValue(String key, Object value)
        {
        IDataCursor c = msg.getCursor();
        IDataUtil.put(c, key, value);
        c.destroy();
        }

    /**
     * @return the message as it goes on the wire
     */
    public IData getIData()
        {
        return msg;
        }

    public String getUUID()
        {
        return (String) getValue(UUID);
        }

    public String getCommand()
        {
        return (String) getValue(CMD);
        }

    public IData getHeader()
        {
        return (IData) getValue(HDR);
        }

    public void setHeader(IData hdr)
        {
        setValue(HDR, hdr);
        }

    public IData getData()
        {
        return (IData) getValue(DATA);
        }

    public int getMessageType()
        {
        try
            {
            return Integer.parseInt(String.valueOf(getValue(MSG_TYPE)));
            }
        catch (NumberFormatException e)
            {
            // A missing or non-numeric type reads as 3; a missing one becomes "null", which fails
            // to parse.
            return 3;
            }
        }

    public Properties getProperties()
        {
        Object o = getValue(PROPS);
        // A Properties object, itself a Hashtable, is returned as it is. A plain Hashtable, as
        // build stores it, is copied into a new Properties.
        if (o instanceof Properties)
            return (Properties) o;
        if (!(o instanceof Hashtable))
            return null;
        Properties p = new Properties();
        Hashtable h = (Hashtable) o;
        for (Enumeration e = h.keys(); e.hasMoreElements();)
            {
            Object k = e.nextElement();
            p.put(k, h.get(k));
            }
        return p;
        }

    /**
     * Sends the remote error values back in this reply.
     */
    public void setEncodedError(IData errorValues)
        {
        setValue(ERROR, errorValues);
        }

    public CommException getError()
        {
        return err;
        }

    public void setError(CommException e)
        {
        err = e;
        }

    public String toString()
        {
        // Reads each entry on every call, and a missing part prints as null.
        return "(" + getUUID() + "," + getCommand() + "," + getData() + ")";
        }
    }
