package com.wm.soap.handler;

/**
 * The handler registry's errors and their message texts; {0} is the kind of handler, {1} and on
 * are the substitutions given with the error.
 */
public enum HandlerExceptionErrorMsgType {
    /**
     * Patterns go through MessageFormat, so any literal single quote in one must be doubled.
     */
    HANDLER_ALREADY_REGISTERED("{0} {1} is already registered"),
    HANDLER_INIT_ERROR("{0} {1} could not be initialized: {2}"),
    HANDLER_NOT_REGISTERED("{0} {1} is not registered"),
    HANDLER_DESTROY_ERROR("{0} {1} could not be destroyed: {3}");

    private final String pattern;

    HandlerExceptionErrorMsgType(String pattern) {
        this.pattern = pattern;
    }

    public String getPattern() {
        return pattern;
    }
}
