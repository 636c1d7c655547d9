/*
 * Holds the settings and runtime state of one repository server connection, identified by hostname
 * and port, and converts it to and from an IData map through IDataPortable. setFromData reads keys
 * such as hostname, port and the thread, retry and backlog settings, and getAsData writes the same
 * keys back, with numeric settings as strings so that setFromData can read the result again. The
 * server GUID, mode, active flag and the two untyped remote references are runtime state; reset
 * clears them and keeps the configured address and settings.
 */
package com.wm.app.repov4.util;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataPortable;

public class RepoServerConn implements IDataPortable {

    /**
     * Hostname and port together are the identity that equals and the connection list's lookups
     * compare.
     */
    private String _hostname = null;

    private int _port = 0;

    private String _serverGuid = null;

    private int _serverMode = 0;

    private boolean _serverActive = false;

    /**
     * Untyped remote references; getAsData never writes them and setFromData never reads them, so
     * they do not survive a round trip through IData.
     */
    private Object _remoteRepository = null;

    private Object _remoteLink = null;

    /**
     * Configured thread, retry, delay and backlog values; each stays 0 unless it is set from a map
     * or copied.
     */
    private int _minThreads;

    private int _maxThreads;

    private int _retry;

    private int _delay;

    private int _backlog;

    public RepoServerConn() {
    }

    /**
     * Fields whose keys are absent from the map keep their defaults: null, 0 or false.
     */
    public RepoServerConn(IData map) {
        setFromData(map);
    }

    public RepoServerConn(String hostname, int port) {
        this._hostname = hostname;
        this._port = port;
    }

    /**
     * Copies every field, but only the references to the two remote objects are assigned, so the
     * copy shares those objects with the source.
     */
    public RepoServerConn(RepoServerConn conn) {
        this._hostname = conn.getHostname();
        this._port = conn.getPort();
        this._serverGuid = conn.getServerGuid();
        this._serverMode = conn.getServerMode();
        this._serverActive = conn.getServerActive();
        this._remoteRepository = conn.getRemoteRepository();
        this._remoteLink = conn.getRemoteLink();
        this._minThreads = conn.getMinThreads();
        this._maxThreads = conn.getMaxThreads();
        this._retry = conn.getRetry();
        this._delay = conn.getDelay();
        this._backlog = conn.getBacklog();
    }

    /**
     * Overwrites only the fields whose keys appear in the map and ignores unknown keys. Port may be
     * an Integer or a numeric string; thread counts, retry, delay and backlog must be numeric
     * strings, so a non-string value fails the cast and a non-numeric one throws
     * NumberFormatException. Server mode must be an Integer and server status a Boolean.
     */
    public void setFromData(IData map) {
        IDataCursor cursor = map.getCursor();
        String key = null;

        // Keys are matched case-sensitively, and a repeated key ends with the last value seen
        // because each occurrence overwrites the field.
        while (cursor.next()) {
            key = cursor.getKey();
            if (key.equals("hostname")) {
                this._hostname = (String) cursor.getValue();
            } else if (key.equals("port")) {
                this._port = Integer.parseInt(String.valueOf(cursor.getValue()));
            } else if (key.equals("serverguid")) {
                this._serverGuid = (String) cursor.getValue();
            } else if (key.equals("servermode")) {
                this._serverMode = ((Integer) cursor.getValue()).intValue();
            } else if (key.equals("serverstatus")) {
                this._serverActive = ((Boolean) cursor.getValue()).booleanValue();
            } else if (key.equals("connthreadmin")) {
                this._minThreads = Integer.parseInt((String) cursor.getValue());
            } else if (key.equals("connthreadmax")) {
                this._maxThreads = Integer.parseInt((String) cursor.getValue());
            } else if (key.equals("retrycount")) {
                this._retry = Integer.parseInt((String) cursor.getValue());
            } else if (key.equals("retrydelay")) {
                this._delay = Integer.parseInt((String) cursor.getValue());
            } else if (key.equals("backlog")) {
                this._backlog = Integer.parseInt((String) cursor.getValue());
            }
        }

        cursor.destroy();
    }

    public IData getAsData() {
        IData map = RepoBasicData.create();
        IDataCursor cursor = map.getCursor();

        cursor.insertBefore("hostname", this._hostname);
        // Port is written as a string but server mode and status as boxed Integer and Boolean,
        // matching the cast that setFromData applies to each key.
        cursor.insertBefore("port", Integer.toString(this._port));
        cursor.insertBefore("serverguid", this._serverGuid);
        cursor.insertBefore("servermode", this._serverMode);
        cursor.insertBefore("serverstatus", this._serverActive);
        cursor.insertBefore("connthreadmin", Integer.toString(this._minThreads));
        cursor.insertBefore("connthreadmax", Integer.toString(this._maxThreads));
        cursor.insertBefore("retrycount", Integer.toString(this._retry));
        cursor.insertBefore("retrydelay", Integer.toString(this._delay));
        cursor.insertBefore("backlog", Integer.toString(this._backlog));
        cursor.destroy();

        return map;
    }

    /**
     * Only identity and runtime state are shown; the trailing newline lets the connection list put
     * one server per line.
     */
    public String toString() {
        return "hostname=" + this._hostname + ", port=" + this._port + ", uuid=" + this._serverGuid + ", mode=" + this._serverMode + ", active=" + this._serverActive + "\n";
    }

    /**
     * Hostname, port and the thread, retry, delay and backlog settings are kept, so only the
     * configuration remains afterwards.
     */
    public void reset() {
        this._serverGuid = null;
        this._serverMode = 0;
        this._serverActive = false;
        this._remoteRepository = null;
        this._remoteLink = null;
    }

    public String getHostname() {
        return this._hostname;
    }

    public int getPort() {
        return this._port;
    }

    public int getMinThreads() {
        return this._minThreads;
    }

    public int getMaxThreads() {
        return this._maxThreads;
    }

    public int getRetry() {
        return this._retry;
    }

    public int getDelay() {
        return this._delay;
    }

    public int getBacklog() {
        return this._backlog;
    }

    /**
     * Overloads rather than overrides Object.equals, so Vector lookups such as indexOf still
     * compare by identity; the hostname must be non-null here or the call throws
     * NullPointerException.
     */
    public boolean equals(RepoServerConn conn) {
        return this._hostname.equals(conn.getHostname()) && this._port == conn.getPort();
    }

    public boolean getServerActive() {
        return this._serverActive;
    }

    public void setServerActive(boolean flag) {
        this._serverActive = flag;
    }

    public String getServerGuid() {
        return this._serverGuid;
    }

    public void setServerGuid(String guid) {
        this._serverGuid = guid;
    }

    public int getServerMode() {
        return this._serverMode;
    }

    public void setServerMode(int mode) {
        this._serverMode = mode;
    }

    public Object getRemoteRepository() {
        return this._remoteRepository;
    }

    public void setRemoteRepository(Object remoteRepository) {
        this._remoteRepository = remoteRepository;
    }

    public Object getRemoteLink() {
        return this._remoteLink;
    }

    public void setRemoteLink(Object remoteLink) {
        this._remoteLink = remoteLink;
    }
}
