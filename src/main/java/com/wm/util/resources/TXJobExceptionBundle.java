/*
 * Supplies the job manager's exception messages as a key/message table. Each key is a numeric id
 * from 9001 to 9022 turned into a String, and contents pairs each key with its English text.
 * getFacility and getContents hand the facility number and that table to B2BListResourceBundle.
 */
package com.wm.util.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Exception messages of the guaranteed-delivery job manager and job stores, facility 63
 * ("Transaction Job Manager").
 */
public class TXJobExceptionBundle extends B2BListResourceBundle {

    /**
     * Ids are consecutive from 9001 in declaration order; two constants with the same id would
     * name one single entry of the table.
     */
    public static final String TXJOB_ALREADY_INITED = String.valueOf(9001);
    public static final String TXJOB_OUT_MGR_DISABLE = String.valueOf(9002);
    public static final String TXJOB_SERVER_UNREACHABLE = String.valueOf(9003);
    public static final String TXJOB_TXMGR_INVOKE_ERROR = String.valueOf(9004);
    public static final String TXJOB_TXMGR_JOBS_SHUTDOWN = String.valueOf(9005);
    public static final String TXJOB_TXMGR_JOB_NOT_LOCKED = String.valueOf(9006);
    public static final String TXJOB_TXMGR_LOAD_DATA = String.valueOf(9007);
    public static final String TXJOB_TXMGR_LOAD_NULL_DATA = String.valueOf(9008);
    public static final String TXJOB_TXMGR_OPEN_JOBSTORE = String.valueOf(9009);
    public static final String TXJOB_TXMGR_REMOVE_JOB = String.valueOf(9010);
    public static final String TXJOB_TXMGR_SERVER_UNREACHABLE = String.valueOf(9011);
    public static final String TXJOB_TXMGR_UPDATE = String.valueOf(9012);
    public static final String TXJOB_TX_ACTIVE_TRANSACTION = String.valueOf(9013);
    public static final String TXJOB_TX_DUPLICATE_TRANSACTION = String.valueOf(9014);
    public static final String TXJOB_TX_ENDED_TRANSACTION = String.valueOf(9015);
    /**
     * 9016, 9017 and 9018 are three separate expired-transaction keys with distinct texts; a
     * caller chooses the message by the constant it passes.
     */
    public static final String TXJOB_TX_EXPIRED_RETR = String.valueOf(9016);
    public static final String TXJOB_TX_EXPIRED_TRANS = String.valueOf(9017);
    public static final String TXJOB_TX_EXPIRED_TRANSACTION = String.valueOf(9018);
    public static final String TXJOB_TX_FAILED_TRANS = String.valueOf(9019);
    public static final String TXJOB_TX_NON_PENDING_TRANSACTION = String.valueOf(9020);
    public static final String TXJOB_TX_UNKNOWN_TRANSACTION = String.valueOf(9021);
    public static final String TXJOB_UNABLE_REMOVE_LOCK = String.valueOf(9022);

    /**
     * Each row is {key, message}, and every constant above has exactly one row, in the same order.
     * No message takes {0}-style substitutions.
     */
    static final Object[][] contents = {
        { TXJOB_ALREADY_INITED, "Job manager is already initialized" },
        { TXJOB_OUT_MGR_DISABLE, "Outbound job manager is disabled" },
        { TXJOB_SERVER_UNREACHABLE, "Server is unreachable" },
        { TXJOB_TXMGR_INVOKE_ERROR, "Error invoking the remote job manager" },
        { TXJOB_TXMGR_JOBS_SHUTDOWN, "Job manager is shutting down" },
        { TXJOB_TXMGR_JOB_NOT_LOCKED, "Job is not locked" },
        { TXJOB_TXMGR_LOAD_DATA, "Cannot load job data" },
        { TXJOB_TXMGR_LOAD_NULL_DATA, "Job data is null" },
        { TXJOB_TXMGR_OPEN_JOBSTORE, "Cannot open job store" },
        { TXJOB_TXMGR_REMOVE_JOB, "Cannot remove job" },
        { TXJOB_TXMGR_SERVER_UNREACHABLE, "Job manager server is unreachable" },
        { TXJOB_TXMGR_UPDATE, "Cannot update job" },
        { TXJOB_TX_ACTIVE_TRANSACTION, "Transaction is active" },
        { TXJOB_TX_DUPLICATE_TRANSACTION, "Duplicate transaction" },
        { TXJOB_TX_ENDED_TRANSACTION, "Transaction has ended" },
        { TXJOB_TX_EXPIRED_RETR, "Transaction expired while waiting for its result" },
        { TXJOB_TX_EXPIRED_TRANS, "Transaction expired" },
        { TXJOB_TX_EXPIRED_TRANSACTION, "Transaction has expired" },
        { TXJOB_TX_FAILED_TRANS, "Transaction failed" },
        { TXJOB_TX_NON_PENDING_TRANSACTION, "Transaction is not pending" },
        { TXJOB_TX_UNKNOWN_TRANSACTION, "Unknown transaction" },
        { TXJOB_UNABLE_REMOVE_LOCK, "Unable to remove job lock" },
    };

    @Override
    public int getFacility() {
        // Facility 63 sets these ids apart from those of other bundles; for example,
        // PluggableExceptionBundle reports 77 for its 9101.
        return 63;
    }

    @Override
    public Object[][] getContents() {
        // This returns the static array itself, so a change made through the returned array would
        // alter the messages for every user of this class.
        return contents;
    }
}
