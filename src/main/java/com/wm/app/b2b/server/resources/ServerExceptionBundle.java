/*
 * Defines message keys and English texts for one facility of server exceptions, served through the
 * table that getContents returns. Each key is the decimal string of a message number. The keys are
 * assigned in a static block and then used both as table keys and by code that raises the message.
 * The table pairs each key with its text, where numbered {n} markers stand for arguments supplied
 * with the message.
 */
package com.wm.app.b2b.server.resources;

import com.wm.util.B2BListResourceBundle;

public class ServerExceptionBundle extends B2BListResourceBundle {
    /**
     * Blank final, assigned in the static block; its value is the string "9101", not the number.
     */
    public static final String USER_DOES_NOT_EXIST;

    public static final String NO_PKGNAME_SPECIFIED;

    public static final String NO_PKG_SPECIFIED;

    public static final String NO_LISTENER_SPECIFIED;

    public static final String NO_LISTENER_FACT_SPECIFIED;

    public static final String LISTENER_FACT_REGED;

    /**
     * Keys 9107 and 9108 differ only in whether a factory or a listener was given an invalid
     * identifying key.
     */
    public static final String REG_FACT_WITH_INVALID_KEY;

    public static final String REG_LISTENER_WITH_INVALID_KEY;

    public static final String LISTENER_REGED_WITH_KEY;

    public static final String FAILED_UPDATE_LISTENER_CONFIG;

    public static final String COULD_NOT_UPDATE_CONFIG;

    public static final String SVC_UNABLE_BIND_XNLDATA;

    public static final String NO_VALID_ACTIVE_PKG;

    public static final String PKG_DIR_NOT_EXIST;

    public static final String PKG_NOT_EXIST;

    public static final String UNABLE_LOCATE_COMPILER;

    public static final String UNABLE_SAVE_FILE;

    public static final String CANNOT_GET_SESSION;

    public static final String SRV_NO_THREAD;

    public static final String THREADPOOLERR1;

    public static final String REPO4_LOCAL_CFG_ERR;

    /**
     * Numbering skips 9122: REPO4_LOCAL_CFG_ERR is "9121" and this key is "9123".
     */
    public static final String PKG_PARTIAL_LOAD_MISSING;

    public static final String PKG_PARTIAL_LOAD_ALREADY_LOADED;

    /**
     * The four PRIMARY_LISTENER keys, "9125" to "9128", each give one reason a primary port change
     * is rejected: wrong package, disabled port, wrong protocol or non-standard type.
     */
    public static final String PRIMARY_LISTENER_PKG_WMROOT;
    
    public static final String PRIMARY_LISTENER_ENABLED;
    
    public static final String PRIMARY_LISTENER_PROTOCOL;
    
    public static final String PRIMARY_LISTENER_TYPE;
    
    static {
        USER_DOES_NOT_EXIST = String.valueOf(9101);
        NO_PKGNAME_SPECIFIED = String.valueOf(9102);
        NO_PKG_SPECIFIED = String.valueOf(9103);
        NO_LISTENER_SPECIFIED = String.valueOf(9104);
        NO_LISTENER_FACT_SPECIFIED = String.valueOf(9105);
        LISTENER_FACT_REGED = String.valueOf(9106);
        REG_FACT_WITH_INVALID_KEY = String.valueOf(9107);
        REG_LISTENER_WITH_INVALID_KEY = String.valueOf(9108);
        LISTENER_REGED_WITH_KEY = String.valueOf(9109);
        FAILED_UPDATE_LISTENER_CONFIG = String.valueOf(9110);
        COULD_NOT_UPDATE_CONFIG = String.valueOf(9111);
        SVC_UNABLE_BIND_XNLDATA = String.valueOf(9112);
        NO_VALID_ACTIVE_PKG = String.valueOf(9113);
        PKG_DIR_NOT_EXIST = String.valueOf(9114);
        PKG_NOT_EXIST = String.valueOf(9115);
        UNABLE_LOCATE_COMPILER = String.valueOf(9116);
        UNABLE_SAVE_FILE = String.valueOf(9117);
        // Each blank final needs exactly one assignment here, otherwise the class does not
        // compile.
        CANNOT_GET_SESSION = String.valueOf(9118);
        SRV_NO_THREAD = String.valueOf(9119);
        THREADPOOLERR1 = String.valueOf(9120);
        REPO4_LOCAL_CFG_ERR = String.valueOf(9121);
        PKG_PARTIAL_LOAD_MISSING = String.valueOf(9123);
        PKG_PARTIAL_LOAD_ALREADY_LOADED = String.valueOf(9124);
        PRIMARY_LISTENER_PKG_WMROOT = String.valueOf(9125);
        PRIMARY_LISTENER_ENABLED = String.valueOf(9126);
        PRIMARY_LISTENER_PROTOCOL = String.valueOf(9127);
        PRIMARY_LISTENER_TYPE = String.valueOf(9128);
    }

    /**
     * Constant product-component code, the same whichever key is looked up.
     */
    public String getProdComponent() {
        return "S";
    }

    /**
     * Constant facility number for the bundle, independent of which key is looked up.
     */
    public int getFacility() {
        return 14;
    }

    /**
     * Returns the shared static array itself, so a caller that changes it affects every later
     * lookup.
     */
    public Object[][] getContents() {
        return contents;
    }

    /**
     * Each row is {key, text}. Texts with markers expect arguments in index order; for example,
     * THREADPOOLERR1 takes max as {0} and min as {1}, and PKG_PARTIAL_LOAD_ALREADY_LOADED takes
     * three.
     */
    static final Object[][] contents = { { USER_DOES_NOT_EXIST, "User does not exist: {0}" }, { NO_PKGNAME_SPECIFIED, "No package name specified" },
            { NO_PKG_SPECIFIED, "Package not provided" }, { NO_LISTENER_SPECIFIED, "A listener must be provided" }, { NO_LISTENER_FACT_SPECIFIED, "A listener factory must be provided" },
            { LISTENER_FACT_REGED, "A listener factory with {0} is already registered in the {1} package" }, { REG_FACT_WITH_INVALID_KEY, "Attempted to register a factory with an invalid identifying key" },
            { REG_LISTENER_WITH_INVALID_KEY, "Attempted to register a listener with an invalid identifying key" }, 
            { LISTENER_REGED_WITH_KEY, "A listener is already registered with the key {0}.  The existing listener must be unregistered first" },
            { FAILED_UPDATE_LISTENER_CONFIG, "Failed to update listener configuration information" }, { COULD_NOT_UPDATE_CONFIG, "Unregistration failed, could not update the configuration" },
            { SVC_UNABLE_BIND_XNLDATA, "Service {0} unable to bind incoming XML data" }, { NO_VALID_ACTIVE_PKG, "No Valid Active Packages" },
            { PKG_DIR_NOT_EXIST, "Package directory for {0} does not exist" }, { PKG_NOT_EXIST, "Package {0} does not exist" },
            { UNABLE_LOCATE_COMPILER, "Unable to locate or start compiler" }, { UNABLE_SAVE_FILE, "Unable to save file {0} for {1}" },
            { CANNOT_GET_SESSION, "ServerReferenceManager can't get session to access object cache" }, { SRV_NO_THREAD, "Unable to allocate a new thread in the time specified" },
            { THREADPOOLERR1, "Can not set thread pool max to zero or less than min, max={0}, min={1}" }, { REPO4_LOCAL_CFG_ERR, "Repository config file repository4.cnf not found." },
            { PKG_PARTIAL_LOAD_MISSING, "{0} package not reloaded; missing the following assets: {1}" },
            { PKG_PARTIAL_LOAD_ALREADY_LOADED, "{0} package not reloaded. {1} already registered in {2}" }, { PRIMARY_LISTENER_PKG_WMROOT, "Primary port change failed. The primary port must be a port associated with the WmRoot package." },
            { PRIMARY_LISTENER_ENABLED, "Primary port change failed. The primary port must be an enabled port." },
            { PRIMARY_LISTENER_PROTOCOL, "Primary port change failed. The primary port must be an HTTP or HTTPS port." },
            { PRIMARY_LISTENER_TYPE, "Primary port change failed. The primary port must be a standard port." } };
}
