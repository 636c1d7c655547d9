package com.wm.soap.handler;

import java.text.MessageFormat;

import javax.xml.rpc.JAXRPCException;

/**
 * Builds the JAXRPCException thrown by the handler registry, with the message of the error for
 * the kind of handler.
 */
public final class HandlerExceptionErrorMsgUtil {

    private HandlerExceptionErrorMsgUtil() {
    }

    public static JAXRPCException buildJAXRPCException(HandlerType handlerType,
            HandlerExceptionErrorMsgType errorType, String sourceID, String substitution) {
        // A null substitution is formatted as the text "null".
        return buildJAXRPCException(handlerType, errorType, sourceID, new Object[] { substitution });
    }

    /**
     * A Throwable among the substitutions becomes the exception's cause.
     */
    public static JAXRPCException buildJAXRPCException(HandlerType handlerType,
            HandlerExceptionErrorMsgType errorType, String sourceID, Object[] substitutions) {
        // Slot 0 holds the handler description, so substitution k fills {k+1}. With null
        // substitutions only {0} is filled, and the other placeholders stay as written.
        Object[] args = new Object[substitutions == null ? 1 : substitutions.length + 1];
        // A null handler type is reported as a service handler.
        args[0] = (handlerType == null ? HandlerType.SERVICE_HANDLER : handlerType).getDescription();
        Throwable cause = null;
        for (int i = 1; i < args.length; i++) {
            args[i] = substitutions[i - 1];
            // Only the first Throwable becomes the cause. It still appears in the message text as
            // well.
            if (cause == null && args[i] instanceof Throwable) {
                cause = (Throwable) args[i];
            }
        }
        String message = MessageFormat.format(errorType.getPattern(), args);
        return cause == null ? new JAXRPCException(message) : new JAXRPCException(message, cause);
    }
}
