package com.wm.util.pool;

import com.wm.util.BasisRuntimeException;

/**
 * psudeo Thread object for the Task Pool. It runs its target on the caller's
 * thread instead of a pooled one.
 */
public class PsuedoPooledThread extends PooledThread implements Runnable
{
	protected boolean done;
	protected Runnable target;
	protected boolean interrupted = false;
	
	// the max number of threads we want to allocate on the current thread
	private static int MAX_RECURSION = 32;
	/**
	 * Per-thread nesting depth, counting how many pseudo threads are active on one caller thread.
	 */
	private static ThreadLocal recursiveCount = new ThreadLocal();

	public String toString()
	{
	    return "PsuedoPooledThread["+Thread.currentThread().getName()+","+done+","+Thread.currentThread().getThreadGroup()+"]";
	}

	/**
	 * Default constructor
	 */
	public PsuedoPooledThread()
	{
		super(null, Thread.currentThread().getName());
		
		Integer cnt = (Integer)recursiveCount.get();
		// The first pseudo thread on a thread starts the count at 0 rather than 1.
		if (cnt == null)
		    recursiveCount.set(new Integer(0));
		else
		    recursiveCount.set(cnt = new Integer(cnt.intValue() + 1));


		done = false;
		target = null;

	}
	
	public boolean isRunnable() {
	    Integer cnt = (Integer)recursiveCount.get();
	    // Past MAX_RECURSION the increment is undone and the caller falls back to a pooled thread.
	    if (cnt.intValue() > MAX_RECURSION) {
		recursiveCount.set(cnt = new Integer(cnt.intValue() - 1));
		return false;
	    }
	    return true;
	}

	/*Overrides*/
	public void setPriority(int priority) {}//Override for synch

	public void interrupt()
	{
		interrupted = true;
	}

	public void runTarget(Runnable target)
	{
		if( target == null ) throw new BasisRuntimeException("BAC.0009.0031",
			 new String[]{ "target:null" } );
		this.target = target;

		// Runs synchronously, so runTarget returns only after the task finishes.
		run();
	}

	public void run()
	{
		while(!done && !interrupted)
		{
			try
			{
				target.run();
				if( interrupted ) done = true;
			}
			catch( RuntimeException r)
			{
				// Failures propagate to the caller, unlike PooledThread, which only prints them.
				throw r;
			}
			catch( Throwable t)
			{
				throw new BasisRuntimeException("BAC.0002.0000",
						 new String[]{ t.getClass().getName(), t.getMessage() } );
			}
			finally
			{
				target = null;
				// Runs at most once; done and interrupted are both set so the loop exits after a
				// single task.
				done = true;
				interrupted = true;
				Integer cnt = (Integer)recursiveCount.get();
				// Each finished run undoes the increment made in the constructor.
				recursiveCount.set(cnt = new Integer(cnt.intValue() - 1));
			}
		}
	}
}
