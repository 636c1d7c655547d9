package com.wm.util.pool;

import com.wm.app.b2b.server.resources.ServerExceptionBundle;
import com.wm.control.ControlException;
import com.wm.control.IControl;
import com.wm.util.JournalLogger;

/**
 * This is one implementation of a general Object Pool.
 *
 * The goal of this implementation is to cross cuip from
 * Thread Caching to Task Queuing. This is due to the fact that the PooledThread can be locked
 * To safely assign it one task.
 * IF the maximum number of Task are running and no more Threads can be created
 * the a call to the Pool.run routine will block until their is an aviable
 * Expecting pools to behave like Stacks will cause Deadlocks (intensionaly.)
 */
public class ThreadPool extends ObjectPool implements IControl
{	
    /**
     * Shared across all pools and incremented without locking; used only to make thread names
     * distinct.
     */
    private static int _nthreads = 0;
    private int stepSize = 10;
    private int saveMax;
    private int saveMin;

    public ThreadPool(int minSize, int maxSize)
    {
	this(minSize,maxSize,"Thread Pool");
    }
    
    public ThreadPool(int minSize, int maxSize, String tname)
    {
	// Threads are always daemon, so pooled threads never keep the JVM alive.
	super(minSize, maxSize,tname,false,true);
	// Only this constructor turns expiration on; the delayFill constructor leaves it off.
	super.setEnableExpiration(true);
		saveMax = maxSize;
		saveMin = minSize;
    }
    
    public ThreadPool(int minSize, int maxSize, String tname, boolean delayFill)
    {
	super(minSize, maxSize,tname,delayFill,true);
		saveMax = maxSize;
		saveMin = minSize;
    }

	/**
	 * pull an object from the pool ... this should be expected to destroy
	 */
	public PooledThread getThread()
	{
		return (PooledThread)allocate();
	}

	/**
	 * pull an object from the pool ... this should be expected to destroy or
	 * wait time milliseconds before a null thread is returned.
	 */
	public PooledThread getThread(long time)
	{
		return (PooledThread)allocate(time);
	}

	public PooledObject createObject()
	{
	    _nthreads++;
	    return new PooledThread(this, getPoolName() + Integer.toString(_nthreads));
    }

    public boolean runOnCallerThreadEnabled()
    {
	return false;
    }

    public PooledObject allocate(boolean blocking, long time)
    {
	// The caller-thread fallback is used only when nothing is idle; otherwise normal pooling
	// applies.
	if(available() < 1 && runOnCallerThreadEnabled())
	{
	    PsuedoPooledThread ppt = new PsuedoPooledThread();
	    if (ppt.isRunnable())
		return ppt;
	}
	
	return super.allocate(blocking, time);
    }

	public Thread[] getPooledThreads()
	{
	    PooledObject[] pthreads = super.copyPool();
	    Thread[] threads = new Thread[pthreads.length];
	    // Entries for empty slots are skipped, so the returned array may end with nulls.
	    int i = 0;
	    for (PooledObject t : pthreads)
	    {
		if( t != null ) threads[i++] = ((PooledThread)t).getThread();
	    }
	    return threads;
	}
    
    /***********************************************************************
     * ICONTROL INTERFACE
     */
    
    
    
    /**
     * Increase thread pool maximum size by units.
     * 
     * @param units int
     * @throws ControlException
     */
    
    public void stepUp(int units) throws ControlException {
    	int newmax = getMaxSize() + units;
    	// A max below zero becomes 1, since 0 would mean unlimited.
    	if (newmax < 0)
    		newmax = 1;
    	int newmin = getMinSize();
    	// setBounds throws if the new max falls below min; changeNotify wakes waiters to try again
    	// under the new bounds.
    	setBounds(newmin, newmax);
    	changeNotify();
		Object[] args = {getPoolName(),Integer.toString(units),Integer.toString(newmax)};
		JournalLogger.logDebug(44, JournalLogger.FAC_SERVERCORE, args); 
    }
    
    /**
     * Decrease thread pool maximum size by units.
     * 
     * @param units int
     * @throws ControlException if the new maximum would fall below the minimum
     */
    public void stepDown(int units) throws ControlException {
        int newmax = getMaxSize() - units;
        if (newmax < 0)
            newmax = 1;
        int newmin = getMinSize();
        // 0 is refused here because setBounds would take it as unlimited.
        if (newmax < newmin || newmax == 0)
            throw new ControlException(ServerExceptionBundle.THREADPOOLERR1,"com.wm.app.b2b.server.resources.ServerExceptionBundle",new String[]{Integer.toString(newmax),Integer.toString(newmin)});
	setBounds(newmin,newmax);
	changeNotify();
		Object[] args = {getPoolName(),Integer.toString(units),Integer.toString(newmax)};
		JournalLogger.logDebug(45, JournalLogger.FAC_SERVERCORE, args);	
    }
    /**
     * Step up by default increment 
     * 
     * @see stepSize
     * @throws ControlException
     */
    public void stepUp() throws ControlException {
    	stepUp(stepSize);
    }
    /** 
     * Step down by default increment
     * @see stepSize
     * @throws ControlException
     */
    public void stepDown() throws ControlException {
    	stepDown(stepSize);
    }

    public void suspend() throws ControlException {
    }

    public void resume() throws ControlException {
    }
    
    /**
     * 
     * Get the base priority for threads in pool
     */
    public int getPriority() throws ControlException {
	return 0;
    }
    /**
     * 
     * Identify thread pool by name
     */
    public String getIdentity() throws ControlException {
	return getPoolName();
    }
	/* (non-Javadoc)
	 * @see com.wm.control.IControl#reset()
	 */
	public void reset() throws ControlException 
	{
		// Restores the bounds given to the constructor, undoing any stepUp or stepDown.
		setBounds(saveMin,saveMax);
		changeNotify();
	}
	
	public int getStepSize()
	{
		return stepSize;
	}

	public void setStepSize(int stepSize)
	{
		this.stepSize = stepSize;
	}
}
