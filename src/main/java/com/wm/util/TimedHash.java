/*
 * Keeps key-value pairs in a Hashtable and drops those not read or written for longer than timeout
 * milliseconds. Each value sits in a wrapper that holds its last-touched time, and get and put
 * refresh that time. A Cron job scheduled with a 60000 ms interval calls run(), which removes
 * expired entries; stopHash cancels that job.
 */
package com.wm.util;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class TimedHash implements Runnable {

	private Map hash;
	private long timeout; 
	private Cron cron;
	private CronJob job;

	public TimedHash(Cron cron, long timeout)
	{
		this(cron, timeout, 11);
	}

	public TimedHash(Cron cron, long timeout, int size) 
	{
		this.cron = cron;
		this.hash = new Hashtable(size);
		this.timeout = timeout;
		job = new CronJob("Timed Hash", this, 0, 60000);
		cron.scheduleTask(job);
	}

	public synchronized Object get(Object key) 
	{
		wrapper w = (wrapper)hash.get(key);
		if (w != null)
			return w.touch();

		return null;
	}

	public synchronized Object put(Object key, Object value) 
	{
		// For a new key hash.put returns null; for an existing key the wrapper is updated in place
		// and its previous value is returned.
		wrapper w = (wrapper)hash.get(key);
		if( w == null )
			return hash.put(key,new wrapper(key,value));
		else
			return w.set(value);
	}

	public synchronized void remove(Object key) 
	{
		hash.remove(key);
	}

	public void stopHash() 
	{
		cron.cancelTask(job);
	}

	public int size() 
	{
		return hash.size();
	}

	public void run() 
	{
		long now = System.currentTimeMillis();

		// remove expired items
		synchronized(this)
		{
			for (Iterator iterator = hash.keySet().iterator(); iterator.hasNext();) 
			{
				Object k = iterator.next();
				wrapper v = (wrapper)hash.get(k);
				// The test is strictly greater: with timeout 1000, an entry touched exactly 1000
				// ms before the sweep stays.
				if (v.expire(now, timeout))
					iterator.remove();
			}
		}
	}

	class wrapper implements Runnable 
	{	
		long touched;
		Object key;
		Object value;

		wrapper(Object key, Object value) 
		{ 
			this.key = key;
			this.value=value;
			this.touched = System.currentTimeMillis();
		}

		Object touch() 
		{ 
			touched = System.currentTimeMillis();	
			return value; 
		}

		Object set(Object newval) 
		{ 
			Object old = value;
			value = newval;
			touch();
			return old; 
		}

		public boolean expire(long now, long timeout) 
		{ 
			return now-touched > timeout;
		}

		public void run()
		{
			remove(key);
		}
	}

}
