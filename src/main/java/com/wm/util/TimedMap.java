/*
 * Extends ConcurrentHashMap with per-key access times kept in a second map. put always records a
 * time, and get records one only for keys that are present. A Cron job scheduled with the idle
 * limit as its interval calls sweep, which removes keys idle longer than that limit. setMaxTime
 * changes both the limit and the job interval.
 */
package com.wm.util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TimedMap<K, V> extends ConcurrentHashMap<K, V> implements Runnable
{
	private Map<K, Date> _accessTimes;
	private long _maxTimeInMillis;
	private Cron cron;
	private CronJob job;

	public TimedMap(Cron cron, long interval)
	{
		_maxTimeInMillis = interval;
		_accessTimes = new ConcurrentHashMap<K, Date>();
		this.cron = cron;
		job = new CronJob("Timed Map", this, 0, _maxTimeInMillis);
		cron.scheduleTask(job);
	}
	
	public void touch(K key)
	{
		_accessTimes.put(key, new Date());
	}
	
	public void setMaxTime(long timeInMillis)
	{
		_maxTimeInMillis = timeInMillis;
		job.setInterval(timeInMillis);
	}
	
	public void sweep()
	{
		long now = System.currentTimeMillis();
		// Candidates are collected first and then removed through the overridden remove, so a
		// subclass such as TimedCallbackMap sees each expiry.
		List<K> toRemove = new ArrayList<K>();
		for(K key : _accessTimes.keySet())
		{
			Date access = _accessTimes.get(key);
			// Another thread may remove the key between listing it and reading its time.
			if(access == null)
			{
				continue;
			}
			long timeSince = now - access.getTime();
			if(timeSince > _maxTimeInMillis)
			{
				toRemove.add(key);
			}
		}
		for(K key : toRemove)
		{
			remove(key);
		}
	}
	
	@Override
	public V remove(Object key) {
		V val = super.remove(key);
		_accessTimes.remove(key);
		return val;
	}
	
	@Override
	public V get(Object key) {
		V val = super.get(key);
		// Only a key present in the map has its access time recorded.
		if(val != null)
		{
			touch((K)key);
		}
		return val;
	}
	
	@Override
	public V put(K key, V value) {
		V orig = super.put(key, value);
		touch(key);
		return orig;
	}
	
	@Override
	public void run() {
		sweep();
	}
}
