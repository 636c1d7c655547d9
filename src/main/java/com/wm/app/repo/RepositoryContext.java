package com.wm.app.repo;

import com.wm.app.repov4.IRepoDirectory;
import com.wm.app.repov4.IRepository;
import com.wm.app.repov4.RepositoryNoEntryException;
import com.wm.util.Values;

import java.util.Enumeration;

/**
 A <code>RepositoryContext</code> is a keyed repository, that is a persistent
 map where the values can be retrieved via a string key. The maps are
 referred to as contexts.
 <p>
 This is a low-level API which has limited functionality.
 The locking methods of this class perform no locking.
*/
public class RepositoryContext {
    
    
    /**
     * The key relative to SYSTEM/SERVER/ that this context was opened with.
     */
    private String ctxKey = null; 
    private IRepository session;
    private IRepoDirectory root;
    private IRepoDirectory ctx;
    
    
    /**
     Constant representing a read lock.
    */
    public final static int READ = 1;
    /**
     Constant representing a shared lock.
    */
    public final static int SHARE = 2;
    /**
     Constant representing an exclusive lock.
    */
    public final static int EXCLUSIVE = 3;
    /**
     Constant representing an indefinite wait.
    */
    public final static int INDEFINITE = -1;
    /**
     Constant representing a delete operation.
    */
    public final static int DELETED = 0;
    
    
    /**
     * Takes ownership of the session and both directory handles; close() releases them.
     */
    public RepositoryContext(IRepository session, IRepoDirectory root, IRepoDirectory ctx, String ctxKey) {
        this.session = session;
        this.root = root;
        this.ctx = ctx;
        this.ctxKey = ctxKey;
    }
    
    
    String getContextKey() {
       return ctxKey;
    }
    
    
    /**
    Retrieves a value from the context
    @param key The key of the value.
    @param mode The mode of the access; not used.
    @param wait The amount of milliseconds to wait; not used.
    @return A value object. NULL if the object does not exist.
    @throws RepositoryException Other reposititory error.
    */ 
    public Values get(String key, int mode, int wait)
        throws RepositoryException
    {
        Values v = null;
        // All operations lock on the shared ctx directory object, so calls on one context run one
        // at a time.
        synchronized(ctx) {
            try {
                // The value is cast to Values, so a stored entry of any other type raises
                // ClassCastException here.
                v = (Values)ctx.get(key);
                
                // Each read is committed as its own transaction.
                session.commit();
                
            }catch(RepositoryNoEntryException x){
                
                // Missing entry: end the transaction and return null
                try { session.commit(); } catch(Exception ignoreInner) {}
                
            }catch(com.wm.app.repov4.RepositoryException re) {
                // Rolls back the session but keeps it open, so the context is still usable
                // afterwards.
                cleanup(session);
                throw new RepositoryException(re.getMessage());
            }
        }
        return(v);
    }
    
    
    /**
     Retrieves a value from the context with a READ lock and INDEFINITE wait time.
     @param key The key of the value.
     @return A value object. NULL if the object does not exist.
     @throws RepositoryException Other reposititory error.
    */
    public Values get(String key) 
        throws RepositoryException
        {
        // The mode and wait arguments are ignored by the three-argument get.
        return get(key, RepositoryContext.READ, RepositoryContext.INDEFINITE);
    }
    
    
    /**
     Retrieves a value from the context.
     @param key The key of the value.
     @param mode The mode of the access, one of:
       <PRE>RepositoryContext.READ, RepositoryContext.SHARE,
       RepositoryContext.EXCLUSIVE</PRE>
     @return A value object. NULL if the object does not exist.
     @throws RepositoryException Other reposititory error.
    */
    public Values get(String key, int mode) 
        throws RepositoryException
        {
        return get(key, mode, RepositoryContext.INDEFINITE);
    }
    

    /**
     * Inserts an entry if it doesn't already exist.
     * @param key The key to insert
     * @param value The values to insert
     * @return true if the entry was inserted, false if the key already exists
     * @throws RepositoryException If an error occurs during repository access
     */
    public boolean add(String key, Values value) 
        throws RepositoryException
    {
        boolean rc = false;
        synchronized(ctx) {
            try {
                // The check and the insert run under the same monitor, but the monitor covers only
                // this JVM.
                if ( !(ctx.containsKey(key)) ) {
                    ctx.insert(key, value);
                    session.commit();
                    rc = true;
                }
                
            } catch(com.wm.app.repov4.RepositoryException re) {
                cleanup(session);
                throw new RepositoryException(re.getMessage());
            }
        }
        return rc;
    }
    
    
    /**
    * Put's (i.e. inserts or updates) a context element.
    * @param key The key to insert
    * @param value The values to insert
    * @throws RepositoryException If an error occurs during repository access
    */
    public void put(String key, Values value) 
        throws RepositoryException
    {
        synchronized(ctx) {
            try {
                // Inserts the entry if the key is absent and overwrites it if present.
                ctx.put(key, value);
                session.commit();
                
            } catch(com.wm.app.repov4.RepositoryException re) {
                cleanup(session);
                throw new RepositoryException(re.getMessage());
            }
        }
    }
    
    
    /**
    Updates a RepositoryContextEntry
    @param key The key of the RepositoryContextEntry
    @param value The new value
    @throws RepositoryException Other reposititory error.
    */
    public void update(String key, Values value) 
        throws RepositoryException
    {
        synchronized(ctx) {
            try {
                ctx.update(key, value);
                session.commit();
                
            } catch(com.wm.app.repov4.RepositoryException re) {
                cleanup(session);
                throw new RepositoryException(re.getMessage());
            }
        }
    }
    
    
    /**
    * Removes a value from the context.
    * @param key The key to remove
    * @return True if the key was removed
    * @throws RepositoryException If an error occurs during repository access
    */
    public boolean remove(String key) throws RepositoryException
    {
        boolean rc = false;
        synchronized(ctx) {
            try {
                // A missing key appears as a repository exception from delete, so rc is true only
                // when delete returned.
                ctx.delete(key);
                session.commit();
                rc = true;
                
            } catch(com.wm.app.repov4.RepositoryException re) {
                cleanup(session);
                throw new RepositoryException(re.getMessage());
            }
        }
        return rc;
    }
    
    
    /**
    * Checks the repository context for the presence of the supplied key.
    * @param key The key to look for.
    * @return true If the key is found, false if not.
    * @throws RepositoryException If an error occurs during repository access.
    */
    public boolean containsKey(String key)
    throws RepositoryException
    {
        boolean rc = false;
        synchronized(ctx) {
            try {
                rc = ctx.containsKey(key);
                session.commit();
                
            } catch(com.wm.app.repov4.RepositoryException re) {
                cleanup(session);
                throw new RepositoryException(re.getMessage());
            }
        }
        return rc;
    }
    
    
    /**
    * Provides an iterator for the keys in the repository context.
    * @return An Enumeration of the key entries for this context.
    * @throws RepositoryException If an error occurs during repository access.
    */
    public Enumeration keys()
    throws RepositoryException
    {
        Enumeration enumvar = null;
        synchronized(ctx) {
            try {
                // The keys are copied into an array while still inside the transaction, so the
                // enumeration does not change if the context is modified later.
                enumvar = new RepositoryEnumerator((Object[])ctx.getAllEntryKeys());
                session.commit();
                
            } catch(com.wm.app.repov4.RepositoryException re) {
                cleanup(session);
                throw new RepositoryException(re.getMessage());
            }
        }
        return enumvar;
    }
    
    
    /**
    * Provides an iterator for the elements in the repository context.
    * @return An Enumeration of the elements for this context.
    * @throws RepositoryException If an error occurs during repository access.
    */
    public Enumeration elements()
    throws RepositoryException
    {
        Enumeration enumvar = null;
        synchronized(ctx) {
            try {
                // The elements are copied into an array now, so later changes are not reflected.
                enumvar = new RepositoryEnumerator(ctx.getAllEntryElements());
                session.commit();
                
            } catch(com.wm.app.repov4.RepositoryException re) {
                cleanup(session);
                throw new RepositoryException(re.getMessage());
            }
        }
        return enumvar;
    }
    
    
    //==========================================
    // The following lock methods do nothing
    //==========================================
    /**
    * Performs no locking.
    * @param key The keyed string
    * @param mode The mode of the lock, one of READ, SHARE and EXCLUSIVE
    * @param wait The amount of wait in milliseconds or INDEFINITE
    * @return always true
    */
    public boolean lockEntry(String key, int mode, int wait) 
        throws RepositoryException
    {
       // Always reports success, because no lock is taken.
       return true;
    }
    
    
    /**
    * Performs no unlocking.
    * @param key The keyed string
    */
    public void unlockEntry(String key) throws RepositoryException {
       return;
    }
    
    
    /**
    * Gets the key representing the context.
    */
    public String getKey() throws RepositoryException
    {
       return getContextKey();
    }
    
    
    /**
    * Check for the presence of a lock on a RepositoryContextEntry.
    * @param key The key of the RepositoryContextEntry.
    * @return always true
    */
    public boolean isEntryLocked(String key) throws RepositoryException {
        // Always true, whether or not any lock is held.
        return true;
    }
    
    
    /**
     Cleanly and completely close the resources associated with this object.
     The directory references and the session will be closed.
     No subsequent operations may be performed using this reference.
    */
    public void close() throws RepositoryException {
        // The fields are nulled one by one, so if a destroy throws, calling close() again retries
        // only what is still open.
        try {
            if (root != null) {
                root.destroy();
                root = null;
            }
            if (ctx != null) {
                ctx.destroy();
                ctx = null;
            }
            if (session != null) {
                session.logoff();
                session = null;
            }
        } catch(com.wm.app.repov4.RepositoryException re) {
            throw new RepositoryException(re.getMessage());
        }
    }
    
    
    /**
    * Performs no locking.
    * @return always true
    */
    public boolean lockContext() throws RepositoryException {
        return true;
        
    }
    
    
    public void unlockContext() throws RepositoryException {
        return;
    }
    
    
    /**
     * Rollback only; the session stays logged on for later operations.
     */
    private void cleanup(IRepository session) {
        try {
            if (session != null) {
                session.rollback();
            }
        } catch (Exception ignore) {
        }
    }
    
    
    /**
     * Iterates over an array snapshot. nextElement past the end throws
     * ArrayIndexOutOfBoundsException.
     */
    class RepositoryEnumerator implements Enumeration {
        
        private Object[] objs;
        private int idx = 0;
        
        
        RepositoryEnumerator(Object[] objs) {
            this.objs = objs;
        }
        
        
        public boolean hasMoreElements() {
            return (idx < objs.length);
        }
        
        
        public Object nextElement() {
            return objs[idx++];
        }
        
    }
    
}
