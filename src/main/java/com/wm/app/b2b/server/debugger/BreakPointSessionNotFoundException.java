package com.wm.app.b2b.server.debugger;

/**
 * Thrown when BreakPointManager has no session with the given id.
 */
public class BreakPointSessionNotFoundException extends BreakPointException {
    private static final long serialVersionUID = 1L;

    private String _sessionId;

    public BreakPointSessionNotFoundException(String sessionId) {
        super("Breakpoint session not found: " + sessionId);
        // The id is kept apart from the message, so callers can read it without parsing.
        _sessionId = sessionId;
    }

    public String getSessionId() {
        return _sessionId;
    }
}
