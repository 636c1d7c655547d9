package com.wm.app.b2b.server.debugger.command;

/**
 * Type codes of the debugger commands, as DebuggerCommand.getCommandType(String) gives them.
 */
public interface DebuggerCommandConstants {
    public static final int STEP_OVER = 1;
    public static final int STEP_IN = 2;
    public static final int RUN = 3;
    public static final int STEP_OUT = 4;
}
