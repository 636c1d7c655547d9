package com.wm.util;

import com.wm.util.pool.PooledThread;
import com.wm.util.pool.ThreadPool;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A task scheduling service.
 * <code>CronJob</code>s describe tasks which need to be performed once or
 * periodically. Repeating job successors are spaced by the interval
 * specified in the job.
 * <p>
 * Internally, a <code>Cron</code> object maintains two queues: a <i>simple</i>
 * queue for simple jobs, ordered by next run time, and a <i>complex</i> queue
 * for complex jobs ({@link CronJobExt}). Simple jobs are dispatched to a
 * thread pool when their run time is reached. The complex queue is only
 * used after {@link #enableComplexQ} has been called and is scanned
 * periodically by a job scheduled for that purpose.
 * 
 * @see CronJob
 */
public class Cron implements Runnable {
   public static final int DEFAULT_MIN_THREADS = 2;
   public static final int DEFAULT_MAX_THREADS = 5;

    /* Job Queue */
   protected Vector         tasks;   // simple job list
   protected Vector         extTasks;// complex job list

    /* Task Runner */
   protected Thread         current; // current thread for this cron
   protected ThreadPool     pool;    // thread pool used to execute jobs
   protected boolean        useComplexQ; // enable/disable complex queue 
   protected boolean        running; // true when task runner is active
   protected CronJob        outOfPlaceJob;

    /* Complex Task Manager */
   protected long           scanComplexQInterval = 30000L;
   protected int            threshold;

    /**
     * Create a new task scheduler with default execution attributes.
     * The default constructor automatically starts the task scheduler.
     * Use start() or the alternate constructor with startMe set to false
     * to delay starting the scheduler.
     * @see #start
     */
   public Cron() {
      // default is two threads (with maximum of five)
      this(DEFAULT_MIN_THREADS, DEFAULT_MAX_THREADS); 
   }

   /**
    * Create a new task scheduler with the given pool sizes.
    * This constructor automatically starts the task scheduler.
    * @param minThread the minimum number of threads to hold in the pool
    * @param maxThread the maximum number of threads allowed in the pool
    * @see #start
    */
   public Cron(int minThread, int maxThread) { 
      this(minThread, maxThread, "Cron Daemon");
   }

   /**
    * Create a new task scheduler with the given pool sizes
    * and a descriptive name for the Cron's main job runner thread.
    * This constructor automatically starts the task scheduler.
    * @param minThread the minimum number of threads to hold in the pool
    * @param maxThread the maximum number of threads allowed in the pool
    * @param name a descriptive name describing the scheduler
    * @see #start
    */
   public Cron(int minThread, int maxThread, String name) {
      this(minThread, maxThread, name, true);
   }

   /**
    * @param minThread the minimum number of threads to hold in the pool
    * @param maxThread the maximum number of threads allowed in the pool
    * @param threshold the maximum percentage of threads to be used for the next complex job
    * @param name a descriptive name describing the scheduler
    */
   public Cron(int minThread, int maxThread, int threshold, String name) {
      this(minThread, maxThread, threshold, name, true);
   }

   /**
    * Create a new task scheduler with the given pool sizes
    * and a descriptive name for the Cron's main job runner thread. This
    * constructor indicates whether the internal task thread should be started 
    * automatically.
    * @param minThread the minimum number of threads to hold in the pool
    * @param maxThread the maximum number of threads allowed in the pool
    * @param name a descriptive name describing the scheduler
    * @param startMe if true, internal thread is started
    * @see #start
    */
   public Cron(int minThread, int maxThread, String name, boolean startMe) {
      this(minThread, maxThread, 25, name, startMe);
   }

   /**
    * Create a new task scheduler with defined execution and identification attributes. 
    * This constructor indicates whether the internal task thread should be started
    * automatically.  Additionally this constructor allows the user to set the maximum 
    * percentage of threads in use so that the next complex job can be run.
    * @param minThread the minimum number of threads to hold in the pool
    * @param maxThread the maximum number of threads allowed in the pool
    * @param threshold the maximum percentage of threads to be used for the next complex job
    * @param name a descriptive name describing the scheduler
    * @param startMe if true, internal thread is started
    * @see #start
    */
   public Cron(int minThread, int maxThread, int threshold, String name, boolean startMe) {
      useComplexQ  = false;
      tasks = new Vector(1);            // simple job queue
      extTasks = new Vector(1);         // complex job queue
      pool = new ThreadPool(minThread, maxThread, name + " Pool");
      // Integer percentage of maxThread, truncated: threshold 25 with maxThread 5 gives 125 / 100
      // = 1, with maxThread 3 gives 75 / 100 = 0, which the next check raises to 1.
      this.threshold = ((threshold * maxThread) / 100);      
      if (this.threshold <= 0) {   // at least one must be available for the complex queue
         this.threshold = 1;
      }
      current = new Thread(this, name); // the executing thread
      current.setName(name);
      outOfPlaceJob = null;
      if (startMe) {
         running  = true;
         current.start();               // starts itself
      }
   }
   
   /**
    * Starts the scheduler thread if it is not running yet.
    * @see #Cron(int, int, String, boolean)
    */
   public void start() {
      if (!running) {
         running = true;
         current.start();
      }
   }
   
   /**
    * Enables the complex job queue of this <code>Cron</code> and schedules
    * the "Complex Job Manager" job, which calls {@link #scanComplexQ} every
    * <code>scanComplexQInterval</code> milliseconds, on the given
    * <code>Cron</code>.
    * All complex jobs will be evaluated each time the Complex Job Manager runs.
    * @param cron the Cron that should be used to schedule the Complex Job Manager
    * @see #scanComplexQ
    */
   public void enableComplexQ(Cron cron) {
      useComplexQ = true;
      long start = System.currentTimeMillis();
         // round down to the full second, plus 50 ms
      start = (start - (start % 1000L)) + 50L; 
      // The manager job is scheduled on the Cron passed in, which may be another scheduler, yet it
      // scans this Cron's complex queue.
      cron.scheduleTask(new CronJob("Complex Job Manager",
                                    new Runnable() {
                                       public void run() {
                                          scanComplexQ();
                                       }
                                    },
                                    start,
                                    scanComplexQInterval));
   }

   /**
    * The Complex Job Manager evaluates complex jobs, dispatches those
    * which are runnable and should run now, and removes expired jobs
    * from the local <i>complex</i> queue.
    *
    * @see #enableComplexQ
    */
   public void scanComplexQ() {
      if (!useComplexQ) {
         return;    // complex queue not enabled
      }
      long  now = System.currentTimeMillis();
      // Work on a copy so expired jobs can be removed from the queue while the copy is still
      // being enumerated.
      Vector tlist = (Vector) extTasks.clone();
      
      CronJobExt job;
      Enumeration e = tlist.elements();
      while (e.hasMoreElements()) {
         job = (CronJobExt) e.nextElement();
         // A job is dispatched and can still be dropped as expired in the same scan.
         if (job.isRunnable() && job.shouldRun(now)) {
            dispatch(job);
         }
         if (job.isExpired()) {
            synchronized (extTasks) {
               extTasks.removeElement(job);
            }
         }
      }
   }

   /**
    * Schedule a new job for this Cron. Simple jobs can be scheduled for
    * one time or repeated execution. Simple jobs which are one time only will
    * not be scheduled if the specified execution time for the job is past.
    * If the job is repeatable, it will be scheduled even if their first
    * execution time has past.
    * <p>
    * Complex jobs are scheduled in a separate queue.
    * Cancelled jobs are not scheduled.
    * @param job the job to schedule
    */
   public void scheduleTask(CronJob job) {
      if (job.isCancelled()) {
         return;
      }
      /* delegate complex job scheduling */
      if (job instanceof CronJobExt) {
         scheduleComplexTask((CronJobExt)job);
         return;
      }
      long  next = job.getNextRun();
      long  now = System.currentTimeMillis();
      int  rt = job.getRepeatType();
      // A repeating job whose first time is already past is still queued; it runs at once and then
      // steps forward by its interval.
      if (next < now) {
         if (rt == CronJob.ONE_TIME_ONLY) {  // a one-time job whose time has passed is dropped
            return;
         }
      }
      addToSimpleTaskList(job);
   }
   public void updateTask(CronJob job) {  }

   /**
    * Schedule a complex job on the complex task queue.
    * Don't schedule job if the complex queue is disabled or the job is
    * expired. The job is added while holding the lock on the complex queue.
    * @param job the complex job to schedule
    */
   protected void scheduleComplexTask(CronJobExt job) {
         // first check for scheduling suitability
      if (!useComplexQ) {
         return;     //if not already enabled, just return
      }
      if (job.isExpired()) {
         return;
      }
      synchronized (extTasks) {
         extTasks.addElement(job);
      }
   }

   /**
    * Add a simple task to the local <i>simple</i> queue, ordered by next
    * run time. If the job becomes the head of the queue, or is appended,
    * the scheduler thread is interrupted.
    * @param job the simple job to schedule
    */
   protected void addToSimpleTaskList(CronJob job) {
      synchronized (tasks) {
         CronJob cmp;
         for (int i = 0; i < tasks.size(); i++) {
           cmp = (CronJob) tasks.elementAt(i);
           // The 10 ms slack keeps a new job behind queued jobs due at almost the same time:
           // nextRun 1005 does not go ahead of 1010, while 999 does.
           if (job.nextRun < (cmp.nextRun - 10L)) {
              tasks.insertElementAt(job, i);
              // A new head can be due earlier than the time the scheduler is sleeping toward, so
              // the scheduler must wake up and look again.
              if (i == 0) {
                 interruptAndReschedule(null);
              }
              return;
           }
         }
         tasks.addElement(job);
         // Appending also interrupts so that a scheduler waiting on an empty queue picks up the
         // job.
         current.interrupt();
      }
   }

   /**
    * Cancel and remove all scheduled jobs from the respective queues.
    */
   public void cancelAll() {
      synchronized (tasks) {
         // Iterate over a copy, because cancelTask removes elements from the live queue.
         Enumeration e = ((Vector) tasks.clone()).elements();
         while (e.hasMoreElements()) {
            cancelTask((CronJob) e.nextElement());
         }
      }
      synchronized (extTasks) {
         Enumeration e = ((Vector) extTasks.clone()).elements();
         while (e.hasMoreElements()) {
            cancelTask((CronJob) e.nextElement());
         }
      }
   }

   /**
    * Cancel this job and remove it from the task list. If the job is at the
    * head of the task list, the scheduler will be interrupted.
    * @param job the task to cancel
    */
   public void cancelTask(CronJob job) {
      if (job instanceof CronJobExt) {
         synchronized (extTasks) {
            job.cancel();
            extTasks.removeElement(job);
         }
      } else {
         synchronized (tasks) {
            job.cancel();
            CronJob firstJob = null;
            // Note the head before removal so that cancelling the job the scheduler is sleeping on
            // wakes it up.
            if (tasks.size() > 0) {
               firstJob = (CronJob) tasks.elementAt(0);
            }
            tasks.removeElement(job);
            if (job == firstJob) {
               interruptAndReschedule(null);
            }
         }
      }
   }

   /**
    * Interrupt the server thread. The scheduler will be terminated and can not
    * be restarted.
    * @see #cancelTask
    */
   public void interrupt() {
      // Cleared before interrupting so that run() sees the stop and returns instead of looking for
      // the next job.
      running = false;
      if (current != null) {
         current.interrupt();
      }
   }

   /**
    * Reschedule a job and interrupt the scheduling thread. A job which is
    * one time only and whose run time has passed is ignored. A repeatable
    * job is reset for its next run, measured from now, and re-sorted into
    * the simple queue if it is queued there.
    * <br>
    * Note: if the scheduling thread itself calls this method, nothing is done.
    * @param job the job that needs to be rescheduled, or null to only interrupt
    */
   public void interruptAndReschedule(final CronJob job) {
      // On the scheduler thread itself, run() already removes and reschedules the job after
      // dispatch, and interrupting itself would only cut the next sleep short.
      if (Thread.currentThread() == current) {
         // do not interrupt the scheduling thread from itself
         return;
      }
      if (job != null) {
         // The job's lock matches the synchronized resetForNextRun and the REPEAT_FROM_END branch
         // of CronJob.reschedule, so the run time is not changed halfway.
         synchronized (job) {
            long  next = job.getNextRun();
            long  now = System.currentTimeMillis();
            int  rt = job.getRepeatType();
            if (next < now) {
               if (rt == CronJob.ONE_TIME_ONLY) {  // a one-time job whose time has passed is ignored
                  return;
               }
            }
            synchronized (tasks) {
               if (rt != CronJob.ONE_TIME_ONLY) {
                  job.resetForNextRun();  // next run is measured from now
               }
               // The job is re-sorted only when it is still in the simple queue; a job removed by
               // cancelTask stays out.
               if (tasks.removeElement(job)) {
                   addToSimpleTaskList(job);
               }
            }
         }
      }
      if (current != null) {
         current.interrupt();
      }
   }

   /** 
    * Tests if the threshold is reached.
    * @return true if no more than <code>threshold</code> threads can be allocated
    */
   private boolean hasReachedThreshold()
   {
      int allocatable = pool.allocatable();
      // True when at most threshold threads can still be allocated; jobs of priority 1 then wait
      // until more threads are free.
      if (allocatable > threshold) {
         return false;
      }
      return true;
   }

   /**
    * Finds the first queued job whose priority is not 1.
    * @return the first such job in line or null
    */
   private CronJob getNextHighPriorityJob()
   {
      int size = tasks.size();
      for (int i=0; i < size; i++) {
         CronJob job = (CronJob) tasks.get(i);
         if (job.getPriority() != 1) {
            return job;
         }
      }
      return null;
   }

   /**
    * Return the next job to run, waiting while the queue is empty.
    * If the thread pool threshold is reached, only jobs whose priority
    * is not 1 are considered.
    * @return null or next-to-run CronJob in the queue
    */
   public CronJob nextJob() {
      // Returns null when the threshold is reached and every queued job has priority 1; run() then
      // calls again, so this loop keeps spinning while the pool stays that busy.
      synchronized (tasks) {
         while (tasks.size() == 0) {
            try {
               tasks.wait();          // sleep until interrupted
            } catch (InterruptedException ie) {
               // Clears the flag so the next wait or sleep is not cut short at once by the
               // interrupt just handled.
               Thread.interrupted();  //reset interrupted flag
               if (!running) {        // scheduler stopped
                  return null;
               }
               if (!tasks.isEmpty()) { //if we see something to run now, then get out of here
                  if(!hasReachedThreshold()) //enough threads left, take the head of the queue
                     return (CronJob) tasks.firstElement();
                  return getNextHighPriorityJob();
               }
            }
         }
         if(!hasReachedThreshold()) //enough threads left, take the head of the queue
            return (CronJob) tasks.firstElement();

         return getNextHighPriorityJob();
      }
   }

   /**
    * Execute this pending job on a pooled thread, if one can be allocated.
    * @param job a job is ready to be executed
    */
   public void dispatch(CronJob job) {
      // Waits at most scanComplexQInterval ms for a pooled thread; if none comes, this run is
      // skipped, while run() still reschedules the job.
      PooledThread pt = (PooledThread)pool.allocate(scanComplexQInterval);
      if (pt != null) {
         pt.runTarget(job.getTarget());
      }
   }

   /**
    * Implementation of <code>Runnable</code> interface. The implementation
    * will execute scheduled jobs on threads from an internal thread pool
    * and then let each job reschedule itself.
    * @see ThreadPool
    */
   public void run() {
      long sleepTime;
      CronJob job = null;
      while (true) {
         try {
            job = null;
            job = nextJob();
            if (job == null) {
               if (!running) {
                  throw new InterruptedException();
               }
               continue;
            }
            // wait for scheduled execution
            sleepTime = job.nextRun - System.currentTimeMillis();
            if (sleepTime > 0) {
               // sleep does not release the tasks lock, so other threads can keep adding jobs
               // while this one waits.
               current.sleep(sleepTime);  //just sleep, don't wait()
            }
            if (job.isRunnable()) {
               dispatch(job);
            }
            synchronized (tasks) {
               // Removal and rescheduling happen under one lock, so no other thread sees the job
               // absent from the queue and adds it twice.
               tasks.removeElement(job);
               job.reschedule(this);
            }
         } catch (InterruptedException ie) {
            if (!running) { // scheduler stopped - don't keep looking for jobs
               if (pool != null) {
                  // On stop the scheduler returns and the thread cannot be started again, because
                  // a Thread can be started only once.
                  pool.releaseAll();
               }
               return;
            }
         }
      }
   }

   /** 
    * Get a list of all scheduled jobs.
    * @return an array of simple jobs in the scheduler 
    */
   public CronJob[] getTaskList() {
      synchronized (tasks) {
         CronJob jobs[] = new CronJob[tasks.size()];
         tasks.copyInto(jobs);
         return jobs;
      }
   }

   /** 
    * Get a list of all scheduled complex jobs.
    * @return null if the complex queue is disabled, or an array of complex jobs in the scheduler 
    */
   public CronJobExt[] getExtTaskList() {
      if (!useComplexQ) {
         return null;
      }
      synchronized (extTasks) {
         CronJobExt jobs[] = new CronJobExt[extTasks.size()];
         extTasks.copyInto(jobs);
         return jobs;
      }
   }

   /** 
    * @return a reference to the thread pool this server uses
    */
   public ThreadPool getPool() {
      return pool;
   }

   /** 
    * Manual test: schedules four repeating jobs, lets them run for
    * twenty seconds and then cancels them.
    */
   public static void main(String args[]) throws Exception {
      Cron c = new Cron();
      CronTest ct1 = new CronTest(140);
      CronTest ct2 = new CronTest(200);
      CronTest ct3 = new CronTest(180);
      CronTest ct4 = new CronTest(165);
      CronJob cj1 = new CronJob("ct1", ct1, System.currentTimeMillis() + 100, 140);
         CronJob cj2 = new CronJob("ct2", ct2, System.currentTimeMillis() + 100, 200);
         CronJob cj3 = new CronJob("ct3", ct3, System.currentTimeMillis() + 200, 180);
         CronJob cj4 = new CronJob("ct4", ct4, System.currentTimeMillis() + 200, 165);

      c.scheduleTask(cj1);
         c.scheduleTask(cj2);
         c.scheduleTask(cj3);
         c.scheduleTask(cj4);

         // Lets the four repeating jobs run for twenty seconds before they are cancelled.
         Thread.sleep(20000);
      System.out.println("CANCELLING TASKS");
      c.cancelTask(cj1);
         c.cancelTask(cj2);
         c.cancelTask(cj3);
         c.cancelTask(cj4);
         System.out.println("cancelled all tasks");
   }

}
