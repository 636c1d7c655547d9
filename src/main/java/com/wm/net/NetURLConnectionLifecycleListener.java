/*
 * Closes a wrapped socket when a lifecycle event signals interrupt, kill or timeout, letting
 * outside control end a connection. Its identity methods all delegate to that socket.
 */
package com.wm.net;

import com.wm.util.JournalLogger;
import com.wm.util.lifecycle.LifecycleEvent;
import com.wm.util.lifecycle.LifecycleListener;

import java.io.IOException;
import java.net.Socket;

/**
 * NetURLConnectionLifecycleListener implements <code>LifecycleListener</code>
 * to react to lifecycle events that may affect a Socket connection by
 * closing the socket.
 *
 */

public class NetURLConnectionLifecycleListener 
	implements LifecycleListener 
{

	/**
	 * Every method dereferences this socket, so it must be non-null.
	 */
	private Socket socket = null;

	public NetURLConnectionLifecycleListener (Socket socket) 
	{
		this.socket = socket;
	}

	public void update(LifecycleEvent e)
	{
		// event types 1, 2 and 3 each release the connection
		if ( e.getEventType() == LifecycleEvent.INTERRUPT_EVENT ) {
			JournalLogger.logDebugPlus(5, JournalLogger.FAC_LIFECYCLE);
			releaseConnection(e.getMessage());
		} else if ( e.getEventType() == LifecycleEvent.KILL_EVENT ) {
			JournalLogger.logDebugPlus(6, JournalLogger.FAC_LIFECYCLE);
			releaseConnection(e.getMessage());
		} else if ( e.getEventType() == LifecycleEvent.TIMEOUT_EVENT ) {
			JournalLogger.logDebugPlus(17, JournalLogger.FAC_LIFECYCLE);
			releaseConnection(e.getMessage());
		}
	}

	protected void releaseConnection(String message)
	{
		try
		{
			// The check keeps an already closed socket from being closed again and from logging
			// the close step.
			if ( !socket.isClosed() )
			{
				JournalLogger.logDebugPlus(12, JournalLogger.FAC_LIFECYCLE);
				socket.close();
			}
		}
		catch ( IOException ex )
		{
			// A failed close is logged and swallowed, so update never throws for it.
			JournalLogger.logDebugPlus(9998, JournalLogger.FAC_LIFECYCLE, ex);
		}
	}

	public String toString() {
		return (socket.toString());
	}


	public int hashCode() {
		return  (socket.hashCode());
	}

	/**
	 * Equality goes by the wrapped socket alone, matching that socket itself or any listener
	 * holding an equal one, which agrees with hashCode.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof Socket) {
			return socket.equals((Socket)obj);
		}
		else if (obj instanceof NetURLConnectionLifecycleListener) {
			NetURLConnectionLifecycleListener listener = (NetURLConnectionLifecycleListener)obj;
			return socket.equals(listener.socket);
		}
		else {
			return false;
		}
	}
}
