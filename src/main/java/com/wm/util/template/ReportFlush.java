/*
 * Runnable that calls Reporter.flushTemplateCache with a period given in seconds and kept in
 * milliseconds.
 */
package com.wm.util.template;

class ReportFlush  implements Runnable
{
  long period;

  ReportFlush(long seconds)
  {
    // convert seconds to milliseconds
    period = seconds * 1000L;
  }

  public void run ()
  {
    Reporter.flushTemplateCache(period);
  }
}
