package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataPortable;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

public class AuditSettings implements IDataPortable, ValuesCodable {
    public static final int PIPELINE_NEVER = 0;
    public static final int PIPELINE_ONERROR = 1;
    public static final int PIPELINE_LOGALWAYS = 2;
    public static final int STATE_BEGIN = 1;
    public static final int STATE_END = 2;
    public static final int STATE_ERROR = 3;
    public static final int STATE_RETRY = 4;
    public static final int LOG_NONE = 0;
    public static final int LOG_WITHOUTPIPELINE = 1;
    public static final int LOG_WITHPIPELINE = 2;
    /**
     * Defaults give error records only, with no pipeline, until settings are loaded or changed.
     */
    protected int docAudit = 0;
    protected boolean startAudit = false;
    protected boolean stopAudit = false;
    protected boolean errorAudit = true;
    static final String KEY_DOCUMENT = "document_data";

    static final String KEY_START = "startExecution";

    static final String KEY_STOP = "stopExecution";

    static final String KEY_ERROR = "onError";

    /**
     * isDocumentAuditEnabled - returns document audit setting
     * 
     * @return int audit setting
     */
    public final int isDocumentAuditEnabled() {
        return this.docAudit;
    }
    /**
     * enableDocumentAudit - enables document audit
     * 
     * @param state -
     *          audit option
     */
    public final void enableDocumentAudit(int state) {
        // Any value other than the three PIPELINE codes is coerced to PIPELINE_NEVER rather than
        // rejected.
        if ((state != this.PIPELINE_NEVER) && (state != this.PIPELINE_LOGALWAYS)
                && (state != this.PIPELINE_ONERROR)) {
            this.docAudit = this.PIPELINE_NEVER;
        } else {
            this.docAudit = state;
        }
    }
    /**
     * isStartAuditEnabled - determines whether a start record is written
     * 
     * @return boolean
     */
    public final boolean isStartAuditEnabled() {
        return this.startAudit;
    }
    /**
     * enableStartAudit - enables start audit
     * 
     * @param flag -
     *          audit option
     */
    public final void enableStartAudit(boolean flag) {
        this.startAudit = flag;
    }
    /**
     * isCompleteAuditEnabled - determines whether an end record is written
     * 
     * @return boolean
     */
    public final boolean isCompleteAuditEnabled() {
        return this.stopAudit;
    }
    /**
     * enableCompleteAudit - enables complete audit
     * 
     * @param flag -
     *          audit option
     */
    public final void enableCompleteAudit(boolean flag) {
        this.stopAudit = flag;
    }
    /**
     * isErrorAuditEnabled - determines whether an error record is written
     * 
     * @return boolean
     */
    public final boolean isErrorAuditEnabled() {
        return this.errorAudit;
    }
    /**
     * enableErrorAudit - enables error audit
     * 
     * @param flag -
     *          audit option
     */
    public final void enableErrorAudit(boolean flag) {
        this.errorAudit = flag;
    }

    /*
     * @see com.wm.data.IDataPortable#getAsData()
     */
    public IData getAsData() {
        IData d = IDataFactory.create();
        IDataCursor dc = d.getCursor();
        // All values are written as strings, so setFromData must parse them back; a boolean
        // becomes "true" or "false".
        dc.insertAfter(KEY_DOCUMENT, String.valueOf(docAudit));
        dc.insertAfter(KEY_START, String.valueOf(startAudit));
        dc.insertAfter(KEY_STOP, String.valueOf(stopAudit));
        dc.insertAfter(KEY_ERROR, String.valueOf(errorAudit));
        // The cursor is released before returning; the IData itself stays valid.
        dc.destroy();
        return d;
    }

    /*
     * @see com.wm.data.IDataPortable#setFromData(IData)
     */
    public void setFromData(IData d) {
        // A null input leaves every setting unchanged.
        if (d == null) return;
        IDataCursor dc = d.getCursor();
        // Each key is searched forward from the cursor position, so keys stored in a different
        // order than getAsData writes them may be skipped and keep their current values.
        if (dc.next(KEY_DOCUMENT))
            docAudit = Integer.parseInt((String) dc.getValue());
        if (dc.next(KEY_START))
            startAudit = Boolean.parseBoolean((String) dc.getValue());
        if (dc.next(KEY_STOP))
            stopAudit = Boolean.parseBoolean((String) dc.getValue());
        if (dc.next(KEY_ERROR))
            errorAudit = Boolean.parseBoolean((String) dc.getValue());
    }

    /*
     * @see com.wm.util.coder.ValuesCodable#getValues()
     */
    public Values getValues() {
        // Delegates to getAsData so both encodings share the same keys and string forms.
        return Values.use(this.getAsData());
    }

    /*
     * @see com.wm.util.coder.ValuesCodable#setValues(Values)
     */
    public void setValues(Values vals) {
        setFromData(vals.getIData());
    }

    /**
     * method copies the audit settings from the audit settings passed in. This
     * method just copies the settings from AuditSettings passed in
     * 
     * @param as -
     *          AuditSetttings object which is set to the AuditSettings involved.
     * @return boolean - if false - Parameter is null
     */
    public boolean setFromAuditSettings(AuditSettings as) {
        // Returns false on null so callers can tell that nothing was copied.
        if (as == null) return false;

        this.docAudit = as.docAudit;
        this.errorAudit = as.errorAudit;
        this.startAudit = as.startAudit;
        this.stopAudit = as.stopAudit;
        return true;
    }

    /**
     * method 'ORs' the current AuditSettings with the audit settings passed in.
     * This allows the caller to 'OR' the audit settings between multiple
     * AuditSettings objects
     * 
     * @param as -
     *          AuditSetttings object ORED to the AuditSettings involved.
     */
    public void union(AuditSettings as) {
        // A null argument leaves the settings unchanged.
        if (as == null) return;

        // The stronger of the two PIPELINE values is kept, since the codes are ordered NEVER (0)
        // < ONERROR (1) < LOGALWAYS (2).
        this.docAudit = Math.max(this.docAudit, as.docAudit);
        this.errorAudit |= as.errorAudit;
        this.startAudit |= as.startAudit;
        this.stopAudit |= as.stopAudit;
    }

    /**
     * method that checks the logging value for an event state. The document
     * audit value is 0-PIPELINE_NEVER, 1-PIPELINE_ONERROR or
     * 2-PIPELINE_LOGALWAYS.
     * 
     * @param i
     *          EventState
     * @return int LOG_NONE if the state is not audited; LOG_WITHPIPELINE for
     *         STATE_BEGIN and STATE_END when the document audit value is
     *         PIPELINE_LOGALWAYS, and for STATE_ERROR when it is
     *         PIPELINE_ONERROR or PIPELINE_LOGALWAYS; LOG_WITHOUTPIPELINE
     *         otherwise
     */
    public int getLogStatus(int i) {
        // Unknown state codes fall through to LOG_NONE.
        int rc = LOG_NONE;
        switch (i) {
            case STATE_BEGIN:
                if (this.startAudit) {
                    rc = LOG_WITHOUTPIPELINE;
                    if (this.docAudit == this.PIPELINE_LOGALWAYS) {
                        rc = LOG_WITHPIPELINE;
                    }
                } else {
                    rc = LOG_NONE;
                }
                break;
            case STATE_END:
                if (this.stopAudit) {
                    rc = LOG_WITHOUTPIPELINE;
                    if (this.docAudit == PIPELINE_LOGALWAYS) {
                        rc = LOG_WITHPIPELINE;
                    }
                } else {
                    rc = LOG_NONE;
                }
                break;
            case STATE_ERROR:
                if (this.errorAudit) {
                    rc = LOG_WITHOUTPIPELINE;
                    // Errors include the pipeline for both ONERROR and LOGALWAYS, while begin and
                    // end include it only for LOGALWAYS.
                    if ((this.docAudit == PIPELINE_LOGALWAYS)
                            || (this.docAudit == PIPELINE_ONERROR)) {
                        rc = LOG_WITHPIPELINE;
                    }
                } else {
                    rc = LOG_NONE;
                }
                break;
            // Retries depend only on the error flag and never carry the pipeline, whatever the
            // document audit value.
            case STATE_RETRY:
                if (this.errorAudit) {
                    rc = LOG_WITHOUTPIPELINE;
                } else {
                    rc = LOG_NONE;
                }
                break;
            default:
                rc = LOG_NONE;
        }
        return rc;
    }
}
