package com.wm.util.pool;

import com.wm.util.BasisRuntimeException;
import com.wm.util.Config;

/**
 * This is a Template class for generalized Object Pooling that is definure either
 * to Object Pooling or Task Queueing.
 * 
 * Example implementations:
 *
 * Generalized object list that acts like an array list of Objects. You can extend
 * ObjectPool to grab and return Object from the pool.
 *
 * Concurrent Thread pool the goal of this implementation is to cross cuip from
 * Thread Caching to Task Queuing. This is due to the fact that the PooledThread can
 * be locked to safely assign it one task. IF the maximum number of Task are
 * running and no more Threads can be created the a call to the Pool.run routine
 * will block until their is an aviable Expecting pools to behave like Stacks will
 * cause Deadlocks (intensionaly.)
 *
 * How it works:
 * When there are no Object in the Pool then new Object are created.
 *
 * Once pool.getObject() is called the last Object is given out. Therefore:
 * Pool keeps the same number of Object alive always. Therefore:
 * Cold start like performance begins were work(processing) started.
 *
 * Object can act in Pools in two ways:
 * 1) as a store of shared resources
 * 2) as a mutual exclusion device
 *
 * If you use a pool to make sure that you don't call a non reentrant routine
 * twice you _should_ be able to call it twice without put being called in the
 * middle. If you can't be sure that should be the case then this ISN'T the best
 * lock to use.
 */
public abstract class ObjectPool
{
	/**
	 * Counters are updated under poolSync but read without it, so reported values may lag.
	 */
	public long miss = 0, draw = 0, create = 0, drop = 0;

	private int minPool = 10, maxPool = 100, inUse = 0;
	private String  pname;
	private PooledObject[] pool;
	private int poolIdx;
	protected Object poolSync;
	private Object  idleSync;

	/* Thread Policey */
	private int usageLimit;

	private long agingLimit;

	private boolean enableExpiration = false;

	private boolean enableDaemaon = false;

	public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append("{pool");
            sb.append(" min=").append(minPool);
            sb.append(" max=").append(maxPool);
            sb.append(" size=").append(count());
            sb.append(" inUse=").append(used());
            sb.append(" miss=").append(miss);
            sb.append(" draw=").append(draw);
            sb.append(" drop=").append(drop);
            sb.append(" create=").append(create);
            sb.append(" usageLimit=").append(usageLimit);
            sb.append(" agingLimit=").append(agingLimit);
            sb.append("}");
            return sb.toString();
        }

	/**
	 * @param minPool the safe pools size when no Objcets are being served
	 * @param maxPool the maximum pools size to which the pool can grow before blocking
	 */
	public ObjectPool(int minPool, int maxPool)
	{
		this(minPool, maxPool, "Object Pool", false, false);
	}

	public ObjectPool(int minPool, int maxPool, String pname)
	{
		this(minPool, maxPool, pname, false, false);
	}

	public ObjectPool(int minPool, int maxPool, String pname, boolean delayFill)
	{
		this(minPool, maxPool, pname, delayFill, false);
	}

	public ObjectPool(int minPool, int maxPool, String pname, boolean delayFill, boolean isDaemon)
	{
		// Bounds are checked before the array is sized, so a negative minPool fails here instead
		// of in the array allocation.
		setBounds(minPool, maxPool);

		enableDaemaon = isDaemon;

		this.pname     = pname;
		this.pool      = new PooledObject[minPool];

		poolSync       = new Object();
		idleSync       = new Object();

		// A value of -1 for either limit disables that expiration check.
		usageLimit = Config.getIntProperty(-1, "watt.server.thread.usage.limit");

		final int age  = Config.getIntProperty(-1, "watt.server.thread.aging.limit");
		// Minutes become milliseconds, e.g. 5 gives 5 * 60 * 1000 = 300000.
		if( age > -1 )
			this.agingLimit = age * 60l * 1000l;
		else this.agingLimit = -1;

		if( !delayFill ) initPool();
	}

	public void setBounds(int minPool, int maxPool)
	{
		if( minPool < 0 || maxPool < 0 )
			throw new BasisRuntimeException("BAC.0009.0031",
					 new String[]{ "min-max:" + minPool + ":" + maxPool } );
		if( minPool > maxPool )
		{
			// A maxPool of 0 means unlimited, so any minPool is accepted with it.
			if( maxPool > 0 ) //(0 means unlimited)
				throw new BasisRuntimeException("BAC.0009.0031",
					 new String[]{ "min-max:" + minPool + ":" + maxPool } );
		}

		this.minPool = minPool;
		this.maxPool = maxPool;
	}

	public int getMaxSize()
	{
		return maxPool;
	}

	public int getMinSize()
	{
		return minPool;
	}

	public void initPool()
	{
		for(int i=0;i<minPool;i++)
		{
			addObject();
		}
	}

	public void releaseAll()
	{
	    // Waits up to about 20 seconds for objects in use to come back, then frees whatever is
	    // idle regardless.
	    waitIdle(20);
		synchronized(poolSync)
		{
			while(!empty())
			{
				pop().poolFree();
			}
		}
	}

	public long getDraws()
	{
		return draw;
	}

	public long getMisses()
	{
		return miss;
	}

	/**
	 * How many PooledObjects are in use.
	 * @return
	 */
	public final int used()
	{
		return inUse;
	}


	public final int count()
	{
		// This is the backing array length, not the number of idle objects; that number is
		// poolIdx.
		return pool.length;
	}

	/**
	 * How many PooledObjects are waiting to be used.
	 * @return
	 */
	public final int available()
	{
		return count() - used();
	}


	/**
	 * How many PooledObjects can still be allocated.
	 * @return
	 */
	public final int allocatable()
	{
		// Clamped at zero because maxPool may be lowered below the number in use, or be 0 for
		// unlimited.
		int ret = getMaxSize() - used();
		return ret < 0 ? 0 : ret;
	}

	/**
	 * Try and fill the pool. Returns false if nothing could be added.
	 * 
	 * INVARIENT: poolSync MUST be held before calling this method
	 */
	private boolean fillPool()
	{
		// poolIdx is the count of idle objects, so size is idle plus checked out.
		int avail = poolIdx;
		int size  = avail + used();
		// Grows when nothing is idle and the max allows it, or whenever the total has fallen below
		// minPool.
		if( ((avail == 0) && (size < maxPool || maxPool == 0)) || (size < minPool) )
		{
			int inc = minPool == 0 ? 1 : minPool;
			// Grows in steps of minPool (or 1), capped by the room left, e.g. min 10, max 25, size
			// 20 adds 5.
			int add = maxPool == 0 ? inc : Math.min(maxPool - size, inc);
			if(add == 0) return false;
			for(int i=0;i<add;i++) addObject();
			return true;
		}
		return false;
	}

	public String getPoolName()
	{
		return pname;
	}

	/**
	 * Function to create a new pool object. Some assumptions are made in the
	 * rest of the pool object, so a newly created object should be totally
	 * self sufficient.
	 *
	 * @return
	 */
	public abstract PooledObject createObject();

	/**
	 * Request a lock. If no lock is available block until one is.
	 * @return PooledObject
	 */
	public PooledObject allocate()
	{
		return allocate(true, 0);
	}

	public PooledObject allocate(long time)
	{
		return allocate(true, time);
	}

	public PooledObject allocate(boolean blocking)
	{
		return allocate(blocking, 0);
	}

	/**
	 * Request a lock. If no lock is available then if blocking is true
	 * block until one is (or until time milliseconds have passed, if time is positive).
	 * if blocking is false or time is negative return null.
	 *
	 * @return PooledObject
	 */
	public PooledObject allocate(boolean blocking, long time)
	{
		final long start = System.currentTimeMillis();

		long waitTime = time;
		PooledObject o;
		synchronized(poolSync)
		{
			draw++;
			// Loops because a woken waiter can find the pool emptied again by another allocator.
			while(empty())
			{
				if( !fillPool() )
				{
					if( !blocking )
					{
						return null;
					}
					++miss;
					// A negative time means fail immediately once blocking would be needed; zero
					// means wait forever.
					if( time < 0 )
					{
						return null;
					}
					else if(time > 0)
					{
						try { poolSync.wait(waitTime); } catch( InterruptedException ex) { /* keep waiting */  }
						// Remaining time is measured from the start, so spurious or early wakeups
						// do not extend the total wait.
						waitTime = time - (System.currentTimeMillis()-start);
						if( waitTime <= 0 )
						{
						    return null;
						}
					}
					else try { poolSync.wait(); } catch( InterruptedException ex) { /* keep waiting */ }
				}
			}
			// inUse is counted before leaving the lock so fillPool and allocatable see this object
			// as taken.
			inUse++;
			o = pop();
		}
		// poolInit runs outside poolSync so a slow reset does not hold up other callers.
		o.poolInit();
		o.oUsed = true;
		return o;
	}

	/**
	 * Block until no PooledObjects are in use.
	 */
	public void waitIdle()
	{
		synchronized(idleSync)
		{
			while(used() > 0)
			{
				try { idleSync.wait(2000); } catch( InterruptedException ex ) { /* should complete */ }
			}
		}
	}

	/**
	 * Wait for IDLE for up to numOfRetries second. Remember that these won't include the time
	 * needed to perform the retires.
	 *
	 * @param numOfRetries
	 */
	public void waitIdle(int numOfRetries)
	{
		synchronized(idleSync)
		{
			for(int retries = 0; used() > 0 && retries < numOfRetries; retries++)
			{
				try { idleSync.wait(1000); } catch( InterruptedException ex ) { /* should complete */ }
			}
		}
	}

	/**
	 * Modify the pool to reflect the drop of one Object
	 *
	 */
	protected void release()
	{
		synchronized(poolSync)
		{
			drop++;

			// A dropped object leaves a gap, so the pool is refilled back toward minPool before
			// waking waiters.
			if( poolIdx < minPool )
			{
				fillPool();
			}

			inUse--;
			synchronized(idleSync)
			{
				if(used() == 0) idleSync.notify();
			}
			poolSync.notify();
		}
	}

	/**
	 * @param o The PooledObject to be returned to the pool.
	 */
	protected void release(PooledObject o)
	{
		// Guards against returning the same object twice, which would place it in the pool twice.
		if(!o.oUsed) throw new BasisRuntimeException("BAC.0001.0048");

		o.oUsed = false;

		synchronized(poolSync)
		{
			// Expired objects are freed and counted as a drop instead of being reused.
			if(enableExpiration && isExpired(o))
			{
				o.poolFree();
				// Requires the caller to hold the object's monitor; release is reached from inside
				// PooledThread.run, which holds it.
				o.notify();
	 			release();
			}
			else
			{
				// push may discard the object when the array is already at maxPool, e.g. after
				// stepDown lowered the bound.
				push(o);

				synchronized(idleSync)
				{
					if(used() == 0) idleSync.notify();
				}
				poolSync.notify();

				inUse--;
			}
		}
	}

	protected void finalize()
	{
		releaseAll();
	}

	public void changeNotify()
	{
		synchronized(poolSync)
		{
			poolSync.notifyAll();
		}
	}

	private boolean isExpired(PooledObject o)
	{
		boolean usedExpired = false;
		boolean ageExpired = false;

		//check to see if thread has been used max no. of times
		if(usageLimit != -1)
		{
			if( o.getUsedCount() >= usageLimit )
				usedExpired = true;
		}

		//check to see if thread is too old
		final long current = System.currentTimeMillis();
		final long expired = o.getCreateTime() + agingLimit;
		if(agingLimit != -1)
		{
			if( current >= expired )
				ageExpired = true;
		}

		// Reaching either enabled limit expires the object.
		return (usedExpired || ageExpired);
	}


	/**
	 * Turn on expiration if you are enabling it on a counted basis.
	 * It is recommended that you do not override this method but simply
	 * call @see isExpired when you want to test if a PooledObject should
	 * expire.
	 * 
	 * @param expire boolean
	 */
	protected void setEnableExpiration( boolean expire )
	{
		this.enableExpiration = expire;
	}

	/**
	 * Add an object to the pool
	 * Warning: Remember to call poolSync.notify();
	 * @param o the new PooledObject
	 */
	private final void push(PooledObject o)
	{
		if( poolIdx >= pool.length )
		{
			int inc = minPool == 0 ? 1 : minPool;
			// The array grows by minPool (or 1) steps, never past maxPool unless maxPool is 0.
			int newlen = maxPool == 0 ? pool.length+inc : Math.min(pool.length+inc, maxPool);
			if( newlen != pool.length )
			{
				PooledObject[] newpool = new PooledObject[newlen];
				System.arraycopy(pool, 0, newpool, 0, pool.length);
				pool = newpool;
			}
		}

		// When no slot is left the object is released, which also decrements inUse through
		// release().
		if( poolIdx < pool.length && (maxPool == 0 || poolIdx < maxPool) ) pool[poolIdx++] = o;
		else
		{
			if( poolIdx >= pool.length ) poolIdx = pool.length;
			o.poolRelease();
			o = null;
		}
	}

	/**
	 * pull an object from the pool ... this should be expected to destroy
	 */
	protected PooledObject pop()
	{
		// Callers must check empty() first; popping with poolIdx 0 indexes -1.
		PooledObject o = pool[--poolIdx];
		// Cleared so the stack does not keep a reference to an object that has been handed out.
		pool[poolIdx]  = null;
		if( enableExpiration ) o.incrUse();
		return o;
	}

	/**
	 * Create and push a new object to the pool
	 */
	private final void addObject()
	{
		push( createObject() );
		create++;
	}

	protected PooledObject[] copyPool()
	{
		PooledObject[] copy = new PooledObject[pool.length];
		System.arraycopy(pool, 0, copy, 0, pool.length);
		return copy;
	}

	protected boolean empty()
	{
		return poolIdx == 0;
	}

	public int getUsageLimit()
	{
		return usageLimit;
	}

	public void setUsageLimit(int usageLimit)
	{
		this.usageLimit = usageLimit;
	}


	public long getAgingLimit()
	{
		return agingLimit;
	}

	public void setAgingLimit(long agingLimit)
	{
		this.agingLimit = agingLimit;
	}

	public boolean isEnableDaemaon()
	{
		return enableDaemaon;
	}

	public void setEnableDaemaon(boolean enableDaemaon)
	{
		this.enableDaemaon = enableDaemaon;
	}
}
