package com.wm.app.b2b.client;

import com.softwareag.net.IPAddressUtil;
import com.softwareag.util.IDataMap;
import com.wm.app.b2b.client.resources.DeliveryExceptionBundle;
import com.wm.app.b2b.client.resources.InvalidRequestExceptionBundle;
import com.wm.app.b2b.client.resources.ServiceExceptionBundle;
import com.wm.app.b2b.util.tx.TXRmtJobMgr;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataPortable;
import com.wm.data.ValuesEmulator;
import com.wm.net.HttpURLConnection;
import com.wm.util.Base64;
import com.wm.util.Config;
import com.wm.util.JournalLogger;
import com.wm.util.ProxySettings;
import com.wm.util.Strings;
import com.wm.util.Values;
import com.wm.util.coder.Codable;
import com.wm.util.coder.Coder;
import com.wm.util.coder.IDataCoder;
import com.wm.util.coder.RPCBinCoder2;
import com.wm.util.resources.TXJobExceptionBundle;
import com.wm.util.tx.TXJob;
import com.wm.util.tx.TXJobException;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.lang.reflect.Method;
import java.net.URLConnection;
import java.security.InvalidKeyException;
import java.security.cert.CertificateException;
import java.util.Enumeration;
import java.util.Locale;

/*  Transactional Context */

public class TContext extends BaseContext implements Codable, IDataPortable {

   public static final int   TCNTXT0001        = 1;
   public static final int   TCNTXT0002        = 2;
   public static final int   TCNTXT0003        = 3;
   public static final int   TCNTXT0004        = 4;
   public static final int   TCNTXT0005        = 5;
   public static final int   TCNTXT0006        = 6;
   public static final int   TCNTXT0007        = 7;
   public static final int   TCNTXT0008        = 8;
   public static final int   TCNTXT0009        = 9;
   public static final int   TCNTXT0010        = 10;
   public static final int   TCNTXT0011        = 11;
   public static final int   TCNTXT0012        = 12;
   public static final int   TCNTXT0013        = 13;
   public static final int   TCNTXT0014        = 14;

   private static TXRmtJobMgr   jobMgr;
   private static boolean auditLog = false;

   private static String JobExceptionName =
      (new TXJobException("dummy")).getClass().getName();

   static Values MailErrMsg = new Values();

   static {
      MailErrMsg.put("Error", "No administrator configured");
   }

    public static void init()
      throws ServiceException {
      init((String)null,(String)null,null,null,false);
   }

   /**
    * Initialize the job manager for outgoing (outbound) jobs.
    * @param jobdir the directory used to store information about the status of each job.
    * @param logfile the file used to record messages from the job manager.
    * @exception ServiceException when the job manager cannot be started.
    */

   public static void init(String jobdir, String logfile)
      throws ServiceException {
      init(jobdir,logfile,null,null,false);
   }

   public static void init(String jobdir)
           throws ServiceException {
      init(jobdir,null,null,null,true);
    }

   public static void init(String jobdir, OutputStream logstream)
      throws ServiceException {
      init(jobdir,null,logstream,null,false);
   }

   public static void init(String jobdir, Writer logwriter)
      throws ServiceException {
      init(jobdir,null,null,logwriter,false);
   }

   private static void init(String jobdir, String logfile, OutputStream logstream, Writer logwriter, boolean audit)
      throws ServiceException {
      // The audit flag is kept in a static so that resetJobMgr later reinitialises the job manager
      // in the same mode.
      auditLog = audit;
      try {
         // Check for a disabled TContext
         String s = Config.getProperty("watt.tx.disabled");
         // Only a non-empty value is parsed, and Boolean parsing makes only "true" (in any case)
         // count as disabled. Returning here leaves jobMgr unset, so later calls fail in
         // checkEnabled with GD_DISABLED.
         if (s != null && s.length() != 0) {
            boolean isDisabled = new Boolean(s);
               if (isDisabled) {
                  return;
               }
         }

         // Check for a jobdir value in Config first
         String jobdirProp = Config.getProperty("watt.tx.jobdir");
         String logfileProp = Config.getProperty("watt.tx.logfile");

         // Use the jobdir value in Config, if it exists
         if (jobdirProp != null)
            TContext.jobdir = jobdirProp;

         // Or use the jobdir value specified in the parameter
         else {
            TContext.jobdir = jobdir;
            // The parameter is placed in Config only while the job manager starts up. It is
            // removed again near the end of this method when Config had no value of its own.
            Config.setProperty("watt.tx.jobdir",jobdir);
         }

         // With audit logging the job manager is built from the audit flag alone, and logfile
         // handling is skipped.
         if (auditLog) {
             jobMgr = TXRmtJobMgr.init(auditLog);
         }  
         
       else { // without audit logging, fall back to the log file when no stream or writer is given
         if (logstream != null || logwriter != null || auditLog) {
         } else {
            // Use the logfile value in Config, if it exists
            if (logfileProp != null)
               TContext.logfile = logfileProp;

            // Or use the logfile value in the parameter
            else {
               TContext.logfile = logfile;
               Config.setProperty("watt.tx.logfile",logfile);
            }
            
            // An existing, enabled job manager is kept. It is only replaced when it is absent or
            // disabled.
            if (jobMgr == null || (jobMgr != null && !jobMgr.enabled()))
               jobMgr = TXRmtJobMgr.init(logstream);
         }
       }

         // When a stream or writer is given, the job manager is built from it instead of from the
         // log file. A stream takes precedence over a writer.
         if (logstream != null) {
            TContext.logstream = logstream;
            if (jobMgr == null || (jobMgr != null && !jobMgr.enabled()))
               jobMgr = TXRmtJobMgr.init(logstream);
         }
         else if (logwriter != null) {
            TContext.logwriter = logwriter;
            if (jobMgr == null || (jobMgr != null && !jobMgr.enabled()))
               jobMgr = TXRmtJobMgr.init(logwriter);
         }
         
         // This undoes the temporary Config entries written above, so parameter values do not
         // persist in Config.
         if (logfileProp == null)
            Config.setProperty("watt.tx.logfile",null);
         if (jobdirProp == null)
            Config.setProperty("watt.tx.jobdir",null);

         mailto = Config.getProperty("watt.server.txMail");
         // Clearing the flag lets one new "disabled" mail go out after each init.
         sentMail = false;
      }
      catch (TXJobException e) {
         // The job manager's failure is logged and rethrown as a DeliveryException, so callers see
         // a single exception type.
         JournalLogger.logError(TCNTXT0001, JournalLogger.FAC_TCONTEXT, e);
         throw new DeliveryException(e);
      }
   }

   /**
    * Shuts down the job manager.
    */

    public static void shutdown() {
      TContext.shutdown(false);
    }

    /**
     * Errors during shutdown are only logged and never thrown.
     */
    public static void shutdown(boolean force) {
      try {
         TXRmtJobMgr.shutdown(force);
      }
      catch (TXJobException e) {
         JournalLogger.logError(TCNTXT0002, JournalLogger.FAC_TCONTEXT, e);
      }
   }

   public static void resetJobMgr()
      throws ServiceException {
      resetJobMgr(null, null, null, null);
   }

   public static void resetJobMgr(String jobdir, String logfile)
      throws ServiceException {
      resetJobMgr(jobdir, logfile, null, null);
   }

   public static void resetJobMgr(String jobdir, String logfile, OutputStream logstream)
      throws ServiceException {
      resetJobMgr(jobdir, logfile, logstream, null);
   }

   public static void resetJobMgr(String jobdir, String logfile, Writer logwriter)
      throws ServiceException {
      resetJobMgr(jobdir, null, null, logwriter);
   }

   /**
    * Only a disabled or absent job manager may be reset. An enabled one is refused, so running
    * jobs are not torn down under their users.
    */
   private static void resetJobMgr(String jobdir, String logfile, OutputStream logstream, Writer logwriter)
      throws ServiceException {
      try {
         if (jobMgr != null && jobMgr.enabled()) {
            JournalLogger.logCritical(TCNTXT0003, JournalLogger.FAC_TCONTEXT);
            throw new ServiceException(ServiceExceptionBundle.class,
                                       ServiceExceptionBundle.SVC_UNABLE_RESET_JOBMGR_ENABLED,
                                       "");
         }
         else {
            // The old manager is shut down with force before init runs again, using the audit mode
            // of the last init.
            TXRmtJobMgr.shutdown(true);
            init(jobdir,logfile,logstream,logwriter,auditLog);
            JournalLogger.logInfo(TCNTXT0004, JournalLogger.FAC_TCONTEXT);
         }
      }
      catch (TXJobException e) {
         JournalLogger.logError(TCNTXT0005, JournalLogger.FAC_TCONTEXT, e);
         throw new ServiceException(e);
      }
   }

   public static void resetLogFile()
      throws ServiceException {
         resetLogFile(null);
   }

   public static void resetLogFile(String logfile)
      throws ServiceException {
      try {
         // Throws GD_DISABLED before the job manager is touched, so a null jobMgr is never
         // dereferenced here.
         checkEnabled(jobMgr);
         jobMgr.resetLogFile(logfile);
      }
      catch (TXJobException e) {
         JournalLogger.logError(TCNTXT0006, JournalLogger.FAC_TCONTEXT, e);
         throw new ServiceException(e);
      }
   }

   public static void resetLogStream(OutputStream logstream)
      throws ServiceException {
      try {
         checkEnabled(jobMgr);
         jobMgr.resetLogStream(logstream);
      }
      catch (TXJobException e) {
         JournalLogger.logError(TCNTXT0007, JournalLogger.FAC_TCONTEXT, e);
         throw new ServiceException(e);
      }
   }

   public static void resetLogWriter(Writer logwriter)
      throws ServiceException {
      try {
         checkEnabled(jobMgr);
         jobMgr.resetLogWriter(logwriter);
      }
      catch (TXJobException e) {
         JournalLogger.logError(TCNTXT0007, JournalLogger.FAC_TCONTEXT, e);
         throw new ServiceException(e);
      }
   }

   public TContext(Values cx){
       super(cx);
   }

    public TContext(){
        super(RPC_BIN);
    }

   /**
    * Connects to the outbound Integration Server on the given host/port, using the supplied credentials.
    *
    * @param host the host of the outbound server.
    * @param port the port of the outbound server.
    * @param user the user to be used in authenticating.
    * @param pass the password to be used in authenticating.
    * @exception ServiceException when the connection cannot be established.
    */

   public void connect(String host, int port
                     , String user, String pass)
      throws ServiceException {
     String server = IPAddressUtil.concatHostAndPortString(host, port);
      connect(server,user,pass);
   }

   /**
    * A null server is rejected, and so is a second connect on the same context.
    */
   public void connect(String server, String user, String pass)
                      throws ServiceException {

        checkEnabled();

      if (null == server) {
        throw new InvalidRequestException(InvalidRequestExceptionBundle.class,
                                          InvalidRequestExceptionBundle.INVALID_SEVER_SETTING,
                                          "");
      }

        if (connected)
            throw new InvalidRequestException(InvalidRequestExceptionBundle.class,
                                              InvalidRequestExceptionBundle.ALREADY_CONNECTED,
                                              "");

        // Basic credentials are the Base64 of "user:pass"; for example, user "a" with pass "b"
        // encodes "a:b". With no user, any basicAuth already set is kept, and clusterConnect
        // depends on this.
        if (user != null && user.length() > 0)
          basicAuth = Base64.encode(Strings.cat(user,":",pass));

        this.server = server;
        // This access() is paired with release() in disconnect and finalize.
        this.jobMgr.access();
        lock();
        connected = true; // need to set this because of the call to invokeJob that follows ...
        unlock();
        // Resetting to -1 forces setClusterServers to query the server again; it returns early
        // whenever gNumHosts is non-negative.
        gNumHosts = -1;

      // Make sure Guaranteed Delivery is licensed
      validateLicense();

      //Check server's cluster config
      setClusterServers();
   }

    /**
     * Certificate-based connect is not supported by this class and always throws SVC_NOT_IMPL.
     */
    public void connect(String server, byte [] certificate)
      throws ServiceException {
        throw new ServiceException(ServiceExceptionBundle.class,
                                   ServiceExceptionBundle.SVC_NOT_IMPL,
                                   "");
    }

    public void connect(String server, String certificate)
      throws ServiceException {
        throw new ServiceException(ServiceExceptionBundle.class,
                                   ServiceExceptionBundle.SVC_NOT_IMPL,
                                   "");
    }
        

   /**
    * Disconnects from the outbound Integration Server.
    */

    public void disconnect() {
      // A context that never connected only releases the job manager.
      if (connected)
         cleanupSession();
      if (jobMgr != null)
         jobMgr.release();
    }

   /**
    * Starts a transaction consisting of a job ultimately destined for an inbound service.
    * This method returns a <code>tid</code> identifying the job.
    */

    public String startTx()
      throws ServiceException {
        return startTx(null, 0, 0);
    }

   /**
    * Starts a transaction consisting of a job ultimately destined for an inbound service,
    * with the given time to live.
    * This method returns a <code>tid</code> identifying the job.
    *
    * @param ttl the time to live for the job.
    */

    public String startTx(long ttl)
      throws ServiceException {
        return startTx(null, ttl, 0);
    }

   /**
    * Starts a transaction consisting of a job ultimately destined for an inbound service,
    * with the given time to live and number of retries.
    * This method returns a <code>tid</code> identifying the job.
    *
    * @param ttl the time to live for the job.
    * @param retries the number of retries.
    */

    public String startTx(long ttl, int retries)
      throws ServiceException {
        return startTx(null, ttl, retries);
    }

   /**
    * Starts a new transaction that follows another transaction.
    * This method returns a <code>tid</code> identifying the job.
    *
    * @param followTid the tid of the transaction to follow.
    */

    public String startTx(String followTid)
      throws ServiceException {
        return startTx(followTid, 0, 0);
    }

   /**
    * Starts a new transaction that follows another transaction, with the given time to live.
    * This method returns a <code>tid</code> identifying the job.
    *
    * @param followTid the tid of the transaction to follow.
    * @param ttl the time to live for the job.
    */

    public String startTx(String followTid, long ttl)
      throws ServiceException {
        return startTx(followTid, ttl, 0);
    }

   /**
    * Starts a new transaction that follows another transaction, with the given time to live
    * and number of retries.
    * This method returns a <code>tid</code> identifying the job.
    *
    * @param followTid the tid of the transaction to follow.
    * @param ttl the time to live for the job.
    * @param retries the number of retries.
    */

    public String startTx(String followTid, long ttl, int retries)
      throws ServiceException {

        // Order matters: the job manager must be enabled and the context connected before the
        // cluster lookup, which itself calls invokeJob.
        checkEnabled();
        checkConnection();
        setClusterServers();
        try {
            // The job is given a copy of this context's connection state (see cloneCodable), not
            // the context itself.
            return this.jobMgr.startJob(cloneCodable(), followTid, ttl, retries);
        }
        catch (TXJobException e) {
                JournalLogger.logError(TCNTXT0008, JournalLogger.FAC_TCONTEXT, e);
            throw new DeliveryException(e);
        }
    }

   /**
    * Performs a synchronous job: submits the supplied data to the given service,
    * then waits for and returns the output of the inbound service.
    *
    * @param tid the transactional identifier as returned by startTx().
    * @param ifc the interface containing the specified service.
    * @param svc the service to be invoked at the inbound server.
    * @param data the inputs to pass to the inbound service.
    * @return the outputs of the inbound service.
    * @exception ServiceException when the service cannot be invoked.
    */

    public Values invokeTx(String tid, String ifc, String svc, Values data)
      throws ServiceException {
      // A synchronous call is submit followed by a blocking retrieve on the same tid.
      checkEnabled();
      submitTx(tid, ifc, svc, data);
      return (retrieveTx(tid, true));
    }

   /**
    * Performs a synchronous job: submits the supplied data to the given service,
    * then waits for and returns the output of the inbound service.
    *
    * @param tid the transactional identifier as returned by startTx().
    * @param ifc the interface containing the specified service.
    * @param svc the service to be invoked at the inbound server.
    * @param data the inputs to pass to the inbound service.
    * @return the outputs of the inbound service.
    * @exception ServiceException when the service cannot be invoked.
    */

    public IData invokeTx(String tid, String ifc, String svc, IData data)
      throws ServiceException {
      checkEnabled();
      submitTx(tid, ifc, svc, data);
      return (retrieveIDTx(tid, true));
    }

   /**
    * Submits the given input to the inbound service using the given transaction (tid).
    *
    * @param tid the transactional identifier as returned by startTx().
    * @param ifc the interface containing the specified service.
    * @param svc the service to be invoked at the inbound server.
    * @param data the inputs to pass to the inbound service.
    * @exception ServiceException when the job cannot be submitted.
    */

    public void submitTx(String tid, String ifc, String svc, Values data)
      throws ServiceException {
        // Null data is passed through as null, not as an empty IData.
        IData id = null;
        if (data != null)
            id = data.getIData();
        submitTx(tid, ifc, svc, id);
    }

   /**
    * Submits the given input to the inbound service using the given transaction (tid).
    *
    * @param tid the transactional identifier as returned by startTx().
    * @param ifc the interface containing the specified service.
    * @param svc the service to be invoked at the inbound server.
    * @param data the inputs to pass to the inbound service.
    * @exception ServiceException when the job cannot be submitted.
    */

    public void submitTx(String tid, String ifc, String svc, IData data)
      throws ServiceException {
        checkEnabled();
        try {
            // Argument errors from the job manager surface as InvalidRequestException. Delivery
            // errors surface as DeliveryException.
            this.jobMgr.executeJob(tid, ifc, svc, data);
        }
        catch (TXJobException e) {
            throw new DeliveryException(e);
        } catch (IllegalArgumentException e) {
            throw new InvalidRequestException(e);
        }
    }

   /**
    * Sends the given input to the inbound service using the given transaction (tid).
    *
    * @param tid the transactional identifier as returned by startTx().
    * @param ifc the interface containing the specified service.
    * @param svc the service to be invoked at the inbound server.
    * @param data the inputs to pass to the inbound service.
    * @exception ServiceException when the job cannot be sent.
    */

    public void sendTx(String tid, String ifc, String svc, Values data)
      throws ServiceException {
        IData id = null;
        if (data != null)
            id = data.getIData();
        sendTx(tid, ifc, svc, id);
    }

   /**
    * Sends the given input to the inbound service using the given transaction (tid).
    *
    * @param tid the transactional identifier as returned by startTx().
    * @param ifc the interface containing the specified service.
    * @param svc the service to be invoked at the inbound server.
    * @param data the inputs to pass to the inbound service.
    * @exception ServiceException when the job cannot be sent.
    */

    public void sendTx(String tid, String ifc, String svc, IData data)
      throws ServiceException {
        checkEnabled();
        try {
            this.jobMgr.sendJob(tid, ifc, svc, data);
        }
        catch (TXJobException e) {
            throw new DeliveryException(e);
        } catch (IllegalArgumentException e) {
            throw new InvalidRequestException(e);
        }
    }

   /**
    * Blocks until the job completes, then retrieves the outputs of the inbound service.
    *
    * @param tid the transactional identifier.
    * @return the outputs of the inbound service.
    * @exception ServiceException when the results cannot be retrieved.
    */

    public Values retrieveTx(String tid)
      throws ServiceException {
      return (retrieveTx(tid, true));
    }

   /**
    * Blocks until the job completes, then retrieves the outputs of the inbound service.
    *
    * @param tid the transactional identifier.
    * @return the outputs of the inbound service.
    * @exception ServiceException when the results cannot be retrieved.
    */

    public IData retrieveIDTx(String tid)
      throws ServiceException {
      return (retrieveIDTx(tid, true));
    }

   /**
    * Retrieves the outputs of the inbound service, blocking depending on <code>block</code>.
    *
    * @param tid the transactional identifier.
    * @param block whether to wait for the job to return.
    * @return the outputs of the inbound service.
    * @exception ServiceException when the results cannot be retrieved.
    */

    public Values retrieveTx(String tid, boolean block)
      throws ServiceException {
        IData res = retrieveIDTx(tid,block);
        // A result that is not already a Values is wrapped with Values.use. Null stays null.
        if (res != null && !(res instanceof Values))
            return Values.use(res);
        return (Values) res;
    }

   /**
    * Retrieves the outputs of the inbound service, blocking depending on <code>block</code>.
    *
    * @param tid the transactional identifier.
    * @param block whether to wait for the job to return.
    * @return the outputs of the inbound service.
    * @exception ServiceException when the results cannot be retrieved.
    */

    public IData retrieveIDTx(String tid, boolean block)
      throws ServiceException {
        checkEnabled();
        IData data = null;
        try {
            data = this.jobMgr.retrieveJob(tid, block);
            // A result that carries an error is turned into an exception before it reaches the
            // caller.
            throwIfError(data);
            return data;
        }
        catch (TXJobException e) {
            // The numeric job status decides the exception type. Status 3 gives TXException, and
            // any other status gives DeliveryException.
            if (getTxStatusVal(tid) == TXJob.FAILED)
                throw new TXException(e);
            else
                throw new DeliveryException(e);
        } catch (IllegalArgumentException e) {
            throw new InvalidRequestException(e);
        }
    }

   /**
    * Ends the given transaction (job).
    *
    * @param tid the transactional identifier.
    * @exception ServiceException when the job cannot be ended.
    */

    public void endTx(String tid)
      throws ServiceException {
        checkEnabled();
        try {
            this.jobMgr.endJob(tid);
        }
        catch (TXJobException e) {
            throw new DeliveryException(e);
        }
    }

   /**
    * Restarts the given transaction (job).
    *
    * @param tid the transactional identifier.
    * @exception ServiceException when the job cannot be restarted.
    */

    public void restartTx(String tid)
      throws ServiceException {
        checkEnabled();
        try {
            this.jobMgr.restartJob(tid);
        }
        catch (TXJobException e) {
                JournalLogger.logError(TCNTXT0009, JournalLogger.FAC_TCONTEXT, e);
            throw new DeliveryException(e);
        } catch (IllegalArgumentException e) {
            throw new InvalidRequestException(e);
        }
    }

   /**
    * Gets the ids of the transactions (jobs) managed by the job manager.
    *
    * @return an enumeration of tids.
    * @exception ServiceException when the job manager is disabled.
    */

    public Enumeration getTxIds()
      throws ServiceException {
        checkEnabled();
        return (this.jobMgr.getJobIds());
    }

   /**
    * Returns the status of the given transaction (job).
    *
    * @param tid the transactional identifier.
    * @return the job status.
    * @exception ServiceException when the job manager is disabled.
    */

    public String getTxStatus(String tid)
      throws ServiceException {
        checkEnabled();
        return (this.jobMgr.getJobStatus(tid));
    }

   /**
    * Returns the numeric status of the given transaction (job).
    *
    * @param tid the transactional identifier.
    * @return the job status value.
    * @exception ServiceException when the job manager is disabled.
    */

    public int getTxStatusVal(String tid)
      throws ServiceException {
        checkEnabled();
        return (this.jobMgr.getJobStatusVal(tid));
    }

   /**
    * Returns the name/value pairs associated with the given transaction (job).
    *
    * @param tid the transactional identifier.
    * @return the data associated with the job.
    * @exception ServiceException when the job manager is disabled.
    */

    public Values getTxData(String tid)
      throws ServiceException {
        IData res = getTxIData(tid);
        if (res != null && !(res instanceof Values))
            return Values.use(res);
        return (Values) res;
    }

   /**
    * Returns the name/value pairs associated with the given transaction (job).
    *
    * @param tid the transactional identifier.
    * @return the data associated with the job.
    * @exception ServiceException when the job manager is disabled.
    */

    public IData getTxIData(String tid)
      throws ServiceException {
        checkEnabled();
        return (this.jobMgr.getJobData(tid));
    }

    public String getRemoteTxId(String tid)
      throws ServiceException {
        checkEnabled();
        return (this.jobMgr.getRmtTid(tid));
    }

    public String getChainedTxId(String tid)
      throws ServiceException {
        checkEnabled();
        return (this.jobMgr.getChainedWait(tid));
    }

    /**
     * Values adapter around the IData form. The input is unwrapped with getIData and the result is
     * rewrapped with Values.use.
     */
    public Values invokeJob(String ifc, String svc, Values data)
                    throws ServiceException, TXJobException {
        IData id = null;
        if (data != null)
            id = data.getIData();

        IData res = invokeJob(ifc,svc,id);
        if (res != null && !(res instanceof Values))
            return Values.use(res);
        return (Values) res;
    }

   public IData invokeJob(String ifc, String svc, IData data)
                    throws ServiceException, TXJobException {
      // Performs one HTTP round trip to the outbound server. Transport failures become
      // TXJobException, session and authorization failures become AccessException, and error
      // pipelines are converted by checkJobError.
      IData result = null;
      URLConnection uc = null;

      // check if information on cluster has been obtained
      if ((gNumHosts < 0) &&
            (!ifc.equals("wm.server") && !svc.equals("getServerNodes"))) {  // avoid a recursive call
              // Runs only while the cluster lookup has not yet succeeded, and only when the call
              // is neither on interface "wm.server" nor the "getServerNodes" service. Either match
              // alone skips it, which stops setClusterServers' own invokeJob from recursing.
              setClusterServers();
      }

        Coder       valCoder = null;
        IDataCoder idataCoder = null;

        // The coder must be either a Coder or an IDataCoder. Any other type fails the cast here,
        // before the try block, so the finally below does not run for it.
        Object coder = getCoder();
        if (coder instanceof Coder)
            valCoder = (Coder) coder;
        else
            idataCoder = (IDataCoder) coder;

        // True means the connection is disconnected on success. Every failure path sets it to
        // false so the connection is closed instead. The two AccessException paths leave it true.
        boolean releaseConn = true;

      try {
         uc = getURLConnection(ifc, svc);
         // The Authorization header is not sent when a fixed URI is in use.
         if (this.basicAuth != null && this.fixedUri == null)
            uc.setRequestProperty("Authorization", Strings.cat("Basic ", this.basicAuth));
        if (valCoder != null) {
            uc.setRequestProperty("Content-type", valCoder.getContentType());
            // The Coder API takes Values, so the IData is wrapped for encoding.
            valCoder.encode(uc.getOutputStream(),Values.use(data));
        }
        else {
            uc.setRequestProperty("Content-type", idataCoder.getContentType());
            idataCoder.encode(uc.getOutputStream(),data);
        }

            // pass the locale (Accept-Language) to the server
            if (locale != null)
                uc.setRequestProperty("Accept-Language",locale);
            else
                uc.setRequestProperty("Accept-Language",Locale.getDefault().toString()); // or the default locale of the jvm

            InputStream is = uc.getInputStream();

            if (valCoder != null)
                result = valCoder.decode(is);
            else
                result = idataCoder.decode(is);

            // A null decode means no usable reply. In a cluster this is reported as
            // SERVER_UNREACHABLE; otherwise it is reported as TXMGR_SERVER_UNREACHABLE with the
            // extra flag.
            if (result == null && this.isClusteredEnv()) {
                releaseConn = false;
                throw new TXJobException(TXJobExceptionBundle.class,
                                         TXJobExceptionBundle.TXJOB_SERVER_UNREACHABLE,
                                         "");
            }

            if (result == null) {
                 releaseConn = false;
                throw new TXJobException(TXJobExceptionBundle.class,
                                         TXJobExceptionBundle.TXJOB_TXMGR_SERVER_UNREACHABLE,
                                         "",
                                         true);
            }
      }
      catch (FileNotFoundException e) {
         releaseConn = false;
         throw new TXJobException(TXJobExceptionBundle.class,
                                  TXJobExceptionBundle.TXJOB_TXMGR_SERVER_UNREACHABLE,
                                  "",
                                  true);
        }
        catch (EOFException e) {
            releaseConn = false;
            throw new TXJobException(TXJobExceptionBundle.class,
                                     TXJobExceptionBundle.TXJOB_TXMGR_SERVER_UNREACHABLE,
                                     "",
                                     true);
        }
        catch (IOException e) {
            String msg = e.getMessage();
            // IOException messages are matched by text. An invalid session is cleaned up before
            // AccessException is thrown, so the next call does not reuse it.
            if (msg != null && msg.indexOf("Invalid Session") >= 0) {
                cleanupSession();
                throw new AccessException(e);
            }
            else if (msg != null && msg.indexOf("Authorization Required") >= 0)
                throw new AccessException(e);
            else {
                releaseConn = false;
                throw new TXJobException(TXJobExceptionBundle.class,
                                         TXJobExceptionBundle.TXJOB_TXMGR_INVOKE_ERROR,
                                         "",
                                         e,
                                         true);
         }
      }
        catch (RuntimeException re) {
            releaseConn = false;

        // isPipeBroken decides whether the runtime failure was a broken connection. If it was not,
        // the original exception is rethrown unchanged.
        boolean broken = isPipeBroken(ifc, svc); // check what the issue is

        // otherwise let the caller deal with the problem.
        if (this.isClusteredEnv() && broken)
                throw new TXJobException(TXJobExceptionBundle.class,
                                             TXJobExceptionBundle.TXJOB_SERVER_UNREACHABLE,
                                             "");
        else if (broken)
                throw new TXJobException(TXJobExceptionBundle.class,
                                             TXJobExceptionBundle.TXJOB_TXMGR_SERVER_UNREACHABLE,
                                             "",
                                         true);
        else
                throw re; // let the caller handle it.
            }
        finally {
            // Runs on every exit, including thrown exceptions, so the connection is always either
            // disconnected or closed and never left open.
            if (uc != null && uc instanceof HttpURLConnection) {

            if (releaseConn) // disconnect on success, otherwise close, but always set to null before continuing
                    ((HttpURLConnection)uc).disconnect();
            else
                    ((HttpURLConnection)uc).close();

                uc = null;
            }
        }

        // Error pipelines are checked only after the connection has been handled in finally.
        checkJobError(result); // if we got here, then there is no problem with the connection.

        return result;
    }

    public Values clusterInvokeJob(String ifc, String svc, Values data)
                                    throws ServiceException, TXJobException {
    IData id = null;
    if (data != null)
        id = data.getIData();

        IData res = clusterInvokeJob(ifc, svc, id);
        if (res != null && !(res instanceof Values))
                return Values.use(res);
        return (Values) res;
    }

    /**
     * Cluster routing is used only when the environment is clustered and redirection is allowed
     * (gAllowRedir not 0). Otherwise this is a single invokeJob.
     */
    public IData clusterInvokeJob(String ifc, String svc, IData data)
                                    throws ServiceException, TXJobException {

        if (this.isClusteredEnv() && this.gAllowRedir != NO_REDIR) {
            try {
                return clusterInvoke(this.getServers(), 6,
                                         ifc, svc, data);
            }
            catch (TXJobException txje) {
                // TXJobException and ServiceException pass through as they are. Anything else is
                // wrapped in TXJobException.
                throw txje;
            }
            catch (ServiceException se) {
                throw se;
            }
            catch (Exception e) {
                throw new TXJobException(e);
            }
        }

        return invokeJob(ifc, svc, data);
    }

    /**
     * Turns an error pipeline into an exception. Output with neither $errorInfo nor $errorType is
     * normal and returns untouched, as does null.
     */
    private void checkJobError(IData data) throws ServiceException, TXJobException{

        if (data == null)
            return;

        IDataCursor ic = data.getCursor();
        IData errorInfo = null;
        if (ic.first("$errorInfo"))
            errorInfo = (IData) ic.getValue();

        String errorType = null;
        if (ic.first("$errorType"))
            errorType = ic.getValue().toString();

        if (errorInfo == null && errorType == null) { // normal output
            ic.destroy();
            return;
        }

        String error = null;
        String locError = null;
        String redirServer = null;

        // look for error properties in the pipeline
        if (errorInfo == null) {
            error = ValuesEmulator.getString(data, "$error");
            locError = ValuesEmulator.getString(data, "$localizedError");
            redirServer = ValuesEmulator.getString(data, "$redirected");
        }
        else { // get error properties from the error info
            IDataCursor ie = errorInfo.getCursor();
            if (ie.first("$error"))
                error =  ie.getValue().toString();
            if (ie.first("$localizedError"))
                locError =  ie.getValue().toString();
            if (ie.first("$redirected"))
                redirServer = ie.getValue().toString();
            ie.destroy();
        }
        ic.destroy();

        // The order of checks matters. The embedded code is tested first, then a match on the
        // TXJobException class name (JobExceptionName), and everything else becomes a
        // ServiceException carrying the redirect server.
        if (error.indexOf("BAC.0006.0023") != -1)
            throw new TXJobException(error, true);
        else if (errorType.equals(JobExceptionName))
            throw new TXJobException(error, true);
        else // assume ServiceException or some other unknown server side runtime
                throw new ServiceException(error, locError, errorType,
                                           null, // exc, not propagate
                                           redirServer);
    }


    @Override
    protected void clusterCleanupConnection() {
        this.disconnect();
    }

    @Override
    protected void clusterDisconnect() {
        this.disconnect();
    }

    @Override
    protected int clusterConnect(String newServer, byte [] certAuth,
                                     String basicAuth, String sessionID) {

        // Returns 1 on success and 2 on any failure; no exception escapes.
        int result = 1;

        // Set before connect, which is called with a null user and so keeps this basicAuth rather
        // than re-encoding one.
        this.basicAuth = basicAuth;

        try {
        this.connect(newServer,null,null);
        }
        catch (ServiceException e) {
            result = 2;
        }
        catch(Exception e) {
            result = 2;
        }

        return result;
    }

    @Override
    protected Values clusterSvcInvoke(String ifc, String svc, Values in)
                    throws Exception {
        IData id = null;
        if (in != null)
            id = in.getIData();

        IData res = clusterSvcInvoke(ifc, svc, id);
        if (res != null && !(res instanceof Values))
                return Values.use(res);
        return (Values) res;
    }

    @Override
    protected IData clusterSvcInvoke(String ifc, String svc, IData in)
                    throws Exception {

        // Only the failures listed below are turned into cmresult codes. Everything else is
        // rethrown to the caller.
        IData result;

        // on connection failure or redirect, returns an IData with
        //            cmresult -- "3" when the connection is broken, "4" when redirected
        //            cmresultStr -- the redirect server when cmresult is "4"
        try {
            result = this.invokeJob(ifc, svc, in);
        } catch (TXJobException e) {
            result = IDataFactory.create(2);

            // A TXJobException without a message cannot be classified, so it is rethrown.
            if (e.getMessage() == null)
                throw e;
            else {
                // The match is case-insensitive: toString is lowercased and compared against
                // lowercase phrases, including exception class names.
                String exactError = e.toString().toLowerCase();
                if (exactError.indexOf("server unreachable") != -1 ||
                        exactError.indexOf("connection reset") != -1 ||
                        exactError.indexOf("connection closed") != -1 ||
                        exactError.indexOf("java.net.connectionexception") != -1 ||
                        exactError.indexOf("java.net.socketexception") != -1 ||
                        exactError.indexOf("connection refused") != -1)
                        ValuesEmulator.put(result,"cmresult", Integer.toString(3));
                else
                        throw e;
            }
        } catch (ServiceException e) {
            if (e.getMessage() == null)
                throw e;
            else {
                String exactError = e.toString();

                result = IDataFactory.create(2);
                // This match is case-sensitive. A redirect with no target server is treated like a
                // broken connection (3); one with a target gives 4 and the server name.
                if (exactError.indexOf("Redirected") != -1) {
                    String redirSrv = e.getRedir();
                    if (redirSrv == null)
                        ValuesEmulator.put(result,"cmresult", Integer.toString(3));
                    else {
                        ValuesEmulator.put(result,"cmresult",Integer.toString(4));
                        ValuesEmulator.put(result,"cmresultStr",redirSrv);
                    }
                }
                else // throw back to caller
                        throw e;
            }
        }

        return result;
    }

    @Override
    protected void clusterAbort() throws Exception {
        // Always throws, so an aborted cluster attempt surfaces as TXMGR_SERVER_UNREACHABLE.
        throw new TXJobException(TXJobExceptionBundle.class,
                                     TXJobExceptionBundle.TXJOB_TXMGR_SERVER_UNREACHABLE,
                                     "",
                                     true);
    }

   /**
    * Connecting fails with GD_NOT_LICENSED unless the server's LicenseInfo reports "Guaranteed
    * Delivery" as true. A missing entry counts as false.
    */
   private void validateLicense() throws ServiceException
   {
      Values in = new Values();
      Values out = null;

      try
      {
         out = invokeJob("wm.server.query", "getLicenseInfo", in);

         IDataMap licenseMap = new IDataMap(out.getValues("LicenseInfo"));
         boolean isLicensed = licenseMap.getAsBoolean("Guaranteed Delivery", Boolean.valueOf(false));

         if (!isLicensed)
         {
            throw new DeliveryException (DeliveryExceptionBundle.class,
                                       DeliveryExceptionBundle.GD_NOT_LICENSED,
                                       "");
         }
      }
      catch (TXJobException e)
      {
          JournalLogger.logError(TCNTXT0014, JournalLogger.FAC_TCONTEXT, e);
          throw new DeliveryException(e);
      }
   }

   private void setClusterServers() {
        // Skipped once gNumHosts is non-negative, which connect resets to -1.
        if (gNumHosts >= 0) // just in case
            return;

        Values out = null;
        Values in = new Values();
        int j;
        // Stays 2.0 when $version is missing or not a number.
        double serverVersion = 2.0; // default 2.0
        String s;

        // rpc2Ver starts at 4 for the lookup call itself; the reply may change it below.
        this.setRpc2Ver(4);

        // a failed lookup is retried once against the retry server, if any
        for (j=0; j < 2; ++j) {
            try {
                out = this.invokeJob("wm.server", "getServerNodes", in);
                setServers(out.getValues("$members"));
            } catch (TXJobException e) {
                if (j == 0 && gRetryServer != null) {
                    String temp = gRetryServer;
                    gRetryServer = server;
                    server = temp;
                    continue;
                }
                return;
            } catch (ServiceException e) {
                // A ServiceException clears the server list. Other failures leave the settings
                // unchanged and are only logged.
                setServers(null);
                return;
            } catch (Exception e) {
                JournalLogger.logError(TCNTXT0010, JournalLogger.FAC_TCONTEXT, e);
                return;
            }

            break;
        }

        // get server version for rpc_type setting
        s = out.getString("$version");
        if (s != null) {
            try {
                serverVersion = (Double.valueOf(s)).doubleValue();
            } catch (NumberFormatException e) {
                // do nothing
            }
        }

        // An unparsable $rpc2ver sets -1. With no $rpc2ver, a server at version 3.0 gets 6 and
        // others keep 4.
        s = out.getString("$rpc2ver");
        if (s != null) {
                int i;
                try {
                    i = Integer.parseInt(s);
                } catch(NumberFormatException e) {
                    i = -1;
                }
            this.setRpc2Ver(i);
        } else {
            if (serverVersion == 3.0)
                this.setRpc2Ver(6);
        }

        // check rpc type
        if (serverVersion >= 3.5 && rpc_type == RPC_BIN)
            rpc_type = RPC_IDAT;
        else if (serverVersion < 3.5 && rpc_type == RPC_IDAT)
            rpc_type = RPC_BIN; // shouldn't happen, but ...

        // set binVer
        if (serverVersion >= 4.0)
            this.setBinVer(2);
        else
            this.setBinVer(1);

   }

    private void checkEnabled()
      throws ServiceException {
        try{
            // Fetches the shared job manager on first use when this process never called init.
            if (jobMgr == null) {
                 synchronized (this) {
                     jobMgr = TXRmtJobMgr.get();
                 }
            }
            checkEnabled(jobMgr);
        }

        catch (TXJobException e) {
          JournalLogger.logError(TCNTXT0011, JournalLogger.FAC_TCONTEXT, e);
          throw new DeliveryException(e);
        }
    }

    private static void checkEnabled(TXRmtJobMgr jobMgr)
                throws TXJobException, DeliveryException {

         // Both absent and disabled managers are refused. The administrator mail goes out at most
         // once per init (see checkMail).
         if (jobMgr == null || !jobMgr.enabled()) {
            checkMail();
            JournalLogger.logError(TCNTXT0012, JournalLogger.FAC_TCONTEXT);
            throw new DeliveryException(DeliveryExceptionBundle.class,
                                        DeliveryExceptionBundle.GD_DISABLED,
                                        "");
          }
    }


    public void dumpJobs()
      throws ServiceException {
      for (Enumeration ids = this.getTxIds(); ids.hasMoreElements();) {
         String tid = (String)ids.nextElement();
         // Writes to standard output, one line per tid.
         System.out.println("Status for tid="+tid+" ("+this.getTxStatus(tid)+")");
      }
   }

   static boolean sentMail;
   static String mailto;
   static String logfile;
   static OutputStream logstream;
   static Writer logwriter;
   static String jobdir;

   /** the key and certificate files given to setSSLCertificates, applied again by updateCredentials */
   private String keyPath;
   private String[] certPaths;

   private static void checkMail() {
      // sentMail limits the notice to one mail until init clears the flag.
      if (!sentMail && mailto != null) {
         sendMail("Transaction Manager (Outbound Jobs) Disabled",
                  "Please examine and correct error(s) in the outbound logfile and then execute the 'wm.server.tx:resetOutbound' service.");
         sentMail = true;
      }
   }

   private static boolean sendMail(String subject, String body) {
      if (mailto == null)
         return false;
      try {
         // The server class is loaded by reflection, so this compiles and runs without it. Any
         // failure, including a missing class, is only logged at debug level.
         Class strCls, svrCls = Class.forName("com.wm.app.b2b.server.Server");
         strCls = Class.forName("java.lang.String");

         Class sig[] = {strCls,strCls,strCls,strCls};

         Method sndMethod = svrCls.getMethod("sendMail",sig);
         String mailFrom = "TContext";
         // The sender is "TContext@host", or plain "TContext" if the host name lookup fails.
         try {mailFrom += "@"+Config.getLocalHost().getHostName();} catch (Exception e) { JournalLogger.logError(9, JournalLogger.FAC_SERVERCORE); }
         Object[] args = {mailto,mailFrom,subject,body};

         sndMethod.invoke(null,args);
         JournalLogger.logDebugPlus(3, TCNTXT0013, JournalLogger.FAC_TCONTEXT, mailto, subject);
      }
      catch (Exception e) { JournalLogger.logDebugPlus(3, TCNTXT0013, JournalLogger.FAC_TCONTEXT, e); }
      return true;
   }

   /**
   * Releases the job manager held by this context (if any).
   */

   @Override
   protected void finalize() throws Throwable
   {
      // Releases the job manager reference taken by connect. disconnect also releases it.
      if (this.jobMgr != null)
         this.jobMgr.release();
   }

   /* Codable interface */

    private TContext cloneCodable() {
        // Snapshot handed to the job manager in startTx. The strings are copied and the server
        // list is cloned; certPaths is the same array, and gRetryServer is not carried over.
        TContext tc = new TContext();

        tc.rpc_type = this.rpc_type;
        tc.secure = this.secure;
        tc.connected = this.connected;
        tc.gAllowRedir = this.gAllowRedir;
        tc.gNumHosts = this.gNumHosts;
        tc.rpc2Ver = this.rpc2Ver;
        tc.binVer = this.binVer;
        tc.gMaxTries = this.gMaxTries;
        tc.server = (this.server != null ? new String(this.server) : null);
        tc.basicAuth = (this.basicAuth != null ? new String(this.basicAuth) : null);
        tc.fixedUri = (this.fixedUri != null ? new String(this.fixedUri) : null);

        tc.keyPath = this.keyPath;
        tc.certPaths = this.certPaths;

        Values val = getServers();
        if (val != null)
            tc.setServers((Values) val.clone());

        return tc;
    }

    /**
        *  "server", "basicAuth", "proxy", "secure", "connected", "rpcType", "fixedUri",  "rpc2Ver", "gAllowRedir", "gNumHosts", "gMaxTries", "gServers", "gRetryServer", "key", "certChain", "binVer"
        */
    @Override
    public String[] getValueKeys(){
        // These keys drive getValues and setValues, so a new persisted attribute needs a key here
        // plus a branch in both getValue and setValue.
        String[] s = {"server", "basicAuth", "proxy", "secure", "connected", "rpcType", "fixedUri",  "rpc2Ver", "gAllowRedir", "gNumHosts", "gMaxTries", "gServers", "gRetryServer", "key", "certChain", "binVer"};
        return s;
    }


    /**
        * Returns attributes for this object.
        *
        * @param key key of the attribute.
        * @return attribute of this object whose key is 'key'.
        */
    @Override
    public Object getValue(String key){

        if (key.equals("server"))
            return server;
        else if (key.equals("gRetryServer"))
            return gRetryServer;
        else if (key.equals("basicAuth"))
            return basicAuth;

        else if (key.equals("proxy")) {
            // Proxy settings come from system properties at encode time, not from this object. For
            // example, host "p" with port "8080" becomes a single host-and-port string, and
            // proxyAuth is the Base64 of "user:pass" with "" as the password when none is set.
            String proxy = (String) (System.getProperties().get("watt.net.proxyHost"));
            String proxyUser = (String) (System.getProperties().get("watt.net.proxyUser"));
            String proxyAuth = null;
            if (proxyUser != null && proxyUser.length() > 0) {
                String proxyPass = (ProxySettings.getHttpProxyPass() != null ?
                                                ProxySettings.getHttpProxyPass().toString() : "");
                proxyAuth = Base64.encode(Strings.cat(proxyUser,":",proxyPass));
            }
            Object o[][] = {{"proxy", proxy != null && proxy.length() > 0
                                          ? IPAddressUtil.concatHostAndPortString(
                                                proxy, System.getProperty("watt.net.proxyPort"))
                                          : null},
                            {"proxyAuth", proxyAuth}};
            return new Values(o);
        }

        else if (key.equals("secure"))
            return (secure ? "1" : "0");
        else if (key.equals("connected"))
            return (connected ? "1" : "0");
        else if (key.equals("rpcType")) {
            switch (rpc_type) {
            case RPC_XML:
                return (new Integer(2));
            case RPC_IDAT:
                return (new Integer(3));
            // Only 2 and 3 are kept as they are; every other rpc_type is reported as 1.
            default:
                // an invalid rpc_type is reported as type 1.
                return (new Integer(1));
            }
        } else if (key.equals("fixedUri"))
            return fixedUri;
        else if (key.equals("rpc2Ver"))
            return (Integer.toString(this.rpc2Ver));
        else if (key.equals("binVer"))
            return (Integer.toString(this.binVer));

        else if (key.equals("gAllowRedir"))
            return (Integer.toString(gAllowRedir));
        else if (key.equals("gNumHosts"))
            return (Integer.toString(gNumHosts));
        else if (key.equals("gMaxTries"))
            return (Integer.toString(gMaxTries));
        else if (key.equals("gServers")) {
            if (this.gServers == null)
                return null;

            // convert to a byte array.
            try {
                // The server list is stored as RPCBinCoder2 bytes. Any encoding failure yields
                // null instead of throwing.
                RPCBinCoder2 rpc = new RPCBinCoder2();
                return rpc.encodeToBytes(this.gServers);
            } catch(Exception e) {
                return null;
            }
        } else if (key.equals("key"))
            return this.keyPath;
        else if (key.equals("certChain"))
            return this.certPaths;

        return null;
    }

    /**
        * Sets attributes for this object.
        *
        * @param key key of the attribute
        * @param value value of the attribute
        */
    @Override
    public void setValue(String key,Object value){

        if (key.equals("server"))
            this.server = (String) value;
        else if (key.equals("gRetryServer"))
            this.gRetryServer = (String) value;

        else if (key.equals("basicAuth"))
            this.basicAuth = (String) value;
        else if (key.equals("proxy")) {
            // A null "proxy" entry in the map leaves the proxy unset. The stored proxyAuth is
            // decoded and split at its first colon.
            Values p = (Values) value;
            String proxy = (String) p.get("proxy");
            if (proxy != null) {
                String pa = (String) p.get("proxyAuth");
                String proxyAuth = Base64.decode(pa);
                setProxy(proxy, getUser(proxyAuth), getPass(proxyAuth));
            }
        }
        else if (key.equals("secure"))
            setSecure(((String) value).equals("1") ? true : false);
        else if (key.equals("connected")) {
            lock();
            this.connected = ((String) value).equals("1") ? true : false;
            unlock();
        } else if (key.equals("rpcType")) {
            this.setRPCType((Integer) value);
        } else if (key.equals("fixedUri"))
            this.setFixedUri((String) value);
        else if (key.equals("rpc2Ver"))
            try {
                // An unparsable rpc2Ver falls back to -1, and an unparsable binVer falls back to
                // 1. For the cluster counters below, parse failures leave the current value
                // unchanged.
                this.setRpc2Ver(Integer.parseInt((String) value));
            } catch(Exception e) {
                this.setRpc2Ver(-1);
            }
        else if (key.equals("binVer"))
            try {
                this.setBinVer(Integer.parseInt((String) value));
            } catch(Exception e) {
                this.setBinVer(1);
            }

        else if (key.equals("gAllowRedir"))
            try {
                this.gAllowRedir = Integer.parseInt((String) value);
            } catch(Exception e) {}
        else if (key.equals("gNumHosts"))
            try {
                this.gNumHosts = Integer.parseInt((String) value);
            } catch(Exception e) {}
        else if (key.equals("gMaxTries"))
            try {
                this.gMaxTries = Integer.parseInt((String) value);
            } catch(Exception e) {}
        else if (key.equals("gServers"))
            try {
                // Values that are not byte[] are ignored and keep the current server list.
                if (value != null && value instanceof byte[]) {
                    RPCBinCoder2 rpc = new RPCBinCoder2();
                    Values v = rpc.decodeFromBytes((byte[]) value);
                    this.setServers(v);
                }
            } catch(Exception e) {}
        else if (key.equals("key"))
            this.keyPath = (String) value;
        else if (key.equals("certChain"))
            this.certPaths = (String[]) value;
    }

    /**
         * Sets attributes for this object.
         *
         * @param v  A Value object containing key value pairs.
        */
    protected void setValues(Values v){
       String[] keys = getValueKeys();
       // Keys absent from v are passed on as null.
       for (int i=0; i<keys.length; i++)
           this.setValue(keys[i],v.get(keys[i]));
    }

    /**
         * Returns all the attributes in Values.
         * @return A Values object containing all the key value pairs.
         */
    protected Values getValues(){
       Values val = new Values();
       String[] keys = getValueKeys();
       for (int i=0; i<keys.length; i++)
           val.put(keys[i],getValue(keys[i]));
        return val;
    }

    /** IDataPortable interface **/
    @Override
    public IData getAsData()
    { return getValues().getIData(); }
    @Override
    public void setFromData(IData data)
    { setValues(Values.use(data)); }

    /**
        * Returns the user section of an encoded user/password string.
        *
        * @param userPass the string to be processed.
        * @return the user portion of the string.
        */
    private String getUser(String userPass) {
        // Splits at the first colon, so "u:p:q" gives user "u". With no colon the whole string is
        // the user; null or empty gives null.
        if (userPass == null || userPass.length() == 0) {
            return null;
        } else {
           int pos = userPass.indexOf(':');
           if (pos < 0) return userPass;
           return userPass.substring(0,pos);
        }
    }

    /**
        * Returns the password section of an encoded user/password string.
        *
        * @param userPass the string to be processed.
        * @return the password portion of the string.
        */
    private String getPass(String userPass) {
        if (userPass == null) {
            return "";
        } else {
           int pos = userPass.indexOf(':');
           // With no colon, or a colon as the last character, the result is "". Otherwise the
           // password is everything after the first colon, so "u:p:q" gives "p:q".
           if (pos < 0 || pos == (userPass.length()-1)) return "";
           try {
              return userPass.substring(pos+1);
           } catch (NumberFormatException e) {
              return "";
           }
        }
    }

     @Override
     public void setSSLCertificates(String keyPath, String[] certPaths)
        throws CertificateException, IOException, InvalidKeyException {
        // The paths are remembered so that updateCredentials can reapply them and the "key" and
        // "certChain" attributes can carry them.
        this.keyPath = keyPath;
        this.certPaths = certPaths;

        super.setSSLCertificates(keyPath, certPaths);
    }


    public void updateCredentials()
        throws ServiceException {
        try {
            // Reapplies the stored key and certificate paths. The checked exceptions are wrapped
            // in ServiceException.
            setSSLCertificates(keyPath, certPaths);
        }
        catch(CertificateException ce) {
            throw new ServiceException(ce);
        } catch(IOException ioe) {
            throw new ServiceException(ioe);
        } catch(InvalidKeyException ike) {
            throw new ServiceException(ike);
        }
    }
}
