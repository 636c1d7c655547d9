package com.wm.app.b2b.server.debugger.command;

/**
 * Type codes of the debugger commands, as DebuggerCommand.getCommandType(String) gives them.
 */
public interface DebuggerCommandConstants {
    /**
     * These codes must match what DebuggerCommand.getCommandType returns for each command name.
     */
    public static final int STEP_IN = 2;
}
