package com.wm.app.b2b.server.debugger;

/**
 * Thrown when a session has no such breakpoint (or none was given).
 */
public class BreakPointNotFoundException extends BreakPointException {
    private static final long serialVersionUID = 1L;

    public BreakPointNotFoundException(BreakPoint bp) {
        // bp may be null; the message then reads "Breakpoint not found: null".
        super("Breakpoint not found: " + bp);
    }
}
