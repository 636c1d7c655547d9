package com.wm.app.repo;

import com.wm.app.repov4.IRepoDirectory;
import com.wm.app.repov4.IRepository;
import com.wm.util.RepositoryManager;

import java.util.Enumeration;

/**
 The static factory class of the Repository provides access to
 RepositoryContexts.
*/
public class Repository
{

   
/**
 The constructor is declared as protected to ensure that objects
 can only be created by the getCurrent() static method of this
 class, or subclasses thereof.
 @see #getCurrent
*/
protected Repository()
{
    super();
}
   
/**
 Returns a new repository instance.
 @return A newly created repository instance.
 @throws RepositoryException When an error occurs while creating the
 repository.
*/
static public Repository getCurrent() 
    throws RepositoryException 
{
   return new Repository();
}

/**
 Retrieves the RepositoryContext associated with the keyed context
 in the repository.
 @param context The context keyed string to retrieve
 @return A retrieved context object instance
 @throws RepositoryException If the context can't be opened
 or other errors occur.
*/
public RepositoryContext getContext(String context) 
    throws RepositoryException
{
    // These start as null so cleanup can tell which resources were actually obtained before a
    // failure.
    IRepository v5Session = null;
    IRepoDirectory v5Root = null;
    IRepoDirectory v5Ctx = null;
    
    try {
        // Each call opens its own session. On success, ownership of the session passes to the
        // returned RepositoryContext.
        v5Session = RepositoryManager.getCurrent().getDefaultRepoLogon();
        v5Root = v5Session.getRootDirectory();
        // Contexts are kept under the SYSTEM/SERVER/ directory, so a key "x" maps to
        // "SYSTEM/SERVER/x".
        v5Ctx = v5Root.getDirectory("SYSTEM/SERVER/" + context);
        v5Session.commit();
        return new RepositoryContext(v5Session, v5Root, v5Ctx, context);
        
    } catch (com.wm.app.repov4.RepositoryException re) {
        cleanup(v5Session, v5Root, v5Ctx);
        // Only the message is carried into the new exception; the original cause is not attached.
        throw new RepositoryException(re.getMessage());
    }
}

/**
 Creates the supplied RepositoryContext based upon the supplied key.
 @param context The context key that will be used to create the
 context.
 @return A context object on success.
 @throws RepositoryException If the context can't be created or can't be
 stored in the repository for some reason.
*/
public RepositoryContext createContext(String context) 
    throws RepositoryException
{
    IRepository v5Session = null;
    IRepoDirectory v5Root = null;
    IRepoDirectory v5Ctx = null;
    
    try {
        v5Session = RepositoryManager.getCurrent().getDefaultRepoLogon();
        v5Root = v5Session.getRootDirectory();
        // Creates any missing intermediate directories along the path.
        v5Ctx = v5Root.createDirectories("SYSTEM/SERVER/" + context);
        v5Session.commit();
        return new RepositoryContext(v5Session, v5Root, v5Ctx, context);
        
    } catch (com.wm.app.repov4.RepositoryException re) {
        cleanup(v5Session, v5Root, v5Ctx);
        throw new RepositoryException(re.getMessage());
    }
}

/**
 Deletes the supplied RepositoryContext using the supplied key.
 @param context The context key
 @throws RepositoryException If an error occurs during repository access
*/
public void deleteContext(String context)
    throws RepositoryException
{
    IRepository v5Session = null;
    IRepoDirectory v5Root = null;
    IRepoDirectory v5Ctx = null;
    
    try {
        v5Session = RepositoryManager.getCurrent().getDefaultRepoLogon();
        v5Root = v5Session.getRootDirectory();
        // Deletion goes through the parent directory, using the bare context key.
        v5Ctx = v5Root.getDirectory("SYSTEM/SERVER/");
        v5Ctx.delete(context);
        // On success the session and directories are destroyed and logged off here.
        v5Session.commit();
        cleanup(v5Session, v5Root, v5Ctx);
        
    } catch (com.wm.app.repov4.RepositoryException re) {
        cleanup(v5Session, v5Root, v5Ctx);
        throw new RepositoryException(re.getMessage());
    }
}

/**
 Deletes the supplied RepositoryContext.
 @param context The context to delete
 @throws RepositoryException If an error occurs during repository access
*/
public void deleteContext(RepositoryContext context)
    throws RepositoryException
{
   deleteContext(context.getContextKey());
}

/**
 * Tests to see whether the supplied context exists
 */
public boolean contextExists(String context)
    throws RepositoryException
{
    IRepository v5Session = null;
    IRepoDirectory v5Root = null;
    IRepoDirectory v5Ctx = null;
    boolean rc = false;
    
    try {
        v5Session = RepositoryManager.getCurrent().getDefaultRepoLogon();
        v5Root = v5Session.getRootDirectory();
        // Existence is checked from the root using the full path, so the context directory is
        // never opened.
        rc = v5Root.containsKey("SYSTEM/SERVER/" + context);
        v5Session.commit();
        cleanup(v5Session, v5Root, v5Ctx);
        return rc;
        
    } catch (com.wm.app.repov4.RepositoryException re) {
        cleanup(v5Session, v5Root, v5Ctx);
        throw new RepositoryException(re.getMessage());
    }
}

/**
 * Iterates over the context keys
 * @return An Enumeration of the context keys
 */
public Enumeration keys()
    throws RepositoryException
{
    IRepository v5Session = null;
    IRepoDirectory v5Root = null;
    IRepoDirectory v5Ctx = null;
    Enumeration enumvar = null;
    
    try {
        v5Session = RepositoryManager.getCurrent().getDefaultRepoLogon();
        v5Root = v5Session.getRootDirectory();
        v5Ctx = v5Root.getDirectory("SYSTEM/SERVER/");
        // The session stays open after returning, because the enumerator commits and releases it
        // once iteration ends.
        enumvar = new RepositoryEnumerator(v5Ctx.keys(), v5Session, v5Root, v5Ctx);
        return enumvar;
        
    } catch (com.wm.app.repov4.RepositoryException re) {
        cleanup(v5Session, v5Root, v5Ctx);
        throw new RepositoryException(re.getMessage());
    }
}


/**
 * Each argument may be null, and all failures are swallowed so the original repository error is
 * the one that reaches the caller. If root.destroy() throws, ctx and session are not released.
 */
private void cleanup(IRepository v5Session, IRepoDirectory v5Root, IRepoDirectory v5Ctx)
{
    try {
        if (v5Root != null) {
            v5Root.destroy();
        }
        if (v5Ctx != null) {
            v5Ctx.destroy();
        }
        if (v5Session != null) {
            v5Session.logoff();
        }
    } catch (Exception ignore) {
    }
}


/**
 * Wraps the directory's key enumeration and ends the session's transaction: commit on normal
 * completion, rollback on error.
 */
class RepositoryEnumerator implements Enumeration {
    
    private Enumeration enumvar;
    private IRepository v5Session;
    private IRepoDirectory v5Root;
    private IRepoDirectory v5Ctx;
    
    RepositoryEnumerator(Enumeration enumvar, IRepository v5Session) {
        this.enumvar = enumvar;
        this.v5Session = v5Session;
    }
    
    RepositoryEnumerator(Enumeration enumvar, IRepository v5Session,
                         IRepoDirectory v5Root, IRepoDirectory v5Ctx) {
        this(enumvar, v5Session);
        this.v5Root = v5Root;
        this.v5Ctx = v5Ctx;
    }
    
    public boolean hasMoreElements() {
        boolean rc = false;
        try {
            rc = enumvar.hasMoreElements();
            // Commits every time hasMoreElements returns false, including repeated calls after the
            // end is reached.
            if (!rc) {
                // Commit the session once iteration completes
                try { v5Session.commit(); } catch (Exception ignore) {}
                Repository.this.cleanup(v5Session, v5Root, v5Ctx);
            }
        } catch (Exception x) {
            // On error the method returns false, so callers see the enumeration end without an
            // exception.
            cleanup();
        }
        return rc;
    }
    
    
    public Object nextElement() {
        Object obj = null;
        try {
            obj = enumvar.nextElement();
        } catch (Exception x) {
            // On error the method returns null rather than throwing.
            cleanup();
        }
        return obj;
    }
    
    
    private void cleanup() {
        try { v5Session.rollback(); } catch (Exception ignore) {}
    }
}


}
