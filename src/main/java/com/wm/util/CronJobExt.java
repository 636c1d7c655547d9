package com.wm.util;

import java.util.Calendar;

/**
 * A complex job for the complex queue of a {@link Cron}: it runs in each minute that
 * matches its lists of minutes, hours, days of the month, months (1-12) and days of the
 * week (Calendar.SUNDAY=1 ... SATURDAY=7) between its start and end dates. A null or empty
 * list matches every value. The complex queue is scanned every 30 seconds, so a job runs
 * at most once in a matching minute.
 */
public class CronJobExt extends CronJob {

   long     startDate;
   long     endDate;
   int[]    minutes;
   int[]    hours;
   int[]    daysOfMonth;
   int[]    months;
   int[]    daysOfWeek;
   /**
    * -1 matches no real minute, so the first matching minute always runs.
    */
   long     lastRunMinute = -1;

   /**
    * @param name the name of the job
    * @param target the target to invoke
    * @param startDate the first time the job may run, 0 for now
    * @param endDate the time after which the job expires, 0 for never
    */
   public CronJobExt(String name, Runnable target, long startDate, long endDate,
                     int[] minutes, int[] hours, int[] daysOfMonth, int[] months, int[] daysOfWeek) {
      super(name, target, startDate, 0);
      this.startDate = startDate;
      this.endDate = endDate;
      this.minutes = minutes;
      this.hours = hours;
      this.daysOfMonth = daysOfMonth;
      this.months = months;
      this.daysOfWeek = daysOfWeek;
   }

   public int getRepeatType() {
      return REPEAT_COMPLEX;
   }

   /** @return true once the end date has passed or the job is cancelled */
   public boolean isExpired() {
      // An endDate of 0 never expires the job.
      return isCancelled() || (endDate > 0 && System.currentTimeMillis() > endDate);
   }

   /**
    * Tells whether the job should run at the given time, and if so marks that minute as
    * taken, so a second scan in the same minute does not run it again.
    */
   public synchronized boolean shouldRun(long now) {
      // A startDate of 0 is before any current time, so the job may run at once.
      if (now < startDate || (endDate > 0 && now > endDate))
         return false;
      // This is minutes since the epoch. 120000 ms and 179999 ms are both minute 2, so two scans
      // 30 seconds apart see the same minute.
      long minute = now / 60000L;
      if (minute == lastRunMinute)
         return false;
      // Fields are read in the default time zone. MONTH counts from 0, hence the +1.
      Calendar c = Calendar.getInstance();
      c.setTimeInMillis(now);
      if (!in(minutes, c.get(Calendar.MINUTE)) || !in(hours, c.get(Calendar.HOUR_OF_DAY))
          || !in(daysOfMonth, c.get(Calendar.DAY_OF_MONTH)) || !in(months, c.get(Calendar.MONTH) + 1)
          || !in(daysOfWeek, c.get(Calendar.DAY_OF_WEEK)))
         return false;
      // The minute is marked only when every list matches. The method is synchronized so two
      // concurrent scans cannot both claim the same minute.
      lastRunMinute = minute;
      nextRun = now;
      return true;
   }

   private static boolean in(int[] list, int v) {
      if (list == null || list.length == 0)
         return true;
      for (int i = 0; i < list.length; i++)
         if (list[i] == v)
            return true;
      return false;
   }
}
