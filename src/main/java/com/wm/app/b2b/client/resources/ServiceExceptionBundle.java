/*
 * Holds the message table for client service errors: fifteen string keys, each paired with text in
 * contents and served through getContents under facility 36. A caller names this class and one
 * key, for instance through ServiceException's bundle constructors, and two of the messages carry
 * a {0} slot that a substitution value fills.
 */
package com.wm.app.b2b.client.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Exception messages for internal service errors.
 */
public class ServiceExceptionBundle extends B2BListResourceBundle {
    /**
     * Keys run from 9101 through 9115 as decimal strings; the same numbers appear in
     * DeliveryExceptionBundle, so a key only has meaning together with the bundle class it is
     * looked up in.
     */
    public static final String SVC_NOT_CON_TO_SERVER = String.valueOf(9101);
    public static final String SVC_NOT_IMPL = String.valueOf(9102);
    public static final String SVC_FAILED_INVOKE = String.valueOf(9103);
    public static final String SVC_FAILED_CLUSTER_INVOKE = String.valueOf(9104);
    public static final String SVC_ALREADY_CONED = String.valueOf(9105);
    public static final String SVC_INVALID_SVR_SETTING = String.valueOf(9106);
    public static final String SVC_TRANSPORT_ERROR = String.valueOf(9107);
    public static final String SVC_SVR_NOT_PARTNER = String.valueOf(9108);
    public static final String SVC_SVR_UNREACHABLE = String.valueOf(9109);
    public static final String SVC_SESSION_EXPIRED = String.valueOf(9110);
    public static final String SVC_CON_FIRST = String.valueOf(9111);
    public static final String SVC_UNABLE_RESET_JOBMGR_ENABLED = String.valueOf(9112);
    public static final String SVC_UNABLE_TO_CONNECT = String.valueOf(9113);
    public static final String SVC_HOST_UNKNOWN = String.valueOf(9114);
    public static final String SVC_BAD_VERSION = String.valueOf(9115);

    @Override
    public int getFacility() {
        return 36;
    }

    @Override
    public Object[][] getContents() {
        // Returns the shared static array itself, not a copy.
        return contents;
    }

    /**
     * Each row pairs a key with its text; the last two texts contain {0}, filled from the
     * parameter or substitutions given when the exception is built, such as the host name for
     * 9114.
     */
    static final Object[][] contents = {
        {SVC_NOT_CON_TO_SERVER,         "Not connected to server"},
        {SVC_NOT_IMPL,                  "Not implemented"},
        {SVC_FAILED_INVOKE,             "Failed to invoke service"},
        {SVC_FAILED_CLUSTER_INVOKE,     "Failed to invoke service on any server in cluster"},
        {SVC_ALREADY_CONED,             "Already connected to server. Use disconnect() first"},
        {SVC_INVALID_SVR_SETTING,       "Invalid server setting"},
        {SVC_TRANSPORT_ERROR,           "Transport error encountered"},
        {SVC_SVR_NOT_PARTNER,           "Specified server is not our partner"},
        {SVC_SVR_UNREACHABLE,           "Server Unreachable"},
        {SVC_SESSION_EXPIRED,           "Server Unreachable or Session Expired"},
        {SVC_CON_FIRST,                 "Not connected to server. Use connect() first"},
        {SVC_UNABLE_RESET_JOBMGR_ENABLED,"Unable to reset job manager - enabled"},
        {SVC_UNABLE_TO_CONNECT,         "Failed to connect to the server"},
        {SVC_HOST_UNKNOWN,              "Failed to find the host \"{0}\""},
        {SVC_BAD_VERSION,               "Server version is not valid: {0}"}
    };
}
