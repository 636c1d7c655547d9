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
			// The same callback instance is reused, so each thread sets its item and runs it while
			// holding the callback; a second remove cannot overwrite the item before it is run.
			// Each removal starts a new thread so the callback never runs on the caller's or
			// sweeper's thread.
			Thread t = new Thread(() -> { synchronized (callback) { callback.setRemovedItem((K)key, val); callback.run(); } });
			t.start();
		}
		return val;
	}

}
