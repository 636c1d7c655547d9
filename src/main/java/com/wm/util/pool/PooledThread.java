/*
 * Wraps one worker thread that the pool hands out and reuses. The constructor starts the thread at
 * once, and its run loop waits on this object's monitor until runTarget supplies a task. After
 * each task the loop clears the target and resets the thread's name and priority. It then either
 * returns itself to the pool with poolReturn, or, once done is set, drops itself with poolRelease
 * and lets the thread end. poolFree sets done and interrupts the thread to stop it.
 */
package com.wm.util.pool;

import com.wm.util.BasisRuntimeException;
import com.wm.util.lifecycle.LifecycleHandler;
import com.wm.util.lifecycle.LifecycleManager;

/**
 * Simple thread object for the Thread Pool.
 */
public class PooledThread extends PooledObject implements Runnable
{
	protected Thread   thread;
	protected boolean done;
	protected String  tname;
	protected LifecycleHandler lifecycleHandler;

    public String toString()
    {
	return "PooledThread["+tname+","+done+","+thread.getThreadGroup()+"]";
    }

	/**
	 * Default constructor
	 * @param pool
	 * @param tname
	 */
	public PooledThread(ObjectPool pool, String tname)
	{
		super(pool);
		// With a null pool no thread is created or started and thread stays null, which is how
		// PsuedoPooledThread gets built.
		if( pool == null ) return; //Psudeo pool
		if( tname != null ) this.tname = tname;
		done = false;

		thread = newThread(this);

		if (LifecycleManager.isLifecycleSupported() && thread instanceof LifecycleHandler)
		{
			this.lifecycleHandler = (LifecycleHandler)thread;
		}

		thread.setPriority(Thread.NORM_PRIORITY);

		thread.setName(tname);

		if( pool.isEnableDaemaon() ) thread.setDaemon(true);

		// The new thread enters run() and blocks in wait() until runTarget sets a target.
		thread.start(); //Kick off the Thread
	}

	public void setPriority(int priority)
	{
	    if( priority >= Thread.MIN_PRIORITY && priority <= Thread.MAX_PRIORITY )
		thread.setPriority( priority );
	}

	public Thread newThread(Runnable target)
	{
		return new Thread(target, tname);
	}

	public void poolInit() {}

	public void interrupt()
	{
		thread.interrupt();
	}

	public void poolFree()
	{
		synchronized(this)
		{
			done = true;
			thread.interrupt();
		}
	}

	Runnable target = null;

	public void runTarget(Runnable target)
	{
		if( target == null ) throw new BasisRuntimeException("BAC.0009.0031",
			 new String[]{ "target:null" } );
		// Setting the target and calling notify under this monitor wakes the worker waiting in
		// run.
		synchronized(this)
		{
			this.target = target;
			notify();
		}
	}

	public void run()
	{
		while( !done && !thread.isInterrupted() )
		{
			synchronized(this)
			{
				try
				{
					while( target == null ) wait();
					// The handler is initialised before each task and cleared in the finally
					// block, so every task starts with fresh lifecycle state.
					if( lifecycleHandler != null )
					{
						lifecycleHandler.initLifecycle();
					}
					target.run();
					if( Thread.interrupted() ) //clear the interrupted flag on the Thread
					{
					}
					if(thread.isInterrupted()) done = true;

					if( lifecycleHandler != null && lifecycleHandler.isKilled() )
					{
						done = true;
					}
				}
				catch( InterruptedException ex )
				{
				}
				catch( RuntimeException re)
				{
					re.printStackTrace();
				}
				catch( Throwable re)
				{
					re.printStackTrace();
				}
				finally
				{
					if( lifecycleHandler != null )
					{
						lifecycleHandler.clear();
					}
					target = null;
					thread.setPriority(Thread.NORM_PRIORITY);
					thread.setName(tname);
					// A finished or killed worker leaves the pool for good and its loop exits;
					// otherwise poolReturn pushes it back onto the pool for the next allocate.
					if( done ) 
					{
						done=true;
						poolRelease();
					}
					else poolReturn();
				}
			}

		}
		thread = null;
	}

	public Thread getThread()
	{
	    return thread;
	}
}
