/*
 * Formats dates with one pattern in the US locale from many threads by lending each caller its own
 * SimpleDateFormat from an object pool. format allocates an instance, resets its time zone,
 * formats and releases the instance in a finally block. If the pool returns nothing, a one-off
 * formatter is built for that call.
 */
package com.wm.util;

import com.wm.util.pool.ObjectPool;
import com.wm.util.pool.PooledObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ThreadSafeSimpleDateFormat {

    String formatString;
    private final int initialPoolSize ;
    private final int maxPoolSize;

    private DateFormatPool pool = null;
    
    private long waitTime = -1L;
    private boolean blocking = true;

    public ThreadSafeSimpleDateFormat(final String format, final int initialPoolSize, final int maxPoolSize) {
        this.formatString = format;
        this.initialPoolSize = initialPoolSize;
        this.maxPoolSize = maxPoolSize;
        // The pool is created last because its constructor fills itself through createObject, and
        // each DateFormatObject reads the outer formatString, which must already be set.
        this.pool = new DateFormatPool(this.initialPoolSize, this.maxPoolSize, "Date Object Pool", this.formatString);
    }

    /**
     * blocking starts true and only this method changes it, switching it off for a negative wait;
     * both values go to ObjectPool.allocate on every format call.
     */
    public void setWaitTime(final long waitTime) {
        this.waitTime = waitTime;
        if(waitTime < 0L){
        	blocking = false;
        }
    }

    public String format( Date date )
    {
        DateFormatObject dateFormat = (DateFormatObject) this.pool.allocate(this.blocking, this.waitTime);
        if ( dateFormat != null ) {
            try {
                // The default zone is read on every call, so a change to the JVM default applies
                // from the next format onward.
                dateFormat.setTimeZone(TimeZone.getDefault());
                return dateFormat.format( date );
            } finally {
                // Releasing in finally returns the instance to the pool even when format throws.
                this.pool.release( dateFormat );
            }
        }
        // failure, we create the SimpleDateFormat on the fly
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(formatString, Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getDefault());
    	return simpleDateFormat.format(date);
    }

    class DateFormatObject extends PooledObject
    {
        private SimpleDateFormat simpleDateFormat;

        public DateFormatObject( ObjectPool pool )
        {
            super(pool);
            // Each pooled object owns one SimpleDateFormat, used by one holder at a time between
            // allocate and release.
            this.simpleDateFormat = new SimpleDateFormat(formatString, Locale.US);
        }

        @Override
        public void poolInit() {
            // no op
        }

        @Override
        public void poolFree() {
            // no op
        }

        public String format( Date date )
        {
            return this.simpleDateFormat.format( date );
        }

        public void setTimeZone(final TimeZone zone) {
            this.simpleDateFormat.setTimeZone(zone);
        }

    }

    class DateFormatPool extends ObjectPool {

        String formatString;

        public DateFormatPool(int minPool, int maxPool, String pname, String format) {
            super(minPool, maxPool, pname, true);
            this.formatString = format;
            initPool();
        }

        public DateFormatPool() {
            super(2, 5, "SimpleDateFormat Pool");
        }

        @Override
        public PooledObject createObject() {
            return new DateFormatObject(this);
        }

        public void release( DateFormatObject object ) {
            super.release(object);
        }

        public DateFormatObject getFree( long time, long minutes ) {
            return (DateFormatObject)this.allocate();
        }
    }
}
