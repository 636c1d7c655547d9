/*
 * Keeps an ordered list of repository server connections and converts it to and from an IData map.
 * The map holds a servercount entry plus one nested map per connection under server0, server1 and
 * so on. Entries are added as copies. Lookups scan the list in order and return the first match by
 * hostname and port or by server mode.
 */
package com.wm.app.repov4.util;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataPortable;

import java.util.Enumeration;
import java.util.Vector;

public class RepoServerConnections implements IDataPortable {
    private Vector _connections = null;

    public RepoServerConnections() {
        this._connections = new Vector();
    }

    public RepoServerConnections(IData connMap) {
        this._connections = new Vector();
        setFromData(connMap);
    }

    /**
     * Appends to the current list without clearing it; indexes with no serverN entry are skipped,
     * and servercount must be an Integer.
     */
    public void setFromData(IData connMap) {
        IData map = null;
        IDataCursor cursor = connMap.getCursor();
        int count = 0;

        if (cursor.first("servercount")) {
            count = ((Integer) cursor.getValue()).intValue();

            for (int i = 0; i < count; ++i) {
                if (cursor.first("server" + i)) {
                    map = (IData) cursor.getValue();
                    this._connections.addElement(new RepoServerConn(map));
                }
            }
        }

        cursor.destroy();
    }

    public IData getAsData() {
        IData map = RepoBasicData.create();
        IDataCursor cursor = map.getCursor();
        RepoServerConn conn = null;

        // With two connections this writes servercount=2, then server0 and server1 in list order.
        cursor.insertAfter("servercount", new Integer(this._connections.size()));

        for (int i = 0; i < this._connections.size(); ++i) {
            conn = (RepoServerConn) this._connections.elementAt(i);
            cursor.insertAfter("server" + i, conn.getAsData());
        }

        cursor.destroy();
        return map;
    }

    public String toString() {
        String ret = "      \n";

        for (int i = 0; i < this._connections.size(); ++i) {
            RepoServerConn conn = (RepoServerConn) this._connections.elementAt(i);
            // Each connection's text ends in a newline, so the six spaces indent the next entry.
            ret = ret + conn.toString() + "      ";
        }

        return ret;
    }

    public void remove(String hostname, int port) {
        RepoServerConn conn = find(hostname, port);

        if (conn != null) {
            // find returns the stored instance, so removeElement's identity comparison removes
            // exactly that entry.
            this._connections.removeElement(conn);
        }

    }

    public void remove(RepoServerConn conn) {
        remove(conn.getHostname(), conn.getPort());
    }

    public void removeAll() {
        this._connections.removeAllElements();
    }

    public void add(RepoServerConn conn) {
        // Storing a copy keeps later changes to the caller's object out of the list, though the
        // copy shares its remote references.
        this._connections.addElement(new RepoServerConn(conn));
    }

    public RepoServerConn find(String hostname, int port) {
        RepoServerConn ret = null;
        Enumeration enumVar = this._connections.elements();

        while (enumVar.hasMoreElements()) {
            ret = (RepoServerConn) enumVar.nextElement();
            if ((ret.getHostname().equals(hostname)) && (ret.getPort() == port)) {
                return ret;
            }

            // Clearing ret on each pass makes the method return null when no entry matches.
            ret = null;
        }

        return ret;
    }

    public RepoServerConn find(int mode) {
        RepoServerConn ret = null;
        Enumeration enumVar = this._connections.elements();

        while (enumVar.hasMoreElements()) {
            ret = (RepoServerConn) enumVar.nextElement();
            if (ret.getServerMode() == mode) {
                return ret;
            }

            ret = null;
        }

        return ret;
    }

    public RepoServerConn find(RepoServerConn connInfo) {
        return find(connInfo.getHostname(), connInfo.getPort());
    }

    public RepoServerConn getConnInfo(int index) {
        RepoServerConn ret = null;

        // A negative index is not checked here and makes Vector.elementAt throw.
        if (index < this._connections.size()) {
            ret = (RepoServerConn) this._connections.elementAt(index);
        }

        return ret;
    }

    public int size() {
        return this._connections.size();
    }

    public int indexOf(RepoServerConn conn) {
        // Matches by identity, so only an instance taken from this list is found, not the object
        // that was passed to add.
        return this._connections.indexOf(conn);
    }
}
