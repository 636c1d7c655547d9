/*
 * Runs queued Runnables through a pool whose minimum and maximum are both the concurrency limit.
 * addTask and addTasks append to a Vector and start a dispatcher thread if none is running. The
 * dispatcher takes tasks in FIFO order and hands each to a pooled thread, blocking in allocate
 * while all threads are busy. It exits when the queue is empty. waitAll waits on the dispatcher's
 * monitor, which is signalled when the dispatcher exits and when release brings the in-use count
 * to zero.
 */
package com.wm.util.pool;

import java.util.Vector;

public class TaskQueue extends ThreadPool
{
	Vector queue;
	Runner run;
	
	public TaskQueue(String name, int concurrent)
	{
		super(concurrent,concurrent,name);
		queue = new Vector();
		run = new Runner();
	}
	
	boolean running = false;
	public void addTask(Runnable task)
	{
		synchronized( queue )
		{
			queue.addElement(task);
			// running is set and cleared under the queue lock, so at most one dispatcher runs at a
			// time and a later add starts a fresh one.
			if(!running)
			{
				running=true;
				new Thread(run,"Task Queue Dispatcher").start();
			}
		}
	}
	
	public void addTasks(Runnable[] tasks)
	{
		synchronized( queue )
		{
			for(int i=0;i<tasks.length;i++)
			{
				queue.addElement(tasks[i]);
			}
			if(!running)
			{
				running=true;
				new Thread(run,"Task Queue Dispatcher").start();
			}
		}
	}
	
	public void waitAll()
	{
		synchronized( run )
		{
			try
			{
				// Rechecks after each notify from release or the exiting dispatcher, returning once
				// the dispatcher has handed out every task and no pooled thread is in use.
				while( running || used() > 0 )
					run.wait();
			}
			catch( InterruptedException ex )
			{}
		}
	}
	
	public void release(PooledObject obj)
	{
		super.release(obj);
		// Wakes waitAll once the last busy pooled thread comes back.
		if( used() == 0 )
		{
			synchronized(run)
			{
				run.notifyAll();
			}
		}
	}
	
	class Runner implements Runnable
	{
		public void run()
		{
			while(true)
			{
				synchronized(queue)
				{
					// An empty queue gets one 100 ms pause before the check below decides whether
					// the dispatcher should exit.
					if(queue.isEmpty())
					{
						try
						{
							Thread.currentThread().sleep(100);
						}
						catch(InterruptedException ex)
						{}
					}
				}
				Runnable task;
				synchronized(queue)
				{
					if( queue.isEmpty() )
					{
						running = false;
						synchronized(run)
						{
							run.notifyAll();
						}
						return;
					}
					task = (Runnable)queue.elementAt(0);
					queue.removeElementAt(0);
				}
				// Blocks while all pooled threads are busy, which caps how many tasks run at once.
				PooledThread pt = (PooledThread)allocate();
				pt.runTarget(task);
				Thread.currentThread().yield();
			}
		}
	}
}
