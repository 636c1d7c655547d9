package com.wm.util.pool;

/**
 * Base class for an Object that is handed out by an ObjectPool and returned to it.
 */
public abstract class PooledObject
{
	volatile ObjectPool oPool;
	volatile boolean oUsed;
	volatile int oUsedCount;
	volatile long oCreateTime;

	public PooledObject(ObjectPool pool)
	{
		// oPool null marks a pseudo object with no pool behind it.
		this.oPool = pool;
		this.oUsed = false;
		this.oUsedCount = 0;
		this.oCreateTime = System.currentTimeMillis();
	}

	/**
	 * Called on mutual exclusion to reset the state of the Object.
	 */
	public abstract void poolInit();

	/**
	 * Called from the pool to release any currently held objects.
	 * This routine *CANNOT* call PooledObject.poolRelease().
	 */
	public abstract void poolFree();

	/**
	 * Release a lock and return it the the pool
	 */
	public void poolReturn()
	{
		// Only an object still marked in use is returned, so a second call does nothing.
		if( oUsed )
		{
		    oPool.release(this);
		}

	}

	public void poolReturn(boolean reAdd)
	{
		if(reAdd)
			poolReturn();
		else
			poolRelease();
	}

	/**
	 * Release a lock to the pool and forget it
	 */
	public void poolRelease()
	{
		// The pool's in-use count is decremented once, and oPool is cleared so later calls do
		// nothing.
		if( oUsed )
		{
			poolFree();
			oPool.release();
			oPool = null;
			oUsed = false;
		}
	}

	protected void finalize() throws Throwable
	{
		poolRelease();
		super.finalize();
	}

	public int getUsedCount()
	{
		return oUsedCount;
	}

	public void incrUse()
	{
		oUsedCount++;
	}

	public long getCreateTime()
	{
		return oCreateTime;
	}
}
