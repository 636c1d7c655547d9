package com.wm.util;

import com.wm.data.IData;
import com.wm.data.IDataPortable;
import com.wm.util.coder.Codable;
import com.wm.util.coder.ValuesCodable;
import com.wm.util.synch.PostBarrier;

/**
 * A job to be scheduled/executed by a Cron.
 * 
 * <h3>Scheduling</h3>
 * A job with an <code>interval</code> below one millisecond runs only once.
 * Otherwise it repeats:
 * <ol>
 * <li>ONE_TIME_ONLY: just a one-time run.</li>
 * <li>REPEAT_FROM_START: the next run time is the previous run time plus
 *                       the interval.</li>
 * <li>REPEAT_FROM_END: used when <code>doNotOverlap</code> is set; runs are
 *                     serialized through a barrier and the job is rescheduled
 *                     after it has finished.</li>
 * <li>REPEAT_COMPLEX: complex jobs, handled by the Cron's complex queue.</li>
 * </ol>
 * 
 * <h3>Uniquely Identifying a Job</h3>
 * <p>- If the <code>id</code> value is set in the compared job, both jobs are
 *	   equal if and only if both id values are identical (ignoring case).
 *</p>
 * <p>- Otherwise both jobs are equal if and only if they have the same
 *	   <code>name</code> (ignoring case) and <code>interval</code> values.
 *</p>
 *
 * <h3>Data Binding</h3>
 * The job supports the <code>IDataPortable</code> interface through its
 * <code>ValuesCodable</code> implementation.
 */
public class CronJob implements IDataPortable, Codable, ValuesCodable, Runnable {
    /** Run this job only one time */
   public static final int ONE_TIME_ONLY     = -1;
    /** Next run time is calculated from the previous run time */
   public static final int REPEAT_FROM_START = 0;
    /** Job is rescheduled after the run has finished */
   public static final int REPEAT_FROM_END   = 1;
    /** Complex job */
   public static final int REPEAT_COMPLEX    = 2;

    /** The job can run */
   public static final int  STATE_RUNNABLE    = 0;
    /** The job is pending */
   public static final int  STATE_PENDING     = 1;
    /** A job should not run when in this state */
   public static final int  STATE_SUSPENDED   = 2;
    /** The job has been cancelled */
   public static final int  STATE_CANCELLED   = 3;

   static String gMyHost;
   static {
      try {
         // Looks up a cluster name property using the local host name as the default; if the host
         // lookup throws, the localhost property is read with a fixed address as its default.
         gMyHost = Config.getProperty(Config.getLocalHost().getHostName(), "watt.server.cluster.name");
      } catch (Exception ce) {
         gMyHost = Config.getProperty("127.0.0.1", "watt.net.localhost");
      }
   }

    // the host is reset to the local one during a schedule run operation
   String   gHost;
   Cron     cron;
   Runnable target;
   String   name;
   long     nextRun;
   long     interval;
   int      schedState;
   int      execState;
   Values   customData;
   boolean  doNotOverlap;
   String   id;

   PostBarrier barrier;

   /**
    * Set after every run; Cron never reads it back.
    */
   boolean justRan = false;

    /** convert a String type to one of the int constants */
   private static int intState(String state) {
      if (state != null) {
         if (state.equalsIgnoreCase("pending")) {
            return STATE_PENDING;
         }
         if (state.equalsIgnoreCase("suspended")) {
            return STATE_SUSPENDED;
         }
         if (state.equalsIgnoreCase("cancelled")) {
            return STATE_CANCELLED;
         }
      }
      // Null and unknown strings map to runnable.
      return STATE_RUNNABLE;
   }
   private static String stringState(int state) {
      switch (state) {
         case STATE_PENDING:
            return "pending";
         case STATE_SUSPENDED:
            return "suspended";
         case STATE_CANCELLED:
            return "cancelled";
      }
      // Any other state, runnable included, is written as "running", which intState reads back as
      // runnable.
      return "running";
   }

   /** Creates generic Cron jobs for a given cron thread based on a <b>non-complex</b> Values object. 
    * @param theCron the Cron object you want running the job
    * @param val           the non-complex values object representing a Cron.
    */
   public static CronJob create(Cron theCron, Values val) {
      CronJob cj = null;
      if (val != null) {
         cj = new CronJob(val);
         cj.cron = theCron;
      }
      return cj;
   }

     /** Creates generic Cron jobs not yet attached to a cron thread based on a Values object. 
      * @param val the Values of a Cron.
      */
   public static CronJob create(Values val) {
      if (val != null) {
         return new CronJob(val);
      }
      return null;
   }

    protected CronJob(Values val) {
      gHost = gMyHost;
      setValues(val);
      if (doNotOverlap) {
         // Barrier with a single permit; run() waits on it, and reschedule posts it again, so at
         // most one run is in progress at a time.
         barrier = new PostBarrier(1, 1);
      }
   }

    /**
     * Create a new job with a specific name, target, next execution time.
     * The execution interval will be zero (one-time execution).
     * @see #CronJob(String, Runnable, long, long)
     */
   public CronJob(String name, Runnable target, long when) {
      this(name, target, when, 0, null, false);
   }

   /**
    * Create a new job with a specific name, target, next execution time and an
    * interval for subsequent executions.
    * Note that the interval value is in milliseconds.
    * @param name the name of the job
    * @param target the target to invoke on job execution
    * @param when the time the first iteration of the job should be executed
    * @param interval the interval between successive executions of the job
    * @see #CronJob(String, Runnable, long)
    */
   public CronJob(String name, Runnable target, long when, long interval) {
      this(name, target, when, interval, null, false);
   }

   /**
    * Create a new job with a specific name, target, next execution time and an
    * interval for subsequent executions.
    * Note that the interval value is in milliseconds.
    * @param name the name of the job
    * @param target the target to invoke on job execution
    * @param when the time the first iteration of the job should be executed, 0 for now
    * @param interval the interval between successive executions of the job
    * @param theCron the Cron assigned at time of creation
    * @param doNotOverlap - if true, the barrier will be set to ensure no concurrent
    *        runs occur
    */
   public CronJob(String name, Runnable target, long when, long interval,
      Cron theCron, boolean doNotOverlap) {
      this.name = name;
      this.target = target;
      // A time of 0 means now.
      nextRun = when == 0 ? System.currentTimeMillis() : when;
      this.interval = interval;
      cron = theCron;
      execState = STATE_RUNNABLE;
      schedState = STATE_RUNNABLE;
      this.doNotOverlap = doNotOverlap;
      id = null;

      if (this.doNotOverlap) {
         barrier = new PostBarrier(1, 1);
      }
   }

    public CronJob(String name, Runnable target, long when, long interval, int priority) {
       this(name, target, when, interval, null, false );
       // Priority 1 marks a job that nextJob holds back while the pool threshold is reached; every
       // other constructor leaves the default of 5.
       this.priority = priority;
    }

   public void setJustRan(boolean value) {
      justRan = value;
   }

    public void setName(String name) {
       this.name = name;
    }

    public void setSchedState(int state) {
       schedState = state;
    }

    /** schedState is one of the STATE_ constants */
    public int getSchedState(){
      return schedState;
    }

   public void setTarget(Runnable target) {
      this.target = target;
   }

   public void setInterval(long interval) {
      this.interval = interval;
   }

   public void setNextRun(long next) {
      this.nextRun = next;
   }

   public void setCustomData(Values customData) {
      this.customData = customData;
   }

   public void setId(String id) {
      this.id = id;
   }

   public boolean getJustRan() {
      return justRan;
   }

    public String getName() {
       return name;
    }

   public String getId() {
      return this.id;
   }

   /**
    * Gets a reference to the <code>Runnable</code> target. If this job does not
    * allow concurrent usage (ie doNotOverlap), this job itself is returned,
    * whose <i>run()</i> waits on the barrier before invoking the target.
    * @see #run
    */
   public Runnable getTarget() {
      /*
       * Prevent concurrent usage of the target.
       */
      return doNotOverlap ? (Runnable) this : target;
   }

   /** @return the interval between runs in milliseconds */
   public long getInterval() {
      return interval;
   }

    int priority = 5;
    public int getPriority() {
       return priority;
    }

   public long getNextRun() {
      return nextRun;
   }

   public Values getCustomData() {
      return customData;
   }

   public String getHost() {
      return gHost;
   }


   public String toString() {
      StringBuffer rep = new StringBuffer();
      rep.append('(');
       rep.append(name).append(", ");
      rep.append(interval / 1000.0).append(", ");
      rep.append(nextRun).append(", ");
      rep.append(stringState(execState));
      rep.append(')');
      return rep.toString();
   }

   public int getRepeatType() {
      // An interval of 0 or below means one run only, whatever doNotOverlap says.
      if (interval < 1) {
         return ONE_TIME_ONLY;
      }
      return doNotOverlap ? REPEAT_FROM_END : REPEAT_FROM_START;
   }

   public boolean repeats() {
      return getRepeatType() != ONE_TIME_ONLY;
   }

   /**
    * Recalculate next time for job by adding the interval to the
    * current next run time.
    * @see #getRepeatType
    */
   public void calcNextTime() {
      calcNextTime(false);
   }

   public void calcNextTime(boolean startFromNow) {
      if (getRepeatType() == CronJob.ONE_TIME_ONLY) {
         return; //calculations unnecessary and un-doable
      }
      if (startFromNow) {
         // Counting from now avoids a burst of catch-up runs after a long execution: with interval
         // 1000 and now at 5000, the next run is 6000 even when nextRun was 2000.
         nextRun = System.currentTimeMillis() + interval;
      } else {
         // Fixed rate: with nextRun 2000 and interval 500 the next run is 2500, even when that
         // time has already passed.
         nextRun += interval;
      }
   }

   public void cancel() {
      execState = STATE_CANCELLED;
   }

   public void suspend() {
      execState = STATE_SUSPENDED;
   }

   /** Sets a job back into runnable state. */
   public void unsuspend() {
      execState = STATE_RUNNABLE;
   }

   public boolean isCancelled() {
      return execState == STATE_CANCELLED;
   }

   public boolean isSuspended() {
      return execState == STATE_SUSPENDED;
   }

   public boolean isRunnable() {
      return (schedState == STATE_RUNNABLE && execState == STATE_RUNNABLE);
   }

   /** Reschedules the job on the given scheduler according to its repeat type.
    * Cancelled, one-time and complex jobs are not rescheduled here.
    */
   public void reschedule(Cron scheduler) {
      if (isCancelled()) {
         return;    // don't bother running or rescheduling
      }
      gHost = gMyHost;
      switch (getRepeatType()) {
         case REPEAT_FROM_START: {
             calcNextTime();
             scheduler.scheduleTask(this);
            break;
         }
         case REPEAT_FROM_END: {
            /* Simple job that requires mutual exclusivity.
             * Unless suspended, the job is parked as pending until its run
             * finishes and reschedules it, and the barrier is released.
             */
            synchronized (this) {
               if (isSuspended()) {
                  calcNextTime();
                  scheduler.scheduleTask(this);
               } else {
                  // Pending with a run time of Long.MAX_VALUE keeps the job at the tail of the
                  // queue and never runnable until its own run ends and calls resetForNextRun
                  // through interruptAndReschedule.
                  schedState = STATE_PENDING;
                  nextRun = Long.MAX_VALUE;
                  scheduler.scheduleTask(this);
                  if (barrier != null) {
                     // Posting the barrier here releases the run that was dispatched just before
                     // this rescheduling.
                     barrier.barrierPost();
                  }
               }
               break;
            }
         }
         default:
            // one-time and complex jobs are not rescheduled here
      }
   }

   public void run() {
      if (isCancelled()) {
         return;
      }
      if (isSuspended()) {
         return;    //if suspended, just return without doing anything
      }
      if (barrier != null) {
         // Blocks until the barrier is posted, so a second overlapping run cannot start before the
         // previous one has been rescheduled.
         barrier.barrierWait();
      }

      try {
         if (target != null) {
            target.run();
         }
      } finally {
         // Without a cron the job only runs its target and is not moved to its next time.
         if (cron == null) {
            return;
         }   //no cron to launch from
         setJustRan(true);   //just ran

         // Reschedule this job and interrupt the scheduler.
         cron.interruptAndReschedule(this);
      }
   }

   /** Calculates the next run from now and resets the job's schedState to runnable. */
   public synchronized void resetForNextRun() {
      calcNextTime(true);// next run date based on 'now'
      schedState = CronJob.STATE_RUNNABLE; // reset to default
      setJustRan(true);
   }

     /**
    * @return A Values object representing this non-complex CronJob.
    * @see IDataPortable
    */
   public Values getValues() {
       long now = System.currentTimeMillis();
       long next = getNextRun();
       Object o[][] = {
            {"type", "normal"},
         {"name", name},
         {"nextRun", Long.toString(next)},
         {"msDelta", Long.toString(next - now)},
         {"interval", Long.toString(getInterval())},
         {"oid", id},
         {"custom", getCustomData()},
         {"execState", stringState(execState)},
         {"schedState", stringState(schedState)},
         {"doNotOverlap", new Boolean(doNotOverlap).toString()},
         {"target", target},
         {"host", gHost}
      };
      return new Values(o);
   }

   /**
    * @param v the non-complex values object representing this object.
    * @see IDataPortable
    */
   public void setValues(Values v) {
      gHost = v.getString("host");
      name = v.getString("name");
      nextRun = v.getLong("nextRun");
      interval = v.getLong("interval");
      setTarget((Runnable) v.get("target"));
      // A "cancelled" key resets both states to runnable, and the stored states and id are then
      // not read at all.
      if (v.containsKey("cancelled")) {
         execState = STATE_RUNNABLE;
         schedState = STATE_RUNNABLE;
      } else {
         if (v.containsKey("schedState")) {
            schedState = intState(v.getString("schedState"));
         }
         if (v.containsKey("execState")) {
            execState = intState(v.getString("execState"));
         }

         if (v.containsKey("oid")) {
            String oid = v.getString("oid");
            // Only an oid starting with 'J' is taken as the id; an empty oid throws
            // StringIndexOutOfBoundsException.
            if (oid.charAt(0) == 'J') {
               id = oid;
            }
         }
      }

      doNotOverlap = v.getBoolean("doNotOverlap");
      setCustomData(v.getValues("custom"));
   }

   public void setTarget(CronJob job)
   {
      this.target = job.target;
   }

   /** Determine if job is actually the same job. If the compared job has
    * an <id> field, only the id values are compared. Otherwise the jobs
    * must match on name and interval. Case is always ignored, whitespace
    * is not.
    * In all cases, failures are treated as unmatching jobs.
    * @return true if jobs really are "equal"
    * @see Object#equals
    */
    public boolean equals(Object obj)
   {
       try {
       CronJob cj = (CronJob) obj;
       // Only the argument's id decides: a job without an id equals one with an id when name and
       // interval match, but not the other way around.
       if (cj.getId() != null) {
          if (cj.getId().equalsIgnoreCase(getId())) {
             return true;
          } else {
             return false;
          }
       } else if (cj.getName() == null) {
          return false;
       } else if (cj.getName().equalsIgnoreCase(getName()) &&
             (cj.getInterval() == getInterval())) {
          return true;
       } else {
          return false;
       }
       } catch(Throwable e) {  // we need to coerce ClassCastException to a boolean type
        return false;
       }

   }

    public void update(Cron cron)
    {
       cron.updateTask(this);
    }

   public Object getValue(String valueKey) {
      if (valueKey.equalsIgnoreCase("type")) {
          return "normal";
       } else if (valueKey.equalsIgnoreCase("name")) {
         return name;
      } else if (valueKey.equalsIgnoreCase("nextRun")) {
         long next = getNextRun();
         return Long.toString(next);
      } else if (valueKey.equalsIgnoreCase("msDelta")) {
          long now = System.currentTimeMillis();
       long next = getNextRun();
       return Long.toString(next - now);
   } else if (valueKey.equalsIgnoreCase("interval")) {
         return Long.toString(getInterval());
      } else if (valueKey.equalsIgnoreCase("oid")) {
         return id;
      } else if (valueKey.equalsIgnoreCase("custom")) {
         return getCustomData();
      } else if (valueKey.equalsIgnoreCase("execState")) {
         return stringState(execState);
      } else if (valueKey.equalsIgnoreCase("schedState")) {
         return stringState(schedState);
      } else if (valueKey.equalsIgnoreCase("doNotOverlap")) {
         return new Boolean(doNotOverlap).toString();
      } else if (valueKey.equalsIgnoreCase("target")) {
         return getTarget();
      } else if (valueKey.equalsIgnoreCase("host")) {
          return gHost;
      }
      return null;
   }


   public void setValue(String valueKey, Object value) {
      if (valueKey.equalsIgnoreCase("type")) {
           //do nothing -- it's read-only
      } else if (valueKey.equalsIgnoreCase("name")) {
          name = (String) value;
       } else if (valueKey.equalsIgnoreCase("nextRun")) {
          nextRun = Long.parseLong(value.toString());
       } else if (valueKey.equalsIgnoreCase("msDelta")) {
           // read only
      } else if (valueKey.equalsIgnoreCase("interval")) {
          interval = Long.parseLong(value.toString());
      } else if (valueKey.equalsIgnoreCase("oid")) {
          String oid = (String) value;
          if (oid.charAt(0) == 'J') {
              id = oid;
          }
      } else if (valueKey.equalsIgnoreCase("custom")) {
          setCustomData((Values) value);
      } else if (valueKey.equalsIgnoreCase("execState")) {
          execState = intState((String) value);
      } else if (valueKey.equalsIgnoreCase("cancelled")) {
          execState = STATE_RUNNABLE;
          schedState = STATE_RUNNABLE;
      } else if (valueKey.equalsIgnoreCase("schedState")) {
          schedState = intState((String) value);
      } else if (valueKey.equalsIgnoreCase("doNotOverlap")) {
          doNotOverlap = Boolean.valueOf(value.toString()).booleanValue();
      } else if (valueKey.equalsIgnoreCase("target")) {
          setTarget((Runnable) value);
      } else if (valueKey.equalsIgnoreCase("host")) {
          gHost = (String) value;
      }
   }

   public String[] getValueKeys() {
      String s[] = {
         "type", "name", "nextRun","msDelta", "interval", "oid", "custom", "execState", "schedState","doNotOverlap", "target", "host"
      };
      return s;
   }

   public IData getAsData() {
      System.err.println( "getAsData()" );

      Values v = getValues();

      return v.getIData();
   }

   public void setFromData(IData idata) {
      System.err.println( "setFromData()" );

      Values v = Values.use( idata );

      setValues( v );
   }
}
