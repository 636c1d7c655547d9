package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.security.Util;
import com.wm.util.Base64;
import com.wm.util.EncUtil;
import com.wm.util.JournalLogger;
import com.wm.util.Values;

/**
 * NSTrigger represents triggers in the Namespace.
 *
 */
public abstract class NSTrigger extends NSNode implements AuditableNSNode
{
    /** @see #TYPE */
    public static final String TYPE_KEY = "webMethods/trigger";
    public static NSType TYPE = new NSType(TYPE_KEY);

    /** The trigger instance type of this trigger. */
    NSTriggerType triggerType;

    public static final String KEY_NST_TYPE = "trigger_type";

    public static final long DEFAULT_DELAY_INTERVAL = 10000;

    public static final int FAILURE_ACTION_THROW_EXCEPTION = 0;
    public static final int FAILURE_ACTION_SUSPEND_AND_NACK = 1;


    /**
     * Serialized mode default values
     */

    /** DEFAULT ON REDELIVERY FAILURE ACTION */
    public static final int DEFAULT_REDELIVERY_FAILURE_ACTION = FAILURE_ACTION_THROW_EXCEPTION;

    /** DEFAULT JOIN TIMEOUT */
    public static final long DEFAULT_JOIN_TIMEOUT          = 24 * 60 * 60 * 1000L;  // 1 DAY

    /** DEFAULT maximum redelivery attempts on receiving RETRY doc from a trigger */
    public static final int DEFAULT_DELIVERY_MAX   = 5;


    /**
     * Concurrent mode default values
     */

    /** DEFAULT Backend's pre-fetch max limit */
    public static final int DEFAULT_DOC_PREFETCH_MAX = 10;
    /** DEFAULT Backend's pre-fetch min limit */
    public static final int DEFAULT_DOC_PREFETCH_MIN = 4;

    /** DEFAULT Trigger Max Worker Threads */
    public static final int DEFAULT_MAX_CONCURRENT_THREADS     = 10;

    /** Join timeout value meaning never */
    public static final int JOIN_TIMEOUT_NEVER          = -1;

    /** Timeout value meaning never */
    public static final int NEVER_TIMEOUT          = -1;

    /** DEFAULT Resolution History TTL defaults to 2 hours */
    public static final long DEFAULT_RESOLUTION_HISTORY_TTL = 2 * 60 * 60 * 1000L;

    /**
     * Default size of doc batch to be acknowledged via transport
     * acknowledgements.
     */
    public static final int DEFAULT_TRANSPORT_ACK_SIZE = 1;

    /**
     * Key to store the name of the user under whose credentials the trigger
     * will be executed
     */
    public static final String KEY_EXECUTE_USER = "executeUser";

    /**
     * Default value of KEY_EXECUTE_USER. This determines that the default
     * user is Administrator
     */
    public static final String DEFAULT_USER = "Administrator";

    protected boolean isConcurrent;
    protected int ordering;
    protected int auditOption;
    protected AuditSettings auditSettings;
    protected int deliveryMax;
    protected long redeliveryDelay;
    protected int redeliveryFailureAction;
    protected NSName resourceMonitoringSvcName;
    protected boolean canDeliver;
    protected boolean canExecute;
    protected boolean initialized;
    protected long joinTimeout;
    protected int maxConcurrentThreads;
    protected boolean inDoubtDetection;
    protected boolean resolveWithHistory;
    protected long resolutionHistoryTTL;
    protected NSName resolverSvcName;
    protected String uniqueId;
    protected boolean serialSuspendOnError;
    protected String executeUser;


    protected NSTrigger( Namespace ns, IData data, NSTriggerType triggerType )
    {
        super( ns, data );
        this.triggerType = triggerType;
    }

    protected void init()
    {
        // Runs once; later calls keep the values already set, including any read from data.
        if (initialized)
        {
            return;
        }
        else
        {
            // set local default values for new trigger
            serialSuspendOnError = false;
            isConcurrent = false;
            ordering = 0;
            auditOption = 0;
            auditSettings = new AuditSettings();
            deliveryMax = DEFAULT_DELIVERY_MAX;
            redeliveryDelay = DEFAULT_DELAY_INTERVAL;
            joinTimeout = DEFAULT_JOIN_TIMEOUT;
            maxConcurrentThreads = DEFAULT_MAX_CONCURRENT_THREADS;
            inDoubtDetection = false;
            resolveWithHistory = false;
            resolutionHistoryTTL = DEFAULT_RESOLUTION_HISTORY_TTL;
            resolverSvcName = null;
            // The id is derived from the node name, so it is null if the name is not set yet.
            uniqueId = generateUniqueId();
            initialized = true;
        }
    }


    /**
     * Get the trigger's trigger type.
     *
     * @return The trigger's trigger type.
     */
    public NSTriggerType getTriggerType()
    {
        return triggerType;
    }


    /**
     * Set the trigger's trigger type.
     */
    public void setTriggerType( NSTriggerType triggerType )
    {
        this.triggerType = triggerType;
    }

    public boolean getDeliveryEnabled()
    {
        return canDeliver;
    }

    public void setDeliveryEnabled( boolean  flag )
    {
        canDeliver = flag;
    }

    public boolean getExecuteEnabled()
    {
        return canExecute;
    }

    public void setExecuteEnabled( boolean flag )
    {
        canExecute = flag;
    }

    public boolean getSerialSuspendOnError()
    {
        return serialSuspendOnError;
    }

    public void setSerialSuspendOnError( boolean flag )
    {
        this.serialSuspendOnError = flag;
    }

    public long getJoinTimeout()
    {
        return joinTimeout;
    }

    public void setJoinTimeout( long timeout )
    {
        this.joinTimeout = timeout;
    }

    public int getMaxConcurrentThreads()
    {
        return maxConcurrentThreads;
    }

    public void setMaxConcurrentThreads( int maxConcurrent )
    {
        this.maxConcurrentThreads = maxConcurrent;
    }

    public boolean allowsConcurrent()
    {
        return this.isConcurrent;
    }

    // *** Implementation of AuditableNSNode interface ***

    /**
     * Gets the audit option to be used for this NSNode.
     *
     * @return 0 to indicate audit at Package level
     *         1 to indicate audit at node level
     */
    public int getAuditOption()
    {
        return auditOption;
    }

    /**
     * Sets the audit option to be used for this NSNode.
     *
     * @param option 0 to indicate audit at Package level
     *        1 to indicate audit at node level
     */
    public void setAuditOption(int option)
    {
        // Values outside 0 to 1 fall back to 0, the package level option.
        auditOption = (option < 0 || option > 1) ?
            0 : option;
    }

    /**
     * Gets the audit setting(s) to be used specifically for this NSNode.
     */
    public AuditSettings getAuditSettings()
    {
        return auditSettings;
    }

    /**
     * Merges the contents of the given AuditSettings object into the AuditSettings
     * associated with this  NSNode.
     *  @return true  if successful
     *      false if failed in resolving to defaults
     */
    public boolean setAuditSettings(AuditSettings as)
    {
        // Merges into the existing settings object instead of replacing it; the result reports
        // whether defaults could be resolved.
        return auditSettings.setFromAuditSettings(as);
    }

    /**
     * Get the trigger's redelivery attempts
     *
     * @return the trigger's redelivery attempts
     */
    public int getMaxDeliveryAttempts()
    {
        return deliveryMax;
    }


    /**
     * Set the trigger's redelivery Max attempts
     *
     * @param maxRedeliveryAttempts redelivery attempts.
     */
    public void setMaxDeliveryAttempts(int maxRedeliveryAttempts)
    {
        this.deliveryMax = maxRedeliveryAttempts;
    }


    /**
     * Get the trigger's redeliveryDelay
     *
     * @return the trigger's redeliveryDelay
     */
    public long getRedeliveryDelay()
    {
        return redeliveryDelay;
    }


    /**
     * Set the trigger's redeliveryDelay
     *
     * @param redeliveryDelay redelivery delay
     */
    public void setRedeliveryDelay(long redeliveryDelay)
    {
        this.redeliveryDelay = redeliveryDelay;
    }

    /**
     * Get the trigger's redelivery failure Action
     *
     * @return the trigger's redelivery failure action
     */
    public int getRedeliveryFailureAction()
    {
        return redeliveryFailureAction;
    }

    /**
     * Set the trigger's redelivery failure action
     *
     * @param redeliveryFailureAction redelivery failure action : throwException/suspendResourceAndNAck
     */
    public void setRedeliveryFailureAction(int redeliveryFailureAction)
    {
        this.redeliveryFailureAction = redeliveryFailureAction;
    }

    /**
     * Get "SuspendResumeTask" service name
     *
     * @return "SuspendResumeTask" service name
     */
    public NSName getResourceMonitoringSvcName()
    {
        return resourceMonitoringSvcName;
    }

    /**
     * Set "SuspendResumeTask" service name
     *
     * @param resourceMonitoringSvcName "SuspendResumeTask" service name
     */
    public void setResourceMonitoringSvcName(NSName resourceMonitoringSvcName)
    {
        this.resourceMonitoringSvcName = resourceMonitoringSvcName;
    }

    /**
     * Get mode: 0/1/2
     *
     * @return mode: 0/1/2
     */
    public int getOrderingMode()
    {
        return ordering;
    }


    /**
     * Set mode: 0/1/2
     *
     * @param mode mode: 0/1/2
     */
    public void setOrderingMode(int mode)
    {
        // Values outside NONE to BY_DOC_TYPE (0 to 2) fall back to NONE.
        if ((mode < OrderingMode.NONE) || (mode > OrderingMode.BY_DOC_TYPE))
        {
            mode = OrderingMode.NONE;
        }

        this.ordering = mode;
    }

    /**
     * set flag whether concurrent
     *
     * @param flag flag
     */
    public void setConcurrent(boolean flag)
    {
        this.isConcurrent = flag;
    }


    /**
     * set flag whether to check in-doubt
     *
     * @param flag flag
     */
    public void setInDoubtDetection(boolean flag)
    {
        this.inDoubtDetection = flag;
    }


    /**
     * get flag whether to check in-doubt
     *
     * @return flag
     */
    public boolean getInDoubtDetection()
    {
        return this.inDoubtDetection;
    }

    /**
     * get the flag whether resolution with history is done
     *
     * @return <CODE>true</CODE> if resolution is done using history
     */
    public boolean getResolveWithHistory()
    {
        return this.resolveWithHistory;
    }

    /**
     * set resolution with history with ttl
     *
     * @param flag flag
     * @param ttl ttl value
     */
    public void setResolveWithHistory(boolean flag, long ttl)
    {
        this.resolveWithHistory = flag;
        this.resolutionHistoryTTL = ttl;
    }

    /**
     * get the ttl value
     *
     * @return ttl value
     */
    public long getResolutionHistoryTTL()
    {
        return this.resolutionHistoryTTL;
    }

    /**
     * set resolution with history
     *
     * @param flag flag
     */
    public void setResolveWithHistory(boolean flag)
    {
        this.resolveWithHistory = flag;
    }

    /**
     * set ttl value
     *
     * @param ttl ttl value
     */
    public void setResolutionHistoryTTL(long ttl)
    {
        this.resolutionHistoryTTL = ttl;
    }

    /**
     * set service to use to resolve in-doubt docs
     *
     * @param name service name
     */
    public void setResolverServiceName(NSName name)
    {
        this.resolverSvcName = name;
    }


    /**
     * get service to use to resolve in-doubt docs
     *
     * @return service name
     */
    public NSName getResolverServiceName()
    {
        return this.resolverSvcName;
    }


    /**
     * get unique id
     *
     * @return unique id
     */
    public String getUniqueId()
    {
        return this.uniqueId;
    }

    public String getExecuteUser()
    {
        return executeUser;
    }

    public void setExecuteUser(String executeUser)
    {
        this.executeUser = executeUser;
    }

    /**
     * Get the node values for this trigger
     *
     * @return Node values.
     * @see com.wm.util.coder.ValuesCodable;
     */
    public Values getValues()
    {
        IData localInfo = getAsData();
        return Values.use( localInfo );
    }

    /**
     * Set the node values for this trigger
     *
     * @param vals Node value.
     * @see com.wm.util.coder.ValuesCodable;
     */
    public void setValues( Values vals )
        {
        super.setValues( vals );
        // The same Values object is read again through its IData view to pick up the trigger
        // settings stored under the trigger key.
        setFromData( vals.getIData() );
    }


    /**
     * Get this trigger as an IData.
     *
     * @return The IData representing this trigger.
     * @see com.wm.data.IDataPortable;
     */
    public IData getAsData()
    {
        IData data = super.getAsData();

        // A trigger with no type is written out as a broker trigger, and the type is kept on this
        // object from then on.
        if( triggerType == null ) {
            triggerType = NSTriggerType.create(NSTriggerType.BROKER_TRIGGER);
        }
        triggerType.setData(data.getCursor());

        IData localInfo = IDataFactory.create();
            IDataCursor dc = localInfo.getCursor();

            // Every setting is stored as a String, which setFromData relies on when it casts and
            // parses each value.
            dc.insertAfter(KEY_SERIAL_AUTO_SUSPEND_MODE, String.valueOf(serialSuspendOnError));

            dc.insertAfter(KEY_CONCURRENCY, String.valueOf(isConcurrent));
            dc.insertAfter(KEY_ORDERING, String.valueOf(ordering));
            dc.insertAfter(NSTrigger.KEY_AUDIT_OPTION, String.valueOf(auditOption));
            dc.insertAfter(NSTrigger.KEY_AUDIT_SETTINGS, auditSettings.getAsData());

            // Store Redelivery Options
            IData redelivery = IDataFactory.create();
                IDataCursor dc1 = redelivery.getCursor();
                dc1.insertAfter(KEY_REDELIVERY_MAX, String.valueOf(deliveryMax));
                dc1.insertAfter(KEY_REDELIVERY_INTERVAL, String.valueOf(redeliveryDelay));
                dc1.insertAfter(KEY_REDELIVERY_FAILURE_ACTION, String.valueOf(redeliveryFailureAction));

                if(resourceMonitoringSvcName != null)
                {
                    dc1.insertAfter(KEY_REDELIVERY_TASK_SVCNAME, resourceMonitoringSvcName.getFullName());
                }

                // The redelivery cursor is closed before the nested IData is attached to the outer
                // record.
                dc1.destroy();
            dc.insertAfter(KEY_REDELIVERY, redelivery);


            dc.insertAfter(KEY_JOIN_TIMEOUT, String.valueOf(joinTimeout));
            dc.insertAfter(KEY_MAX_CONCURRENT_THREADS, String.valueOf(maxConcurrentThreads));

            dc.insertAfter(KEY_IN_DOUBT_DETECTION, String.valueOf(inDoubtDetection));
            dc.insertAfter(KEY_RESOLVE_WITH_HISTORY, String.valueOf(resolveWithHistory));
            dc.insertAfter(KEY_RESOLUTION_HISTORY_TTL, String.valueOf(resolutionHistoryTTL));
            if (resolverSvcName != null)
            {
                dc.insertAfter(KEY_RESOLVER_SVCNAME, resolverSvcName.getFullName());
            }
            dc.insertAfter(KEY_UNIQUE_ID, uniqueId);
            // executeUser may be null here; setFromData turns a null value into DEFAULT_USER when
            // reading it back.
            dc.insertAfter(KEY_EXECUTE_USER, executeUser);
            dc.destroy();

        dc = data.getCursor();
        dc.insertAfter(KEY_TRIGGER, localInfo);
        dc.destroy();
        return data;
    }


    /**
     * Fill this trigger.
     *
     * @param data The trigger settings.
     * @see com.wm.data.IDataPortable;
     */
    public void setFromData(IData data)
    {
        // Defaults are set before reading, so any key missing below keeps its default value.
        init();

        if( data == null ) {
            return;
        }

        super.setFromData(data);

        // A missing type is written back into the caller's data as a broker trigger, so the input
        // IData is changed.
        String trigType = IDataUtil.getString(data.getCursor(), NSTriggerType.KEY_NST_TYPE);
        if(trigType == null) {
            //Create a type and set it.
            trigType = NSTriggerType.BROKER_TRIGGER;
            IDataUtil.put(data.getCursor(), NSTriggerType.KEY_NST_TYPE, trigType);
            setTriggerType(NSTriggerType.create(trigType));
        }

        // Replaced every time, so audit settings from an earlier load are dropped even if this
        // data holds none.
        auditSettings = new AuditSettings();

        IDataCursor dc = data.getCursor();
        if( !dc.first( KEY_TRIGGER ))
        {
            // Without the nested trigger record, every field keeps its value from init or from an
            // earlier load.
            return;
        }

        // The value is cast without a check; a non-IData value under the trigger key throws
        // ClassCastException.
        IData localInfo = (IData) dc.getValue();
        dc.destroy();

        dc = localInfo.getCursor();
            if( dc.first( KEY_SERIAL_AUTO_SUSPEND_MODE ) && (dc.getValue() != null) )
                serialSuspendOnError = Boolean.parseBoolean((String)dc.getValue());

            if( dc.first( KEY_CONCURRENCY ) && (dc.getValue() != null) )
                isConcurrent = Boolean.parseBoolean((String)dc.getValue());
            else
                isConcurrent = false;

            if( dc.first( KEY_ORDERING ) && (dc.getValue() != null) )
                ordering = Integer.parseInt((String)dc.getValue());
            else
                ordering = NSTrigger.OrderingMode.NONE;

            if( dc.first( KEY_AUDIT_OPTION ) && (dc.getValue() != null) )
                auditOption = Integer.parseInt((String)dc.getValue());
            else
                auditOption = 0;

            if( dc.first( NSTrigger.KEY_AUDIT_SETTINGS ) && (dc.getValue() != null) )
                auditSettings.setFromData((IData)dc.getValue());

            // Retrieve Redelivery Options
            if( dc.first( KEY_REDELIVERY ))
            {
                IData redeliveryInfo = (IData)dc.getValue();
                IDataCursor dc1 = redeliveryInfo.getCursor();
                    if( dc1.first( KEY_REDELIVERY_MAX ) && (dc1.getValue() != null) )
                        deliveryMax = Integer.parseInt((String)dc1.getValue());
                    else
                        deliveryMax = DEFAULT_DELIVERY_MAX;

                    if( dc1.first( KEY_REDELIVERY_INTERVAL ) && (dc1.getValue() != null) )
                        redeliveryDelay =  Long.parseLong((String)dc1.getValue());
                    else
                        redeliveryDelay = DEFAULT_DELAY_INTERVAL;

                    if( dc1.first( KEY_REDELIVERY_FAILURE_ACTION ) && (dc1.getValue() != null) )
                        redeliveryFailureAction = Integer.parseInt((String)dc1.getValue());
                    else
                        redeliveryFailureAction = DEFAULT_REDELIVERY_FAILURE_ACTION;

                    if( dc1.first( KEY_REDELIVERY_TASK_SVCNAME ) && (dc1.getValue() != null) )
                        resourceMonitoringSvcName = NSName.create((String)dc1.getValue());
                    else
                        resourceMonitoringSvcName = null;
                dc1.destroy();
            }

            if( dc.first( KEY_JOIN_TIMEOUT) && (dc.getValue() != null) )
                joinTimeout = Long.parseLong((String)dc.getValue());
            else
                joinTimeout = DEFAULT_JOIN_TIMEOUT;

            // Must follow the concurrency read above, since the thread count depends on that flag.
            if(isConcurrent)
            {
                if( dc.first( KEY_MAX_CONCURRENT_THREADS ) && (dc.getValue() != null) )
                    maxConcurrentThreads = Integer.parseInt((String)dc.getValue());
                else
                   maxConcurrentThreads = DEFAULT_MAX_CONCURRENT_THREADS;
            }
            else
            {
                // A non-concurrent trigger runs with a single thread.
                maxConcurrentThreads = 1;
            }

           if( dc.first( KEY_IN_DOUBT_DETECTION) && (dc.getValue() != null) )
                inDoubtDetection = Boolean.parseBoolean((String)dc.getValue());
           else
               inDoubtDetection = false;

           if( dc.first( KEY_RESOLVE_WITH_HISTORY) && (dc.getValue() != null) )
                resolveWithHistory = Boolean.parseBoolean((String)dc.getValue());
           else
               resolveWithHistory = false;

           if( dc.first( KEY_RESOLUTION_HISTORY_TTL) && (dc.getValue() != null) )
                resolutionHistoryTTL = Long.parseLong((String)dc.getValue());
           else
               resolutionHistoryTTL = DEFAULT_RESOLUTION_HISTORY_TTL;

           if( dc.first( KEY_RESOLVER_SVCNAME) && (dc.getValue() != null) )
                resolverSvcName = NSName.create((String)dc.getValue());
           else
               resolverSvcName = null;

           // A stored id is kept so that renaming the trigger does not change it; only a missing
           // id is derived from the current name.
           if( dc.first( KEY_UNIQUE_ID) && (dc.getValue() != null) )
           {
                uniqueId = (String)dc.getValue();
           }
           else
           {
               uniqueId = generateUniqueId();
           }

           if( dc.first( KEY_EXECUTE_USER ) && ( dc.getValue() != null ) )
           {
               executeUser = ( String ) dc.getValue();
           }
           else
           {
               executeUser = DEFAULT_USER;
           }
        dc.destroy();
    }


    /**
     * Regenerate the Unique ID for this trigger
     */
    public void regenerateUniqueId()
    {
        uniqueId = generateUniqueId();
    }

    /**
     * Generate the unique id for this trigger
     */
    protected String generateUniqueId()
    {
        try
        {
            NSName triggerName = this.getNSName();
            if (triggerName == null)
            {
                return null;
            }
            // The id is the Base64 text of a digest of the full name in network bytes, so the same
            // name always gives the same id.
            return new String(Base64.encode(Util.getDigest(EncUtil.getNetBytes(triggerName.getFullName()))));
        }
        catch (NullPointerException npe)
        {
            //Trigger name is not set yet.
        }
        catch (Exception e)
        {
            JournalLogger.logCritical(5, JournalLogger.FAC_NS, e.getMessage());
        }
        return null;
    }


    //TRIGGER KEYS
    public static final String KEY_TRIGGER = "trigger";
    public static final String KEY_CONCURRENCY = "concurrent";
    public static final String KEY_ORDERING = "ordering";
    public static final String KEY_AUDIT_OPTION = "auditOption";
    public static final String KEY_AUDIT_SETTINGS = "auditSettings";
    public static final String KEY_REDELIVERY = "redeliveryOptions";
    public static final String KEY_REDELIVERY_MAX = "max";
    public static final String KEY_REDELIVERY_INTERVAL = "delayInterval";
    public static final String KEY_DELIVERY_FLAG = "deliverEnabled";
    public static final String KEY_EXECUTE_FLAG = "executeEnabled";
    public static final String KEY_JOIN_TIMEOUT = "joinTimeout";
    public static final String KEY_MAX_CONCURRENT_THREADS = "maxConcurrentThreads";
    public static final String KEY_IN_DOUBT_DETECTION = "inDoubtDetection";
    public static final String KEY_RESOLVE_WITH_HISTORY = "resolveWithHistory";
    public static final String KEY_RESOLUTION_HISTORY_TTL = "resolutionHistoryTTL";
    public static final String KEY_RESOLVER_SVCNAME = "resolverSvcName";
    public static final String KEY_UNIQUE_ID = "uniqueId";

    public static final String KEY_SERIAL_AUTO_SUSPEND_MODE = "serialSuspendOnError";

    public static final String KEY_REDELIVERY_FAILURE_ACTION = "onRedeliveryFailure";

    /*
     * SuspendResumeTask's service name for trigger connection.
     */
    public static final String KEY_REDELIVERY_TASK_SVCNAME = "resumeTaskSvcName";

    /**
     * interface to track ordering mode constants
     */
    public interface OrderingMode
    {
        int NONE       = 0;
        int BY_PUBLISHER = 1;
        int BY_DOC_TYPE = 2;
    }
}
