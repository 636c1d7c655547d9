/*
 * Runs delayed work on one shared Cron built when the class loads. schedule wraps a Runnable in a
 * named CronJob with a time and returns it, and cancel removes that same job.
 */
package com.wm.lang.flow;

import com.wm.util.Cron;
import com.wm.util.CronJob;

public class Timer
{
  static Cron cron = null;
  
  static
  {
    try { cron = new Cron(2, 5, "Flow Timeout Cron Daemon");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  static CronJob schedule(String name, Runnable target, long when)
  {
    CronJob job = new CronJob(name, target, when);
    cron.scheduleTask(job);
    return job;
  }
  
  static void cancel(CronJob job)
  {
    cron.cancelTask(job);
  }
  
  protected static class PoliteTimerTask implements Runnable
  {
    FlowState state;
    
    public PoliteTimerTask(FlowState s)
    {
      this.state = s;
    }
    
    public void run()
    {
    }
  }
  
  protected static class RudeTimerTask implements Runnable
  {
    Thread t;
    
    public RudeTimerTask(Thread t) {
      this.t = t;
    }
    
    /**
     * Stops the held thread and ignores any exception the call throws.
     */
    public void run() {
      try {
        this.t.stop();
      }
      catch (Exception dte) {}
    }
  }
}
