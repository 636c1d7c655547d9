package com.wm.util.tx;

import com.softwareag.net.IPAddressUtil;
import com.wm.data.IData;
import com.wm.util.Config;
import com.wm.util.Values;
import com.wm.util.text.UUID;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Abstract class for our job store.
 */
public abstract class TXJobStore {
  // simple static key name of where to find the TXJob ower
  protected static final String SWEEPER_LOCK = "Sweeper";
  protected static final String JOB_KEY = "TXJob";

  protected static final String OWNER_KEY = "ownerId";
  protected static final String OWNER_INSTANCE = "ownerInstance";

  // a list of who's waiting on what
  List<TXJob> waitList = new Vector<TXJob>();

  // a simple "object lock" for distributed locking of jobs.
  Object jobLock = new Object();

  // a switch to determine whether we're in a cluster
  private boolean inCluster;

  // a timeout to wait for the lock to come available when in a cluster
  private long jobPendingWait;

  // the owner properties, also put into Values
  protected String ownerHost;
  protected String ownerPort;
  protected String ownerInstance;
  protected Values ownerId;

  /**
   * Default constructor.
   */
  public TXJobStore() {
    // housekeeping
    String host, port;
    try
    {
      host = Config.getLocalHost().getHostName();
      // Property default is 5555; if the host lookup or the property read throws, both host and
      // port fall back to localhost and 5555.
      port = Config.getProperty("5555", "watt.server.port");
    } catch (Exception e)
    {
      host = "localhost";
      port = "5555";
    }
    this.ownerHost = host;
    this.ownerPort = port;
    // A new value on every construction, so two stores on the same host and port can still be told
    // apart.
    this.ownerInstance = UUID.generate();

    // OWNER_KEY holds the same host and port string that getOwner returns.
    Object[][] fields = { { OWNER_KEY, com.softwareag.net.IPAddressUtil.concatHostAndPortString(this.ownerHost, this.ownerPort) }, { OWNER_INSTANCE, this.ownerInstance } };
    this.ownerId = new Values(fields);
  }

  /**
   * Load any existing jobs and return them to the caller.
   *
   * @return Hashtable
   * @exception TXJobException if an error occurs
   */
  public abstract Hashtable loadJobs() throws TXJobException;

  /**
   * Shut down the store.
   */
  public abstract void shutdown();

  /**
   * Does a job exist?
   *   The method is useful to see if a job exists w/out having to actually
   *   bring the job into memory.
   *
   * @param tid a <code>String</code> value
   * @return boolean
   * @exception TXJobException if an error occurs
   */
  public abstract boolean jobExists(String tid) throws TXJobException;

  /**
   * Is this job gone this instance?
   *
   * @param tid a <code>String</code> value
   * @return boolean
   */
  public abstract boolean jobGone(String tid);

  /**
   * Get the job from the store w/out locking it or anything.  Just retrieve it
   * and get out.
   *
   * @param tid a <code>String</code> value
   * @return Object
   */
  public abstract Object viewJob(String tid);

  /**
   * Get a job from the store without waiting for it if someone else is using
   * it.
   *
   * @param tid a <code>String</code> value
   * @return Object
   * @exception TXJobException if an error occurs
   */
  public abstract Object getJobNoWait(String tid) throws TXJobException;

  /**
   * Get a job from the store.
   *
   * @param tid a <code>String</code> value
   * @return Object
   * @exception TXJobException if an error occurs
   */
  public abstract Object getJob(String tid) throws TXJobException;

  public abstract void purgeStaleLocks(Values id);

  /**
   * Get a job from the store and only if i'm the owner of it.
   *
   * @param tid a <code>String</code> value
   * @return Object
   * @exception TXJobException if an error occurs
   */
  public abstract Object getJobIfMine(String tid) throws TXJobException;

  /**
   * Release a job from the store.
   *
   * @param tid a <code>String</code> value
   * @exception TXJobException if an error occurs
   */
  public abstract void releaseJob(String tid) throws TXJobException;

  /**
   * Add a job into the store.
   *
   * @param tid a <code>String</code> value
   * @param job a <code>TXJob</code> value
   * @return boolean
   * @exception TXJobException if an error occurs
   */
  public abstract boolean addJob(String tid, TXJob job) throws TXJobException;

  /**
   * Get the data associated w/ this job.
   *
   * @param job a <code>TXJob</code> value
   * @return IData
   * @exception TXJobException if an error occurs
   */
  public abstract IData getJobData(TXJob job) throws TXJobException;

  /**
   * Update the job w/in the store.
   *
   * @param job a <code>TXJob</code> value
   * @param updateData a <code>boolean</code> value
   * @param storeData a <code>boolean</code> value
   * @exception TXJobException if an error occurs
   */
  public abstract void updateJob(TXJob job, boolean updateData, boolean storeData) throws TXJobException;

  /**
   * Remove a job from the store.
   *
   * @param tid a <code>String</code> value
   * @exception TXJobException if an error occurs
   */
  public abstract void removeJob(String tid) throws TXJobException;

  /**
   * Return the keys to the store.
   *
   * @return Enumeration
   */
  public abstract Enumeration<String> jobKeys();

  /**
   * Start a sweep.
   *
   * @return boolean
   * @exception TXJobException if an error occurs
   */
  public abstract boolean startSweep() throws TXJobException;

  /**
   * End a sweep.
   *
   * @exception TXJobException if an error occurs
   */
  public abstract void endSweep() throws TXJobException;

  /**
   * Cleanup any locks held (because of an error)
   */
  public abstract void cleanup();

  /**
   * Wait on the job.
   *
   * @param job a <code>TXJob</code> value
   * @exception TXJobException if an error occurs
   */
  public void doWait(TXJob job) throws TXJobException {

    // wait for the job to complete
    try {
      if (!this.inCluster) {
        // save yourself
        synchronized (this.waitList) {
          this.waitList.add(job);
        }
        // The caller must hold the job's monitor, or wait throws IllegalMonitorStateException. The
        // job is listed before waiting so doNotify can remove it.
        job.wait();
      }
      else {
        synchronized (this.jobLock) {
          // release the job (write it out and let it go)
          releaseJob(job.getTid());
          // and wait to be notified
          this.jobLock.wait(this.jobPendingWait);
        }
      }
    }
    catch (InterruptedException e) {
    }

  }

  /**
   * Notify the job.
   *
   * @param job a <code>TXJob</code> value
   * @exception TXJobException if an error occurs
   */
  public void doNotify(TXJob job) throws TXJobException {

    // restart this job as it's complete
    if (!this.inCluster) {
      // notify the waiters
      job.notify();
      // and we can release our wait list
      synchronized (this.waitList) {
        this.waitList.remove(job);
      }
    }
    else {
      // notify anyone else waiting for it's answer
      synchronized (this.jobLock) {
        // notify
        this.jobLock.notifyAll();
        // release this job
        releaseJob(job.getTid());
      }
    }

  }

  /**
   * Do we have any data associated w/ this job?
   *
   * @param job a <code>TXJob</code> value
   * @return boolean
   * @exception TXJobException if an error occurs
   */
  public boolean jobHasData(TXJob job) throws TXJobException {
    // and go
    return (getJobData(job) != null);
  }

  /**
   * Update the job w/in the store.
   *
   * @param job a <code>TXJob</code> value
   * @exception TXJobException if an error occurs
   */
  public void updateJob(TXJob job) throws TXJobException {
    // Neither updates nor stores the job's data.
    updateJob(job, false, false);
  }
  public String getOwner()
  {
    // Built the same way as the OWNER_KEY value in ownerId.
    return com.softwareag.net.IPAddressUtil.concatHostAndPortString(this.ownerHost, this.ownerPort);
  }

  public String getOwnerHost()
  {
    return this.ownerHost;
  }
  public String getOwnerPort()
  {
    return this.ownerPort;
  }
}
