/*
 * A resource bundle for keystore and truststore messages that maps message keys to message
 * patterns for the console log and the journal logger. It uses two kinds of key. Console keys are
 * the String constants, each made by String.valueOf from a four-digit number such as 9001. Journal
 * keys are built at run time by getKeyForJournalLogger, which prefixes "139." to one of the int
 * codes. getContents hands the parent class the static key-to-pattern table. getProdComponent and
 * getFacility supply the fixed component prefix and facility used alongside the journal codes.
 */
package com.wm.security.keystore.resources;

import com.wm.util.B2BListResourceBundle;
import com.wm.util.JournalLogger;

/**
 * Defines the constant value equivalents for consolelog and
 * journallogger statements. All messages should be user understandable
 * messages or console log equivalents. All messages applicable for journal 
 * in error handling, monitoring, etc should also support journal log
 * statements.
 *
 */
public class ISKeyStoreBundle extends B2BListResourceBundle {
	
    /**
     * Console message keys; each one is the decimal text of its number, so
     * KEY_STORE_INITIALIZATION_ERROR is "9001". Every key here must also appear as the first
     * element of a row in contents, or its message text cannot be found. The numbers run 9001 to
     * 9048 with one gap, and each key must stay distinct, since two rows with the same key would
     * collide.
     */
    public static final String KEY_STORE_INITIALIZATION_ERROR = String.valueOf(9001);
    public static final String KEYSTORE_INVALID_CONFIG_FILE = String.valueOf(9002);
    public static final String KEY_STORE_CREATED = String.valueOf(9003);
    public static final String KEY_STORE_CREATED_1 = String.valueOf(9004);
    public static final String KEY_STORE_CREATED_2 = String.valueOf(9005);
    public static final String KEY_STORE_CREATED_3 = String.valueOf(9006);
    public static final String KEY_STORE_CREATED_4 = String.valueOf(9007);
    public static final String KEY_STORE_LOAD_SUCCESS = String.valueOf(9008);
    public static final String KEY_STORE_LOAD_ERROR_1 = String.valueOf(9009);
    public static final String KEY_STORE_LOAD_ERROR_2 = String.valueOf(9010);
    public static final String KEY_STORE_LOAD_ERROR_3 = String.valueOf(9011);
    public static final String KEY_STORE_SAVE_ERROR = String.valueOf(9012);
    public static final String KEY_STORE_NOT_FOUND = String.valueOf(9013);
    public static final String KEY_STORE_NOT_FOUND_1 = String.valueOf(9014);
    public static final String KEY_STORE_REFRESH_SUCCESS = String.valueOf(9015);
    public static final String KEY_STORE_REFRESHED_1 = String.valueOf(9016);
    public static final String KEY_STORE_REFRESHED_3 = String.valueOf(9017);
    public static final String KEY_STORE_REFRESHED_4 = String.valueOf(9018);
    public static final String KEY_STORE_REFRESH_ERROR = String.valueOf(9019);
    public static final String KEY_STORE_REFRESH_ERROR_1 = String.valueOf(9020);
    public static final String KEY_STORE_DELETED = String.valueOf(9021);
    public static final String KEY_STORE_DELETE_ERROR = String.valueOf(9022);
    public static final String INVALID_KEY_STORE = String.valueOf(9023);
    public static final String KEY_STORE_INVALID_KEY_ALIAS_PASSWORD = String.valueOf(9024);
    public static final String INVALID_KEY_ALIAS = String.valueOf(9025);
    public static final String KEY_STORE_PWD_LOOKUP_ERROR = String.valueOf(9026);
    public static final String TRUST_STORE_CREATED = String.valueOf(9027);
    public static final String TRUST_STORE_CREATED_2 = String.valueOf(9028);
    public static final String TRUST_STORE_SAVE_ERROR = String.valueOf(9029);
    public static final String TRUST_STORE_NOT_FOUND = String.valueOf(9030);
    public static final String TRUST_STORE_NOT_FOUND_1 = String.valueOf(9031);
    public static final String TRUST_STORE_REFRESH_SUCCESS = String.valueOf(9032);
    public static final String TRUST_STORE_REFRESH_ERROR = String.valueOf(9033);
    public static final String TRUST_STORE_REFRESH_ERROR_1 = String.valueOf(9034);
    public static final String TRUST_STORE_DELETED = String.valueOf(9035);
    public static final String TRUST_STORE_DELETE_ERROR = String.valueOf(9036);
    public static final String INVALID_TRUST_STORE = String.valueOf(9037);
    public static final String STORE_DATA_RETRIEVAL_ERROR = String.valueOf(9038);
    public static final String CERT_RETRIEVAL_ERROR = String.valueOf(9039);
    public static final String CERTS_RETRIEVAL_ERROR = String.valueOf(9040);
    public static final String PRIVATE_KEY_RETRIEVAL_ERROR = String.valueOf(9041);
    /**
     * The numbering jumps from 9041 to 9043 here, and no constant uses 9042. A new constant should
     * take a number not already used by another key.
     */
    public static final String USUPPORTED_CERTIFICATE_TYPE = String.valueOf(9043);
    public static final String STORE_ALIAS_MODIFIED_ERROR = String.valueOf(9044);
    public static final String STORE_ALIAS_OR_CONFIGFILE_MODIFIED_ERROR = String.valueOf(9045);
    /**
     * These three keys are for messages about passwords that contain non-ASCII characters: the
     * keystore password, the key alias passwords (listed in {0}) and the truststore password.
     */
    public static final String INVALID_ASCII_KS_PASSWD = String.valueOf(9046);
    public static final String INVALID_ASCII_KEYALIAS_PASSWD = String.valueOf(9047);
    public static final String INVALID_ASCII_TS_PASSWD = String.valueOf(9048);
   
    /*Constants for journallogger*/
    public static final int CANNOT_LOAD_KEYSTORE = 51;
    /**
     * These are plain int codes, not bundle keys. They only become keys through
     * getKeyForJournalLogger, so INVALID_KEYSTORE_CONFIG_FILE (52) looks up "139.52". This is a
     * different entry from the console key KEYSTORE_INVALID_CONFIG_FILE ("9002"), even though the
     * names and message texts are nearly the same.
     */
    public static final int INVALID_KEYSTORE_CONFIG_FILE = 52;
    public static final int KEYSTORE_INIT_FAILED = 53;
    public static final int KEYSTORE_ALIAS_MODIFIED = 54;
    public static final int INCORRECT_ALIAS_OR_CONFIG_FILE = 55;
    public static final int DEFAULT_KEYSTORE_CREATION_ERROR = 56;
    public static final int DEFAULT_TRUSTSTORE_CREATION_ERROR = 57;

    /**
     * Description texts for the default stores. Their keys continue the console numbering at 9058,
     * so nothing uses 9049 through 9057.
     */
    public static final String DEFAULT_KEYSTORE_DESCRIPTION = String.valueOf(9058);
    public static final String DEFAULT_TRUSTSTORE_DESCRIPTION = String.valueOf(9059);
    
    /**
     * Keys for validation messages about a supplied store setting. In each of these messages, {0}
     * receives the value that was rejected.
     */
    public static final String INVALID_KEYSTORE_TYPE = String.valueOf(9060);
    public static final String INVALID_KEYSTORE_LOCATION = String.valueOf(9061);
    public static final String INVALID_KEYSTORE_PROVIDER = String.valueOf(9062);
    public static final String INVALID_KEYSTORE_ALIAS = String.valueOf(9063);
    
    /**
     * Keys for the same four settings when no value was given at all. Their patterns have no
     * placeholders, so any arguments passed with them have nothing to fill.
     */
    public static final String EMPTY_KEYSTORE_TYPE = String.valueOf(9064);
    public static final String EMPTY_KEYSTORE_LOCATION = String.valueOf(9065);
    public static final String EMPTY_KEYSTORE_PROVIDER = String.valueOf(9066);
    public static final String EMPTY_KEYSTORE_ALIAS = String.valueOf(9067);
    
    /**
     * The string key "9068" and the journal code 69 (key "139.69") cannot collide. Console keys
     * are bare digits, while journal keys always contain the "139." prefix.
     */
    public static final String DEFAULT_ILIVE_TRUSTSTORE_DESCRIPTION = String.valueOf(9068);
    public static final int DEFAULT_ILIVE_TRUSTSTORE_CREATION_ERROR = 69;
    
    /**
     * Generic journal codes. They map to "139.9998" and "139.9999", well away from the 51 to 69
     * range. LOG_EXCEPTION wraps its argument as "Exception --> {0}". LOG_MESSAGE's pattern is
     * just "{0}", so it passes a caller's text through unchanged.
     */
    public static final int LOG_EXCEPTION = 9998;
    public static final int LOG_MESSAGE = 9999;

    /**
     * Returns the shared static array itself rather than a copy. Any change a caller makes to the
     * rows would therefore affect every later lookup in this bundle.
     */
    @Override
    public Object[][] getContents() {
        return contents;
    }

    /**
     * Each row is {key, pattern}. The key is either a console constant or a getKeyForJournalLogger
     * result. The patterns use java.text.MessageFormat syntax, where {n} is the n-th argument and
     * a doubled apostrophe ('') prints one literal quote. So ''{0}'' with the argument "myAlias"
     * gives 'myAlias'. A single apostrophe would instead start a quoted section and hide the
     * placeholder. The String key constants are not compile-time constants, so they are set in
     * textual order during class initialization. For that reason this table must stay below their
     * declarations.
     */
    static final Object[][] contents =
        {
         {
          KEY_STORE_INITIALIZATION_ERROR,
          "Error: ISKeyStoreManager initialization failed. Unable to create the keystore configuration directory ''{1}''"
         },
         {
          KEYSTORE_INVALID_CONFIG_FILE,
          "Error: invalid keystore or truststore configuration file ''{0}''."
         },
         {
          KEY_STORE_CREATED,
          "Keystore alias ''{0}'' saved successfully."
         },
         {
          KEY_STORE_CREATED_1,
          "Keystore alias ''{0}'' saved successfully. Warning:  before using the keystore, you must create a password for at least one of its key aliases. Please edit the keystore alias configuration and add one or more valid key alias passwords."
         },
         {
          KEY_STORE_CREATED_2,
          "Keystore alias ''{0}'' saved successfully. An error occurred while loading the keystore in memory, please edit the keystore alias configuration. Details: {1}"
         },
         {
          KEY_STORE_CREATED_3,
          "Keystore alias ''{0}'' saved successfully. Warning: the following key aliases ''{1}'' cannot be used because they do not have passwords. Please edit the keystore alias configuration and add password(s) for the appropriate key alias(es)."
         },
         {
          KEY_STORE_CREATED_4,
          "Keystore alias ''{0}'' saved successfully. Warning: the following key aliases ''{1}'' have been removed from the keystore alias configuration."
         },
         {
          KEY_STORE_LOAD_SUCCESS,
          "Keystore for alias ''{0}'' loaded successfully."
         },
         {
          KEY_STORE_LOAD_ERROR_1,
          "Error: cannot load the keystore for alias ''{0}''. Details: {1}."
         },
         {
          KEY_STORE_LOAD_ERROR_2,
          "Error: cannot load the keystore for alias ''{0}''."
         },
         {
          KEY_STORE_LOAD_ERROR_3,
          "Warning: the following key aliases ''{1}'' will be removed from the keystore alias''{0}''."
         },
         {
          KEY_STORE_SAVE_ERROR,
          "Error: cannot save the keystore alias ''{0}''."
         },
         {
          KEY_STORE_NOT_FOUND,
          "Error: keystore ''{0}'' not found."
         },
         {
          KEY_STORE_NOT_FOUND_1,
          "Error: keystore ''{0}'' not found. Details: {1}."
         },
         {
          KEY_STORE_REFRESH_SUCCESS,
          "Keystore ''{0}'' was reloaded successfully."
         },
         {
          KEY_STORE_REFRESHED_1,
          "Keystore ''{0}'' was reloaded successfully. Warning: you must provide the password for at least one key alias in the keystore before using it. Please edit the keystore alias configuration and add at least one valid key alias password."
         },
         {
          KEY_STORE_REFRESHED_3,
          "Keystore ''{0}'' reloaded successfully. Warning: the following key aliases ''{1}'' cannot be used because they do not have a password. Please edit the keystore alias configuration and add one or more valid key alias passwords."
         },
         {
          KEY_STORE_REFRESHED_4,
          "Keystore ''{0}'' reloaded successfully. Warning: the following key aliases ''{1}'' have been removed from the alias configuration."
         },
         {
          KEY_STORE_REFRESH_ERROR,
          "Error: cannot reload keystore ''{0}''. Details: {1}."
         },
         {
          KEY_STORE_REFRESH_ERROR_1,
          "Error: cannot reload keystore ''{0}''."
         },
         {
          KEY_STORE_DELETED,
          "Keystore alias ''{0}'' deleted successfully."
         },
         {
          KEY_STORE_DELETE_ERROR,
          "Error: unable to delete the keystore alias ''{0}''."
         },
         {
          INVALID_KEY_STORE,
          "Error: invalid keystore alias name ''{0}''."
         },
         {
          KEY_STORE_INVALID_KEY_ALIAS_PASSWORD,
          "Error: cannot load the keystore pointed to by keystore alias ''{0}'', because of invalid password(s) for key alias(es) ''{1}''."
         },
         {
          INVALID_KEY_ALIAS,
          "Error: invalid key alias ''{0}''."
         },
         {
          KEY_STORE_PWD_LOOKUP_ERROR,
          "Error: unable to look up the password for the key alias ''{1}'' in the keystore ''{0}''."
         },
         {
          TRUST_STORE_CREATED,
          "Truststore alias ''{0}'' saved successfully."
         },
         {
          TRUST_STORE_CREATED_2,
          "Truststore alias ''{0}'' saved successfully. An error occurred while loading the truststore in memory, please edit the truststore alias configuration. Details: {1}."
         },
         {
          TRUST_STORE_SAVE_ERROR,
          "Error: cannot save the truststore alias ''{0}''."
         },
         {
          TRUST_STORE_NOT_FOUND,
          "Error: truststore ''{0}'' not found."
         },
         {
          TRUST_STORE_NOT_FOUND_1,
          "Error: truststore ''{0}'' not found. Error: {1}."
         },
         {
          TRUST_STORE_REFRESH_SUCCESS,
          "Truststore ''{0}'' reloaded successfully."
         },
         {
          TRUST_STORE_REFRESH_ERROR,
          "Error: cannot reload truststore ''{0}''. Details: {1}."
         },
         {
          TRUST_STORE_REFRESH_ERROR_1,
          "Error: cannot reload truststore ''{0}''."
         },
         {
          TRUST_STORE_DELETED,
          "Truststore alias ''{0}'' deleted successfully."
         },
         {
          TRUST_STORE_DELETE_ERROR,
          "Error: unable to delete the truststore alias ''{0}''."
         },
         {
          INVALID_TRUST_STORE,
          "Error: invalid truststore alias name ''{0}''."
         },
         {
          STORE_DATA_RETRIEVAL_ERROR,
          "Error: cannot retrieve data for the truststore ''{0}''."
         },
         {
          CERT_RETRIEVAL_ERROR,
          "Error: cannot retrieve the certificate for alias ''{0}'' from the truststore pointed to by truststore alias ''{1}''. Details: {2}."
         },
         {
          CERTS_RETRIEVAL_ERROR,
          "Error: cannot retrieve trusted certificates from the truststore pointed to by truststore alias ''{0}''. Details: {1}."
         },
         {
          PRIVATE_KEY_RETRIEVAL_ERROR,
          "Error: cannot retrieve the key for alias ''{0}'' from the keystore pointed to by keystore alias ''{1}''. Details: {2}."
         },
         {
          USUPPORTED_CERTIFICATE_TYPE,
          "Error: cannot retrieve the certificate for alias ''{0}'' from the truststore pointed to by truststore alias ''{1}''. Unsupported certificate type ''{2}''."
         },
         {
          STORE_ALIAS_MODIFIED_ERROR,
          "Error: the alias has been modified from ''{0}'' to ''{1}''."
         },
         {
          STORE_ALIAS_OR_CONFIGFILE_MODIFIED_ERROR,
          "Error: either the alias name''{0}'' or the configuration file name ''{1}'' is incorrect."
         },
         {
          getKeyForJournalLogger(CANNOT_LOAD_KEYSTORE),
          "Error: cannot load the keystore/truststore configuration file ''{0}''. Details:{1}."
         },
         {
          getKeyForJournalLogger(INVALID_KEYSTORE_CONFIG_FILE),
          "Error: invalid keystore/truststore configuration file ''{0}''."
         },
         {
          getKeyForJournalLogger(KEYSTORE_INIT_FAILED),
          "Error: ISKeyStoreManager initialization failed. Cannot create the keystore configuration directory ''{1}''."
         },
         {
          getKeyForJournalLogger(KEYSTORE_ALIAS_MODIFIED),
          "Error: alias has been modified from ''{0}'' to ''{1}''."
         },
         {
          getKeyForJournalLogger(INCORRECT_ALIAS_OR_CONFIG_FILE),
          "Error: either the alias name ''{0}'' or the configuration file name ''{1}'' is incorrect."
         },
         {
          getKeyForJournalLogger(LOG_EXCEPTION),
          "Exception --> {0}"
         },
         {
          getKeyForJournalLogger(LOG_MESSAGE),
          "{0}"
         },
         {
          getKeyForJournalLogger(DEFAULT_KEYSTORE_CREATION_ERROR),
          "Error: Default keystore alias \"DEFAULT_IS_KEYSTORE\" cannot be created. Details: {0}"         
         },
         {
          getKeyForJournalLogger(DEFAULT_TRUSTSTORE_CREATION_ERROR),
          "Error: Default truststore alias \"DEFAULT_IS_TRUSTSTORE\" cannot be created. Details: {0}"         
         },
         {
          getKeyForJournalLogger(DEFAULT_ILIVE_TRUSTSTORE_CREATION_ERROR),
          "Error: Truststore alias \"DEFAULT_INTEGRATION_LIVE_TRUSTSTORE\" cannot be created. Details: {0}"         
         },
         {
          INVALID_ASCII_KS_PASSWD,
          "Keystore password must be ASCII characters"
         },
         {
          INVALID_ASCII_TS_PASSWD,
          "Truststore password must be ASCII characters"
         },
         {
          INVALID_ASCII_KEYALIAS_PASSWD,
          "Password for following key aliases must be ASCII characters: {0}"
         },
         {
          DEFAULT_KEYSTORE_DESCRIPTION,
          "Default keystore alias for Integration Server."
         },         
         {
          DEFAULT_TRUSTSTORE_DESCRIPTION,
          "Default truststore alias for Integration Server."
         },         
         {
          DEFAULT_ILIVE_TRUSTSTORE_DESCRIPTION,
          "Default truststore alias for webMethods Cloud."
         },         
         {
          INVALID_KEYSTORE_TYPE,
          "{0} is not a supported Keystore type"
         },
         {
          INVALID_KEYSTORE_PROVIDER,
          "{0} is not a registered security provider"
         },
         {
          INVALID_KEYSTORE_LOCATION,
          "Location ({0}) does not exists"
         },
         {
          INVALID_KEYSTORE_ALIAS,
          "{0} alias is invalid. Only letters, numbers and underscores are allowed"
         },
         
         {
          EMPTY_KEYSTORE_TYPE,
          "Type is not specified"
         },
         {
          EMPTY_KEYSTORE_PROVIDER,
          "Provider is not specified"
         },
         {
          EMPTY_KEYSTORE_LOCATION,
          "Location is not specified"
         },
         {
          EMPTY_KEYSTORE_ALIAS,
          "Alias is not specified"
         }

    };

    /**
     * Gets the component prefix for journallogger messages.
     *
     * @return the component
     */
    @Override
    public String getProdComponent() {
        // The same component prefix is returned for every message in this bundle, whichever key is
        // being logged.
        return "S";
    }

    /**
     * Gets the facility for journallogger error code.
     *
     * @return the facility
     */
    @Override
    public int getFacility() {
        // The facility comes from JournalLogger rather than from this class. Every journal code
        // defined here is reported under that single facility.
        return JournalLogger.FAC_KEY_STORE;
    }

    /**
     * Prefixes the journallogger error code with the facility.
     *
     * @param key the journallogger error code
     * @return the journallogger message key
     */
    public static String getKeyForJournalLogger(final int key) {
        // Builds a journal key by plain string concatenation, with no range check. For example, 53
        // gives "139.53" and 9998 gives "139.9998". The contents table calls this method while it
        // is being built, so a journal code is found only when it is looked up through this same
        // method.
        return "139." + key;
    }
}
