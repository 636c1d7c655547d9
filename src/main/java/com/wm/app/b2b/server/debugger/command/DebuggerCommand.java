/*
 * Maps debugger step commands between case-insensitive names and integer type codes, with
 * subclasses supplying the type. Two commands are equal, and hash alike, when their type codes
 * match, whatever their concrete class.
 */
package com.wm.app.b2b.server.debugger.command;

import java.io.Serializable;

public abstract class DebuggerCommand implements DebuggerCommandConstants, Serializable {

    private static final long serialVersionUID = 1L;

    public abstract int getCommandType();
    
    /**
     * Unrecognized or null names yield -1; for example "StepOver" matches "stepover" and returns
     * 1.
     */
    public static int getCommandType(String commandName) {
        if ("run".equalsIgnoreCase(commandName)) {
            return 3;
        } else if ("stepin".equalsIgnoreCase(commandName)) {
            return STEP_IN;
        } else if ("stepover".equalsIgnoreCase(commandName)) {
            return 1;
        } else if ("stepout".equalsIgnoreCase(commandName)) {
            return 4;
        }
        return -1;
 
    }

    public String getCommandName() {
        return getCommandName(getCommandType());
    }

    /**
     * Inverse of getCommandType(String); codes without a case, including -1, return null.
     */
    public static String getCommandName(int commandType) {
        switch (commandType) {
            case 3 :
                return "run";
            case STEP_IN :
                return "stepin";
            case 1 :
                return "stepover";
            case 4 :
                return "stepout";    
            default :
                return null;
        }
    }
    
    
    @Override
    public boolean equals(Object obj) {
        // Only the type code is compared, so two different subclasses reporting the same code are
        // equal.
        if(obj != null && obj instanceof DebuggerCommand) {
           DebuggerCommand passedCommand = (DebuggerCommand)obj;
           return (passedCommand.getCommandType() == getCommandType());
        }
        
        return false;
    }
    
    @Override
    public int hashCode() {        
        // Hashed on the command type, so equal commands share a hash code.
        return getCommandType();
    }
}
