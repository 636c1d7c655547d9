package com.wm.util.tx;

import com.wm.data.IData;
import com.wm.data.IDataPortable;
import com.wm.util.JournalLogger;
import com.wm.util.Values;
import com.wm.util.coder.Codable;

/**
 * A container for our transaction job
 */
public class TXJob implements Codable, IDataPortable {
  /**
   * Message codes for the debug log entry each state change writes, passed as the second argument
   * to logDebugPlus.
   */
  public static final int TRXJOB0001 = 1;
  public static final int TRXJOB0002 = 2;
  public static final int TRXJOB0003 = 3;
  public static final int TRXJOB0004 = 4;
  public static final int TRXJOB0005 = 5;

  // the possible states for this job
  public static final int NEW = 0;
  /**
   * The state values double as indexes into statusMsg, so they must stay 0..3 and in the same
   * order as that array.
   */
  public static final int PENDING = 1;
  public static final int DONE = 2;
  public static final int FAILED = 3;

  // a set of strings for the state
  //   use status as the index into this array
  //     to get the associated string value
  public static final String[] statusMsg = {"NEW", "PENDING", "DONE", "FAILED"};

  public static final int UNKNOWN = -1;
  public static final String UNKNOWN_STR = "UNKNOWN";

  // the TXJob itself
  protected String tid;
  /**
   * Time to live in milliseconds, measured from timeCreated by isExpired.
   */
  protected long ttl;
  protected long timeCreated;
  protected int status;
  protected long timeUpdated;
  protected IData data;
  protected String owner;
  /**
   * Only when this is set does getValue("data") return the pipeline, so only then is the data
   * written out with the job.
   */
  protected boolean fileMode;
  protected String gInvokedServer; // Server which invoked the triggers
  protected String gInvokedPort; // Port which the above server is listening on

  /**
   * Leaves every field at its default: status 0 (NEW), null tid and owner, ttl 0 and timeCreated
   * 0, so such a job counts as expired at once.
   */
  public TXJob() {
    super();

  }

  /**
   * TXJob constructor.
   *
   * @param tid a <code>String</code> value
   * @param ttl a <code>long</code> value
   */
  public TXJob(String tid, long ttl) {
    super();

    this.tid = tid;
    this.ttl = ttl;
    this.status = NEW;
    this.timeCreated = System.currentTimeMillis();
    this.timeUpdated = this.timeCreated;
    // Logged after the fields are set so the message shows the NEW state.
    JournalLogger.logDebugPlus(3, TRXJOB0001, JournalLogger.FAC_TRXJOB, getStatusMsg());
  }

  /**
   * Turn on file mode which will force all data to be written to file.
   */
  public void setFileMode() {
    this.fileMode = true;
  }

  /**
   * Get the transaction id.
   *
   * @return String
   */
  public String getTid() {
    return this.tid;
  }

  /**
   * Get the job's status.
   *
   * @return int
   */
  public int getStatusVal() {
    return this.status;
  }

  /**
   * Get the job's status.
   *
   * @return String
   */
  public String getStatus() {
    // Throws ArrayIndexOutOfBoundsException if status is outside 0..3.
    return this.statusMsg[this.status];
  }

  /**
   * Get the message to log describing the state.
   *
   * @return String
   */
  public String getStatusMsg() {
    StringBuffer sb = new StringBuffer(" tid=").append(this.tid);
    sb.append(" (").append(this.statusMsg[this.status]).append(')');
    return sb.toString();
  }

  /**
   * Get the job's TTL.
   *
   * @return long
   */
  public long getTtl() {
    return this.ttl;
  }

  /**
   * Get the job's owner.
   *
   * @return String
   */
  public String getOwner() {
    return this.owner;
  }

  /**
   * Set the job's owner.
   *
   * @param owner a <code>String</code> value
   */
  public void setOwner(String owner) {
    this.owner = owner;
  }

  /**
   * Get the job's pipeline/IData.
   *
   * @return IData
   */
  public IData getData() {
    return this.data;
  }

  /**
   * Null the job's pipeline/IData.
   */
  public void resetData() {
    this.data = null;
  }

  /**
   * Get the job's creation time.
   *
   * @return long
   */
  public long getTimeCreated() {
    return this.timeCreated;
  }

  /**
   * Get the job's last updated time.
   *
   * @return long
   */
  public long getTimeUpdated() {
    return this.timeUpdated;
  }

  /**
   * Save the server which invoked the tirggers
   *
   * @param server - The server as the key
   */
  public void setInvokedServer(String server) {
    gInvokedServer = server;
  }

  /**
   * return the server which queued this job
   *
   */
  public String getInvokedServer() {
    return gInvokedServer;
  }

  /**
   * Save the port which the queueing server is listening on
   */
  public void setInvokedPort(String port) {
    gInvokedPort = port;
  }

  /**
   * return the port which the queueing server is listening on
   */
  public String getInvokedPort() {
    return gInvokedPort;
  }

  /**
   * Is this a new job?
   *
   * @return boolean
   */
  public boolean isNew() {
    return isStatus(NEW);
  }

  /**
   * Is this a pending job?
   *
   * @return boolean
   */
  public boolean isPending() {
    return isStatus(PENDING);
  }

  /**
   * Am I the owner of (am I processing) this job?
   *
   * @param owner a <code>String</code> value
   * @return boolean
   */
  public boolean isMine(String owner) {

    // see if I'm the owner of this job
    if (this.owner == null) {
      return false;
    }
    else {
      // A job with no owner belongs to nobody, so isMine(null) is false too.
      return this.owner.equals(owner);
    }

  }

  /**
   * Is this a done job?
   *
   * @return boolean
   */
  public boolean isDone() {
    return isStatus(DONE);
  }

  /**
   * Is this a failed job?
   *
   * @return boolean
   */
  public boolean isFailed() {
    return isStatus(FAILED);
  }

  /**
   * Is this complete?
   *
   * @return boolean
   */
  public boolean isComplete() {
    // A job is complete only in a final state; NEW and PENDING both count as incomplete.
    return ((this.status == FAILED) || (this.status == DONE));
  }

  /**
   * Is this job of this status?
   *
   * @param match an <code>int</code> value
   * @return boolean
   */
  private boolean isStatus(int match) {

    // is this job of this status?
    return this.status == match;

  }

  /**
   * Has this job expired?
   *
   * @return boolean
   */
  public boolean isExpired() {
    // Strictly greater: with ttl 60000 and timeCreated 1000, the job is expired from 61001 on, not
    // at 61000.
    return ((System.currentTimeMillis() - this.timeCreated) > this.ttl);
  }

  /**
   * Start this job (assign an owner).  No owner for the job if this method is
   * called.
   */
  public void start() {
    // The job becomes PENDING with no owner, so isMine returns false for every caller.
    start(null);
  }

  /**
   * Start this job (assign an owner).
   *
   * @param owner a <code>String</code> value
   */
  public void start(String owner) {

    // set the state of the job to PENDING (about to be processed)
    this.status = PENDING;
    this.owner = owner;
    this.timeUpdated = System.currentTimeMillis();
    JournalLogger.logDebugPlus(3, TRXJOB0002, JournalLogger.FAC_TRXJOB, getStatusMsg());

  }

  /**
   * Reset this job (clear the owner).
   */
  public void reset() {

    // back to NEW with a fresh creation time
    this.status = NEW;
    this.owner = null;
    // A fresh creation time restarts the TTL clock that isExpired measures.
    this.timeCreated = System.currentTimeMillis();
    this.timeUpdated = this.timeCreated;
    JournalLogger.logDebugPlus(3, TRXJOB0003, JournalLogger.FAC_TRXJOB, getStatusMsg());

  }

  /**
   * Done this job (set metric info).
   *
   * @param data an <code>IData</code> value
   */
  public void done(IData data) {

    // set the state of the job to DONE
    this.data = data;
    // Replaces any earlier data, even with null.
    this.status = DONE;
    this.owner = null;
    this.timeUpdated = System.currentTimeMillis();
    JournalLogger.logDebugPlus(3, TRXJOB0004, JournalLogger.FAC_TRXJOB, getStatusMsg());

  }

  /**
   * Fail at this job.
   */
  public void fail() {

    // set the state of the job to FAILED
    this.status = FAILED;
    this.owner = null;
    this.timeUpdated = System.currentTimeMillis();
    JournalLogger.logDebugPlus(3, TRXJOB0005, JournalLogger.FAC_TRXJOB, getStatusMsg());

  }

  // some implementation of Codable

  /**
   * toString method.
   *
   * @return String
   */
  public String toString() {

    // display this job
    StringBuffer sb = new StringBuffer("{ TXJob ").append(getStatusMsg());
    sb.append(" }");
    return sb.toString();

  }

  /**
   * getValueKeys method.
   *
   * @return String[]
   */
  public String[] getValueKeys() {
    // we provide the list of valid keys
    String[] keys = {"tid", "ttl", "status", "timeCreated", "timeUpdated", "data", "owner", "server", "port"};
    // setValues and getValues walk exactly these keys, so each key needs a branch in both getValue
    // and setValue.
    return keys;
  }

  /**
   * getValue method.
   *
   * @param key a <code>String</code> value
   * @return an <code>Object</code> value
   */
  public Object getValue(String key) {

    // get values for the keys we identified
    if (key.equals("tid")) {
      return this.tid;
    }
    else if (key.equals("ttl")) {
      // Autoboxed to Long; setValue casts back to Long, so a value stored under another type fails
      // with ClassCastException.
      return this.ttl;
    }
    else if (key.equals("status")) {
      // Stored as the state name, not the number; setValue maps the name back to its index.
      return getStatus();
    }
    else if (key.equals("timeCreated")) {
      return this.timeCreated;
    }
    else if (key.equals("timeUpdated")) {
      return this.timeUpdated;
    }
    else if (key.equals("data") && this.fileMode) {
      // Without file mode this branch is skipped and "data" yields null, so the pipeline is left
      // out of the encoded values.
      return this.data;
    }
    else if (key.equals("owner")) {
      return this.owner;
    }
    else if (key.equals("server")) {
      return this.gInvokedServer;
    }
    else if (key.equals("port")) {
      return this.gInvokedPort;
    }

    return null;

  }

  /**
   * setValue method.
   *
   * @param key a <code>String</code> value
   * @param value an <code>Object</code> value
   */
  public void setValue(String key, Object value) {

    // set values for the keys we identified
    if (key.equals("tid")) {
      this.tid = (String)value;
    }
    else if (key.equals("status")) {
      // A null or unknown name leaves the job NEW.
      this.status = NEW;
      if (value != null) {
        for (int i = 0; i < this.statusMsg.length; i++){
          if (value.equals(this.statusMsg[i])) {
            this.status = i;
          }
        }
      }
    }
    else if (key.equals("ttl")) {
      if (value != null) {
        // A missing value keeps the current ttl instead of zeroing it.
        this.ttl = ((Long)value).longValue();
      }
    }
    else if (key.equals("timeCreated")) {
      if (value != null) {
        this.timeCreated = ((Long)value).longValue();
      }
    }
    else if (key.equals("timeUpdated")) {
      if (value != null) {
        this.timeUpdated = ((Long)value).longValue();
      }
    }
    else if (key.equals("data")) {
      this.data = (IData)value;
      if (this.data != null) {
        // Data read back forces file mode, so the next getValues writes it out again.
        this.fileMode = true;
      }
    }
    else if (key.equals("owner")) {
      this.owner = (String)value;
    }
    else if (key.equals("server")) {
      this.gInvokedServer = (String)value;
    }
    else if (key.equals("port")) {
      this.gInvokedPort = (String)value;
    }

  }

  /**
   * setValues method.
   *
   * @param values a <code>Values</code> value
   */
  public void setValues(Values values) {

    // set all of out values
    String[] keys = getValueKeys();
    for (int i = 0; i < keys.length; i++){
      // A key missing from values arrives as null: the numeric fields keep their values, but tid,
      // data, owner, server and port are cleared and status becomes NEW.
      setValue(keys[i], values.get(keys[i]));
    }

  }

  /**
   * getValues method.
   *
   * @return Values
   */
  public Values getValues() {

    // add the key/values into Values and return that
    Values val = new Values();
    String[] keys = getValueKeys();
    for (int i = 0; i < keys.length; i++){
      val.put(keys[i], getValue(keys[i]));
    }
    return val;

  }

  /**
   * getAsData method.
   *
   * @return IData
   */
  public IData getAsData() {
    return getValues().getIData();
  }

  /**
   * setFromData method.
   *
   * @param data an <code>IData</code> value
   */
  public void setFromData(IData data) {

    // set the values from the IData
    setValues(Values.use(data));

  }

}
