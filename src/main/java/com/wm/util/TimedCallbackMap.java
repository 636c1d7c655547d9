package com.wm.util;

public class TimedCallbackMap<K, V> extends TimedMap<K, V>{
	
	private static final long serialVersionUID = 1L;
	private TimedCallback<K, V> callback;
	
	public TimedCallbackMap(TimedCallback<K, V> callback, Cron cron, long maxTimeInMillis)
	{
		super(cron, maxTimeInMillis);
		this.callback = callback;
	}
	
	@Override
	public V remove(Object key) {
		V val = super.remove(key);
		if(callback != null)
		{
			// The same callback instance is reused; a second remove before the first thread runs
			// overwrites its item.
			callback.setRemovedItem((K)key, val);
			// Each removal starts a new thread so the callback never runs on the caller's or
			// sweeper's thread.
			Thread t = new Thread(callback);
			t.start();
		}
		return val;
	}

}
