package com.wm.app.repov4.server;

import com.wm.app.repov4.IRepoEventListener;
import com.wm.app.repov4.RepositoryException;
import com.wm.data.IData;

/**
 * This interface defines the methods required for maintaining change event listeners in the repository.
 * 
 */
public interface IRepoServerChangeEvents
{
    /**
     * This method unregisters all listeners for a given client
     * 
     * @param listener a client listener (proxy) previously registered via
     * registerEventListener().
     * @throws RepositoryException
     */
    public void unregisterAllEvents(IRepoEventListener listener)
	   throws RepositoryException;

    /**
     * This method registers a listener for the specified container and type
     * 
     * @param container container namespace ("|" to listen for changes in any
     * container)
     * @param type the event type to listen for <br>
     * <i> Note: IRepoEvent.ANY_EVENT_TYPE is only listened for via
     * unregisterAll </i>
     * @param listener a client listener (proxy)
     * @throws RepositoryException
     */
    public void registerEventListener(String container, int type,
	    IRepoEventListener listener) throws RepositoryException;

    /**
     * This method removes a single listener for a given client
     * 
     * @param container container namespace (null to listen for any container)
     * @param type the event type to listen for <br>
     * <i> Note: IRepoEvent.ANY_EVENT_TYPE is only listened for via
     * registerEventListener for a null container </i>
     * @param listener the removed listener
     * @throws RepositoryException
     */
    public void unregisterEventListener(String container, int type,
	    IRepoEventListener listener) throws RepositoryException;

    /**
     * This method fires a registered event to all registered listener of the
     * event type.
     * 
     * @param event the event data
     */
    public void fireEvent(IData event);
}
