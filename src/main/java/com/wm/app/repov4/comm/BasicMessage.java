/*
 * Holds one link message as five schema slots (a UUID, a command string, a Properties header, an
 * IData payload and a CommException) on top of MemSchemaData. The constructor passes getSchema's
 * rows to the superclass, and each typed getter and setter reads or writes its slot through the
 * index stored in the matching id field. createMessage fills the first four slots in one call, and
 * the error slot can only be filled afterwards through setError.
 */
package com.wm.app.repov4.comm;

import com.wm.data.IData;
import com.wm.io.comm.CommException;
import com.wm.io.comm.IMessage;
import com.wm.util.data.MemSchemaData;

import java.util.Properties;

public class BasicMessage extends MemSchemaData implements IMessage {
    // fields
    //---------------------------------------------------------------------------
    int id_UUID       = nextID(),
        id_CMD        = nextID(),
        id_PROPERTIES = nextID(),
        id_DATA       = nextID(),
        id_ERR        = nextID();
    // methods
    //---------------------------------------------------------------------------
    /**
     * Creates the schema needed for this data object. <p/>
     */
    public static Object[][] getSchema() {
        // Rows appear in the same order as the id fields declared above, with hdr in the position
        // of id_PROPERTIES, and every row's second element is null.
        return new Object[][]{
            { "uuid"     , null },
            { "cmd"      , null },
            { "hdr"      , null },
            { "data"     , null },
            { "error"    , null }
        };
    }
    /**
     * Create a message with default schema
     */
    public static BasicMessage create() {
        return new BasicMessage();
    }
    public BasicMessage() {
        super(getSchema());
    }
    /**
     * Private Constructor.
     */
    private BasicMessage(String uuid, String cmd, Properties ppt, IData data) {
        // Calls the public constructor first so the schema is in place before the four setters
        // write into it; the error slot is left as the constructor set it.
        this();
        setUUID(uuid);
        setCommand(cmd);
        setProperties(ppt);
        setData(data);
    }
    public String getUUID() {
        return (String)get(id_UUID);
    }
    public String getCommand() {
        return (String)get(id_CMD);
    }
    public Properties getProperties() {
        return (Properties)get(id_PROPERTIES);
    }
    public IData getData() {
        return (IData)get(id_DATA);
    }
    public CommException getError() {
        return (CommException)get(id_ERR);
    }
    private void setUUID(String s) {
        set(id_UUID, s);
    }
    private void setProperties(Properties p) {
        set(id_PROPERTIES, p);
    }
    public void setData(IData d) {
        set(id_DATA, d);
    }
    public void setCommand(String s) {
        set(id_CMD, s);
    }
    public void setError(CommException e) {
        set(id_ERR, e);
    }
    public String toString() {
        // The error slot is not printed, so two messages that differ only in their error give the
        // same text.
        return "(" + getUUID() + "," + getCommand() + "," + getProperties() + "," +
            getData() + ")";
    }
    // static methods
    //---------------------------------------------------------------------------
    /**
     * Constructs and Returns a Message object created out of UUID, Command,
     * Properties and Data. <p/>
     */
    public static BasicMessage createMessage(String uuid, String cmd, Properties p, IData data) {
        // Only way to reach the four-argument private constructor; RepoSocketLink.send and the
        // batch handler's in-memory link both wrap outgoing values through it.
        return new BasicMessage(uuid, cmd, p, data);
    }
}
