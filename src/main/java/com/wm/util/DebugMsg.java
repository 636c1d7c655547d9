/*
 * Holds only int constants and has no methods or state that can change: every field is a public
 * static final int. The fields fall into groups, each under a // heading, and most groups count
 * their members up from 1. Because the count restarts in each group, one number can stand for many
 * names across groups, so any code that compares or reports these values has to know which group a
 * value belongs to. A few headings do not restart: server, package operational status, gateway
 * retry, thread pool, document store, package status and XML encoding share one run from 1 to 63.
 * Each field is a compile-time constant, so Java copies its value into every class that reads it
 * when that class is compiled, and a changed value reaches those classes only when they are
 * recompiled.
 */
package com.wm.util;

/**
 *  This class contains Debug Logging IDs.
 */

public class DebugMsg {

  /**
   * LOG_MSG and LOG_EXCEPTION sit outside every headed group and use 9999 and 9998, far above the
   * small counters below. The same numbers come back later as SOAP_DEBUG_LOG and
   * DISPATCHER_DEBUG_LOG (both 9999) and HOTDEPLOY_EXCEPTION (9998), so a test of a value against
   * 9999 matches all three 9999 names.
   */
  public static final int LOG_MSG=9999;
  /**
   * At 9998 this is one below LOG_MSG. The other high values in the class are UTL_DEBUG_STR at
   * 9990 and the MTOM block from 9320 to 9335, so a new high code can only take a number that none
   * of these already holds.
   */
  public static final int LOG_EXCEPTION=9998;

// Transport manager messages

  public static final int OPEN_PIPE_MSG=1;
  /**
   * The transport group is listed out of value order: OPEN_PIPE_MSG is 1, PIPE_ERR here is 3 and
   * CLOSE_PIPE_ERR below is 2, so together they cover 1 to 3 with no gap. Only the assigned
   * numbers matter; the order of the lines carries no meaning.
   */
  public static final int PIPE_ERR=3;
  public static final int CLOSE_PIPE_ERR=2;

// server license manager

  public final static int LM_OUTOFLIC_ERR=1;
  /**
   * The license manager group writes its modifiers as final static instead of static final. Java
   * treats both orders the same, so these are compile-time constants like every other field. Its
   * values run from 1 to 11 with no gap and reuse the transport numbers above: LM_OUTOFLIC_ERR and
   * OPEN_PIPE_MSG are both 1.
   */
  public final static int LM_INVALID_LIC=2;
  public final static int LM_LICENSE_EXPIRY=3;
  public final static int LM_IS_SHUTDOWN=4;
  public final static int LM_DEPENDENT_PKG_NOT_LICENSED_NO_LOAD=5;
  public final static int LM_CANNOT_ADD_DEPENDENCY=6;
  public final static int LM_PKG_LOAD_FAIL_DEPENDENT_NOT_LOADED=7;
  public final static int LM_FUNC_NOT_LICENSED=8;
  public final static int LM_LICENSE_FILE_READONLY=9;
  public final static int LM_LICENSE_BAD_VERSION=10;
  /**
   * LM_LICENSE_NO_IS ends the license run at 11, and the authentication heading that follows
   * starts again at 1.
   */
  public final static int LM_LICENSE_NO_IS=11;

// Authentication

  public final static int AUTH_USING_CERT_CN=1;
  /**
   * Authentication codes run from 1 to 52 with no gap and no repeat inside the group, so within
   * this group each number maps back to exactly one name. Across groups that does not hold:
   * AUTH_USING_CERT_CN, LM_OUTOFLIC_ERR and OPEN_PIPE_MSG are all 1.
   */
  public final static int AUTH_NATIVE=2;
  public final static int AUTH_NEW_SESSION=3;
  public final static int AUTH_BAD_SID=4;
  public final static int AUTH_MAPPED_OLD_SID=5;
  public final static int AUTH_SESS_EXISTS=6;
  public final static int AUTH_SESS_RESTORED=7;
  public final static int AUTH_SKIPPED=8;
  public final static int AUTH_SUCCESS=9;
  public final static int AUTH_SAML=10;
  public final static int AUTH_SAML_FAILED=11;
  public final static int AUTH_FAILED=12;
  public final static int AUTH_USING_PAM=13;
  /**
   * From this line the modifiers change from final static to static final. Both spellings mean the
   * same in Java, and the authentication count goes on unbroken at 14.
   */
  public static final int AUTH_JASS_INIT_FAIL=14;
  public static final int AUTH_SKIP_X509=15;
  public static final int AUTH_X509_VALIDATOR_INITFAIL=16;
  public static final int AUTH_X509_VALIDATION_FAIL=17;
  public static final int AUTH_X509_VALIDATION_FAIL_IGNORE=18;
  public static final int AUTH_X509_VALIDATION_SUCCESS=19;
  public static final int AUTH_X509_CRL_CHECK_FAILED=20;
  public static final int AUTH_X509_CRL_CHECK_SUCCESS=21;
  public static final int AUTH_USER_NOTFOUND=22;
  public static final int AUTH_SAML_NOTBEFORE_FAIL=23;
  public static final int AUTH_SAML_NOTAFTER_FAIL=24;
  public static final int AUTH_SAML_ISSUER_NOTFOUND=25;
  /**
   * CREATE_NEW_STATEFUL_SESSION and the line after it have no AUTH_ prefix, yet they fill 26 and
   * 27 in this group's count. Where a name sits in the sequence tells its group here, not how the
   * name begins.
   */
  public static final int CREATE_NEW_STATEFUL_SESSION=26;
  public static final int CREATE_NEW_STATEFUL_SESSION_WARNING_REACHED=27;
  /**
   * AUTH_DEFAULT_LM_SKIPPED goes back to the AUTH_ prefix at 28, right after the two session
   * names, so the run stays gap-free.
   */
  public static final int AUTH_DEFAULT_LM_SKIPPED=28;
  public static final int AUTH_SAML_TRUST_FAILED=29;
  public static final int AUTH_SAML_CERT_MISMATCH=30;
  public static final int AUTH_SAML_VERIFY_FAILED=31;
  public static final int AUTH_SAML_NOT_SIGNED=32;
  public static final int AUTH_SSO_SAML_URL=33;
  public static final int AUTH_SSO_SAML_CONTENT_TYPE=34;
  public static final int AUTH_SSO_SAML_USER=35;
  public static final int AUTH_SSO_SAML_NO_USER=36;
  public static final int AUTH_SSO_SAML_ASSERTION=37;
  public static final int AUTH_SSO_SAML_TOKEN=38;
  public static final int AUTH_SSO_SAML_TOKEN_USERNAME=39;
  public static final int AUTH_SSO_SAML_OSGI_SERVICE_INIT_ERROR=40;
  public static final int AUTH_SSO_SAML_OSGI_SERVICE_NOT_FOUND=41;
  public static final int AUTH_ADD_INTEGRATION_LIVE_USER_FAIL=42;
  public static final int AUTH_ILIVE_SAML_REST_URL=43;
  public static final int AUTH_ILIVE_SAML_REST_CLIENT_FAILURE=44;
  public static final int AUTH_ILIVE_SECURITY_TOKEN_NULL=45;
  public static final int AUTH_NO_CERT_USER_MAP=46;
  public static final int AUTH_NO_CERT_CHAIN=47;
  public static final int AUTH_NO_PAM_AUTH_MODULE=48;
  public static final int AUTH_NO_PAM_USER=49;
  public static final int AUTH_BASIC_NO_USER=50;
  public static final int AUTH_BASIC_NO_DIGEST_USER=51;
  /**
   * AUTH_DEFAULT_NO_WS_USER is the highest authentication value at 52. A new authentication code
   * that keeps the run free of gaps would take 53.
   */
  public static final int AUTH_DEFAULT_NO_WS_USER=52;



// ACL Manager

  public final static int ACL_ACCESS_DENIED=1;
  /**
   * ACL codes run from 1 to 6 in line order. ACL_ACCESS_DENIED, the unnumbered line above, is 1,
   * the same as AUTH_USING_CERT_CN and LM_OUTOFLIC_ERR, so the number alone cannot tell an ACL
   * code from those.
   */
  public final static int ACL_NO_PORT_ACCESS=2;
  public final static int ACL_ALLOW_FAILED=3;
  public final static int ACL_ALLOW_SUCCESS=4;
  public final static int ACL_ACCESS_DENIED_TENANT_MISMATCH=5;
  public final static int ACL_ALLOW_FAILED_SVC_ACCESS=6;

// Server Messages

  public static final int SRV_NOLICM_ERR=1;
  /**
   * In the server group SRV_ISUP_MSG (3) is listed before SRV_INITIALIZED_MSG (2). As in the
   * transport group, line order and value order differ here.
   */
  public static final int SRV_ISUP_MSG=3;
  public static final int SRV_INITIALIZED_MSG=2;
  public static final int SRV_INITIALIZED_ERR=4;
  public static final int SRV_SHTD_REASON_MSG=5;
  public static final int SRV_SHTD_MSG=6;
  public static final int SRV_INVALIDKEY_ERR=7;
  /**
   * SRV_NONAME_ERR jumps from 7 to 9. No name in the shared server run holds 8, and the run also
   * skips 18, between ACLMANAGER_FILE (17) and AVAILABLE_MEMORY_THRESHOLD_EXCEEDED (19).
   */
  public static final int SRV_NONAME_ERR=9;
  public static final int SRV_HOSTALLOW_MSG=10;
  public static final int SRV_HOSTDENY_MSG=11;
  public static final int SRV_UNSP_FILE_ENC=12;
  public static final int SRV_UNSP_NET_ENC=13;
  public static final int SRV_UNSP_LOG_ENC=14;
  public static final int SRV_IM_CLONE_ERR=15;
  /**
   * INVOKEMANAGER_CALL and ACLMANAGER_FILE have no SRV_ prefix, but they belong to the server
   * count at 16 and 17. So do the threshold, retry and ACL-change names that follow, up to 24.
   */
  public static final int INVOKEMANAGER_CALL=16;
  public static final int ACLMANAGER_FILE=17;
  public static final int AVAILABLE_MEMORY_THRESHOLD_EXCEEDED=19;
  public static final int AVAILABLE_THREAD_THRESHOLD_EXCEEDED=20;
  public static final int ACL_CHANGE_NOTIFY_ERROR=21;
  public static final int RETRY_SVC=22;
  /**
   * AVAILABLE_THREAD_THRESHOLD_ALLCLEAR (23) comes after RETRY_SVC (22) and is listed apart from
   * AVAILABLE_THREAD_THRESHOLD_EXCEEDED (20). The two thread-threshold names are 3 apart and never
   * share a value.
   */
  public static final int AVAILABLE_THREAD_THRESHOLD_ALLCLEAR=23;
  /**
   * SRV_INITIALIZED_ABORT at 24 is the last server value. The next heading does not restart at 1;
   * it carries on at 25.
   */
  public static final int SRV_INITIALIZED_ABORT=24;


// package operational status/management
  public static final int OPE_MASTER_EXPIRED_MSG=25;
  /**
   * The package operational status names carry on from the server count at 25 to 30, so
   * OPE_MASTER_EXPIRED_MSG (25) comes straight after SRV_INITIALIZED_ABORT (24), and no value from
   * 1 to 30 is held twice across the two headings.
   */
  public static final int OPE_MASTER_EXPIRES_SOON_MSG=26;
  public static final int OPE_UNABLE_TO_REMOVE_PW=27;
  public static final int OPE_NULL_MANAGER_MSG=28;
  public static final int OPE_MASTER_FAILS_SANITY_MSG=29;
  public static final int OPE_MASTER_UPDATED_MSG=30;
// gateway and IntegrationServer communication -- retry
  public static final int IS_RUNTIME_EX_RETRY=31;
  /**
   * OPE_CAUGHT_EXCEPTION jumps from 31 to 39. No name in this shared run holds 32 to 38, and the
   * four OPE_MASTER_STATE names then fill 40 to 43.
   */
  public static final int OPE_CAUGHT_EXCEPTION=39;
  public static final int OPE_MASTER_STATE_INVALID_MSG=40;
  public static final int OPE_MASTER_STATE_EXPIRED_MSG=41;
  public static final int OPE_MASTER_STATE_EXPIRING_SOON_MSG=42;
  public static final int OPE_MASTER_STATE_ACTIVE_MSG=43;

// integration server thread pool

  public static final int THREADPOOL_INCR= 44;
  /**
   * The thread pool names take 44 to 46, straight after OPE_MASTER_STATE_ACTIVE_MSG (43). That
   * keeps them unique within the shared run that began with the server group.
   */
  public static final int THREADPOOL_DECR= 45;
  public static final int THREADPOOL_SET= 46;

// Document Store messages
  public final static int DSTORE_NOTINITED= 47;
  /**
   * Document store names carry on from 47 to 58 with no gap. ERROR_INITIALIZING_SERVER (54),
   * NOT_ACCEPT_REQS (57) and SERVER_REACH_LIMIT (58) lack the DSTORE_ prefix but sit inside this
   * run.
   */
  public final static int DSTORE_NOPOOL= 48;
  public final static int DSTORE_DERBY= 49;
  public final static int DSTORE_NULL= 50;
  public final static int DSTORE_CANTLOCK= 51;
  public final static int DSTORE_NO_LOCK_TABLES= 52;
  public final static int DSTORE_SWEEPER_DB_ERR= 53;
  public final static int ERROR_INITIALIZING_SERVER= 54;
  public final static int DSTORE_CANTPROMOTE= 55;
  public final static int DSTORE_CANTLOCKCTX= 56;
  public final static int NOT_ACCEPT_REQS= 57;
  public final static int SERVER_REACH_LIMIT= 58;

// Integration Server Package Manager messages

  public final static int OPE_PACKAGE_NOT_FOUND= 59;
  /**
   * The package status names fill 59 to 62, and SRV_INVALID_XML_ENCODING ends the shared run at
   * 63. Across these headings every value from 1 to 63 names at most one field. To keep that true,
   * a new name here takes a number above 63 or a free slot: 8, 18, or 32 to 38.
   */
  public final static int OPE_PACKAGE_MASTER_UPDATED_MSG=60;
  public final static int OPE_PACKAGE_NOT_ENABLED=61;
  public final static int OPE_PACKAGE_IS_NULL=62;

 // XML encoding
  public static final int SRV_INVALID_XML_ENCODING=63;

// Server Initialization Messages

  public static final int INIT_SRV_MSG=1;
  /**
   * Server initialization codes restart at 1 and run to 64 with no gap. Their values 1 to 63
   * overlap the shared server run above: INIT_SRV_MSG and SRV_NOLICM_ERR are both 1.
   */
  public static final int INIT_PKG_MSG=2;
  public static final int INIT_LDAP_MSG=3;
  public static final int INIT_FLOW_MSG=4;
  /**
   * SRVINI0005 to SRVINI0013 carry their value in the last digits of the name: SRVINI0005 is 5 and
   * SRVINI0013 is 13. Renumbering one would leave its name and its value out of step.
   */
  public static final int SRVINI0005=5;
  public static final int SRVINI0006=6;
  public static final int SRVINI0007=7;
  public static final int SRVINI0008=8;
  public static final int SRVINI0009=9;
  public static final int SRVINI0010=10;
  public static final int SRVINI0011=11;
  public static final int SRVINI0012=12;
  public static final int SRVINI0013=13;
  /**
   * From 14 on the names have descriptive suffixes. SRVINI0017, at 17, keeps the numbered form
   * between them, and its digits also match its value.
   */
  public static final int SRVINI_DM_INITIALIZED_ENABLED=14;
  public static final int SRVINI_DM_INITIALIZED_NOT_ENABLED=15;
  public static final int SRVINI_BACKUP_CONFIG_FILES_COMPLETE=16;
  public static final int SRVINI0017=17;
  public static final int SRVINI_INVOKEMANAGER_INITIALIZED=18;
  public static final int SRVINI_AUDITPROCESSOR_INITIALIZED=19;
  public static final int SRVINI_VALIDATIONPROCESSOR_INITIALIZED=20;
  public static final int SRVINI_ACLPROCESSOR_INITIALIZED=21;
  public static final int SRVINI_STATISTICSPROCESSOR_INITIALIZED=22;
  public static final int SRVINI_AUDITLOGMANGER_INITIALIZED=23;
  public static final int SRVINI_JDBCCONNMANGER_INITIALIZED=24;
  public static final int SRVINI_BROKER_SYNC_INITIALIZED=25;
  /**
   * The AUDITLOGMANGER_PARMERROR names are spread through the run. Five of them are here at 26 to
   * 30, and four more sit at 37, 38, 39 and 44, so a range test over 26 to 30 misses the later
   * four.
   */
  public static final int SRVINI_AUDITLOGMANGER_PARMERROR_RETRYCNT=26;
  public static final int SRVINI_AUDITLOGMANGER_PARMERROR_MIN=27;
  public static final int SRVINI_AUDITLOGMANGER_PARMERROR_MAX=28;
  public static final int SRVINI_AUDITLOGMANGER_PARMERROR_MSGSIZE=29;
  public static final int SRVINI_AUDITLOGMANGER_PARMERROR_THRESHOLD=30;
  /**
   * The six SRVINI_DISPATCHER names fill 31 to 36 in one block, and the parameter-error names go
   * on again at 37.
   */
  public static final int SRVINI_DISPATCHER_NOT_INITIALIZED=31;
  public static final int SRVINI_DISPATCHER_INITIALIZED=32;
  public static final int SRVINI_DISPATCHER_SHUTDOWN=33;
  public static final int SRVINI_DISPATCHER_SHUTDOWN_FALSE=34;
  public static final int SRVINI_DISPATCHER_START_ERROR= 35;
  public static final int SRVINI_DISPATCHER_STARTED= 36;
  public static final int SRVINI_AUDITLOGMANGER_PARMERROR_GUARANTEED=37;
  public static final int SRVINI_AUDITLOGMANGER_PARMERROR_FETCHSIZE=38;
  public static final int SRVINI_AUDITLOGMANGER_PARMERROR_DBSIZE=39;
  /**
   * SRVINI_FIPS_TRUE, SRVINI_FIPS_FALSE and SRVINI_FIPS_EXCEPTION are 40 to 42.
   * SRVINI_FIPS_POLICY_MISSING sits apart at 56, so a test over the FIPS names needs both places.
   */
  public static final int SRVINI_FIPS_TRUE=40;
  public static final int SRVINI_FIPS_FALSE=41;
  public static final int SRVINI_FIPS_EXCEPTION=42;
  /**
   * SAFEBOOT (43) has no SRVINI prefix, yet it belongs to this initialization run. It sits between
   * the FIPS names and the next parameter-error name at 44.
   */
  public static final int SAFEBOOT=43;
  public static final int SRVINI_AUDITLOGMANGER_PARMERROR_SYNCHRONOUS=44;
  /**
   * The MAPI names take 45 to 48 and 52 to 53, with the three security UPF names at 49 to 51
   * between them. SRVINI_MAPI_INTIALIZED is kept as spelled; renaming it would change every
   * reference to it.
   */
  public static final int SRVINI_MAPI_INTIALIZED=45;
  public static final int SRVINI_MAPI_BROKERURL_ERROR=46;
  public static final int SRVINI_MAPI_BROKERFACTORY_EXCEPTION=47;
  public static final int SRVINI_MAPI_BROKERFACTORY_NULL=48;
  public static final int SRVINI_SECURITY_UPF_FOUND=49;
  public static final int SRVINI_SECURITY_UPF_NOT_FOUND=50;
  public static final int SRVINI_SECURITY_UPF_AMBIGUOUS=51;
  public static final int SRVINI_MAPI_DISABLED=52;
  public static final int SRVINI_MAPI_DISABLED_EXCEPTION=53;
  public static final int SRVINI_FABRIC_AGENT_INITIALIZATION_FAILED=54;
  public static final int SRVINI_LOCK_MGR_INITIALIZED=55;
  public static final int SRVINI_FIPS_POLICY_MISSING=56;
  public static final int SRVINI_READ_SYS_INFO=57;
  public static final int SRVINI_READ_SYS_INFO_ERR=58;
  public static final int SRVINI_CLSTR_NAME_INIT_ERR=59;
  public static final int SRVINI_CLSTR_NAME_FALLBACK=60;
  public static final int SRVINI_CLSTR_INCORRECT_NAME=61;
  public static final int SRVINI_WS_STACK_INITIALIZATION_FAILED=62;
  public static final int SRVINI_EDA_MGR_INITIALIZATION_FAILED=63;
  /**
   * SRVINI_EDA_MGR_INITIALIZED ends the initialization run at 64, one above the 63 of
   * SRV_INVALID_XML_ENCODING that ends the shared server run.
   */
  public static final int SRVINI_EDA_MGR_INITIALIZED=64;

// Content Type Handler
  public final static int CTHANDLER_BINDXML_ERR=1;
  /**
   * Content type handler codes run from 1 to 5 with no gap. CTHANDLER_BINDXML_ERR, the unnumbered
   * line above, is 1.
   */
  public final static int CTHANDLER_MULTIPART_REGISTER=2;
  public final static int CTHANDLER_MULTIPART_UNREGISTER=3;
  public final static int CTHANDLER_CONTENTTYPE_INVALID_PROPVALUE=4;
  public final static int CTHANDLER_CONTENTTYPE_DEFAULT_ASSIGNMENT=5;
// Certificate Manager messages
  public static final int CERT_FAILEDDB=2;
  public static final int CERT_ERROR=3;
  public static final int CERT_DBERROR=4;
  public static final int CERT_MAPEXISTS=5;
  public static final int CERT_FAILEDLOAD=6;
  public static final int CERT_UNKNOWNEXT=7;
  public static final int CERT_EXPIRED=8;
  public static final int CERT_PROCESS_ERR=9;
  public static final int CERT_TRUST_VERIFICATION_ERROR=10;
  public static final int CERT_FAIL_TO_CREATE=12;
  public static final int CERT_SERIAL_ERR=13;
  public static final int CERT_DUP_ERR=14;
  public static final int CERT_ALREADYMAPPED=15;
  public static final int CERT_EMBEDDED_DB=16;
  public static final int CERT_CHAIN_TRUST_FAILED=17;

// Package Manager messages

  public static final int PKG_SETUP_MSG=1;
  /**
   * Package manager codes restart at 1. They run from 1 to 23 with no gap and then go on at 26, so
   * no name in this group holds 24 or 25.
   */
  public static final int PKG_DIRMISSING_ERR=2;
  public static final int PKG_CPMANIFEST_ERR=3;
  public static final int PKG_LDPKG_MANF_MSG=4;
  public static final int PKG_LDPKG_NAMS_MSG=5;
  public static final int PKG_LDPKG_ERR=6;
  public static final int PKG_REQPKG_MSG=7;
  public static final int PKG_LDBKUP_MANF_MSG=8;
  public static final int PKG_READMANF_ERR=9;
  public static final int PKG_UNKN_SRV_ERR=10;
  public static final int PKG_WRIMANF_ERR=11;
  public static final int PKG_START_MSG=12;
  public static final int PKG_STARTSVC_ERR=13;
  public static final int PKG_START_ERR=14;
  public static final int PKG_STOP_MSG=15;
  public static final int PKG_STOPSVC_ERR=16;
  public static final int PKG_STOP_ERR=17;
  public static final int PKG_NDFUPDATE_ERR=18;
  public static final int PKG_REASON_MSG=19;
  public static final int PKG_NDFREAD_ERR=20;
  public static final int PKG_NDFDIR_ERR=21;
  public static final int PKG_MISSINGCLASS_ERR=22;
  public static final int PKG_DELSVC_ERR=23;
  /**
   * PKG_NSPLUGIN_CNF_ERR picks up at 26 after PKG_DELSVC_ERR (23). The four NSPLUGIN names take 26
   * to 29.
   */
  public static final int PKG_NSPLUGIN_CNF_ERR=26;
  public static final int PKG_NSPLUGIN_NAMEEXISTS_ERR=27;
  public static final int PKG_NSPLUGIN_MISSINGCLASS_ERR=28;
  public static final int PKG_NSPLUGIN_INVALIDCLASS_ERR=29;
  public static final int PKG_DEPRECATED_SRV_ERR=30;
  public static final int PKG_DEPRECATED_ERR=31;
  public static final int PKG_OPERATIONAL=32;
  public static final int PKG_RELOADED=33;
  public static final int PKG_STOPPING=34;
  public static final int PKG_FAILURE=35;
  public static final int PKG_DUPE_EVENT_TYPE_NAME = 36;
  public static final int PKG_DELETED=37;
  /**
   * PKG_DUPE_DOC_TYPE takes 39, which skips 38 after PKG_DELETED (37). It is written with spaces
   * around the equals sign, which has no effect.
   */
  public static final int PKG_DUPE_DOC_TYPE = 39;
  public static final int PKG_DUPE_SCHEMA = 40;
  public static final int PKG_DUPE_NSNAME = 41;
  public static final int PKG_UNLDPKG_NAMS_MSG = 42;
  public static final int UNREGISTER_ERROR = 43;
  /**
   * PKG_LOAD_ERR_DEPENDENCY is 61, not the 44 its place in the list suggests. No package name
   * holds 44, and the names after it go on at 45 to 47 and then 50 to 52.
   */
  public static final int PKG_LOAD_ERR_DEPENDENCY = 61;
  public static final int PKG_INSTALL_ERROR_CASE = 45;
  /**
   * These two names carry the OPE_ prefix of the shared server run but take 46 and 47 in the
   * package manager count. In the shared run, 46 and 47 belong to THREADPOOL_SET and
   * DSTORE_NOTINITED, so the OPE_ prefix does not tell which sequence a value comes from.
   */
  public static final int OPE_UNABLE_TO_LOAD_PASSWORDS = 46;
  public static final int OPE_UNABLE_TO_SAVE_PASSWORDS = 47;


  /**
   * The scheduler names take 50 to 52, which leaves 48 and 49 free between them and
   * OPE_UNABLE_TO_SAVE_PASSWORDS (47).
   */
  public static final int PKG_START_SCHED_MSG=50;
  public static final int PKG_START_SCHED_ERR=51;
  public static final int PKG_NO_SCHED_START_ERR=52;

// Server Initialization Messages (continued)

  public static final int SRVI_LOADSRVI_MSG=1;
  /**
   * Only the two values 1 and 2 are used under this second initialization heading, and they repeat
   * INIT_SRV_MSG and INIT_PKG_MSG from the first one.
   */
  public static final int SRVI_LOADSRVI_ERR=2;

// HTTP Header messages

  public static final int HTTPHDR_MSG=1;
  /**
   * HTTPHDR_CONTENTBASE is 2, following HTTPHDR_MSG at 1. The request, response and cookie
   * headings below each hold a single name at 1.
   */
  public static final int HTTPHDR_CONTENTBASE=2;

// HTTP Request Messages

  public static final int HTTPREQ_MSG=1;

// HTTP Response Messaages

  public static final int HTTPRSP_MSG=1;

// HTTP Cookie Messages

  public static final int HTTPCOOK_MSG=1;

// HTTP Listener Messages

  public static final int HTTPLSTN_INVLDPORT_ERR=1;
  /**
   * HTTP listener codes run from 1 to 7, skip to 11 and then go on without a gap to 25.
   */
  public static final int HTTPLSTN_RESUMELSTN_MSG=2;
  public static final int HTTPLSTN_LISTENPORT_MSG=3;
  public static final int HTTPLSTN_SUSPENDLSTN_ERR=4;
  public static final int HTTPLSTN_FINISHLSTN_ERR=5;
  public static final int HTTPLSTN_PORTLISTEN_ERR=6;
  public static final int HTTPLSTN_CONDISALLOWED_ERR=7;
  /**
   * HTTPLSTN_DISABLELSTN_ERR jumps from 7 to 11, so no HTTP listener name holds 8 to 10. The HTTPS
   * listener group below uses 8 to 10 for names of its own.
   */
  public static final int HTTPLSTN_DISABLELSTN_ERR=11;
  public static final int HTTPLSTN_ENABLELSTN_ERR=12;
  public static final int HTTPLSTN_INCRLSTN_MSG=13;
  public static final int HTTPLSTN_DECRLSTN_MSG=14;
  public static final int HTTPLSTN_SETLSTN_MSG=15;
  public static final int HTTPLSTN_INCRCONNSLSTN_MSG=16;
  public static final int HTTPLSTN_DECRCONNSLSTN_MSG=17;
  public static final int HTTPLSTN_SETCONNSLSTN_MSG=18;
  public static final int HTTPLSTN_RICONNFAILURE_MSG=19;
  public static final int HTTPLSTN_NOTAUTHED_MSG=20;
  public static final int HTTPLSTN_CONNINT2RG_MSG=21;
  public static final int HTTPLSTN_RGCONNACCEPT_MSG=22;
  public static final int HTTPLSTN_RGCONNREJECT_MSG=23;
  /**
   * HTTPLSTN_INTERNAL_SERVER_VERSION_NOT_SUPPORTED is 24, between the RG accept and reject names
   * (22, 23) and HTTPLSTN_RGCONN_UNSUPPORTED_MSG (25).
   */
  public static final int HTTPLSTN_INTERNAL_SERVER_VERSION_NOT_SUPPORTED=24;
  public static final int HTTPLSTN_RGCONN_UNSUPPORTED_MSG=25;

// HTTPS Listener Messages

  public static final int HTTPSLSTN_RESMLSTN_MSG=2;
  /**
   * HTTPS listener values match the HTTP ones where the names match: resume at 2, listen port at 3
   * and finish error at 5. The others, 8 to 15, are HTTPS-only names, and 11 to 15 also occur in
   * the HTTP group under different names, so the two groups cannot share one lookup by number.
   */
  public static final int HTTPSLSTN_LISTENPORT_MSG=3;
  public static final int HTTPSLSTN_FINISHLSTN_ERR=5;
  public static final int HTTPSLSTN_NOSSL_ERR=8;
  public static final int HTTPSLSTN_SSLSETUP_ERR=9;
  public static final int HTTPSLSTN_KNOWNCA_MSG=10;
  public static final int HTTPSLSTN_UNKNOWNCA_ERR=11;
  public static final int HTTPSLSTN_NOCERT_ERR=12;
  public static final int HTTPSLSTN_DENIED_ERR=13;
  public static final int HTTPSLSTN_SSLSETUP_MSG=14;
  public static final int HTTPSLSTN_CERTNOTLOADED_MSG=15;

// FTP Listener Messages

  public static final int FTPLSTN_INVLDPORT_ERR=1;
  /**
   * FTP listener codes run from 1 to 11 with no gap. FTPLSTN_INVLDPORT_ERR, the unnumbered line
   * above, is 1, the same as HTTPLSTN_INVLDPORT_ERR.
   */
  public static final int FTPLSTN_SUSPENDLSTN_ERR=2;
  public static final int FTPLSTN_CANT_BUILD_DATACONN=3;
  public static final int FTPLSTN_PORTRANGE_LIMIT_NOT_SPECIFIED=4;
  /**
   * The port range names take 4 to 9 in one block: limit missing, minimum or maximum not a number,
   * invalid range, minimum greater, and all ports in use. A range test over 4 to 9 picks up every
   * port range case.
   */
  public static final int FTPLSTN_PORTRANGE_MIN_NOT_NUMBER=5;
  public static final int FTPLSTN_PORTRANGE_MAX_NOT_NUMBER=6;
  public static final int FTPLSTN_INVALID_PORTRANGE=7;
  public static final int FTPLSTN_INVALID_PORTRANGE_MINGREATER=8;
  public static final int FTPLSTN_PORTRANGE_ALLPORTSINUSE=9;
  public static final int FTPLSTN_PORTCOMMAND_REFUSED=10;
  public static final int FTPLSTN_FTPD_PASVCONN_REJECTED=11;

// LDAP Messages

  public static final int LDAP_NOCONN_ERR=1;
  /**
   * LDAP codes run from 1 to 20 with no gap. JNDI_SET_SETTINGS (20) ends the group without the
   * LDAP_ prefix.
   */
  public static final int LDAP_PROVIDER_MSG=2;
  public static final int LDAP_NOURL_ERR=3;
  public static final int LDAP_URL_MSG=4;
  public static final int LDAP_USERID_ERR=5;
  public static final int LDAP_PASSWORD_ERR=6;
  public static final int LDAP_MEMBER_ERR=7;
  public static final int LDAP_USERCERT_ERR=8;
  public static final int LDAP_NOUID_ERR=9;
  public static final int LDAP_USERPWD_ERR=10;
  public static final int LDAP_USERMMB_ERR=11;
  public static final int LDAP_USERMMB_MSG=12;
  public static final int LDAP_READUSR_MSG=13;
  public static final int LDAP_NOGID_ERR=14;
  public static final int LDAP_GRPMMB_ERR=15;
  public static final int LDAP_GRPMMB_MSG=16;
  public static final int LDAP_READGRP_MSG=17;
  public static final int LDAP_READUSRG_MSG=18;
  public static final int LDAP_USRG_MSG=19;
  public static final int JNDI_SET_SETTINGS=20;



// Listener Messages

  public static final int LISTENER_NONEDEFINED=1;
  /**
   * Listener codes run from 1 to 30 with no gap. LISTENER_NONEDEFINED, the unnumbered line above,
   * is 1.
   */
  public static final int LISTENER_INVALIDFACTORY=2;
  public static final int LISTENER_ERRONCREATE=3;
  public static final int LISTENER_FAILEDLOAD=4;
  public static final int LISTENER_FAILEDLOADMSG=5;
  public static final int LISTENER_FAILEDSAVE=6;
  public static final int LISTENER_FAILEDSAVEMSG=7;
  public static final int LISTENER_FAILEDBOOTSTRAP=8;
  public static final int LISTENER_FAILEDUPDATE=9;
  public static final int LISTENER_FAILEDUNREG=10;
  public static final int LISTENER_STARTPKG=11;
  public static final int LISTENER_NOTENABLED=12;
  public static final int LISTENER_FAILEDSTART=13;
  public static final int LISTENER_PKGNOTENABLED=14;
  public static final int LISTENER_REGISTERNEW=15;
  public static final int LISTENER_REGISTERFACTORY=16;
  public static final int LISTENER_STARTED=17;
  public static final int LISTENER_STOPPED=18;
  public static final int LISTENER_FAILEDUPDATEMSG=19;
  public static final int LISTENER_FAILEDADD=20;
  public static final int LISTENER_FAILEDREMOVAL=21;
  public static final int LISTENER_NOKEYPROVIDED=22;
  public static final int LISTENER_STARTING=23;
  public static final int LISTENER_STOPPING=24;
  public static final int LISTENER_IPACCESS_DENIED=25;
  public static final int LISTENER_FAILED=26;
  public static final int LISTENER_IO_ERROR=27;
  public static final int LISTENER_REMOVED=28;
  public static final int LISTENER_PRESHUTDOWN=29;
  /**
   * LISTENER_DUPLICATE_ALIAS has spaces around the equals sign, unlike the rest of the group. The
   * spacing has no effect, and its value 30 follows LISTENER_PRESHUTDOWN (29).
   */
  public static final int LISTENER_DUPLICATE_ALIAS = 30;


  // NIS Messages

  public static final int NIS_NOURL_ERR=3;
  /**
   * The NIS group holds only 3 and 9. NIS_NOURL_ERR and LDAP_NOURL_ERR are both 3, so the two URL
   * error names share a value across their groups.
   */
  public static final int NIS_DOMAIN_ERR=9;



// User Manager Messages

  public static final int USERMAN_INIT_ERR=1;
  /**
   * User manager codes run from 1 to 10 and from 12 to 44. No name in this group holds 11.
   */
  public static final int USERMAN_CLASSNOTINPATH_ERR=2;
  public static final int USERMAN_EXCEPTION_ERR=3;
  public static final int USERMAN_CANNOT_ACCESS=4;
  public static final int USERMAN_FILE_LOAD_ERR=5;
  public static final int USERMAN_FILE_SAVE_ERR=6;
  public static final int USERMAN_CDS_POOL_NOTFOUND=7;
  public static final int USERMAN_CDS_NOT_INIT=8;
  public static final int USERMAN_CDS_AUTH_ERROR=9;
  public static final int USERMAN_CDS_INIT_FAILED=10;
  /**
   * USERMAN_CDS_INIT_SUCCESS jumps from 10 to 12, straight after USERMAN_CDS_INIT_FAILED.
   */
  public static final int USERMAN_CDS_INIT_SUCCESS=12;
  public static final int USERMAN_ADD_GRP_TO_ACL_PARAM_MISSING=13;
  public static final int USERMAN_ADD_GRP_TO_ACL_ACL_NOTFOUND=14;
  public static final int USERMAN_ADD_GRP_TO_ACL_GRP_NOTFOUND=15;
  public static final int USERMAN_ADD_GRP_TO_ACL_GRP_EXISTS_IN_ACL=16;
  public static final int USERMAN_ADD_GRP_TO_ACL_GRP_ADDED_TO_ACL=17;
  public static final int USERMAN_ADD_GRP_TO_ACL_FAILED=18;
  public static final int USERMAN_GET_USER_FAILED=19;
  public static final int USERMAN_LIST_USERS_FAILED=20;
  public static final int USERMAN_GET_GROUP_FAILED=21;
  public static final int USERMAN_LIST_GROUPS_FAILED=22;
  /**
   * The six CDS query-with-result names fill 23 to 28 in one block.
   */
  public static final int USERMAN_CDS_GET_GROUP_QUERY_WITH_RESULT=23;
  public static final int USERMAN_CDS_GET_USER_QUERY_WITH_RESULT=24;
  public static final int USERMAN_CDS_MEMBERSHIP_QUERY_WITH_RESULT=25;
  public static final int USERMAN_CDS_USER_GROUP_MEMBERSHIP_QUERY_WITH_RESULT=26;
  public static final int USERMAN_CDS_SEARCH_GROUP_QUERY_WITH_RESULT=27;
  public static final int USERMAN_CDS_SEARCH_USER_QUERY_WITH_RESULT=28;
  /**
   * The 16 USERMAN_ILIVE names fill 29 to 44 as one block, so a range check over 29 to 44 catches
   * all of them and nothing else in this group.
   */
  public static final int USERMAN_ILIVE_GET_USER_UID=29;
  public static final int USERMAN_ILIVE_GET_USER_TENANTID=30;
  public static final int USERMAN_ILIVE_GET_USER_USER_FOUND=31;
  public static final int USERMAN_ILIVE_ADD_USER_SAGSECURITYTOKEN=32;
  public static final int USERMAN_ILIVE_ADD_USER_TENANTID=33;
  public static final int USERMAN_ILIVE_ADD_USER_PRESENT=34;
  public static final int USERMAN_ILIVE_ADD_USER_UADDED=35;
  public static final int USERMAN_ILIVE_REMOVE_TENANT_ID=36;
  public static final int USERMAN_ILIVE_REMOVE_USER=37;
  public static final int USERMAN_ILIVE_REMOVE_USER_SUCCESS=38;
  public static final int USERMAN_ILIVE_ADD_GROUPS_FAILED=39;
  public static final int USERMAN_ILIVE_GET_USER_USER_NOT_FOUND=40;
  public static final int USERMAN_ILIVE_ADD_USER_IN_GROUP_RETERIVED_GRP=41;
  public static final int USERMAN_ILIVE_ADD_USER_IN_GROUP_USER_ADDED_IN_GRP=42;
  public static final int USERMAN_ILIVE_UPDATE_USER_IN_GROUP_BEFORE_UPDATE=43;
  public static final int USERMAN_ILIVE_UPDATE_USER_IN_GROUP_AFTER_UPDATE=44;

// JDBC Connection Manager Messages

  public static final int JDBCCON_LOADDRV_MSG=1;
  /**
   * JDBC connection manager codes run from 1 to 4 with no gap, a message and an error name each
   * for driver loading and for logging.
   */
  public static final int JDBCCON_LOADDRV_ERR=2;
  public static final int JDBCCON_LOGGING_MSG=3;
  public static final int JDBCCON_LOGGING_ERR=4;

//JDBC Connection Messages

  public static final int DBCONN_EXPIRCONN_MSG=1;
  /**
   * JDBC connection codes run from 1 to 9 with no gap. DBCONN_EXPIRCONN_MSG, the unnumbered line
   * above, is 1.
   */
  public static final int DBCONN_CHKEXPCONN_MSG=2;
  public static final int DBCONN_STARTREAPER_ERR=3;
  public static final int DBCONN_INIT_MSG=4;
  public static final int DBCONN_ALTPROV_MSG=5;
  public static final int DBCONN_EXCEPTION_ERR=6;
  public static final int DBCONN_CLSPATH_ERR=7;
  public static final int DBCONN_DONEINIT_MSG=8;
  public static final int DBCONN_NOSID_MSG=9;

// XML Parser Messages

  public static final int XMLPARSER_BASEURL_MSG=1;
  /**
   * XMLPARSER_BIGMEMORYPEAK is 4, and the only other XML parser name is 1, so neither holds 2 or
   * 3.
   */
  public static final int XMLPARSER_BIGMEMORYPEAK=4;

// Idata Parser Messages

  public static final int PARSESTREAM_MODE_MSG=1;

// Remote Listener Messages

  public static final int  RMTLSTN_INVHOST_ERR=1;
  /**
   * The remote listener fields have two spaces after int, which has no effect. The group runs from
   * 1 to 5 with no gap.
   */
  public static final int  RMTLSTN_LISTEN_MSG=2;
  public static final int  RMTLSTN_DISPATCH_MSG=3;
  public static final int  RMTLSTN_FAILEDSEND_ERR=4;
  public static final int  RMTLSTN_START_MSG=5;

// Remote Listener Service Thread Messages

  public static final int RMTTHREAD_RMTCALL_MSG=1;
  /**
   * Remote listener service thread codes run from 1 to 3 with no gap.
   */
  public static final int RMTTHREAD_RMTBKOFF_ERR=2;
  public static final int RMTTHREAD_LINKBROKEN_ERR=3;

// Package Reloader Messages

  public static final int PKGRPL0001=1;

/** POR Manager (Persistent on restart)*/
  public static final int PORMGR0001=1;
  /**
   * The POR manager group holds only 1 and 8, and the digits in each name match its value.
   */
  public static final int PORMGR0008=8;

/** States Manager (JMS-transacted)*/
  public static final int STAMGR0001=1;

/** invokeManager **/
  public static final int SRVMGR0001=1;
  /**
   * Each SRVMGR name has a suffix after its digits: SRVMGR0002_INVOKEMGR is 2 and
   * SRVMGR0005_INVOKEDSVC is 5. The digits match the value for all five names from 1 to 5.
   */
  public static final int SRVMGR0002_INVOKEMGR=2;
  public static final int SRVMGR0003_INVOKEMGR=3;
  public static final int SRVMGR0004_ACLDENIED=4;
  public static final int SRVMGR0005_INVOKEDSVC=5;
/** -- WIDL State Machine Messages -- **/
  public static final int WIDLSM0001=1;
  /**
   * WIDLSM0002 is 2, following WIDLSM0001 at 1. Like the POR and SRVMGR names, its digits match
   * its value.
   */
  public static final int WIDLSM0002=2;

// Email Message **/

  public static final int EMAIL_LOGGED_IN=1;
  /**
   * Email codes run from 1 to 28 with no gap. EMAIL_LOGGED_IN, the unnumbered line above, is 1.
   */
  public static final int EMAIL_LOGIN_FAILED=2;
  public static final int EMAIL_MONITORING=3;
  public static final int EMAIL_NEW_MESSAGES=4;
  public static final int EMAIL_PROCESS_ERROR=5;
  public static final int EMAIL_CONDISALLOWED_ERR=6;
  public static final int EMAIL_INVALIDHOST_ERR=7;
  public static final int EMAIL_INVALIDADDRESS=8;
  public static final int EMAIL_SERVICEACCESSERR=9;
  public static final int EMAIL_DECODE_ERR=10;
  public static final int EMAIL_BODY_DECODE_ERR=11;
  public static final int EMAIL_LISTENER_KEY_ERR=12;
  public static final int EMAIL_RUN_SERVICE_ERR=13;
  public static final int EMAIL_MSG_CONTENT_ERR=14;
  public static final int EMAIL_MSG_BODY_PART_ERR=15;
  public static final int EMAIL_MSG_PARSE_ERR=16;
  public static final int EMAIL_UID_ERR=17;
  public static final int EMAIL_LISTENER_THREADS_ERR=18;
  public static final int EMAIL_INVALID_MSG_ERR=19;
  public static final int EMAIL_NO_MSG_UID_ERR=20;
  public static final int EMAIL_MSG_UID_ERR=21;
  public static final int EMAIL_SEND_MSG_ERR=22;
  public static final int EMAIL_REPLY_MSG=23;
  /**
   * EMAIL_IMAP_LOST_CONNECTION (24) and EMAIL_LOST_CONNECTION (27) are separate values, and
   * EMAIL_RECONNECTED is 28. A check by value for a lost connection has to cover both 24 and 27.
   */
  public static final int EMAIL_IMAP_LOST_CONNECTION=24;
  public static final int EMAIL_NO_CONTENT_HANDLER=25;
  public static final int EMAIL_PROCESS_MESSAGE=26;
  public static final int EMAIL_LOST_CONNECTION=27;
  public static final int EMAIL_RECONNECTED=28;

// Gateway Messages

  public static final int GATEWAY_SHUT_DOWN=1;
  /**
   * Gateway codes run from 1 to 80 with no gap, in line order, so each gateway value equals the
   * position of its name in the group.
   */
  public static final int GATEWAY_EDIT_RULE=2;
  public static final int GATEWAY_GET_RULE=3;
  public static final int GATEWAY_ADD_RULE=4;
  public static final int GATEWAY_GET_TRANSPORT=5;
  public static final int GATEWAY_UNDATE_TRANSPORT=6;
  public static final int GATEWAY_SAVE_RULE=7;
  public static final int GATEWAY_NO_RULE_DEFINED=8;
  public static final int GATEWAY_UNKNOWN_TRANSPORT=9;
  public static final int GATEWAY_SAVE_GOT_TRANSPORT=10;
  public static final int GATEWAY_SAVE_COMPLETE=11;
  public static final int GATEWAY_LISTTRANSPORT_NAME=12;
  public static final int GATEWAY_LISTRULE_SIZE=13;
  public static final int GATEWAY_DISABLE_NO_RULE=14;
  public static final int GATEWAY_DISABLE_NO_RULE_NAME=15;
  public static final int GATEWAY_ENABLE_NO_RULE=16;
  public static final int GATEWAY_ENABLE_NO_RULE_NAME=17;
  public static final int GATEWAY_RULE_REMOVED=18;
  public static final int GATEWAY_REMOVERULE_RULE_NOT_FOUND=19;
  public static final int GATEWAY_SERVICE_NULL=20;
  public static final int GATEWAY_INVOKE_COMPLETED=21;
  public static final int GATEWAY_REGISTER=22;
  public static final int GATEWAY_REGISTER_RULE=23;
  public static final int GATEWAY_SVC_NOT_REGISTER=24;
  public static final int GATEWAY_SVC_NOT_REGISTER_EXCEPTION=25;
  public static final int GATEWAY_FLOW_GEN_FROM_RULE=26;
  public static final int GATEWAY_PARAMETER_MISSING=27;
  public static final int GATEWAY_REMOVED_PKG_FLOW=28;
  public static final int GATEWAY_UNREGISTER_MAP=29;
  public static final int GATEWAY_TRANSPORT_ERROR=30;
  /**
   * GATEWAY_TRANSPORT_OPTION has a space before its semicolon. This changes nothing, and its value
   * stays 31 in the gap-free run.
   */
  public static final int GATEWAY_TRANSPORT_OPTION=31 ;
  public static final int GATEWAY_TRANSPORT_VALUE=32;
  public static final int GATEWAY_TRANSPORT_NO_TEMPLATE=33;
  public static final int GATEWAY_TRANSPORT_REPORTER=34;
  public static final int GATEWAY_TRANSPORT_APP_TEMPLATE=35;
  public static final int GATEWAY_TRANSPORT_ERR_LOAD_TEMPLATE=36;
  public static final int GATEWAY_LOAD_CONFIG=37;
  public static final int GATEWAY_LOAD_GATEWAY_INFO=38;
  public static final int GATEWAY_SAVE_CONFIG=39;
  public static final int GATEWAY_SAVE_GATEWAY_INFO=40;
  public static final int GATEWAY_RULEMGR_ADD_RULE_VALUE=41;
  public static final int GATEWAY_RULEMGR_ADD_RULE=42;
  public static final int GATEWAY_RULEMGR_GET_RULE=43;
  public static final int GATEWAY_RULEMGR_INIT_OLD_RULE=44;
  public static final int GATEWAY_RULEMGR_INIT_NEW_RULE=45;
  /**
   * The GATEWAY_RUNTIME names fill 46 to 65 as one block. The transport manager names follow at 66
   * to 68.
   */
  public static final int GATEWAY_RUNTIME_INBOUND=46;
  public static final int GATEWAY_RUNTIME_TID=47;
  public static final int GATEWAY_RUNTIME_TRANSACTIONMGR=48;
  public static final int GATEWAY_RUNTIME_GET_S_R_M_T=49;
  public static final int GATEWAY_RUNTIME_NEW_TRANSACTION=50;
  public static final int GATEWAY_RUNTIME_TRANSACTIONMGR_ADD=51;
  public static final int GATEWAY_RUNTIME_TRANSACTIONMGR_UPDATE=52;
  public static final int GATEWAY_RUNTIME_GET_RULE_RESULT=53;
  public static final int GATEWAY_RUNTIME_GET_RULE=54;
  public static final int GATEWAY_RUNTIME_EXCEPTION=55;
  public static final int GATEWAY_RUNTIME_NEW_RULE=56;
  public static final int GATEWAY_RUNTIME_WRITING_LOG=57;
  public static final int GATEWAY_RUNTIME_INCOMPLETE_RULE=58;
  public static final int GATEWAY_RUNTIME_DISABLE_RULE=59;
  public static final int GATEWAY_RUNTIME_INVOKE_FLOW=60;
  public static final int GATEWAY_RUNTIME_NO_FLOW_DEFINED=61;
  public static final int GATEWAY_RUNTIME_SVC_ERROR=62;
  public static final int GATEWAY_RUNTIME_MSG_SAVED=63;
  public static final int GATEWAY_RUNTIME_ERR_PIPELINE=64;
  public static final int GATEWAY_RUNTIME_TRANSACTIONMGR_UPDATE_SAVE=65;
  public static final int GATEWAY_TRANSPORTMGR_LIST=66;
  public static final int GATEWAY_TRANSPORTMGR_REGISTER=67;
  public static final int GATEWAY_TRANSPORTMGR_GET_TRANSPORT=68;
  /**
   * The GATEWAY_B2B names take 69 to 76, followed by the email and FTP update names at 77 to 79.
   */
  public static final int GATEWAY_B2B_INCOMING_DOCUMENT=69;
  public static final int GATEWAY_B2B_INBOUND_COMPLETE=70;
  public static final int GATEWAY_B2B_CALL_INVOKEGD=71;
  public static final int GATEWAY_B2B_CALL_INVOKE=72;
  public static final int GATEWAY_B2B_OUTBOUND_ERROR=73;
  public static final int GATEWAY_B2B_UPDATE_TRANSACTION=74;
  public static final int GATEWAY_B2B_UPDATE_ERR_TRANSACTION=75;
  public static final int GATEWAY_B2B_UPDATE_ERR_UPDATE_LOG=76;
  public static final int GATEWAY_EMAIL_UPDATE_TRANSACTION=77;
  public static final int GATEWAY_FTP_USING_FILE=78;
  public static final int GATEWAY_FTP_UPDATE_TRANSACTION=79;
  /**
   * GATEWAY_INVOKE_EXCEPTION ends the gateway run at 80.
   */
  public static final int GATEWAY_INVOKE_EXCEPTION=80;


// XTNMGR DEBUGS
  public static final int XTN_INIT=1;
  /**
   * Transaction manager codes run from 1 to 22 with no gap. XTN_INIT, the unnumbered line above,
   * is 1.
   */
  public static final int XTN_TRANSACTION_STATE_CHANGE=2;
  public static final int XTN_TRANSACTION_MGR_INIT=3;
  public static final int XTN_TRANSACTION_MGR_SWTICH_TO_FILE=4;
  public static final int XTN_TRANSACTION_MGR_NULL_TRANSACTION=5;
  public static final int XTN_TRANSACTION_MGR_ADD=6;
  public static final int XTN_TRANSACTION_MGR_UPDATE=7;
  public static final int XTN_TRANSACTION_MGR_LOG_FUNCTION=8;
  public static final int XTN_TRANSACTION_MGR_LOG=9;
  public static final int XTN_TRANSACTION_MGR_GET_LOG=10;
  public static final int XTN_TRANSACTION_LIST=11;
  public static final int XTN_TRANSACTION_LIST_VALUES=12;
  public static final int XTN_TSTORE_UPDATE=13;
  public static final int XTN_TSTORE_RESTORE=14;

  /**
   * XTN_XSTORE_INIT goes on at 15 after the blank line, so the blank line does not start a new
   * count. The XSTORE and SWEEPER names take 15 to 22.
   */
  public static final int XTN_XSTORE_INIT=15;
  public static final int XTN_XSTORE_ADD_TID_NULL=16;
  public static final int XTN_XSTORE_UPDATE_NULL=17;
  public static final int XTN_XSTORE_UPDATE_XTN_STORE_NULL=18;
  public static final int XTN_XSTORE_UPDATE_TID_NULL=19;
  public static final int XTN_SWEEPER_ILLEGAL_ARG=20;
  public static final int XTN_SWEEPER_TRX_OK=21;
  public static final int XTN_SWEEPER_TRX_EXCEPTION=22;

// DB Manager

  public static final int DB_STARTUP=1;
  /**
   * DB manager codes run from 1 to 4 with no gap. DB_STARTUP, the unnumbered line above, is 1.
   */
  public static final int DB_DATASOURCE_LOAD=2;
  public static final int DB_ERROR_SAVE_ALIAS=3;
  public static final int DB_ERROR_REMOVE_ALIAS=4;



//Marshalling and Serialization

  public final static int CDR_INST_IDATA=1;
  /**
   * Marshalling codes run from 1 to 35 with no gap. CDR_INST_IDATA, the unnumbered line above, is
   * 1.
   */
  public final static int CDR_INST_IDATACODABLE=2;
  public final static int CDR_INST_CODABLE=3;
  public final static int CDR_INST_ASSTRING=4;
  public final static int CDR_INST_JAVASER=5;
  public final static int CDR_INST_ARRAY=6;
  public final static int CDR_XBAD_TYPE=7;
  public final static int CDR_XEXCEPTION=8;
  public final static int CDR_RPC2_ARRAY=9;
  public final static int CDR_RPC2_CODABLE=10;
  public final static int CDR_RPC2_ASSTRING=11;
  /**
   * The CDR_SOAP names fill 12 to 23 as one block, between the RPC2 names at 9 to 11 and the RPC2
   * names that go on at 24.
   */
  public final static int CDR_SOAP_DUPLICATE=12;
  public final static int CDR_SOAP_MISMATCH=13;
  public final static int CDR_SOAP_BOOTSTRAP_FAILED=14;
  public final static int CDR_SOAP_NCNAME=15;
  public final static int CDR_SOAP_USING_STRING=16;
  public final static int CDR_SOAP_NO_ENCODING_REGISTRY=17;
  public final static int CDR_SOAP_USING_IDATA=18;
  public final static int CDR_SOAP_NO_ENCODING_STYLE=19;
  public final static int CDR_SOAP_HREF=20;
  public final static int CDR_SOAP_ARRAYTYPE=21;
  public final static int CDR_SOAP_NO_TYPE_CODER=22;
  public final static int CDR_SOAP_CREATE_ARRAY=23;
  /**
   * From here the modifiers change to static final. This means the same in Java, and the values
   * carry on in the same run at 24.
   */
  public static final int CDR_RPC2_IDATA=24;
  public static final int CDR_RPC2_IDATACODABLE=25;
  /**
   * The broker coder names take 26 to 33. CDR_BROKER_CODER_ARGUMENTS_NULL (26) and
   * CDR_BROKER_CODER_ARGUMENTS_NULL2 (32) are separate codes.
   */
  public static final int CDR_BROKER_CODER_ARGUMENTS_NULL=26;
  public static final int CDR_BROKER_CODER_MISSING_NAME=27;
  public static final int CDR_BROKER_CODER_UNSUPPORTED_WIRE_FORMAT=28;
  public static final int CDR_BROKER_CODER_INVALID_REFERENCE=29;
  public static final int CDR_BROKER_CODER_UNABLE_TO_PARSE=30;
  public static final int CDR_BROKER_CODER_UNABLE_TO_CREATE=31;
  public static final int CDR_BROKER_CODER_ARGUMENTS_NULL2=32;
  public static final int CDR_BROKER_CODER_INVALID_DOCUMENT=33;
  public static final int CDR_PRIORITY_LOADER_UNABLE_TO_LOAD_CLASS = 34;
  /**
   * CDR_XML_CONTENTTYPE_ENCODING_ASSIGNMENT ends the marshalling run at 35.
   */
  public static final int CDR_XML_CONTENTTYPE_ENCODING_ASSIGNMENT = 35;

// Utility messages
  public final static int UTL_BADLOCALHOST=1;
  /**
   * Utility codes use 1 and 3 to 6, so no name here holds 2. The modifier order changes from line
   * to line without effect.
   */
  public final static int UTL_NULL_PASS_STORE_INIT=3;
  public static final int UTL_EXCEPTION=4;
  public final static int UTL_NULL_PROXY_PASS_INIT=5;
  public static final int UTL_INVALID_WATT_PROPERTY=6;
  /** debug message to print different values for tracing pipe */
  public static final int UTL_DEBUG_STR=9990;


// debug message indicating start and end of pipeline processing
  public static final int FLOW_PIPE_START=20;
  /**
   * FLOW_PIPE_START and FLOW_PIPE_END are 20 and 21, not 1 and 2. The end value is the start value
   * plus one.
   */
  public static final int FLOW_PIPE_END=21;

// codegenerator - exception

  public static final int CODE_GEN_EXCEPTION = 1;
  /**
   * CODE_GEN_EXCEPTION_CFG is 2, following CODE_GEN_EXCEPTION at 1.
   */
  public static final int CODE_GEN_EXCEPTION_CFG = 2;

// authentication listeners ...

  public static final int AUTH_LISTENER_LOAD_FAIL = 1;
  /**
   * The authentication listener codes restart at 1 and run to 9, so they repeat values from the
   * authentication group above. AUTH_LISTENER_LOAD_FAIL and AUTH_USING_CERT_CN are both 1, even
   * though both names start with AUTH_.
   */
  public static final int AUTH_LISTENER_LOAD_OK = 2;
  public static final int AUTH_LISTENER_INIT_FAIL = 3;
  public static final int AUTH_LISTENER_BAD_STATE = 4;
  public static final int AUTH_LISTENER_OK_STATE = 5;
  /**
   * AUTH_LISTENER_BAD_STATE_2 is 6 and AUTH_LISTENER_BAD_STATE is 4. Catching both bad-state cases
   * takes both values.
   */
  public static final int AUTH_LISTENER_BAD_STATE_2 = 6;
  public static final int AUTH_LISTENER_PROCESSING = 7;
  public static final int AUTH_LISTENER_PROCESS_FAIL = 8;
  public static final int AUTH_LISTENER_NEGOTIATE_FAIL = 9;

// SOAP blocks

  public static final int SOAP_EXCEPTION = 1;
  /**
   * SOAP codes jump from 1 to 18. No name in this group holds 2 to 17, and 18 to 27 then run with
   * no gap.
   */
  public static final int SOAP_REQUEST = 18;
  public static final int SOAP_RESPONSE = 19;
  public static final int SOAP_CLNT_REQUEST = 20;
  public static final int SOAP_CLNT_RESPONSE = 21;
  public static final int SOAP_CLNT_OP_VALID_ERR = 22;
  public static final int SOAP_CLNT_IP_VALID_ERR = 23;
  /**
   * The four encode and decode names fill 24 to 27: encode input, encode output, decode input and
   * decode output.
   */
  public static final int SOAP_ENCODE_INPUT = 24;
  public static final int SOAP_ENCODE_OUTPUT = 25;
  public static final int SOAP_DECODE_INPUT = 26;
  public static final int SOAP_DECODE_OUTPUT = 27;
  /**
   * SOAP_DEBUG_LOG is 9999, the same value as LOG_MSG and DISPATCHER_DEBUG_LOG.
   */
  public static final int SOAP_DEBUG_LOG = 9999;



// MTOM
  public static final int MTOM_NULL_WSD = 9320;
  /**
   * MTOM codes use 9320 to 9335, a block no other group in this class uses. Each of these 16
   * values names exactly one field across the whole class.
   */
  public static final int MTOM_NOT_CANONICAL_BASE64 = 9321;
  public static final int MTOM_INVALID_SOAP_MESSAGE = 9322;
  public static final int MTOM_IO_ERROR = 9323;
  public static final int MTOM_CONTENT_ID_MISSING = 9324;
  public static final int MTOM_ENCODING_NOT_SUPPORTED = 9325;
  public static final int MTOM_CANT_MIME_SERIALIZE = 9326;
  public static final int MTOM_INVALID_OUTER_CONTENT_TYPE = 9327;
  public static final int MTOM_INVALID_OUTER_TYPE_PARAM = 9328;
  public static final int MTOM_INVALID_OUTER_START_INFO = 9329;
  public static final int MTOM_INVALID_ROOT_PART_CONTENT_TYPE = 9330;
  public static final int MTOM_ROOT_PART_CONTENT_TYPE_MISMATCH = 9331;
  public static final int MTOM_ROOT_PART_TYPE_PARAM_MISMATCH = 9332;
  public static final int MTOM_NOT_SOAP_12_MESSAGE = 9333;
  public static final int MTOM_INVALID_ROOT_PART_CONTENT = 9334;
  public static final int MTOM_INVALID_MIME_STREAM = 9335;

//rdbms audit log messages
  public static final int AUDIT_INIT_FAIL = 1;
  /**
   * Audit log codes run from 1 to 27 with no gap. AUDIT_INIT_FAIL, the unnumbered line above, is
   * 1.
   */
  public static final int AUDIT_MISSING_SCHEMA = 2;
  public static final int AUDIT_RUNTIME_EXCEPTION = 3;
  public static final int AUDIT_RUNTIME_REJECT = 4;
  public static final int AUDIT_NO_JDBC_POOL = 5;
  public static final int AUDIT_SERVICE_START = 6;
  public static final int AUDIT_SERVICE_END = 7;
  public static final int AUDIT_SERVICE_ERROR = 8;
  public static final int AUDIT_RUNTIME_INTERFACE_ERROR = 9;
  public static final int AUDIT_PUBLISH_ERROR = 10;
  public static final int AUDIT_CFGFILE_CREATED = 11;
  public static final int AUDIT_CFGDIR_ERROR = 12;
  public static final int AUDIT_INIT_OK = 13;
  /**
   * AUDIT_INIT_FAILED (14) and AUDIT_INIT_FAIL (1) are different codes whose names differ only in
   * their ending.
   */
  public static final int AUDIT_INIT_FAILED = 14;
  public static final int AUDIT_INIT_DATABASE_NOT_AVAILABLE = 15;
  public static final int AUDIT_INIT_CHANGE_DESTINATION_QUEUE = 16;
  public static final int AUDIT_INIT_CHANGE_DESTINATION_LOGGER = 17;
  public static final int AUDIT_INIT_CAN_NOT_CHANGE_DESTINATION_FS = 18;
  public static final int AUDIT_INIT_DISABLING_LOGGER = 19;
  public static final int AUDIT_INIT_INCREASED_CONNS = 20;
  public static final int AUDIT_INIT_NOT_ENOUGH_CONNS = 21;
  public static final int AUDIT_INIT_CONN_CHECK_FAILED = 22;
  public static final int AUDIT_INVALID_DATETIME_PATTERN = 23;
  public static final int AUDIT_INVALID_LOG_DIR = 24;
  public static final int AUDIT_NO_CFG = 25;
  public static final int AUDIT_NO_CFG_USE_DFLTS = 26;
  public static final int AUDIT_BAD_DB_METADATA = 27;


// JDBC Manager messages
  public static final int JDBCMGR_INIT_FAIL = 1;
  /**
   * JDBC manager codes run from 1 to 9 with no gap. JDBCMGR_INIT_FAIL (1) and JDBCMGR_INIT_FAIL2
   * (5) are separate values.
   */
  public static final int JDBCMGR_EMBED_POOL = 2;
  public static final int JDBCMGR_EMBED_DB = 3;
  public static final int JDBCMGR_EMBED_ERR = 4;
  public static final int JDBCMGR_INIT_FAIL2 = 5;
  public static final int JDBCMGR_INVALID_FN = 6;
  public static final int JDBCMGR_NOPOOL = 7;
  public static final int JDBCMGR_POOL_THRESHOLD = 8;
  public static final int JDBCMGR_WAITING_THREADS = 9;

// Broker Synchronization messages
  public static final int BROKER_SYNC_ERROR = 1;
  /**
   * Broker synchronization codes run from 1 to 5 with no gap. BROKER_SYNC_ERROR, the unnumbered
   * line above, is 1.
   */
  public static final int BROKER_SYNC_WARNING = 2;
  public static final int BROKER_SYNC_STATUS = 3;
  public static final int BROKER_SYNC_NOLOCK_ERR = 4;
  public static final int BROKER_SYNC_RETRYLOCK = 5;

    // Dispatcher messages
    public static final int DISPATCHER_INIT_FROM_FILE = 1;
    /**
     * Dispatcher codes run from 1 to 116 with no gap, then 120 to 123, then DISPATCHER_DEBUG_LOG
     * at 9999.
     */
    public static final int DISPATCHER_ENCODING_RECORD = 2;
    public static final int DISPATCHER_EXCEPTION_DECODING_EVENT = 3;
    public static final int DISPATCHER_EXCEPTION_CONSUMER_START = 4;
    public static final int DISPATCHER_EXCEPTION_CONSUMER_STOP = 5;
    public static final int DISPATCHER_CONSUMER_RECEIVED_EVENT_FROM_BROKER = 6;
    public static final int DISPATCHER_EXCEPTION_IN_CONSUMER_LOOP_EXECUTION = 7;
    public static final int DISPATCHER_EXCEPTION_VALIDATING_MESSAGE = 8;
    /**
     * DISPATCHER_INITIALIZE_FROM_FILE (9) and DISPATCHER_INIT_FROM_FILE (1) are separate values
     * with similar names.
     */
    public static final int DISPATCHER_INITIALIZE_FROM_FILE = 9;
    public static final int DISPATCHER_EXCEPTION_INITIALIZING_CONFIGURATOR = 10;
    public static final int DISPATCHER_FANOUT_INBOUND_EVENT_TO_TRIGGER= 11;
    public static final int DISPATCHER_EXCEPTION_EVENT_FANOUT = 12;
    public static final int DISPATCHER_EXCEPTION_INITIALIZING_PERSISTENCEMANAGER = 13;
    public static final int DISPATCHER_CREATE_CONSUMER = 14;
    public static final int DISPATCHER_CREATE_PRODUCER = 15;
    public static final int DISPATCHER_CREATE_ENDPOINT = 16;
    public static final int DISPATCHER_PERSIST_OUTBOUND_MSG = 17;
    public static final int DISPATCHER_TRANSPORTS_NOT_INITIALIZED = 18;
    public static final int DISPATCHER_CONSUMER_STARTED = 19;
    public static final int DISPATCHER_CONSUMER_STOPPED = 20;
    public static final int DISPATCHER_TRIGGERDISPATCHER_STARTED = 21;
    public static final int DISPATCHER_TRIGGERDISPATCHER_STOPPED = 22;
    public static final int DISPATCHER_MESSAGEROUTER_CRITICALERROR = 23;
    public static final int DISPATCHER_NO_TRIGGER_FOR_DOCUMENT = 24;
    public static final int DISPATCHER_MSG_REJECTED = 25;
    public static final int DISPATCHER_STORE_INIT = 26;
    public static final int DISPATCHER_PERSISTENCEMGR_STARTALL = 27;
    public static final int DISPATCHER_COMMSFACTORY_REG_INIT_FACT = 28;
    public static final int DISPATCHER_REQUEST_REPLY_ERROR = 29;
    public static final int DISPATCHER_RECEIVED_DUPE_EVENT = 30;
    public static final int DISPATCHER_CONSUMER_UNABLE_TO_PERSIST = 31;
    public static final int DISPATCHER_RECONNECTMGR_CONN_CHANGE = 32;
    public static final int DISPATCHER_SHUTDOWN_ERROR = 33;
    public static final int DISPATCHER_START_LOOP = 34;
    public static final int DISPATCHER_ENDPOINT_UNAVAILABLE = 35;
    public static final int DISPATCHER_TRANSPORT_EXCEPTION = 36;
    public static final int DISPATCHER_END_RUN_METHOD = 37;
    public static final int DISPATCHER_INVALID_DOCUMENT = 38;
    public static final int DISPATCHER_UNABLE_TO_PERSIST_TO_TRIGGERS = 39;
    public static final int DISPATCHER_PERSISTENCEMGR_LOCALONLY = 40;
    public static final int DISPATCHER_RECONNECTMGR_BRKR_UNAVAILABLE = 41;
    public static final int DISPATCHER_RECONNECTMGR_BRKR_AVAILABLE = 42;
    public static final int DISPATCHER_RECONNECTMGR_BRKR_STILL_UNAVAILABLE = 43;
    public static final int DISPATCHER_TRANSIENT_STORE_EXCEPTION = 44;
    public static final int DISPATCHER_EXCEPTION_DISPATCHER_INIT = 45;
    public static final int DISPATCHER_UNABLE_CREATE_SUBSCRIPTION = 46;
    public static final int DISPATCHER_UNABLE_TO_CREATE_TRIGGER_TRANSPORT = 47;
    public static final int DISPATCHER_TRIGGERMANAGER_UNABLE_TO_REMOVE_SUBSCRIPTION = 48;
    public static final int DISPATCHER_TRIGGERTASK_MESSAGE_TASK = 49;
    public static final int DISPATCHER_TRIGGERTASK_FINISHED_EXECUTION = 50;
    public static final int DISPATCHER_PRODUCER_SENDING_DOCUMENT = 51;
    public static final int DISPATCHER_INVALID_DOC_FOR_SUBSCRIPTION = 52;
    public static final int DISPATCHER_TRIGGER_BROKER_NOT_CONFIGURED = 53;
    public static final int DISPATCHER_TRIGGER_BROKER_NO_SUBSCRIPTION_CONFIGURABLE = 54;
    public static final int DISPATCHER_REGISTER_TRIGGER_EXCEPTION = 55;
    public static final int DISPATCHER_TRIGGERTASK_UNABLE_ACK_TPT = 56;
    public static final int DISPATCHER_UNABLE_TO_DELETE_TRIGGER_STORE = 57;
    public static final int DISPATCHER_TRIGGERTASK_INFLOOP = 58;
    public static final int DISPATCHER_PERSISTENCEMANAGER_SHUTDOWN_EXCEPTION = 59;
    public static final int DISPATCHER_CONFIGURATOR_SHUTDOWN_EXCEPTION = 60;
    public static final int DISPATCHER_NO_MATCHING_CONDITION = 61;
    public static final int DISPATCHER_GENERAL_EXCEPTION = 62;
    public static final int DISPATCHER_CONTROL_EXCEPTION = 63;
    public static final int DISPATCHER_BLOCKED_WHILE_STORE_IS_DRAINING = 64;
    public static final int DISPATCHER_OUTBOUND_BROKER_DOC_READER_SUSPENDED = 65;
    public static final int DISPATCHER_OUTBOUND_BROKER_DOC_READER_ACTIVE = 66;
    public static final int DISPATCHER_OUTBOUND_BROKER_DOC_READER_MAX_CHANGED = 67;
    public static final int DISPATCHER_OUTBOUND_BROKER_DOC_READER_RESET = 68;
    public static final int DISPATCHER_CONTROLLED_POS_SUSPENDED = 69;
    public static final int DISPATCHER_CONTROLLED_POS_ACTIVE = 70;
    public static final int DISPATCHER_CONTROLLED_POS_MAX_CHANGED = 71;
    public static final int DISPATCHER_CONTROLLED_POS_RESET = 72;
    public static final int DISPATCHER_CONTROLLED_POS_MAX_EXCEEDED = 73;
    public static final int DISPATCHER_MAX_PERSIST_EXCEEDED = 74;
    public static final int DISPATCHER_DECODE_OUT_OF_MEMORY = 75;
    public static final int DISPATCHER_UNABLE_TO_DECODE_OOM = 76;
    public static final int DISPATCHER_OUT_OF_MEMORY_RETRY = 77;
    public static final int DISPATCHER_OUT_OF_MEMORY_FAIL = 78;
    public static final int DISPATCHER_OUT_OF_MEMORY_SUCCESS = 79;
    public static final int DISPATCHER_CONSUMER_PERSIST_OOM = 80;
    public static final int DISPATCHER_CONSUMER_PERSIST_SINGLE_MSG_OOM = 81;
    /**
     * DISPATCHER_UNABLE_TO_PERSIST_TO_TRIGGER (82) differs from
     * DISPATCHER_UNABLE_TO_PERSIST_TO_TRIGGERS (39) only by the final S. Swapping the two names
     * changes the value used.
     */
    public static final int DISPATCHER_UNABLE_TO_PERSIST_TO_TRIGGER = 82;
    public static final int DISPATCHER_TRIGGERTASK_UNABLE_TO_ACK_MSGSTORE_OOM = 83;
    public static final int DISPATCHER_TRIGGERDISPATCHER_EXCEPTION = 84;
    public static final int DISPATCHER_TRIGGERMANAGER_UNABLE_TO_REMOVE_ALL_SUBSCRIPTIONS = 85;
    public static final int DISPATCHER_TRIGGERMANAGER_UNABLE_TO_REMOVE_ALL_SUBSCRIPTIONS2 = 86;
    public static final int DISPATCHER_RECEIVED_SPECIFIC_DUPE_EVENT = 87;
    public static final int DISPATCHER_BROKERTRANSPORT_INTERRUPTED = 88;
    public static final int DISPATCHER_CONSUMER_PERSIST_OUTOFDISK = 89;
    public static final int DISPATCHER_CONSUMER_PERSIST_SINGLE_MSG_OUTOFDISK = 90; 
    public static final int DISPATCHER_MIGRATED_OUTBOUND_STORE = 91;
    public static final int DISPATCHER_MIGRATED_INBOUND_STORE = 92;
    public static final int DISPATCHER_OVERRIDING_DISPATCHERMANAGER = 93;
    public static final int DISPATCHER_OUT_OF_DISK = 94;
    public static final int DISPATCHER_UNABLE_TO_ACK_DEFAULTTRANSPORT = 95;
    public static final int DISPATCHER_NOT_RUNNING_IN_EO_MODE = 96;
    public static final int DISPATCHER_MIGRATED_INBOUND_STORE_COMPLETE = 97;
    public static final int DISPATCHER_MIGRATE_INBOUND_STORE_COPY_TO_MIGSTORE_START = 98;
    public static final int DISPATCHER_MIGRATE_INBOUND_STORE_COPY_TO_MIGSTORE_STOP = 99;
    public static final int DISPATCHER_MIGRATE_INBOUND_STORE_COPY_TO_TRIGGER_START = 100;
    public static final int DISPATCHER_MIGRATE_INBOUND_STORE_COPY_TO_TRIGGER_STOP = 101;
    public static final int DISPATCHER_MIGRATE_STATE_CHANGE = 102;
    public static final int DISPATCHER_PERSISTENCEMANAGER_FATAL_ERROR = 103;
    public static final int DISPATCHER_RUNNING_IN_EO_MODE = 104;
    public static final int DISPATCHER_COMP_TRIG_BUILD_ISSUE = 105;
    public static final int DISPATCHER_COMP_TRIG_MISMATCH = 106;
    public static final int DISPATCHER_CLUSTER_INVOKE_ERROR = 107;
    public static final int DISPATCHER_AUTO_SUSPEND_MSG= 108;
    public static final int DISPATCHER_NO_PASSWORD_MSG = 109;
    public static final int DISPATCHER_MONITOR_SCHEDULED_NEW_TASK = 110;
    public static final int DISPATCHER_MONITOR_CANCELED =  111;
    /**
     * The MONITORING_ and MONITOR_ names at 112 to 116 have no DISPATCHER_ prefix but sit inside
     * the dispatcher run.
     */
    public static final int MONITORING_RESOURCE_AVAILABILITY = 112;
    public static final int MONITORING_RESULTS_TRUE = 113;
    public static final int MONITORING_RESULTS_FALSE = 114;
    public static final int MONITOR_RESUMED_TRIGGER = 115;
    public static final int MONITOR_RESUMED_TRIGGER_FAILURE = 116;
    /**
     * DISPATCHER_ENABLING_DEFAULT_BROKER jumps from 116 to 120, so no name in this group holds 117
     * to 119.
     */
    public static final int DISPATCHER_ENABLING_DEFAULT_BROKER = 120;
    public static final int DISPATCHER_NOT_ENABLING_DEFAULT_BROKER = 121;
    public static final int DISPATCHER_NOT_REMOVING_SUBSCRIPTION_AS_IS_IS_CLUSTERED=122;
    public static final int DISPATCHER_NOT_REMOVING_SUBSCRIPTION_AS_BROKER_IS_SHARED=123;


    /**
     * DISPATCHER_DEBUG_LOG is 9999, the same as LOG_MSG and SOAP_DEBUG_LOG, and far above the
     * dispatcher run that ends at 123.
     */
    public static final int DISPATCHER_DEBUG_LOG = 9999;

/* Broker Transport Messages  */
  public static final int  BRKTRANSPORT_UNABLE_TO_SUBSCRIBE = 1;
  /**
   * Broker transport codes run from 1 to 15 with no gap. The extra space after int on some lines
   * has no effect.
   */
  public static final int  BRKTRANSPORT_UNABLE_TO_UNSUBSCRIBE = 2;
  public static final int  BRKTRANSPORT_UNABLE_TO_CREATE_TRANSPORT = 3;
  public static final int  BRKTRANSPORT_UNABLE_TO_CONVERT_FILTER = 4;
  public static final int  BRKTRANSPORT_SUBSCRIBE_NO_FILTER = 5;
  public static final int  BRKTRANSPORT_UNABLE_TO_DISCONNECT = 6;
  public static final int  BRKTRANSPORT_BROKER_EXCEPTION = 7;
  public static final int  BRKTRANSPORT_GETEVENTS_OUT_OF_MEMORY = 8;
  public static final int  BRKTRANSPORT_UNABLE_TO_RETRIEVE_OOM = 9;
  public static final int BRKTRANSPORT_UNABLE_TO_UNSUBSCRIBEALL = 10;
  public static final int BRKTRANSPORT_NO_PW_FOUND = 11;
  public static final int  BRKTRANSPORT_PW_RETRIEVE_EXCEPT = 12;
  public static final int  BRKTRANSPORT_PW_SAVE_EXCEPT = 13;
  public static final int BRKTRANSPORT_UNABLE_TO_REFRESH_SETTINGS = 14;
  public static final int BRKTRANSPORT_REPEATED_BROKER_TIMEOUT = 15;

// Join Manager messages
  public static final int JOINMANAGER_INIT_SUCCESS = 1;
  /**
   * Join manager codes run from 1 to 11 with no gap. JOINMANAGER_INIT_SUCCESS, the unnumbered line
   * above, is 1.
   */
  public static final int JOINMANAGER_INIT_FAILURE = 2;
  public static final int JOINMANAGER_JOIN_RESTART = 3;
  public static final int JOINMANAGER_DUPLICATE_MESSAGE_FOR_ACTIVATION = 4;
  public static final int JOINMANAGER_XOR_COMPLETE_IGNORE_DOC = 5;
  public static final int JOINMANAGER_AND_PROCESS_IGNORE_DOC = 6;
  public static final int JOINMANAGER_AND_COMPLETE_IGNORE_DOC = 7;
  public static final int JOINMANAGER_XOR_PROCESS_IGNORE_DOC = 8;
  public static final int JOINMANAGER_MISSING_ACTIVATION = 9;
  public static final int JOINMANAGER_JOIN_TIMEOUT = 10;
  public static final int JOINMANAGER_NO_DBPOOL = 11;

  // Trigger Controller messages
  public static final int CONTROL_STEP_DOWN = 1;
  /**
   * Trigger controller codes run from 1 to 15 with no gap. CONTROL_STEP_DOWN, the unnumbered line
   * above, is 1.
   */
  public static final int CONTROL_STEP_UP = 2;
  public static final int CONTROL_SUSPEND = 3;
  public static final int CONTROL_RESUME = 4;
  public static final int CONTROL_SETMAX_DOC_RETRIEVAL = 5;
  public static final int CONTROL_SETMAX_TRIGGER_EXEC = 6;
  public static final int CONTROL_EXECUTIONTHREADS_STEP_DOWN = 7;
  public static final int CONTROL_EXECUTIONTHREADS_STEP_UP = 8;
  public static final int CONTROL_EXECUTIONTHREADS_SUSPEND = 9;
  public static final int CONTROL_DOCSTORE_STEP_DOWN = 10;
  public static final int CONTROL_DOCSTORE_STEP_UP = 11;
  public static final int CONTROL_DOCSTORE_SUSPEND = 12;
  /**
   * CONTROL_EXECUTIONTHREADS_RESUME (13) and CONTROL_DOCSTORE_RESUME (14) come after the docstore
   * names. Each resume value is therefore not next to its suspend value, which is 9 or 12.
   */
  public static final int CONTROL_EXECUTIONTHREADS_RESUME = 13;
  public static final int CONTROL_DOCSTORE_RESUME = 14;
  public static final int CONTROL_PARAMS_SET_TO_DEFAULT = 15;


// IDR Messages
public static final int IDR_GET_CONNECTION          = 1;
/**
 * IDR codes run from 1 to 15 with no gap. The padding before the equals sign only lines up the
 * text and has no effect.
 */
public static final int IDR_GENERAL_EXCEPTION       = 2;
public static final int IDR_SQL_EXCEPTION           = 3;
public static final int IDR_DEC_TREE_LOAD_EXCEPTION = 4;
public static final int IDR_VALUE_RETRIEVAL_EXCEPTION = 5;
public static final int IDR_SVC_EXEC_EXCEPTION      = 6;
public static final int IDR_IN_DOUBT_MSG            = 7;
public static final int IDR_UNABLE_TO_DECODE        = 8;
public static final int IDR_UNABLE_TO_GET_CONNECTION = 9;
public static final int IDR_DELETING_EXPIRED_UUID   = 10;
public static final int IDR_UNABLE_TO_RESOLVE_UUID  = 11;
public static final int IDR_UNABLE_TO_MARK_COMPLETE = 12;
public static final int IDR_SVC_MSG                 = 13;
public static final int IDR_UNABLE_TO_INSERT_UUID   = 14;
public static final int IDR_UNABLE_TO_INIT_IDR      = 15;

// Diagnostics messages
public static final int DIAG_NO_THREADS             = 1;


// ContentCache messages
public static final int CACHE_DIR_NOT_CREATE        = 1;
/**
 * Content cache codes run from 1 to 5 with no gap. CACHE_DIR_NOT_CREATE, the unnumbered line
 * above, is 1.
 */
public static final int CACHE_WRITE_NEW_CACHE       = 2;
public static final int CACHE_INIT_CACHE_STORE      = 3;
public static final int CACHE_UPGRADE_CACHE_STORE   = 4;
public static final int CACHE_CLEAR_CACHE   = 5;

// Adapter Messages

public static final int UNABLE_TO_CREATE_JMS_URI = 1;
/**
 * UNABLE_TO_CREATE_WSE_TRIGGER is 2. Neither adapter name has a group prefix, so only this heading
 * marks them as adapter codes.
 */
public static final int UNABLE_TO_CREATE_WSE_TRIGGER = 2;

// Thread lifecycle messages
public static final int LIFECYCLE_NO_ACTION = 0;
/**
 * Thread lifecycle codes start at 0 with LIFECYCLE_NO_ACTION, the only group in the class that
 * uses 0, and run with no gap to 18.
 */
public static final int LIFECYCLE_REGISTERED_LC_LISTENER = 1;
public static final int LIFECYCLE_UNREGISTERED_LC_LISTENER = 2;
public static final int LIFECYCLE_CANCEL_THREAD_REQUEST = 3;
public static final int LIFECYCLE_KILL_THREAD_REQUEST = 4;
public static final int LIFECYCLE_RECEIVED_CANCEL_EVENT = 5;
public static final int LIFECYCLE_RECEIVED_KILL_EVENT = 6;
public static final int LIFECYCLE_RELEASING_JDBC_CONNECTION = 7;
public static final int LIFECYCLE_RELEASING_JDBC_CONNECTION_FROM_POOL = 8;
public static final int LIFECYCLE_CLOSING_JDBC_CONNECTION = 9;
public static final int LIFECYCLE_RELEASING_JCA_CONNECTION = 10;
public static final int LIFECYCLE_SCHEDULER_CLEANUP = 11;
public static final int LIFECYCLE_CLOSING_SOCKET_CONNECTION = 12;
public static final int LIFECYCLE_SEND_ERROR_CODE_500 = 13;
public static final int LIFECYCLE_SEND_ERROR_FOR_MESSAGE_HANDLER = 14;
public static final int LIFECYCLE_CANCELLING_JDBC_STATEMENT = 15;
public static final int LIFECYCLE_TIMEOUT_THREAD_REQUEST = 16;
/**
 * LIFECYCLE_RECEIVED_TIMEOUT_EVENT (17) follows LIFECYCLE_TIMEOUT_THREAD_REQUEST (16), just as the
 * received cancel and kill events (5, 6) follow their requests (3, 4).
 */
public static final int LIFECYCLE_RECEIVED_TIMEOUT_EVENT = 17;
public static final int LIFECYCLE_TIMEOUT_DISABLED = 18;

// Hot Deploy messages
public static final int HOTDEPLOY_COMPUTED_NODES_LIST=1;
/**
 * Hot deploy codes run from 1 to 10 with no gap, and HOTDEPLOY_EXCEPTION then sits apart at 9998.
 */
public static final int HOTDEPLOY_INFLIGHT_TASKS_LIST=2;
public static final int HOTDEPLOY_WAIT_TIMEOUT=3;
public static final int HOTDEPLOY_BLOCK_NODE=4;
public static final int HOTDEPLOY_SYSTEM_PACKAGE_ERROR=5;
public static final int HOTDEPLOY_SETTINGS_SUCCESS=6;
public static final int HOTDEPLOY_SETTINGS_ERROR_IN_PROGRESS=7;
public static final int HOTDEPLOY_SETTINGS_INVALID_TIMEOUT=8;
public static final int HOTDEPLOY_CANCEL_SUCCESS=9;
public static final int HOTDEPLOY_CANCEL_EXCEPTION=10;

/**
 * HOTDEPLOY_EXCEPTION is 9998, the same value as LOG_EXCEPTION, so a test against 9998 matches
 * both names.
 */
public static final int HOTDEPLOY_EXCEPTION=9998;




}
