package com.wm.util.pool;

/**
 * If you have a unbounded number of threads trying to perform some action use
 * this class to limit that ammount. Only useful for creating a set number of
 * worker Threads. You have to use a wraper class to set up the group. If you
 * want a more sophisticated model use a ThreadPool.
 */
public class MeteredThreadGroup
{
    int current;
    int maxCurrent;
    
    public MeteredThreadGroup(int maxCurrent)
    {
        current = 0;
        this.maxCurrent = maxCurrent;
    }
    
    public synchronized void begin()
    {
	// Waits in a loop until a slot is free; an interrupt is remembered and restored once a slot is taken.
	boolean interrupted = false;
	while( current
	        >= maxCurrent )
	    try
	    {
	        wait();
	    }
	    catch( InterruptedException exception )
	    {
	        interrupted = true;
	    }
	current++;
	if( interrupted )
	    Thread.currentThread().interrupt();
    }
    
    public synchronized void end()
    {
	current--;
	notify();
	// Only the transition to zero wakes completeAll; a caller that starts waiting after the count
	// already reached zero waits until it next drops to zero.
	if( current == 0 )
	    synchronized( doneWait )
	    {
	        doneWait.notify();
	    }
    }
    
    Object doneWait=new Object();
    /**
     * Blocks until some end() brings the count back to zero after this call begins.
     */
    public void completeAll()
    {
	synchronized( doneWait )
	{
	    try
	    {
	        doneWait.wait();
	    }
	    catch( Exception e )
	    {
		e.printStackTrace();
	    }
	}
    }
}
