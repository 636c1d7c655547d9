/*
 * Checks Connection over a link whose receive always throws CommException. A Reader must give up
 * after the first failed read. disconnect must complete while a UUID handler is registered.
 */
package com.wm.util.comm;

import static org.junit.Assert.assertFalse;

import com.wm.data.IData;
import com.wm.io.comm.CommException;
import com.wm.io.comm.ILink;
import com.wm.io.comm.ILinkListener;
import com.wm.io.comm.ILinkParameters;
import com.wm.io.comm.IMessage;

import java.util.Properties;

import org.junit.Test;

public class ConnectionTest {

    /** A link that is down: every receive fails. */
    static final ILink DOWN = new ILink() {
        public void send(String uuid, String cmd, Properties prop, IData data) {}
        // receive throws whatever the poll flag says, so any read attempt fails at once.
        public IMessage receive(boolean poll) throws CommException { throw new CommException("down"); }
        public void disconnect() {}
        public void setLinkListener(ILinkListener listener) {}
        public ILinkParameters getLinkInfo() { return null; }
    };

    @Test
    public void readerStopsAfterALinkError() {
        Connection c = new Connection(DOWN);
        // readLink returns false after the link error, instead of retrying against the dead link.
        assertFalse(c.new Reader().readLink());
    }

    @Test
    public void disconnectWithAUUIDHandlerRegistered() {
        Connection c = new Connection(DOWN);
        // The handler does nothing; it only gives disconnect a registered entry to deal with.
        c.registerUUIDHandler("u", (link, msg) -> {});
        c.disconnect();
    }
}
