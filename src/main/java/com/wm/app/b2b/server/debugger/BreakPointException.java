package com.wm.app.b2b.server.debugger;

import com.wm.util.LocalizedException;

/**
 * An error of the flow debugger.
 */
public class BreakPointException extends LocalizedException {
    /**
     * Exceptions are Serializable; a fixed id keeps stored forms compatible across builds.
     */
    private static final long serialVersionUID = 1L;

    public BreakPointException(String message) {
        super(message);
    }
}
