package com.wm.app.log.impl.sc;

import com.webmethods.sc.logging.log4j.GlobalizedEvent;
import com.wm.app.log.JournalLogConsumer;
import com.wm.app.log.JournalLogFailureListener;
import com.wm.app.log.JournalLogManager;
import com.wm.app.log.JournalLogProducer;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.log4j.Level;

/**
 * This class is modeled as the THE root source of log consumer definitions and
 * management as well as a coordination point for log producer interactions.
 */
public class SCLogManager implements JournalLogManager 
{
	// #### attributes 
    String _sysId = null;
    JournalLogFailureListener _failListener = null;
    Object _lockConsumerList = new Object();
    SCLogConsumer _firstConsumer = null;
    /**
     * Static, so consumers from every manager are shared; notifyListeners and anyListeners reach
     * consumers created by other managers too.
     */
    static ConcurrentLinkedQueue<SCLogConsumer> consumers = new ConcurrentLinkedQueue<SCLogConsumer>();
    
	/**
	 * Creates a log manager for the given system id
	 * @param sysId
	 */
	public SCLogManager(String sysId) 
	{
		super();
        _sysId = sysId;		
	} // SCLogMgr

//################  Public Methods
	/**
	 *  Creates a {@link com.wm.app.log.impl.sc.SCLogProducer#SCLogProducer log producer}
	 *  instance.
	 */
	@Override
	public JournalLogProducer createProducer() {
		return new SCLogProducer(this);			
	} // createProducer

	/**
	 *  The real 'target' log will be the SCLogListener wired via this consumer. 
	 *  Creates a consumer and registers it with this manager.
	 *  Note that there is no support for 'chaining' of consumers.
	 */
    public JournalLogConsumer createConsumer() {
        SCLogConsumer con = new SCLogConsumer(this); // root consumer     
        // Consumers are never removed from the queue.
        consumers.add(con);
        return con;
    } // createConsumer

	@Override
	public void registerFailureNotify(JournalLogFailureListener callbackObject) {
		_failListener = callbackObject;			
	} // registerFailureNotify

    void notifyListeners(GlobalizedEvent inEvent, Level inLevel, String inTarget) 
    {
        // ConcurrentLinkedQueue iteration is weakly consistent, so a concurrent createConsumer
        // never causes ConcurrentModificationException here.
        Iterator itr = consumers.iterator();
        while (itr.hasNext())
        	((SCLogConsumer)itr.next()).notifyListener(inEvent, inLevel, inTarget);
    } // notifyListeners

			
  boolean anyListeners(String prodId, int major, int level) {	
	  Iterator itr = consumers.iterator();
      while (itr.hasNext()){	
    	  // Short-circuits: one passing consumer is enough for the producer to build the event.
    	  if (((SCLogConsumer)itr.next()).passesFilter(prodId, major, level) == true){	
    		  return true;
    	  }      	
      }
      return false;
  } // anyListeners

    void notifyFailure(Exception e) {
        if (_failListener != null)
            _failListener.notify(e);
    } // notifyFailure
	
	
} // SCLogManager
