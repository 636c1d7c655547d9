package com.wm.app.repov4;

/**
 * The event constants are separate bits, so they can be ORed into one eventMask.
 */
public interface IRepository {

   /**
    * For example, ADD_EVENT | DELETE_EVENT = 3 listens for additions and deletions but not
    * changes.
    */
   public static final int ADD_EVENT    = 1;  // event type: new entry added to repo
   public static final int DELETE_EVENT = 2;  // event type: entry was deleted from repo
   public static final int CHANGE_EVENT = 4;  // event type: data in an entry was modified    

    /** Log onto the repository with the given credentials.
      * If the root repository is successfully opened, a valid
      * IRepoDirectory object is returned. Otherwise an exception
      * is thrown.
      */
    public IRepoDirectory logon(String rootStore, ISecurityCredentials creds) throws RepositoryException;

    /** Log off from the repository.
      */
    public void logoff() throws RepositoryException;

    /** Get the root directory.
      */
    public IRepoDirectory getRootDirectory() throws RepositoryException;

    /** Commit changes
    */
    public void commit() throws RepositoryException;

    /** Roll back changes.
     */
    public void rollback() throws RepositoryException;

    /**
     * Registers a listener to handle add, change and delete events for one or all root repository directories.
     *   
     * @param path Path to the repository directory being watched for events; can specify a child entry in the directory
     *        or "*" to listen for all entry events in the directory.
     * @param eventMask Bitwise combination of the ADD_EVENT, DELETE_EVENT, and CHANGE_EVENT values to indicate which
     *        event types should trigger notification.       
     * @param listener Callback object to receive notification of events.
     */
    public void registerEventListener(String path, int eventMask, IRepoEventListener listener) throws RepositoryException;

    /**
     *  Unregisters an event listener from the repository.
     */
    public void unregisterEventListener(String path, int eventMask, IRepoEventListener listener) throws RepositoryException;
}
