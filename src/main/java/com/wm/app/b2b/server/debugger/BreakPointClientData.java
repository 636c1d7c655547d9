package com.wm.app.b2b.server.debugger;

import java.io.Serializable;

/**
 * Data a debugging client hands to BreakPointManager.createSession; the session keeps it and
 * returns it from getBreakPointClientData.
 */
public class BreakPointClientData implements Serializable {
    /**
     * Sessions are Serializable, so the data they keep must be too.
     */
    private static final long serialVersionUID = 1L;

    public BreakPointClientData() {
    }
}
