/*
 * Prints each run's configured time, the milliseconds since the previous run, and their
 * difference.
 */
package com.wm.util;

class CronTest implements Runnable {
   long time;
   long last = 0;
   CronTest(long time) {
      this.time = time;
   }
   public void run() {
      long now  = System.currentTimeMillis();
      // On the first run last is 0, so since is 0.
      long since = last > 0 ? now - last : 0;
      System.out.println(" running: " + time 
                         + " last = " + (since)
                         + " diff = " + (time - since));
     last = now;
   }
   public String toString() {
      return Long.toString(time);
   }
}
