/*
 * Keeps a static, process-wide table of debugger sessions keyed by session id; createSession
 * registers a new session, getSession looks one up and endSession removes it, the last two
 * throwing BreakPointSessionNotFoundException for an unknown id.
 */
package com.wm.app.b2b.server.debugger;

import java.util.Hashtable;
import java.util.Map;

public class BreakPointManager {
    private static Map<String, BreakPointSession> _sessions = new Hashtable<String,BreakPointSession>();
    
    public static BreakPointSession getSession(String sessionId) throws BreakPointSessionNotFoundException {
    	BreakPointSession sessionFound = _sessions.get(sessionId);

    	if (sessionFound == null) {
        	BreakPointSessionNotFoundException ex = new BreakPointSessionNotFoundException(sessionId);
            throw ex;
        }
        return sessionFound;
    }
    
    public static BreakPointSession createSession(String sessionId, BreakPointClientData clientData) {

        BreakPointSession openSession = new BreakPointSessionImpl(sessionId, clientData);

        // An existing session under the same id is replaced.
        _sessions.put(sessionId, openSession);

        return openSession;
    }

    public static void endSession(String sessionId) throws BreakPointSessionNotFoundException {

        // Removes first and tests the result, so lookup and removal happen in one Hashtable call.
        BreakPointSession sessionFound = _sessions.remove(sessionId);

        if (sessionFound == null) {
            // throw exception
            BreakPointSessionNotFoundException ex = new BreakPointSessionNotFoundException( sessionId );
            throw ex;
        }
    }

}
