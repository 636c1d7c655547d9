package com.wm.app.repov4.server;

import com.wm.app.repov4.RepositoryDeadlockException;
import com.wm.app.repov4.RepositoryException;
import com.wm.app.repov4.RepositoryNoEntryException;
import com.wm.app.repov4.log.MessageObject;
import com.wm.app.repov4.util.RepoBasicData;
import com.wm.app.repov4.util.RepoCompoundKey;
import com.wm.app.repov4.util.RepoJNDINameParser;
import com.wm.app.repov4.util.RepoMutex;
import com.wm.app.repov4.util.RepoNameParser;
import com.wm.app.repov4.util.RepoTxContext;
import com.wm.data.DataDeadlockException;
import com.wm.data.DataException;
import com.wm.data.DataNoActiveTxnException;
import com.wm.data.IData;
import com.wm.data.IDataSharedCursor;
import com.wm.txn.ITransaction;
import com.wm.txn.TransactionException;

import java.io.IOException;
import java.util.Vector;

import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingException;

/*
 *
 * A cursor attached to a given DataVector which is keyed by a relative
 * position in the virtual directory "file" structure.  Taking this
 * level of indirection allows for 2 key features:
 *   1) allowing both the query for Directories and files to share a
 *      common interface
 *   2) caching of the relative path location in the "file" structure
 *      on a frequently accessed DataVector structure
 */

public class RepoServerDirectory extends RepoServerCommon implements IRepoServerDirectory {

   private static String EXCP001 = "BAR.0010.0001"; // createObject failure
   private static String EXCP002 = "BAR.0010.0002"; // update failure
   private static String EXCP003 = "BAR.0010.0003"; // rename failure
   private static String EXCP004 = "BAR.0010.0004"; // invalid object type exception
   private static String EXCP005 = "BAR.0010.0005"; // version does not exist
   private static String EXCP007 = "BAR.0010.0007"; // delete failure
   private static String EXCP008 = "BAR.0010.0008"; // key already exists error
   private static String EXCP009 = "BAR.0010.0009"; // delete link failure; invalid entry type
   private static String EXCP011 = "BAR.0010.0011"; // directory destroyed exception
   private static String EXCP012 = "BAR.0010.0012"; // invalid compound directory expression
   private static String EXCP013 = "BAR.0010.0013"; // entry in directory path not found
   private static String EXCP014 = "BAR.0010.0014"; // entry in directory path is not a directory
   private static String EXCP015 = "BAR.0010.0015"; // Directory can not be versioned
   private static String EXCP017 = "BAR.0010.0017"; // {2} is an invalid symbolic link target
   private static String EXCP018 = "BAR.0010.0018"; // {2} is a repository directory and is an invalid symbolic link target
   private static String EXCP019 = "BAR.0010.0019"; // {2} is a repository IData object and is an invalid symbolic link target
   private static String EXCP020 = "BAR.0014.0400"; // Illegal attempt to pass a repository directory to update()
   private static String EXCP021 = "BAR.0010.0021"; // Invalid attempt to rename an entry to a compound key
   private static String EXCP022 = "BAR.0010.0022"; // RepoQueue can not be versioned
   private static String EXCP023 = "BAR.0010.0023"; // {2} is invalid as a symbolic link target
   private static String EXCP024 = "BAR.0010.0024"; // Not versioned exception
   private static String EXCP026 = "BAR.0010.0026"; // queue object is null
   private static String EXCP027 = "BAR.0010.0027"; // can not update a directory entry
   private static String EXCP030 = "BAR.0010.0030"; // can not delete the current version
   private static String EXCP1100 = "BAR.0019.1100"; // Illegal attempt to set up transaction
   private static String BUNDLE = "com.wm.app.repov4.resources.RepoExcpMsgs";
   private static String WRAPID = "BAR.0002.0000"; // catch all

   // cursor over the IData backing this repository directory
   protected IDataSharedCursor _cursor = null;

   // Reference to the IData in which the _cursor is pointing to
   protected IData _data = null;

   // RepoServer - driver for linking repositories and repository
   // directories and files
   protected RepoServer _repoServer = null;

   // RepoCompoundKey - the directory key for this cursor
   protected RepoCompoundKey _repoKey = null;

   // RepoCompoundKey - the saved directory key prior to an absolute
   // transaction
   protected RepoCompoundKey _saveRepoKey = null;

   // current state of this RepoDirectory (DESTROYED or ACTIVE)
   private int _state = DESTROYED;

   // RepoNameParser - utility parser for parsing compound RepoKeys
   protected RepoNameParser _parser = new RepoNameParser();

   // NameParser - utility class for parsing compound JNDI keys
   private NameParser _jndiParser = new RepoJNDINameParser();

   // DESTROYED - Repository directory has been destroyed
   private static final int DESTROYED = 0x2;

   // ACTIVE - Repository directory is active
   private static final int ACTIVE = 0x3;

   // RepoServerStats - holder of the statistics on Repository
   // activity
   private RepoServerStats _stats = null;
   /**
    * Lock taken by checkDirectoryState and released by every public operation on each exit path,
    * normal or exceptional; a path that returns without unlock(tc) leaves the directory locked for
    * that context.
    */
   private RepoMutex _mutex = new RepoMutex();
   /**
    * RepoServerDirectory - instance of the Repository directory.
    * @param directory, data object representation of this Repository (required)
    * @param key, key associated with this Repository directory (required)
    * @param repoSession, RepoServerSession associated with this Repository directory (required)
    * @param repoServer, RepoServer associated with all Repository activity (required)
    * @throws RepositoryException,
    */
   public RepoServerDirectory( IData   directory
                             , RepoCompoundKey key
                             , RepoServerSession repoSession
                             , RepoServer   repoServer )
      throws RepositoryException
   {
      // The five-argument constructor already fetches the stats engine, so this second assignment
      // only repeats it.
      this(directory,key,repoSession,repoServer,(ITransaction)null);
      _stats = _repoServer.getStatsEngine();
   }

   /**
    * RepoServerDirectory - instance of the Repository directory.
    * @param directory, data object representation of this Repository (required)
    * @param repoKey, key associated with this Repository directory (required)
    * @param repoSession, RepoServerSession associated with this Repository directory (required)
    * @param repoServer, RepoServer associated with all Repository activity (required)
    * @param transaction, ITransaction that this cursor is associated with (optional)
    * @throws RepositoryException,
    */
   public RepoServerDirectory( IData directory
                             , RepoCompoundKey repoKey
                             , RepoServerSession repoSession
                             , RepoServer repoServer
                             , ITransaction transaction )
      throws RepositoryException
   {
      _data = directory;
      // Each directory owns its own shared cursor over the backing IData; destroy() releases it,
      // so every RepoServerDirectory created here must eventually be closed or destroyed.
      _cursor = _data.getSharedCursor();
      _repoServer = repoServer;
      _repoKey = repoKey;
      _stats = _repoServer.getStatsEngine();
      _session = repoSession;
      _transaction = transaction;

      // Only a directory created inside an ITransaction joins it here; otherwise
      // checkDirectoryState registers the directory with the session on first use.
      if (_transaction != null) {
         // cursor is in transaction, register it with ITransaction
         ((RepoServerTransaction)_transaction).addTxnResource(this);
         try {
            // add the RepoDirectory to the ITransaction
            ((RepoServerTransaction)_transaction).getTXN().joinTXN(_cursor);
         } catch (Throwable t) {
            // Any failure while joining the transaction is wrapped, so callers see only
            // RepositoryException from construction.
            throw new RepositoryException(t);
         }
      }
      // add RepoDirectory to the RepositorySession
      _session.addCursor(this);
      if (RepoServer.hasListener(9)) {
         String[] o = new String[] {"RepoServerDirectory.constructor()",
                                                  "creating new cursor",
                                                  "key="+_repoKey.toString()
                                                       + ", object id="
                                                       + Integer.toHexString(_cursor.hashCode())};
         RepoServer.log(new MessageObject(RepoServer.CAT,
                                                      9, "00009",o));
      }
      // The state becomes ACTIVE only after the session registration succeeded; a constructor that
      // throws earlier leaves the object DESTROYED.
      _state = ACTIVE;
   }

   /**
    * RepoServerDirectory - clone of the given Repository directory.
    * @param dir, RepoServerDirectory object to be cloned
    * @throws RepositoryException,
    */
   private RepoServerDirectory( RepoServerDirectory dir )
                                                         throws RepositoryException
   {
      _data = dir.getData();
      try {
         // The clone gets its own cursor at the same position, so moving or destroying the clone
         // never disturbs this directory's cursor.
         _cursor = dir.getCursor().getCursorClone();
      } catch (DataException de) {
         throw new RepositoryException(de);
      }
      _repoServer = dir.getRepoServer();
      // The key is cloned because callers such as resetRepoEntryKey mutate the clone's key in
      // place; sharing it would change the original's key too.
      _repoKey = (RepoCompoundKey)dir.getRepoKey().clone();
      if (RepoServer.hasListener(9)) {
         String[] o = new String[] {"RepoServerDirectory.constructor(cursor)",
                                                  "creating cursor clone",
                                                  "key="+_repoKey.toString()
                                                       + ", orig object id="
                                                       + Integer.toHexString(dir.getCursor().hashCode())
                                                       + ", new object id="
                                                       + Integer.toHexString(_cursor.hashCode())};
         RepoServer.log(new MessageObject(RepoServer.CAT,
                                                      9, "00009",o));
      }
      _state = ACTIVE;
      _session = dir.getSession();
      _session.addCursor(this);
      // The clone inherits the transaction and registers as its resource but does not call
      // joinTXN, because the cloned cursor comes from one already joined.
      _transaction = dir.getTransaction();
      if (_transaction != null) {
         ((RepoServerTransaction)_transaction).addTxnResource(this);
      }
   }

   /**
    * Moves this directory's cursor into the version container at the current entry. version 0
    * always fails, a negative version selects the newest, any other value is searched for by key.
    * Returns false when the value is a non-versioned IData or the version is missing; for a
    * non-IData value it returns true and leaves the cursor unchanged.
    */
   boolean positionToVersion( int version )
                                             throws RepositoryException
   {
      boolean rc = true;

      try {
         Object obj = _cursor.getValue();
         if (obj instanceof IData) {
            if (isRepoVersion((IData)obj)) {
               // The old cursor is destroyed and replaced by one over the version container, so
               // after this call the directory's cursor and getKey() refer to version entries, not
               // directory entries.
               _cursor.destroy();
               _cursor = ((IData)obj).getSharedCursor();
               addToTransaction(_cursor);
               _cursor.first();
               if (version == 0) {
                  // version 0 never exists
                  rc = false;
               } else if (version >= 0) {
                  // search for specific version
                  do {
                     obj = _cursor.getValue();
                     String key = _cursor.getKey();
                     // Repository attribute entries inside the container are skipped; only the
                     // numeric version keys are compared. Example: container keys [attributes,
                     // "1", "2", "3"] with version 2 stops on "2".
                     if (obj instanceof IData && isRepoEntry(key)) {
                        if ( !_cursor.next() ) {
                           rc = false;
                           break;
                        }
                        continue;
                     }
                     // Version keys must be decimal integers; any other key throws
                     // NumberFormatException, which is wrapped as RepositoryException.
                     int v = Integer.valueOf(key).intValue();
                     if (v == version) {
                        break;
                     } else {
                        if (!_cursor.next())
                        {
                           rc = false;
                           break;
                        }
                     }
                  } while (true);
               } else {
                  // return the most recent version
                  _cursor.last();
               }
            } else {
               rc = false;
            }
         }
         return rc;
      } catch (DataNoActiveTxnException dntae) {
         // A lost transaction or a deadlock rolls back the whole session before rethrowing, so
         // every work done under this session so far is undone.
         _session.rollback(true);
         throw new RepositoryDeadlockException(dntae);
      } catch (DataDeadlockException dde) {
         _session.rollback(true);
         throw new RepositoryDeadlockException(dde);
      } catch (Throwable t) {
         throw new RepositoryException(t);
      }
   }

   /**
    * Returns the key of the last entry in the version container, i.e. the newest version number;
    * an entry that is not versioned reports 1.
    */
   int getVersionCount()
                          throws RepositoryException
   {
      int version = 1;
      IDataSharedCursor cursor = null;

      try {
         Object obj = _cursor.getValue();
         if (obj instanceof IData && isRepoVersion((IData)obj)) {
            cursor = ((IData)obj).getSharedCursor();
            addToTransaction(cursor);
            cursor.last();
            // The count is the newest key, not the number of entries: after deleting versions 1
            // and 2 of [1..5] this still returns 5.
            version = Integer.valueOf(cursor.getKey()).intValue();
            cursor.destroy();
         }
         return version;
      } catch (DataNoActiveTxnException dntae) {
         _session.rollback(true);
         throw new RepositoryDeadlockException(dntae);
      } catch (DataDeadlockException dde) {
         _session.rollback(true);
         throw new RepositoryDeadlockException(dde);
      } catch (Throwable t) {
         throw new RepositoryException(t);
      }
   }

   /**
    * Returns the key of the second entry, which holds the oldest surviving version; a
    * non-versioned entry reports 1.
    */
   int getOldestVersionCount()
                               throws RepositoryException
   {
      int version = 1;
      IDataSharedCursor cursor = null;

      try {
         Object obj = _cursor.getValue();
         if (obj instanceof IData && isRepoVersion((IData)obj)) {
            cursor = ((IData)obj).getSharedCursor();
            addToTransaction(cursor);
            cursor.first();		// first entry is magic cookie of all versions
            cursor.next();		// oldest version is second entry
            version = Integer.valueOf(cursor.getKey()).intValue();
            cursor.destroy();
         }
         return version;
      } catch (DataNoActiveTxnException dntae) {
         _session.rollback(true);
         throw new RepositoryDeadlockException(dntae);
      } catch (DataDeadlockException dde) {
         _session.rollback(true);
         throw new RepositoryDeadlockException(dde);
      } catch (Throwable t) {
         throw new RepositoryException(t);
      }
   }

   /**
    * Returns a directory positioned at the target of a symbolic link held at the cursor, resolved
    * from the root, or null when the value is not a link. The caller owns and must close the
    * returned directory.
    */
   RepoServerDirectory getSymbolicTarget( RepoTxContext tc )
                                                              throws RepositoryException
   {
      RepoServerDirectory initDir = null;
      RepoServerDirectory targetDir = null;

      try {
         Object obj = _cursor.getValue();
         if (obj instanceof RepoSymbolicLink) {
            // Link paths are stored absolute, so resolution always starts at the session root
            // regardless of this directory's position.
            initDir = (RepoServerDirectory)_session.getRootDirectory(false);
            targetDir = initDir.positionToKey(tc
                                                 ,((RepoSymbolicLink)obj).getRealPath()
                                                 ,false);
            initDir.destroy();
         }
         return targetDir;
      } catch (DataNoActiveTxnException dntae) {
         if (initDir != null) {
            initDir.destroy();
         }
         if (targetDir != null) {
            targetDir.destroy();
         }
         _session.rollback(true);
         throw new RepositoryDeadlockException(dntae);
      } catch (DataDeadlockException dde) {
         if (initDir != null) {
            initDir.destroy();
         }
         if (targetDir != null) {
            targetDir.destroy();
         }
         _session.rollback(true);
         throw new RepositoryDeadlockException(dde);
      } catch (RepositoryDeadlockException rde) {
         if (initDir != null) {
            initDir.destroy();
         }
         if (targetDir != null) {
            targetDir.destroy();
         }
         _session.rollback(true);
         throw rde;
      } catch (RepositoryException re) {
         if (initDir != null) {
            initDir.destroy();
         }
         if (targetDir != null) {
            targetDir.destroy();
         }
         throw re;
      } catch (Throwable t) {
         if (initDir != null) {
            initDir.destroy();
         }
         if (targetDir != null) {
            targetDir.destroy();
         }
         throw new RepositoryException(t);
      }
   }

   /**
    * getObject - Return the present cursor associated with this instance
    * of RepoServerDirectory
    *
    * @return Object, instance of IDataSharedCursor
    */
   public Object getObject() { return (Object)_cursor; }

   /**
    * getRepoKey - Returns the RepoCompoundKey associated with this RepoServerDirectory
    *
    * @return RepoCompoundKey, the RepoCompoundKey associated with this RepoServerDirectory
    */
   public RepoCompoundKey getRepoKey() { return _repoKey; }

   /**
    * Replaces only the entry key and its position in this directory's key; the context part is
    * kept and the full key is recomputed from both.
    */
   void resetRepoEntryKey( RepoCompoundKey key )
                                                  throws RepositoryException
   {
      _repoKey.setKey(key.getKey());
      _repoKey.setKeyPos(key.getKeyPos());
      _repoKey.resetFullKey();
   }

   /**
    * getCursor - Return the present cursor associated with this instance
    * of RepoServerDirectory
    * @return IDataSharedCursor, instance of the IDataSharedCursor
    */
   IDataSharedCursor getCursor() { return _cursor; }

   /**
    * getData - Return the instance of IData that represents this
    * directory
    * @return IData, instance of the IData that represents this directory
    */
   IData getData() { return _data; }

   /**
    * getRepoServer - Return the instance of RepoServer that is associated with
    * this instance of RepoServerDirectory
    * @return RepoServer, instance of the RepoServer that is associated with
    * this RepoServerDirectory
    */
   public RepoServer getRepoServer() { return _repoServer; }

   /**
    * insert - Insert a new repository entry to the given repository entry key.
    * <br><br>
    * <b>Notes:</b>
    * <br>
    * 1.  entry must not previously exist.
    * @param tc, the RepoTxContext used for the transaction (required)
    * @param inskey, key used to represent the new entry (required)
    * @param value, Object to be inserted
    * @exception RepositoryDeadlockException, if the repository engine
    *      has a deadlock on this request
    * @exception RepositoryException, if the repository engine
    *      catches any errors.
    */
   public void insert( RepoTxContext tc, String inskey, Object value )
                                                                      throws RepositoryException
   {
      // A compound key such as "a/b/c" is split into a context ("a/b") and a raw key ("c"); the
      // value is inserted as "c" inside directory "a/b".
      RepoCompoundKey key = new RepoCompoundKey(inskey);
      RepoServerDirectory directory = null;
      Object obj = value;

      if (RepoServer.hasListener(9)) {
         String[] o = new String[] {"RepoServerDirectory.insert()",
                                                  "entry",
                                                  "directory key="+_repoKey.getKey()
                                                       + ", key="+inskey
                                                       + ", cursor object id="
                                                       + Integer.toHexString(_cursor.hashCode())};
         RepoServer.log(new MessageObject(RepoServer.CAT,
                                                      9, "00009",o));
      }

      try {
         checkDirectoryState(tc);
         // The context directory must already exist; insert never creates intermediate
         // directories.
         if (key.getCtxKey() != null) {
            directory = positionToKey(tc
                                                              ,key.getCtxKey()
                                                              ,true);
         } else {
            // A clone is used even for a plain key so that insertAfter moves the clone's cursor
            // and not this directory's iteration position.
            directory = (RepoServerDirectory)getDirectoryClone();
         }

         // Duplicate keys are rejected; IData itself would allow repeated keys, so this check is
         // the only guard.
         if (directory.containsKey(tc, key.getRawKey())) {
            // attempt to rewrite an already existing object
            String[] p = new String[] { key.getRawKey() };
            throw new RepositoryException(EXCP008, p, "Directory: {2} already exists");
         }

         // check updating value for RepoReference object
         value = checkRemoteRef(value);

         // insert value for new key
         directory.getCursor().insertAfter(key.getRawKey(), value);
         directory.resetRepoEntryKey(key);
         // Two events are raised: one for the parent context and one for the new entry, with
         // different event type codes.
         _session.fireEvent(createChangeEvent(directory.getRepoKey().getFullRawCtx()
                                                 ,RepoServerBase.CHANGE
                                                 ,key.getRawKey()
                                                 ,"insert"));
         _session.fireEvent(createChangeEvent(directory.getRepoKey().getFullRawKey()
                                                 ,RepoServerBase.ADD
                                                 ,key.getRawKey()
                                                 ,"insert"));
         // On success the temporary directory is closed before stats and unlock, so the unlock
         // below is the only one on the normal path.
         closeDirectory(directory);
      } catch (DataNoActiveTxnException dntae) {
         closeDirectory(directory);
         // Every failure path unlocks the mutex before rethrowing; the deadlock paths also roll
         // back the session.
         _mutex.unlock(tc);
         _session.rollback(true);
         throw new RepositoryDeadlockException(dntae);
      } catch (DataDeadlockException dde) {
         closeDirectory(directory);
         _mutex.unlock(tc);
         _session.rollback(true);
         throw new RepositoryDeadlockException(dde);
      } catch (RepositoryDeadlockException rde) {
         closeDirectory(directory);
         _mutex.unlock(tc);
         _session.rollback(true);
         throw rde;
      } catch (RepositoryException re) {
         closeDirectory(directory);
         _mutex.unlock(tc);
         throw re;
      } catch (Throwable t) {
         closeDirectory(directory);
         _mutex.unlock(tc);
         throw new RepositoryException(EXCP001, t);
      }
      if (_stats != null) { _stats.increment(RepoServerStats.INSERT); }
      _mutex.unlock(tc);
      return;
   }

   /**
    * update - Update an repository entry to the given repository
    * entry key.
    * <br><br>
    * <b>Notes:</b>
    * <br>
    * 1.  entry must exist.
    * @param tc, the RepoTxContext used for the transaction (required)
    * @param updkey, key used to represent the update entry (required)
    * @param value, Object to be updated
    * @exception RepositoryDeadlockException, if the repository engine
    *      has a deadlock on this request
    * @exception RepositoryException, if the repository engine
    *      catches any errors.
    */
   public void update( RepoTxContext tc, String updkey, Object value )
                                                                      throws RepositoryException
   {
      // When the key names a symbolic link, the link target is updated, not the link entry itself.
      RepoServerDirectory directory = null;
      RepoServerDirectory dir = null;
      RepoCompoundKey key = new RepoCompoundKey(updkey);
      Object obj        = value;

      if (RepoServer.hasListener(9)) {
         String[] o = new String[] {"RepoServerDirectory.update()",
                                                  "entry",
                                                  "directory key="+_repoKey.getFullKey()
                                                       + "key="+updkey
                                                       + ", cursor object id="
                                                       + Integer.toHexString(_cursor.hashCode())};
         RepoServer.log(new MessageObject(RepoServer.CAT,
                                                      9, "00009",o));
      }

      try {
         checkDirectoryState(tc);
         directory = positionToKey(tc
                                                           ,key.getFullKey()
                                                           ,false);
         dir = directory.getSymbolicTarget(tc);
         if (dir != null) {
            // Deal with a symbolic link
            closeDirectory(directory);
            directory = dir;
            dir = null;
         }

         // value can not be a RepoDirectory object
         if (value instanceof RepoServerData &&
            isRepoDirectory(((RepoServerData)value).getData())) {
            throw new RepositoryException(EXCP020, null, "Illegal argument, Repository Directory object can not be stored");
         }
         // check if the target of the update is not a RepoDirectory object
         obj = directory.getCursor().getValue();
         // The target entry itself may not be a directory; directories are changed only through
         // create and delete.
         if (obj instanceof IData && isRepoDirectory((IData)obj)) {
            String[] p = new String[] { updkey };
            throw new RepositoryException(EXCP027,p,"Directory: can not be target of an update for entry {2}");
         }

         // check updating value for RepoReference object
         value = checkRemoteRef(value);
         // positionToVersion points to the last element if -1 is passed
         directory.positionToVersion(-1);
         directory.getCursor().setValue(value);
         _session.fireEvent(createChangeEvent(directory.getRepoKey().getFullRawCtx()
                                                 ,RepoServerBase.CHANGE
                                                 ,directory.getRepoKey().getRawKey()
                                                 ,"update"));
         _session.fireEvent(createChangeEvent(directory.getRepoKey().getFullRawKey()
                                                 ,RepoServerBase.CHANGE
                                                 ,directory.getRepoKey().getRawKey()
                                                 ,"update"));
         closeDirectory(directory);
      } catch (DataNoActiveTxnException dntae) {
         closeDirectory(directory);
         closeDirectory(dir);
         _mutex.unlock(tc);
         _session.rollback(true);
         throw new RepositoryDeadlockException(dntae);
      } catch (DataDeadlockException dde) {
         closeDirectory(directory);
         closeDirectory(dir);
         _mutex.unlock(tc);
         _session.rollback(true);
         throw new RepositoryDeadlockException(dde);
      } catch (RepositoryDeadlockException rde) {
         closeDirectory(directory);
         closeDirectory(dir);
         _mutex.unlock(tc);
         _session.rollback(true);
         throw rde;
      } catch (RepositoryException re) {
         closeDirectory(directory);
         closeDirectory(dir);
         _mutex.unlock(tc);
         throw re;
      } catch (Throwable t) {
         closeDirectory(directory);
         closeDirectory(dir);
         _mutex.unlock(tc);
         throw new RepositoryException(EXCP002, t);
      }
      if (_stats != null) { _stats.increment(RepoServerStats.UPDATE); }
      _mutex.unlock(tc);
      return;
   }

   /**
    * rename - Rename a repository entry to the given repository entry key.
    * <br><br>
    * <b>Notes:</b>
    * <br>
    * 1.  key must not exist.
    * 2.  compound key not allowed
    * @param tc, the RepoTxContext used for the transaction (required)
    * @param oldkey, old key used to represent the old entry
    * @param newkey, new key used to represent the old entry
    * @exception RepositoryDeadlockException
    * @exception RepositoryException
    */
   public void rename( RepoTxContext tc, String oldkey, String newkey )
                                                                      throws RepositoryException
   {
      // The new name must be a simple key within the old entry's directory.
      RepoServerDirectory directory = null;
      RepoCompoundKey okey = new RepoCompoundKey(oldkey);
      RepoCompoundKey nkey = new RepoCompoundKey(newkey);

      if (RepoServer.hasListener(9)) {
         String[] o = new String[] {"RepoServerDirectory.rename()",
                                                  "entry",
                                                  "directory key="+_repoKey.getFullKey()
                                                       + "oldkey="+oldkey
                                                       + ", newkey="+newkey
                                                       + ", directory object id="
                                                       + Integer.toHexString(_cursor.hashCode())};
         RepoServer.log(new MessageObject(RepoServer.CAT,
                                                      9, "00009",o));
      }

      try {
         checkDirectoryState(tc);

         // A compound new key would move the entry between directories, which rename does not
         // support.
         if (nkey.getCtxKey() != null) {
            // the new key can not be a compound key
            String[] p = new String[] { newkey };
            throw new RepositoryException(EXCP021, p, "Directory: new key {2} can not be a compound key");
         }

         directory = positionToKey(tc
                                                           ,okey.getFullKey()
                                                           ,false);
         // The duplicate check runs against the directory positioned at the old key, using the raw
         // new key.
         if (directory.containsKey(tc, newkey)) {
            // attempt to rewrite an already existing object
            String[] p = new String[] { newkey };
            throw new RepositoryException(EXCP008, p, "Directory: {2} already exists");
         }

         // replace the key of the entry in place
         directory.getCursor().setKey(nkey.getRawKey());
         // This resets this directory's own key to the new name, not the key of the positioned
         // clone.
         resetRepoEntryKey(nkey);
         closeDirectory(directory);
      } catch (DataNoActiveTxnException dntae) {
         closeDirectory(directory);
         _mutex.unlock(tc);
         _session.rollback(true);
         throw new RepositoryDeadlockException(dntae);
      } catch (DataDeadlockException dde) {
         closeDirectory(directory);
         _mutex.unlock(tc);
         _session.rollback(true);
         throw new RepositoryDeadlockException(dde);
      } catch (RepositoryDeadlockException rde) {
         closeDirectory(directory);
         _mutex.unlock(tc);
         _session.rollback(true);
         throw rde;
      } catch (RepositoryException re) {
         closeDirectory(directory);
         _mutex.unlock(tc);
         throw re;
      } catch (Throwable t) {
         closeDirectory(directory);
         _mutex.unlock(tc);
         throw new RepositoryException(EXCP003, t);
      }
      if (_stats != null) { _stats.increment(RepoServerStats.UPDATE); }
      _mutex.unlock(tc);
      return;
   }
   /**
    * delete - delete a repository entry from the given repository
    * key.
    * <br><br>
    * <b>Notes:</b>
    * <br>
    * 1.  entry must exist.
    * @param tc, the RepoTxContext used for the transaction (required)
    * @param delkey, key used to represent the delete entry (required)
    * @exception RepositoryDeadlockException, if the repository engine
    *      has a deadlock on this request
    * @exception RepositoryException, if the repository engine
    *      catches any errors.
    */
   public void delete( RepoTxContext tc, String delkey )
                                                        throws RepositoryException
   {
      boolean rc = false;
      boolean local = false;
      RepoServerDirectory directory = null;
      RepoServerDirectory dir = null;
      RepoCompoundKey key = new RepoCompoundKey(delkey);

      if (RepoServer.hasListener(9)) {
         String[] o = new String[] {"RepoServerDirectory.delete()",
                                                  "entry",
                                                  "directory key="+_repoKey.getFullKey()
                                                       + "key="+delkey
                                                       + ", cursor object id="
                                                       + Integer.toHexString(_cursor.hashCode())};
         RepoServer.log(new MessageObject(RepoServer.CAT,
                                                      9, "00009",o));
      }

      try {
         checkDirectoryState(tc);
         directory = positionToKey(tc
                                                           ,key.getFullKey()
                                                           ,false);
         // Deleting a link also deletes the entry it points to, unless that target is an internal
         // repository entry; the link itself is then deleted below.
         dir = directory.getSymbolicTarget(tc);
         if (dir != null) {
            // Deal with a symbolic link: delete the link target
            // as well, unless it is an internal repository entry
            if (!dir.isRepoEntry(dir.getRepoKey().getRawKey())) {
               dir.getCursor().delete();
               _session.fireEvent(createChangeEvent(dir.getRepoKey().getFullRawCtx()
                                                       ,RepoServerBase.CHANGE
                                                       ,dir.getRepoKey().getRawKey()
                                                       ,"delete"));
               _session.fireEvent(createChangeEvent(dir.getRepoKey().getFullRawKey()
                                                       ,RepoServerBase.DELETE
                                                       ,dir.getRepoKey().getRawKey()
                                                       ,"delete"));
            }
            closeDirectory(dir);
            dir = null;
         }
         // remove the entry from the virtual file structure
         rc = directory.getCursor().delete();
         _session.fireEvent(createChangeEvent(directory.getRepoKey().getFullRawCtx()
                                                 ,RepoServerBase.CHANGE
                                                 ,directory.getRepoKey().getRawKey()
                                                 ,"delete"));
         _session.fireEvent(createChangeEvent(directory.getRepoKey().getFullRawKey()
                                                 ,RepoServerBase.DELETE
                                                 ,directory.getRepoKey().getRawKey()
                                                 ,"delete"));
         closeDirectory(directory);
      } catch (DataNoActiveTxnException dntae) {
         closeDirectory(directory);
         closeDirectory(dir);
         _mutex.unlock(tc);
         _session.rollback(true);
         throw new RepositoryDeadlockException(dntae);
      } catch (DataDeadlockException dde) {
         closeDirectory(directory);
         closeDirectory(dir);
         _mutex.unlock(tc);
         _session.rollback(true);
         throw new RepositoryDeadlockException(dde);
      } catch (RepositoryDeadlockException rde) {
         closeDirectory(directory);
         closeDirectory(dir);
         _mutex.unlock(tc);
         _session.rollback(true);
         throw rde;
      } catch (RepositoryException re) {
         closeDirectory(directory);
         closeDirectory(dir);
         _mutex.unlock(tc);
         throw re;
      } catch (Throwable t) {
         closeDirectory(directory);
         closeDirectory(dir);
         _mutex.unlock(tc);
         String[] parms = new String[] { t.toString() };
         // parms is built but the exception carries only the cause; the key is not part of the
         // message.
         throw new RepositoryException(EXCP007, t);
      }
      if (_stats != null) { _stats.increment(RepoServerStats.DELETE); }
      _mutex.unlock(tc);
      return;
   }

   /**
    * createDirectories - create the repository directories of the
    * given compound key, creating any intermediate directories that
    * do not exist yet
    * @param tc, the RepoTxContext used for the transaction (required)
    * @param dirkey, key used to represent the new directories
    * (required)
    * @return Object, instance of object of type repository directory
    * @exception RepositoryDeadlockException, if the repository engine
    *      has a deadlock on this request
    * @exception RepositoryException, if the repository engine
    *      catches any errors.
    */
   public IRepoServerDirectory createDirectories( RepoTxContext tc, String dirkey )
                                                                                   throws RepositoryException
   {
      // Walks the path one name at a time, creating each missing directory. Example: "a/b/c" where
      // only "a" exists creates "b" and "c" and returns the directory for "c". An existing path
      // returns its last directory.
      IRepoServerDirectory directory = this;
      NameParser jndiParser = new RepoJNDINameParser();

      try {
         checkDirectoryState(tc);
         Name dirs = jndiParser.parse(dirkey);
         int size = dirs.size();
         IRepoServerDirectory dir = null;
         for (int i=0; i < size; i++) {
            String tempkey = dirs.get(i);
            if (!directory.containsKey(tc, tempkey)) {
               dir = directory.createDirectory(tc, tempkey);
               // Intermediate directories are closed once the next level is reached; this
               // directory itself is never closed here.
               if (directory != this) {
                  closeDirectory((RepoServerDirectory)directory);
               }
            } else {
               // An existing name must be a directory, otherwise getDirectory throws; the path is
               // then not created further.
               dir = directory.getDirectory(tc, tempkey);
               if (directory != this) {
                  closeDirectory((RepoServerDirectory)directory);
               }
            }
            directory = dir;
         }
      } catch (RepositoryDeadlockException rde) {
         // On failure only the directory reached so far is closed; directories created earlier
         // stay in the data until the session rolls back.
         if (directory != this) {
            closeDirectory((RepoServerDirectory)directory);
         }
         _mutex.unlock(tc);
         _session.rollback(true);
         throw rde;
      } catch (RepositoryException re) {
         if (directory != this) {
            closeDirectory((RepoServerDirectory)directory);
         }
         _mutex.unlock(tc);
         throw re;
      } catch (Throwable t) {
         if (directory != this) {
            closeDirectory((RepoServerDirectory)directory);
         }
         _mutex.unlock(tc);
         throw new RepositoryException(EXCP001, t);
      }
      if (_stats != null) { _stats.increment(RepoServerStats.CREATE); }
      _mutex.unlock(tc);
      return directory;
   }

   /**
    * createDirectory - create a repository directory making note
    * of any intermediate directories within the
    * repository entry key
    * <br><br>
    * @param tc, the RepoTxContext used for the transaction (required)
    * @param dirkey, key used to represent the new directories
    * (required)
    * @return Object, instance of object of type IRepoServerDirectory
    * @exception RepositoryDeadlockException, if the repository engine
    *      has a deadlock on this request
    * @exception RepositoryException, if the repository engine
    *      catches any errors.
    */
   public IRepoServerDirectory createDirectory( RepoTxContext tc, String dirkey )
                                                                                 throws RepositoryException
   {
      // Creates a single directory; its parent context must already exist. The caller owns the
      // returned directory and must destroy it.
      RepoServerDirectory directory = null;
      RepoServerDirectory newdirectory = null;
      String dirName = null;
      String dirUrl = null;
      IData data = null;
      RepoCompoundKey key = new RepoCompoundKey(dirkey);

      if (RepoServer.hasListener(9)) {
         String[] o = new String[] {"RepoServerDirectory.createDirectory()",
                                                  "entry",
                                                  "directory key="+_repoKey.getKey()
                                                       + ", key="+dirkey
                                                       + ", cursor object id="
                                                       + Integer.toHexString(_cursor.hashCode())};
         RepoServer.log(new MessageObject(RepoServer.CAT,
                                                      9, "00009",o));
      }

      try {
         checkDirectoryState(tc);
         if (key.getCtxKey() != null) {
            directory = positionToKey(tc
                                                              ,key.getCtxKey()
                                                              ,true);
         } else {
            directory = (RepoServerDirectory)getDirectoryClone();
         }
         if (directory.containsKey(tc, key.getRawKey())) {
            // attempt to rewrite an already existing object
            String[] p = new String[] { key.getRawKey() };
            throw new RepositoryException(EXCP008, p, "Directory {2} already exists");
         }
         data = directory.getCursor().insertDataAfter(key.getRawKey());
         IDataSharedCursor c = data.getSharedCursor();
         addToTransaction(c);
         // The attributes entry marks the new IData as a repository directory; it is inserted
         // first so it is the first entry.
         c.insertAfter("$$$REPO_Directory_Attributes", RepoBasicData.create());
         // Cursors are rewound before destroy so the shared structure is not left positioned by a
         // discarded cursor.
         c.home();
         c.destroy();
         RepoCompoundKey newkey = (RepoCompoundKey)directory.getRepoKey().clone();
         // The new directory joins the same transaction as this one, if any.
         newdirectory = new RepoServerDirectory(data, newkey, _session, _repoServer, _transaction);
         newdirectory.resetRepoEntryKey(key);
         _session.fireEvent(createChangeEvent(newdirectory.getRepoKey().getFullRawCtx()
                                                 ,RepoServerBase.CHANGE
                                                 ,key.getRawKey()
                                                 ,"createDirectory"));
         _session.fireEvent(createChangeEvent(newdirectory.getRepoKey().getFullRawKey()
                                                 ,RepoServerBase.ADD
                                                 ,key.getRawKey()
                                                 ,"createDirectory"));
         // switchContext makes the new directory's own key its context, so keys passed to it
         // resolve inside it.
         newdirectory.getRepoKey().switchContext();
         closeDirectory(directory);
      } catch (DataNoActiveTxnException dntae) {
         closeDirectory(directory);
         closeDirectory(newdirectory);
         _mutex.unlock(tc);
         _session.rollback(true);
         throw new RepositoryDeadlockException(dntae);
      } catch (DataDeadlockException dde) {
         closeDirectory(directory);
         closeDirectory(newdirectory);
         _mutex.unlock(tc);
         _session.rollback(true);
         throw new RepositoryDeadlockException(dde);
      } catch (RepositoryDeadlockException rde) {
         closeDirectory(directory);
         closeDirectory(newdirectory);
         _mutex.unlock(tc);
         _session.rollback(true);
         throw rde;
      } catch (RepositoryException re) {
         closeDirectory(directory);
         closeDirectory(newdirectory);
         _mutex.unlock(tc);
         throw re;
      } catch (Throwable t) {
         closeDirectory(directory);
         closeDirectory(newdirectory);
         _mutex.unlock(tc);
         throw new RepositoryException(EXCP001, t);
      }
      if (_stats != null) { _stats.increment(RepoServerStats.CREATE); }
      _mutex.unlock(tc);
      return newdirectory;
   }

   /**
    * createData - create a repository data entry of type IData making note
    * of any intermediate directories within the
    * repository entry key
    * <br><br>
    * @param tc, the RepoTxContext used for the transaction (required)
    * @param dirkey, key used to represent the new directories
    * (required)
    * @return IRepoServerData, instance of object of type IRepoServerData
    * @exception RepositoryDeadlockException, if the repository engine
    *      has a deadlock on this request
    * @exception RepositoryException, if the repository engine
    *      catches any errors.
    */
   public IRepoServerData createData( RepoTxContext tc, String dirkey )
                                                                       throws RepositoryException
   {
      RepoServerDirectory directory = null;
      IRepoServerData newData = null;
      IData data = null;
      RepoCompoundKey key = new RepoCompoundKey(dirkey);

      if (RepoServer.hasListener(9)) {
         String[] o = new String[] {"RepoServerDirectory.createData()",
                                                  "entry",
                                                  "directory key="+_repoKey.getKey()
                                                       + ", key="+key
                                                       + ", cursor object id="
                                                       + Integer.toHexString(_cursor.hashCode())};
         RepoServer.log(new MessageObject(RepoServer.CAT,
                                                      9, "00009",o));
      }

      try {
         checkDirectoryState(tc);
         if (key.getCtxKey() != null) {
            directory = positionToKey(tc
                                                              ,key.getCtxKey()
                                                              ,true);
         } else {
            directory = (RepoServerDirectory)getDirectoryClone();
         }
         if (directory.containsKey(tc, key.getRawKey())) {
            // attempt to rewrite an already existing object
            String[] p = new String[] { key.getRawKey() };
            throw new RepositoryException(EXCP008, p, "Directory {2} already exists");
         }
         data = directory.getCursor().insertDataAfter(key.getRawKey());
         IDataSharedCursor c = data.getSharedCursor();
         addToTransaction(c);
         // The IData attributes marker makes this entry a repository IData object rather than a
         // directory.
         c.insertAfter("$$$REPO_IData_Attributes", RepoBasicData.create());
         c.home();
         c.destroy();
         RepoCompoundKey newkey = (RepoCompoundKey)directory.getRepoKey().clone();
         // The returned object's key names the new entry and is switched into its context; the
         // directory's key is reset separately below.
         newkey.setKey(key.getRawKey());
         newkey.switchContext();
         // The returned IRepoServerData is created without the transaction argument, unlike
         // directories.
         newData = new RepoServerData(data, newkey, _session, _repoServer);
         directory.resetRepoEntryKey(key);
         _session.fireEvent(createChangeEvent(directory.getRepoKey().getFullRawCtx()
                                                 ,RepoServerBase.CHANGE
                                                 ,key.getRawKey()
                                                 ,"createData"));
         _session.fireEvent(createChangeEvent(directory.getRepoKey().getFullRawKey()
                                                 ,RepoServerBase.ADD
                                                 ,key.getRawKey()
                                                 ,"createData"));
         closeDirectory(directory);
      } catch (DataNoActiveTxnException dntae) {
         closeDirectory(directory);
         _mutex.unlock(tc);
         _session.rollback(true);
         throw new RepositoryDeadlockException(dntae);
      } catch (DataDeadlockException dde) {
         closeDirectory(directory);
         _mutex.unlock(tc);
         _session.rollback(true);
         throw new RepositoryDeadlockException(dde);
      } catch (RepositoryDeadlockException rde) {
         closeDirectory(directory);
         _mutex.unlock(tc);
         _session.rollback(true);
         throw rde;
      } catch (RepositoryException re) {
         closeDirectory(directory);
         _mutex.unlock(tc);
         throw re;
      } catch (Throwable t) {
         closeDirectory(directory);
         _mutex.unlock(tc);
         throw new RepositoryException(EXCP001, t);
      }
      if (_stats != null) { _stats.increment(RepoServerStats.CREATE); }
      _mutex.unlock(tc);
      return newData;
   }

   /**
    * createQueue - Create a repository RepoQueue object making note
    * of any intermediate directories within the
    * repository entry key
    * <br><br>
    * @param tc, the RepoTxContext used for the transaction (required)
    * @param quekey, key used to represent the new directories
    * (required)
    * @return IRepoServerQueue, instance of object of type repository RepoQueue
    * @exception RepositoryDeadlockException, if the repository engine
    *      has a deadlock on this request
    * @exception RepositoryException, if the repository engine
    *      catches any errors.
    */
   public IRepoServerQueue createQueue( RepoTxContext tc, String quekey)
                                                                         throws RepositoryException
   {
      RepoServerDirectory directory = null;
      RepoServerQueue newQueue = null;
      IData data = null, queue = null;
      RepoCompoundKey key = new RepoCompoundKey(quekey);

      if (RepoServer.hasListener(9)) {
         String[] o = new String[] {"RepoServerDirectory.createQueue()",
                                                  "entry",
                                                  "directory key="+_repoKey.getKey()
                                                       + ", key="+quekey
                                                       + ", cursor object id="
                                                       + Integer.toHexString(_cursor.hashCode())};
         RepoServer.log(new MessageObject(RepoServer.CAT,
                                                      9, "00009",o));
      }

      try {
         checkDirectoryState(tc);
         if (key.getCtxKey() != null) {
            directory = positionToKey(tc
                                                              ,key.getCtxKey()
                                                              ,true);
         } else {
            directory = (RepoServerDirectory)getDirectoryClone();
         }
         if (directory.containsKey(tc, key.getRawKey())) {
            // attempt to rewrite an already existing object
            String[] p = new String[] { key.getRawKey() };
            throw new RepositoryException(EXCP008, p, "Directory: {2} already exists");
         }
         data = directory.getCursor().insertDataAfter(key.getRawKey());
         IDataSharedCursor c = data.getSharedCursor();
         addToTransaction(c);
         // A queue entry holds its attributes marker followed by a nested "QUEUE" IData that
         // carries the queue contents.
         c.insertAfter("$$$REPO_Queue_Attributes", RepoBasicData.create());
         queue = c.insertDataAfter("QUEUE");
         c.home();
         c.destroy();
         // The queue receives the parent directory's key object itself, which is then changed by
         // resetRepoEntryKey below; both share it.
         newQueue = new RepoServerQueue(data, directory.getRepoKey(), queue, _session, _repoServer);
         directory.resetRepoEntryKey(key);
         _session.fireEvent(createChangeEvent(directory.getRepoKey().getFullRawCtx()
                                                 ,RepoServerBase.CHANGE
                                                 ,key.getRawKey()
                                                 ,"createQueue"));
         _session.fireEvent(createChangeEvent(directory.getRepoKey().getFullRawKey()
                                                 ,RepoServerBase.ADD
                                                 ,key.getRawKey()
                                                 ,"createQueue"));
         closeDirectory(directory);
      } catch (DataNoActiveTxnException dntae) {
         closeDirectory(directory);
         _mutex.unlock(tc);
         _session.rollback(true);
         throw new RepositoryDeadlockException(dntae);
      } catch (DataDeadlockException dde) {
         closeDirectory(directory);
         _mutex.unlock(tc);
         _session.rollback(true);
         throw new RepositoryDeadlockException(dde);
      } catch (RepositoryDeadlockException rde) {
         closeDirectory(directory);
         _mutex.unlock(tc);
         _session.rollback(true);
         throw rde;
      } catch (RepositoryException re) {
         closeDirectory(directory);
         _mutex.unlock(tc);
         throw re;
      } catch (Throwable t) {
         closeDirectory(directory);
         _mutex.unlock(tc);
         throw new RepositoryException(EXCP001, t);
      }
      if (_stats != null) { _stats.increment(RepoServerStats.CREATE); }
      _mutex.unlock(tc);
      return newQueue;
   }

   /**
    * createLink - create a symbolic link to the given real target
    * @param tc, the RepoTxContext used for the transaction (required)
    * @param symkey, symbolic key to represent the new entry (required)
    * @param realkey, real target of the symbolic link
    * @exception RepositoryDeadlockException, if the repository engine
    *      has a deadlock on this request
    * @exception RepositoryException, if the repository engine
    *      catches any errors.
    */
   public void createLink( RepoTxContext tc, String symkey, String realkey )
                                                                            throws RepositoryException
   {
      RepoServerDirectory directory = null;
      RepoCompoundKey key = new RepoCompoundKey(realkey);
      RepoCompoundKey skey = new RepoCompoundKey(symkey);
      Object obj = null;

      if (RepoServer.hasListener(9)) {
         String[] o = new String[] {"RepoServerDirectory.createLink()",
                                                  "entry",
                                                  "directory key="+_repoKey.getKey()
                                                       + ", symkey="+symkey
                                                       + ", realkey="+realkey
                                                       + ", cursor object id="
                                                       + Integer.toHexString(_cursor.hashCode())};
         RepoServer.log(new MessageObject(RepoServer.CAT,
                                                      9, "00009",o));
      }

      try {
         checkDirectoryState(tc);

         // get root directory for this repository
         RepoServerDirectory rootdir = (RepoServerDirectory)_session.getRootDirectory(false);

         // positionToKey of the real target
         directory = rootdir.positionToKey(tc, key.getFullKey(),false);
         closeDirectory(rootdir);

         obj = directory.getCursor().getValue();
         // throw exception if the real target is a repository entry
         if (obj instanceof IData) {
            // This tests the entry name with this directory's isRepoEntry, not the target IData
            // itself.
            if (isRepoEntry(directory.getRepoKey().getRawKey())) {
               closeDirectory(directory);
               String[] p = new String[] { realkey };
               throw new RepositoryException(EXCP017, p, "{2} is an invalid symbolic link target");
            }
            if (isRepoDirectory((IData)obj)) {
               closeDirectory(directory);
               String[] p = new String[] { realkey };
               throw new RepositoryException(EXCP018, p, "{2} is a repository directory and an invalid symbolic link target");
            }
            if (isRepoData((IData)obj)) {
               closeDirectory(directory);
               String[] p = new String[] { realkey };
               throw new RepositoryException(EXCP019, p, "{2} is a repository IData object and an invalid symbolic link target");
            }
         }
         if (obj instanceof RepoSymbolicLink) {
            closeDirectory(directory);
            String[] p = new String[] { realkey };
            throw new RepositoryException(EXCP023, p, "{2} is a symbolic link and is invalid as a symbolic link target");
         }
         // insert takes and releases the mutex itself; the link value stores realkey exactly as
         // given.
         insert(tc, symkey, (Object)new RepoSymbolicLink(realkey));
         closeDirectory(directory);
         // The insert counter is bumped here and the create counter again below, so a link is
         // counted twice.
         if (_stats != null) { _stats.increment(RepoServerStats.INSERT); }
      } catch (DataNoActiveTxnException dntae) {
         closeDirectory(directory);
         _mutex.unlock(tc);
         _session.rollback(true);
         throw new RepositoryDeadlockException(dntae);
      } catch (DataDeadlockException dde) {
         closeDirectory(directory);
         _mutex.unlock(tc);
         _session.rollback(true);
         throw new RepositoryDeadlockException(dde);
      } catch (RepositoryDeadlockException rde) {
         closeDirectory(directory);
         _mutex.unlock(tc);
         _session.rollback(true);
         throw rde;
      } catch (RepositoryException re) {
         closeDirectory(directory);
         _mutex.unlock(tc);
         throw re;
      } catch (Throwable t) {
         closeDirectory(directory);
         _mutex.unlock(tc);
         throw new RepositoryException(EXCP001, t);
      }
      if (_stats != null) { _stats.increment(RepoServerStats.CREATE); }
      _mutex.unlock(tc);
      return;
   }

   /**
    * deleteLink - delete a symbolic link from the given repository
    * key.
    * <br><br>
    * <b>Notes:</b>
    * <br>
    * 1.  entry must exist and be a symbolic link.
    * @param tc, the RepoTxContext used for the transaction (required)
    * @param symkey, key used to represent the symbolic link
    * @exception RepositoryDeadlockException, if the repository engine
    *      has a deadlock on this request
    * @exception RepositoryException, if the repository engine
    *      catches any errors.
    */
   public void deleteLink( RepoTxContext tc, String symkey )
                                                            throws RepositoryException
   {
      RepoServerDirectory directory = null;
      RepoCompoundKey key = new RepoCompoundKey(symkey);
      Object obj = null;

      if (RepoServer.hasListener(9)) {
         String[] o = new String[] {"RepoServerDirectory.deleteLink()",
                                                  "entry",
                                                  "directory key="+_repoKey.getKey()
                                                       + ", symkey="+symkey
                                                       + ", cursor object id="
                                                       + Integer.toHexString(_cursor.hashCode())};
         RepoServer.log(new MessageObject(RepoServer.CAT,
                                                      9, "00009",o));
      }

      try {
         checkDirectoryState(tc);
         directory = positionToKey(tc, key.getFullKey(), false);
         obj = directory.getCursor().getValue();
         // Only a link entry is removed; unlike delete, the link target is left untouched.
         if (!(obj instanceof RepoSymbolicLink)) {
            String[] p = new String[] { symkey };
            throw new RepositoryException(EXCP009, p, "entry {2} is not a symbolic link");
         }
         directory.getCursor().delete();
         _session.fireEvent(createChangeEvent(directory.getRepoKey().getFullRawCtx()
                                                 ,RepoServerBase.CHANGE
                                                 ,symkey
                                                 ,"deleteLink"));
         _session.fireEvent(createChangeEvent(directory.getRepoKey().getFullRawKey()
                                                 ,RepoServerBase.DELETE
                                                 ,symkey
                                                 ,"deleteLink"));
         closeDirectory(directory);
      } catch (DataNoActiveTxnException dntae) {
         closeDirectory(directory);
         _mutex.unlock(tc);
         _session.rollback(true);
         throw new RepositoryDeadlockException(dntae);
      } catch (DataDeadlockException dde) {
         closeDirectory(directory);
         _mutex.unlock(tc);
         _session.rollback(true);
         throw new RepositoryDeadlockException(dde);
      } catch (RepositoryDeadlockException rde) {
         closeDirectory(directory);
         _mutex.unlock(tc);
         _session.rollback(true);
         throw rde;
      } catch (RepositoryException re) {
         closeDirectory(directory);
         _mutex.unlock(tc);
         throw re;
      } catch (Throwable t) {
         closeDirectory(directory);
         _mutex.unlock(tc);
         String[] p = new String[] { symkey };
         // Any unexpected failure is reported as "not a symbolic link", whatever its cause.
         throw new RepositoryException(EXCP009, p, "entry {2} is not a symbolic link");
      }
      if (_stats != null) { _stats.increment(RepoServerStats.DELETE); }
      _mutex.unlock(tc);
      return;
   }

   /**
    * isLink - return whether the key represents
    * a symbolic link or not.
    * @param tc, the RepoTxContext used for the transaction (required)
    * @param symkey, key used to represent the symbolic link
    * @exception RepositoryDeadlockException, if the repository engine
    *      has a deadlock on this request
    * @exception RepositoryException, if the repository engine
    *      catches any errors.
    */
   public boolean isLink( RepoTxContext tc, String symkey )
                                                           throws RepositoryException
   {
      boolean rc = false;
      RepoServerDirectory directory = null;
      RepoServerDirectory dir = null;
      RepoCompoundKey key = new RepoCompoundKey(symkey);

      if (RepoServer.hasListener(9)) {
         String[] o = new String[] {"RepoServerDirectory.isLink()",
                                                  "entry",
                                                  "directory key="+_repoKey.getKey()
                                                       + ", symkey="+symkey
                                                       + ", cursor object id="
                                                       + Integer.toHexString(_cursor.hashCode())};
         RepoServer.log(new MessageObject(RepoServer.CAT,
                                                      9, "00009",o));
      }

      try {
         checkDirectoryState(tc);
         directory = positionToKey(tc
                                                           ,key.getFullKey()
                                                           ,false);
         // A link whose target cannot be resolved makes getSymbolicTarget throw, so isLink reports
         // an error rather than false.
         dir = directory.getSymbolicTarget(tc);
         if (dir != null) {
            closeDirectory(dir);
            rc = true;
         }
         closeDirectory(directory);
      } catch (RepositoryDeadlockException rde) {
         closeDirectory(directory);
         closeDirectory(dir);
         _mutex.unlock(tc);
         _session.rollback(true);
         throw rde;
      } catch (RepositoryException re) {
         closeDirectory(directory);
         closeDirectory(dir);
         _mutex.unlock(tc);
         throw re;
      } catch (Throwable t) {
         closeDirectory(directory);
         closeDirectory(dir);
         _mutex.unlock(tc);
         throw new RepositoryException(t);
      }
      if (_stats != null) { _stats.increment(RepoServerStats.OTHER); }
      _mutex.unlock(tc);
      return rc;
   }

   /**
   * getDirectory - Get repository sub-directory object.
    * <br><br>
    * @param tc, the RepoTxContext used for the transaction (required)
    * @param dirkey, key of the repository sub-directory
    * @return Object, instance of object of type repository
    * sub-directory that was found, null otherwise
    * @exception RepositoryDeadlockException, if the repository engine
    *      has a deadlock on this request
    * @exception RepositoryException, if the repository engine
    *      catches any errors.
    */
   public IRepoServerDirectory getDirectory( RepoTxContext tc, String dirkey )
                                                                              throws RepositoryException
   {
      RepoServerDirectory directory = null;
      RepoCompoundKey key = new RepoCompoundKey(dirkey);

      if (RepoServer.hasListener(9)) {
         String x = "getDirectory()";
         String[] o = new String[] {"RepoServerDirectory."+x,
                                                  "entry",
                                                  "directory key="+_repoKey.getKey()
                                                       + ", key="+dirkey
                                                       + ", cursor object id="
                                                       + Integer.toHexString(_cursor.hashCode())};
         RepoServer.log(new MessageObject(RepoServer.CAT,
                                                      9, "00009",o));
      }

      try {
         checkDirectoryState(tc);
         directory = positionToKey(tc
                                                           ,key.getFullKey()
                                                           ,true);
      } catch (RepositoryDeadlockException rde) {
         closeDirectory(directory);
         _mutex.unlock(tc);
         _session.rollback(true);
         throw rde;
      } catch (RepositoryException re) {
         closeDirectory(directory);
         _mutex.unlock(tc);
         throw re;
      } catch (Throwable t) {
         closeDirectory(directory);
         _mutex.unlock(tc);
         // A transaction exception with this id is reported as a deadlock; unlike other deadlock
         // paths, the session is not rolled back here.
         if (t instanceof TransactionException &&
            ((TransactionException)t).getId().equals("BAC.0004.0008")) {
            throw new RepositoryDeadlockException(t);
         }
         throw new RepositoryException(t);
      }
      if (_stats != null) { _stats.increment(RepoServerStats.READ); }
      _mutex.unlock(tc);
      return directory;
   }

   /**
    * getQueue - Get RepoQueue object.
    * <br><br>
    * @param tc, the RepoTxContext used for the transaction (required)
    * @param dirkey, key of the RepoQueue object
    * @return IRepoServerQueue, instance of a RepoQueue object
    * @exception RepositoryDeadlockException, if the repository engine
    *      has a deadlock on this request
    * @exception RepositoryException, if the repository engine
    *      catches any errors.
    */
   public IRepoServerQueue getQueue( RepoTxContext tc, String dirkey )
                                                                      throws RepositoryException
   {
      // get takes and releases the mutex itself; this wrapper only checks the type of the result.
      Object o = get(tc, dirkey);
      try {
         if (o == null) {
            throw new RepositoryException(EXCP026, "Directory: get queue failed, object is null");
         }
         return (IRepoServerQueue)o;
      } catch (ClassCastException cce) {
          throw new RepositoryException(EXCP004, "Directory: get queue failed, invalid object type");
      }
   }

   /**
    * get - Get repository object related to the given repository
    * entry key.
    * <br><br>
    * <b>Notes:</b>
    * <br>
    * 1.  entry must exist.
    * @param tc, the RepoTxContext used for the transaction (required)
    * @param oldkey, key of the repository entry
    * @return Object, the value stored for the entry
    * @exception RepositoryDeadlockException, if the repository engine
    *      has a deadlock on this request
    * @exception RepositoryException, if the repository engine
    *      catches any errors.
    */
   public Object get( RepoTxContext tc, String oldkey )
                                                       throws RepositoryException
   {
      Object value = null;
      RepoServerDirectory directory = null;
      RepoCompoundKey key = new RepoCompoundKey(oldkey);

      if (RepoServer.hasListener(9)) {
         String x = "get()";
         String[] o = new String[] {"RepoServerDirectory."+x,
                                                  "entry",
                                                  "directory key="+_repoKey.getFullKey()
                                                       + ", key="+oldkey
                                                       + ", cursor object id="
                                                       + Integer.toHexString(_cursor.hashCode())};
         RepoServer.log(new MessageObject(RepoServer.CAT,
                                                      9, "00009",o));
      }

      try {
         checkDirectoryState(tc);
         directory = positionToKey(tc
                                                           ,key.getFullKey()
                                                           ,false);
         RepoServerDirectory dir = directory.getSymbolicTarget(tc);
         if (dir != null) {
            // Deal with a symbolic link
            closeDirectory(directory);
            directory = dir;
         }
         // positionToVersion points to the last element if -1 is passed
         directory.positionToVersion(-1);
         value = directory.getCursor().getValue();
         // The raw stored value is passed through checkRemoteReturn, so the caller may receive a
         // wrapper object rather than the IData.
         value = checkRemoteReturn(value, directory.getRepoKey(), _repoServer);
         closeDirectory(directory);
      } catch (DataNoActiveTxnException dntae) {
         closeDirectory(directory);
         _mutex.unlock(tc);
         _session.rollback(true);
         throw new RepositoryDeadlockException(dntae);
      } catch (DataDeadlockException dde) {
         closeDirectory(directory);
         _mutex.unlock(tc);
         _session.rollback(true);
         throw new RepositoryDeadlockException(dde);
      } catch (RepositoryDeadlockException rde) {
         closeDirectory(directory);
         _mutex.unlock(tc);
         _session.rollback(true);
         throw rde;
      } catch (RepositoryException re) {
         closeDirectory(directory);
         _mutex.unlock(tc);
         throw re;
      } catch (Throwable t) {
         closeDirectory(directory);
         _mutex.unlock(tc);
         throw new RepositoryException(t);
      }
      if (_stats != null) { _stats.increment(RepoServerStats.READ); }
      _mutex.unlock(tc);
      return value;
   }

   /**
    * getAllEntryKeys - Get all the keys in this directory to do a get operation on
    * the keys later
    * @param tc, the RepoTxContext used for the transaction (required)
    * @return String[], array of keys
    * @exception RepositoryDeadlockException, if the repository engine
    *      has a deadlock on this request
    * @exception RepositoryException, if the repository engine
    *      catches any errors.
    */
   public String[] getAllEntryKeys( RepoTxContext tc )
                                                       throws RepositoryException
   {
      Vector keys = new Vector();
      String[] result = null;
      boolean repoEntry = false;

      if (RepoServer.hasListener(9)) {
         String x = "get()";
         String[] o = new String[] {"RepoServerDirectory."+x,
                                                  "entry",
                                                  ", cursor object id="
                                                       + Integer.toHexString(_cursor.hashCode())};
         RepoServer.log(new MessageObject(RepoServer.CAT, 9, "00009",o));
      }

      try {
         checkDirectoryState(tc);
         // Listing uses a cursor clone, so this directory's current position is not moved.
         IDataSharedCursor cursor = _cursor.getCursorClone();
         cursor.home();
         while (cursor.next()) {
            String k = cursor.getKey();
            Object v = cursor.getValue();

            if (v instanceof IData)
            {
               repoEntry = isRepoEntry((IData)v);
            }
            else
               repoEntry = false;

            // Entries are hidden when either their key or their IData value is an internal
            // repository entry.
            if (!isRepoEntry(k) && !repoEntry) {
               keys.addElement(k);
            }
         }
         cursor.destroy();
      } catch (DataNoActiveTxnException dntae) {
         _mutex.unlock(tc);
         _session.rollback(true);
         throw new RepositoryDeadlockException(dntae);
      } catch (DataDeadlockException dde) {
         _mutex.unlock(tc);
         _session.rollback(true);
         throw new RepositoryDeadlockException(dde);
      } catch (RepositoryDeadlockException rde) {
         _mutex.unlock(tc);
         _session.rollback(true);
         throw rde;
      } catch (RepositoryException re) {
         _mutex.unlock(tc);
         throw re;
      } catch (Throwable t) {
         _mutex.unlock(tc);
         throw new RepositoryException(t);
      }
      if (_stats != null) { _stats.increment(RepoServerStats.READ); }
      _mutex.unlock(tc);

      Object[] o = keys.toArray();
      result = new String[o.length];
      for (int i=0; i<o.length; i++)
      {
         result[i] = (String)o[i];
      }
      return result;

   }

   //Gets all the directories contained in this directory
   public IRepoServerDirectory[] getAllDirectories( RepoTxContext tc )
                                                       throws RepositoryException
   {
      Vector dirs = new Vector();
      IRepoServerDirectory[] result = null;

      if (RepoServer.hasListener(9)) {
         String x = "getAllDirectories()";
         String[] o = new String[] {"RepoServerDirectory."+x,
                                                  "entry",
                                                  ", cursor object id="
                                                       + Integer.toHexString(_cursor.hashCode())};
         RepoServer.log(new MessageObject(RepoServer.CAT, 9, "00009",o));
      }

      try {
         checkDirectoryState(tc);
         IDataSharedCursor cursor = _cursor.getCursorClone();
         cursor.home();
         while (cursor.next()) {
            Object v = cursor.getValue();

            if (v instanceof IData) {
               v = checkRemoteReturn(v, getRepoKey(), _repoServer);
               // Only values that checkRemoteReturn turns into directories are listed; the rest
               // are skipped.
               if (v instanceof RepoServerDirectory)
                  dirs.addElement(v);
            }
         }
         cursor.destroy();
      } catch (DataNoActiveTxnException dntae) {
         _mutex.unlock(tc);
         _session.rollback(true);
         throw new RepositoryDeadlockException(dntae);
      } catch (DataDeadlockException dde) {
         _mutex.unlock(tc);
         _session.rollback(true);
         throw new RepositoryDeadlockException(dde);
      } catch (RepositoryDeadlockException rde) {
         _mutex.unlock(tc);
         _session.rollback(true);
         throw rde;
      } catch (RepositoryException re) {
         _mutex.unlock(tc);
         throw re;
      } catch (Throwable t) {
         _mutex.unlock(tc);
         throw new RepositoryException(t);
      }
      if (_stats != null) { _stats.increment(RepoServerStats.READ); }
      _mutex.unlock(tc);

      Object[] o = dirs.toArray();
      result = new IRepoServerDirectory[o.length];
      for (int i=0; i < o.length; i++)
      {
         result[i] = (IRepoServerDirectory)o[i];
      }
      return result;

   }

   /**
    * Every IData value is returned after checkRemoteReturn, including internal attribute entries;
    * plain values are excluded.
    */
   public Object[] getAllContainers( RepoTxContext tc )
                                                       throws RepositoryException
   {
      Vector dirs = new Vector();
      IRepoServerDirectory[] result = null;

      if (RepoServer.hasListener(9)) {
         String x = "getAllDirectories()";
         String[] o = new String[] {"RepoServerDirectory."+x,
                                                  "entry",
                                                  ", cursor object id="
                                                       + Integer.toHexString(_cursor.hashCode())};
         RepoServer.log(new MessageObject(RepoServer.CAT, 9, "00009",o));
      }

      try {
         checkDirectoryState(tc);
         IDataSharedCursor cursor = _cursor.getCursorClone();
         cursor.home();
         while (cursor.next()) {
            Object v = cursor.getValue();

            if (v instanceof IData) {
               v = checkRemoteReturn(v, getRepoKey(), _repoServer);
               dirs.addElement(v);
            }
         }
         cursor.destroy();
      } catch (DataNoActiveTxnException dntae) {
         _mutex.unlock(tc);
         _session.rollback(true);
         throw new RepositoryDeadlockException(dntae);
      } catch (DataDeadlockException dde) {
         _mutex.unlock(tc);
         _session.rollback(true);
         throw new RepositoryDeadlockException(dde);
      } catch (RepositoryDeadlockException rde) {
         _mutex.unlock(tc);
         _session.rollback(true);
         throw rde;
      } catch (RepositoryException re) {
         _mutex.unlock(tc);
         throw re;
      } catch (Throwable t) {
         _mutex.unlock(tc);
         throw new RepositoryException(t);
      }
      if (_stats != null) { _stats.increment(RepoServerStats.READ); }
      _mutex.unlock(tc);

      return dirs.toArray();

   }


   //Gets set of all the data elements in this directory
   public Object[] getAllEntryElements( RepoTxContext tc )
                                                       throws RepositoryException
   {
      Vector elements = new Vector();
      boolean repoEntry = false;

      if (RepoServer.hasListener(9)) {
         String x = "get()";
         String[] o = new String[] {"RepoServerDirectory."+x,
                                                  "entry",
                                                  ", cursor object id="
                                                       + Integer.toHexString(_cursor.hashCode())};
         RepoServer.log(new MessageObject(RepoServer.CAT, 9, "00009",o));
      }

      try {
         checkDirectoryState(tc);
         IDataSharedCursor cursor = _cursor.getCursorClone();
         cursor.home();
         while (cursor.next()) {
            String k = cursor.getKey();
            Object v = cursor.getValue();

            if (v instanceof IData)
               repoEntry = isRepoEntry((IData)v);
            else
               repoEntry = false;

            if (!isRepoEntry(k) && !repoEntry) {
               elements.addElement(v);
            }
         }
         cursor.destroy();
      } catch (DataNoActiveTxnException dntae) {
         _mutex.unlock(tc);
         _session.rollback(true);
         throw new RepositoryDeadlockException(dntae);
      } catch (DataDeadlockException dde) {
         _mutex.unlock(tc);
         _session.rollback(true);
         throw new RepositoryDeadlockException(dde);
      } catch (RepositoryDeadlockException rde) {
         _mutex.unlock(tc);
         _session.rollback(true);
         throw rde;
      } catch (RepositoryException re) {
         _mutex.unlock(tc);
         throw re;
      } catch (Throwable t) {
         _mutex.unlock(tc);
         throw new RepositoryException(t);
      }
      if (_stats != null) { _stats.increment(RepoServerStats.READ); }
      _mutex.unlock(tc);
      return elements.toArray();
   }

   /**
    * getValueReference - Returns a direct read/write reference to the
    * stored value object referenced by the given repository entry key.
    * <br><br>
    * <b>Notes:</b>
    * <br>
    * 1.  entry must exist.
    * @param tc, the RepoTxContext used for the transaction (required)
    * @param oldkey, key of the repository entry being referenced
    * @return Object, reference to the stored value
    * @exception RepositoryDeadlockException, if the repository engine
    *      has a deadlock on this request
    * @exception RepositoryException, if the repository engine
    *      catches any errors.
    */
   public Object getValueReference( RepoTxContext tc, String oldkey )
                                                                     throws RepositoryException
   {
      Object value = null;
      RepoServerDirectory directory = null;
      RepoCompoundKey key = new RepoCompoundKey(oldkey);

      if (RepoServer.hasListener(9)) {
         String x = "getValueReference()";
         String[] o = new String[] {"RepoServerDirectory."+x,
                                                  "entry",
                                                  "directory key="+_repoKey.getFullKey()
                                                       + ", key="+oldkey
                                                       + ", cursor object id="
                                                       + Integer.toHexString(_cursor.hashCode())};
         RepoServer.log(new MessageObject(RepoServer.CAT,
                                                      9, "00009",o));
      }

      try {
         checkDirectoryState(tc);
         directory = positionToKey(tc
                                                           ,key.getFullKey()
                                                           ,false);
         RepoServerDirectory dir = directory.getSymbolicTarget(tc);
         if (dir != null) {
            // Deal with a symbolic link
            closeDirectory(directory);
            directory = dir;
         }
         // The reference is taken without resolving versions, so for a versioned entry it points
         // to the whole version container.
         value = directory.getCursor().getValueReference();
         closeDirectory(directory);
      } catch (DataNoActiveTxnException dntae) {
         closeDirectory(directory);
         _mutex.unlock(tc);
         _session.rollback(true);
         throw new RepositoryDeadlockException(dntae);
      } catch (DataDeadlockException dde) {
         closeDirectory(directory);
         _mutex.unlock(tc);
         _session.rollback(true);
         throw new RepositoryDeadlockException(dde);
      } catch (RepositoryDeadlockException rde) {
         closeDirectory(directory);
         _mutex.unlock(tc);
         _session.rollback(true);
         throw rde;
      } catch (RepositoryException re) {
         closeDirectory(directory);
         _mutex.unlock(tc);
         throw re;
      } catch (Throwable t) {
         closeDirectory(directory);
         _mutex.unlock(tc);
         throw new RepositoryException(t);
      }
      if (_stats != null) { _stats.increment(RepoServerStats.READ); }
      _mutex.unlock(tc);
      return value;
   }

   /**
    * containsKey - Whether the given repository entry key exists.
    * @param tc, the RepoTxContext used for the transaction (required)
    * @param oldkey, key of the repository entry
    * @return boolean, true if the repository entry exists;
    * false otherwise
    * @exception RepositoryDeadlockException, if the repository engine
    *      has a deadlock on this request
    * @exception RepositoryException, if the repository engine
    *      catches any errors.
    */
   public boolean containsKey( RepoTxContext tc, String oldkey )
                                                                throws RepositoryException
   {
      // A missing key is signalled by RepositoryNoEntryException from positionToKey and becomes
      // false; any other failure propagates.
      boolean rc = true;
      RepoServerDirectory directory = null;
      RepoCompoundKey key = new RepoCompoundKey(oldkey);

      if (RepoServer.hasListener(9)) {
         String[] o = new String[] {"RepoServerDirectory.containsKey()",
                                                  "entry",
                                                  "directory key="+_repoKey.getFullKey()+",key="+oldkey
                                                       + ", cursor object id="
                                                       + Integer.toHexString(_cursor.hashCode())};
         RepoServer.log(new MessageObject(RepoServer.CAT,
                                                      9, "00009",o));
      }

      try {
         checkDirectoryState(tc);
         directory = positionToKey(tc
                                                           ,key.getFullKey()
                                                           ,false);
         closeDirectory(directory);
         // The mutex is unlocked in the try and again in each catch, and not after the try; each
         // path unlocks exactly once.
         _mutex.unlock(tc);
      } catch (RepositoryDeadlockException rde) {
         closeDirectory(directory);
         _mutex.unlock(tc);
         _session.rollback(true);
         throw rde;
      } catch (RepositoryNoEntryException rne) {
         closeDirectory(directory);
         _mutex.unlock(tc);
         rc = false;
      } catch (RepositoryException re) {
         closeDirectory(directory);
         _mutex.unlock(tc);
         throw re;
      } catch (Throwable t) {
         closeDirectory(directory);
         _mutex.unlock(tc);
         throw new RepositoryException(t);
      }
      if (_stats != null) { _stats.increment(RepoServerStats.OTHER); }
      return rc;
   }

   /**
    *
    * destroy - Indicate that the cursor pointed to by the cursor is 
    * no longer required. This frees the resources held by the cursor
    * which are associated with the underlying DataVector.
    */
   public void destroy()
   {
      // Safe to call more than once: later calls find _cursor null and only reset fields again.
      if (_cursor != null) {
         _cursor.destroy();
         String k = null;
         if (_repoKey != null) {
           k = _repoKey.toString();
         }

         if (RepoServer.hasListener(9)) {
            String[] o = new String[] {"RepoServerDirectory.destroy()",
                                                     "not in a Transaction", "directory key="+k
                                                          + ", object id="
                                                          + Integer.toHexString(_cursor.hashCode())};
            RepoServer.log(new MessageObject(RepoServer.CAT,
                                                         9, "00009",o));
         }
      }
      _data = null;
      _cursor = null;
      _repoServer = null;
      _repoKey = null;
      _state = DESTROYED;
      _parser = null;
      _jndiParser = null;
      if (_session != null) {
         // getObjectId() is read after the fields are cleared, so it must not depend on _cursor or
         // _repoKey.
         _session.removeCursor(getObjectId());
      }
      _transaction = null;
   }

   /**
    * hasMoreData - Whether there is more data following the present
    * current location of the cursor within the DataVector.
    * @param tc, the RepoTxContext used for the transaction (required)
    * @return boolean, true if there is more data after the current
    * position; false otherwise
    * @exception RepositoryDeadlockException, if the repository engine
    *      has a deadlock on this request
    * @exception RepositoryException, if the repository engine
    *      catches any errors.
    */
   public boolean hasMoreData( RepoTxContext tc )
                                                  throws RepositoryException
   {
      boolean rc = false;

      try {
         checkDirectoryState(tc);
         rc = _cursor.hasMoreData();
      } catch (DataNoActiveTxnException dntae) {
         _mutex.unlock(tc);
         _session.rollback(true);
         throw new RepositoryDeadlockException(dntae);
      } catch (DataDeadlockException dde) {
         _mutex.unlock(tc);
         _session.rollback(true);
         throw new RepositoryDeadlockException(dde);
      } catch (Throwable t) {
         _mutex.unlock(tc);
         throw new RepositoryException(t);
      }
      if (_stats != null) { _stats.increment(RepoServerStats.OTHER); }
      _mutex.unlock(tc);
      return rc;
   }

   /**
    * getKey - Return the key at the current position of this cursor.
    * This method does not increment or decrement this cursor.
    * @param tc, the RepoTxContext used for the transaction (required)
    * @return String, key of the repository entry
    * @exception RepositoryDeadlockException, if the repository engine
    *      has a deadlock on this request
    * @exception RepositoryException, if the repository engine
    *      catches any errors.
    */
   public String getKey( RepoTxContext tc )
                                            throws RepositoryException
   {
      String key = null;

      if (RepoServer.hasListener(9)) {
         String[] o = new String[] {"RepoServerDirectory.getKey()",
                                                  "entry",
                                                  "directory key="+_repoKey.getFullKey()
                                                       + ", cursor object id="
                                                       + Integer.toHexString(_cursor.hashCode())};
         RepoServer.log(new MessageObject(RepoServer.CAT,
                                                      9, "00009",o));
      }

      try {
         checkDirectoryState(tc);
         key = _cursor.getKey();
      } catch (DataNoActiveTxnException dntae) {
         _mutex.unlock(tc);
         _session.rollback(true);
         throw new RepositoryDeadlockException(dntae);
      } catch (DataDeadlockException dde) {
         _mutex.unlock(tc);
         _session.rollback(true);
         throw new RepositoryDeadlockException(dde);
      } catch (Throwable t) {
         _mutex.unlock(tc);
         throw new RepositoryException(t);
      }
      if (_stats != null) { _stats.increment(RepoServerStats.READ); }
      _mutex.unlock(tc);
      return key;
   }

   /**
    * getValue - Return the value at the current position of this cursor.
    * This method does not increment or decrement this cursor.
    * @param tc, the RepoTxContext used for the transaction (required)
    * @return value at the current position of this cursor
    * @exception RepositoryDeadlockException, if the repository engine
    *      has a deadlock on this request
    * @exception RepositoryException, if the repository engine
    *      catches any errors.
    */
   public Object getValue( RepoTxContext tc )
                                             throws RepositoryException
   {
      Object value = null;
      RepoServerDirectory directory = null;

      if (RepoServer.hasListener(9)) {
         String[] o = new String[] {"RepoServerDirectory.getValue()",
                                                  "entry",
                                                  "directory key="+_repoKey.getFullKey()
                                                       + ", cursor object id="
                                                       + Integer.toHexString(_cursor.hashCode())};
         RepoServer.log(new MessageObject(RepoServer.CAT,
                                                      9, "00009",o));
      }

      try {
         checkDirectoryState(tc);
         // Works on a clone, so positionToVersion, which replaces the cursor, cannot move this
         // directory's own cursor.
         directory = (RepoServerDirectory)getDirectoryClone();
         // An internal repository entry yields null instead of its value.
         if (!isRepoEntry(_repoKey.getKey())) {
            RepoServerDirectory dir = directory.getSymbolicTarget(tc);
            if (dir != null) {
               // Deal with a symbolic link
               closeDirectory(directory);
               directory = dir;
            }
            // positionToVersion points to the last element if -1 is passed
            directory.positionToVersion(-1);
            value = directory.getCursor().getValue();
            value = checkRemoteReturn(value, directory.getRepoKey(), _repoServer);
            closeDirectory(directory);
         }
      } catch (DataNoActiveTxnException dntae) {
         closeDirectory(directory);
         _mutex.unlock(tc);
         _session.rollback(true);
         throw new RepositoryDeadlockException(dntae);
      } catch (DataDeadlockException dde) {
         closeDirectory(directory);
         _mutex.unlock(tc);
         _session.rollback(true);
         throw new RepositoryDeadlockException(dde);
      } catch (Throwable t) {
         closeDirectory(directory);
         _mutex.unlock(tc);
         throw new RepositoryException(t);
      }
      if (_stats != null) { _stats.increment(RepoServerStats.READ); }
      _mutex.unlock(tc);
      return value;
   }

   // next - Move the cursor forward by one position in the DataVector.
   public boolean next( RepoTxContext tc )
                                          throws RepositoryException
   {
      boolean rc = false;
      String key = null;

      if (RepoServer.hasListener(9)) {
         String[] o = new String[] {"RepoServerDirectory.next()",
                                                  "entry",
                                                  "directory key="+_repoKey.getFullKey()
                                                       + ", cursor object id="
                                                       + Integer.toHexString(_cursor.hashCode())};
         RepoServer.log(new MessageObject(RepoServer.CAT,
                                                      9, "00009",o));
      }

      try {
         checkDirectoryState(tc);
         rc = _cursor.next();
         if (rc) {
            key = _cursor.getKey();
            // Only one internal entry in a row is skipped; two adjacent internal entries would
            // still surface the second.
            if (isRepoEntry(key)) {
               // skip over repository entry
               rc = _cursor.next();
               if (rc) {
                  key = _cursor.getKey();
               }
            }
            // When the skip reaches the end, the key reset still uses the internal entry's key.
            resetRepoEntryKey(new RepoCompoundKey(key));
         }
      } catch (DataNoActiveTxnException dntae) {
         _mutex.unlock(tc);
         _session.rollback(true);
         throw new RepositoryDeadlockException(dntae);
      } catch (DataDeadlockException dde) {
         _mutex.unlock(tc);
         _session.rollback(true);
         throw new RepositoryDeadlockException(dde);
      } catch (RepositoryDeadlockException rde) {
         _mutex.unlock(tc);
         _session.rollback(true);
         throw rde;
      } catch (RepositoryException re) {
         _mutex.unlock(tc);
         throw re;
      } catch (Throwable t) {
         _mutex.unlock(tc);
         throw new RepositoryException(t);
      }
      if (_stats != null) { _stats.increment(RepoServerStats.OTHER); }
      _mutex.unlock(tc);
      return rc;
   }

   /**
    * incrementVersion - Create a new version of the entry pointed to by newkey.
    * If newkey is a RepoQueue or RepoDirectory it can not be versioned and
    * is considered an invalid operation.
    * @param tc, the RepoTxContext used for the transaction (required)
    * @param newkey, key of the entry to be versioned
    * @return Object, instance of object that was
    * newly versioned
    * @exception RepositoryDeadlockException, if the repository engine
    *      has a deadlock on this request
    * @exception RepositoryException, if the repository engine
    *      catches any errors.
    */
   public Object incrementVersion( RepoTxContext tc, String newkey )
                                                                    throws RepositoryException
   {
      Object value = null;
      int version = 0;
      RepoServerDirectory directory = null;
      RepoCompoundKey key = new RepoCompoundKey(newkey);

      if (RepoServer.hasListener(9)) {
         String[] o = new String[] {"RepoServerDirectory.incrementVersion()",
                                                  "entry",
                                                  "directory key="+_repoKey.getFullKey()
                                                       + ", key="+newkey
                                                       + ", cursor object id="
                                                       + Integer.toHexString(_cursor.hashCode())};
         RepoServer.log(new MessageObject(RepoServer.CAT,
                                                      9, "00009",o));
      }

      try {
         checkDirectoryState(tc);
         directory = positionToKey(tc
                                                           ,key.getFullKey()
                                                           ,false);
         // version the symbolic link target and not the link itself
         RepoServerDirectory dir = directory.getSymbolicTarget(tc);
         if (dir != null) {
            closeDirectory(directory);
            directory = dir;
         }
         value = directory.getCursor().getValue();
         // A plain value is first converted in place into a container holding it as version 1.
         if (!(value instanceof IData)) {
            // plain values are wrapped into a version container first
            value = directory.createVersionContainer();
         }
         // After the conversion value is always IData, so these casts cannot fail.
         if (isRepoDirectory((IData)value)) {
            // Repository directories can not be versioned, entry remains version 1
            String[] p = new String[] { newkey };
            throw new RepositoryException(EXCP015, p, "Directory {2} can not be versioned");
         }
         if (isRepoQueue((IData)value)) {
            // RepoQueue can not be versioned, entry remains version 1
            String[] p = new String[] { newkey };
            throw new RepositoryException(EXCP022, p, "RepoQueue {2} can not be versioned");
         }
         if (isRepoData((IData)value)) {
            // repository IData objects are wrapped into a version container
            value = directory.createVersionContainer();
         }

         // positionToVersion points to the last element if -1 is passed
         directory.positionToVersion(-1);
         // getKey for current version
         version = Integer.valueOf(directory.getCursor().getKey()).intValue();
         version++; // increment the key

         // now create a new version with the value for the update and put it into the cursor
         addNewVersion(directory.getCursor(),directory.getCursor(), version);
      } catch (DataNoActiveTxnException dntae) {
         closeDirectory(directory);
         _mutex.unlock(tc);
         _session.rollback(true);
         throw new RepositoryDeadlockException(dntae);
      } catch (DataDeadlockException dde) {
         closeDirectory(directory);
         _mutex.unlock(tc);
         _session.rollback(true);
         throw new RepositoryDeadlockException(dde);
      } catch (RepositoryDeadlockException rde) {
         closeDirectory(directory);
         _mutex.unlock(tc);
         _session.rollback(true);
         throw rde;
      } catch (RepositoryException re) {
         closeDirectory(directory);
         _mutex.unlock(tc);
         throw re;
      } catch (Throwable t) {
         closeDirectory(directory);
         _mutex.unlock(tc);
         throw new RepositoryException(t);
      }
      // Events are fired after the try, while the directory is still open; it is closed right
      // after.
      _session.fireEvent(createChangeEvent(directory.getRepoKey().getFullRawCtx()
                                              ,RepoServerBase.CHANGE
                                              ,key.getRawKey()
                                              ,"incrementVersion"));
      _session.fireEvent(createChangeEvent(directory.getRepoKey().getFullRawKey()
                                              ,RepoServerBase.CHANGE
                                              ,key.getRawKey()
                                              ,"incrementVersion"));
      closeDirectory(directory);
      if (_stats != null) { _stats.increment(RepoServerStats.UPDATE); }
      _mutex.unlock(tc);
      // The new version is returned by a fresh get, which takes the mutex again after it was
      // released.
      return get(tc, newkey);
   }

   /**
    * Inserts the value under origCursor as a new entry keyed by the version number after cursor.
    * Repository IData objects are copied entry by entry so versions do not share the same IData;
    * other values are inserted as they are.
    */
   void addNewVersion( IDataSharedCursor origCursor
                      ,IDataSharedCursor cursor
                      ,int version )
                                      throws RepositoryException
   {
      IDataSharedCursor c1 = null, c2 = null;

      try {
         Object value = origCursor.getValue(); // value to be inserted
         String k = Integer.valueOf(version).toString(); // version number to be used as key
         if (value instanceof IData && isRepoData((IData)value)) {
            // repository IData objects are copied entry by entry
            // into the new version
            c1 = ((IData)value).getSharedCursor();
            IData newValue = cursor.insertDataAfter(k);
            c2 = newValue.getSharedCursor();
            addToTransaction(c1);
            addToTransaction(c2);
            copyRepoIData(c1, c2);
            c1.destroy();
            c2.destroy();
         } else {
            cursor.insertAfter(k, value);
         }
      } catch (DataNoActiveTxnException dntae) {
         if (c1 != null) {
            c1.destroy();
         }
         if (c2 != null) {
            c2.destroy();
         }
         _session.rollback(true);
         throw new RepositoryDeadlockException(dntae);
      } catch (DataDeadlockException dde) {
         if (c1 != null) {
            c1.destroy();
         }
         if (c2 != null) {
            c2.destroy();
         }
         _session.rollback(true);
         throw new RepositoryDeadlockException(dde);
      } catch (DataException de) {
         if (c1 != null) {
            c1.destroy();
         }
         if (c2 != null) {
            c2.destroy();
         }
         throw new RepositoryException(de);
      }
   }

   /**
    * Replaces the entry at this cursor with a version container under the same key holding the old
    * value as version 1. The insert comes before the delete so the value is still readable when
    * copied.
    */
   IData createVersionContainer()
                                   throws RepositoryException
   {
      IData data = null;
      IDataSharedCursor versCursor = null, cursor = null, cursor2 = null;

      try {
         // transforms an entry of version 1 into
         // a versioned IData entry under the same key;
         String key = _cursor.getKey();
         cursor = _cursor.getCursorClone(); // will contain the value to be inserted
         // cursor2 still points to the original entry after the insert, so deleting through it
         // removes the old value and not the new container.
         cursor2 = _cursor.getCursorClone(); // will be deleted
         data = _cursor.insertDataAfter(key);

         // insert special Version attributes
         versCursor = data.getSharedCursor();
         addToTransaction(versCursor);
         versCursor.insertAfter("$$$REPO_Version_Attributes", RepoBasicData.create());

         addNewVersion(cursor, versCursor, 1);
         cursor.destroy();
         versCursor.destroy();

         cursor2.delete();
         cursor2.destroy();
         return data;
      } catch (DataNoActiveTxnException dntae) {
         if (cursor != null) {
            cursor.destroy();
         }
         if (versCursor != null) {
            versCursor.destroy();
         }
         _session.rollback(true);
         throw new RepositoryDeadlockException(dntae);
      } catch (DataDeadlockException dde) {
         if (cursor != null) {
            cursor.destroy();
         }
         if (versCursor != null) {
            versCursor.destroy();
         }
         _session.rollback(true);
         throw new RepositoryDeadlockException(dde);
      } catch (DataException de) {
         if (cursor != null) {
            cursor.destroy();
         }
         if (versCursor != null) {
            versCursor.destroy();
         }
         throw new RepositoryException(de);
      }
   }

   /**
    * Copies from the entry after the current position of from; the caller's cursors must be at
    * home so the first entry is not skipped.
    */
   private void copyRepoIData( IDataSharedCursor from
                              ,IDataSharedCursor to )
                              throws RepositoryException
   {
      try {
         while (from.next()) {
            String key = from.getKey();
            Object obj = from.getValue();
            to.insertAfter(key, obj);
         }
      } catch (DataNoActiveTxnException dntae) {
         _session.rollback(true);
         throw new RepositoryDeadlockException(dntae);
      } catch (DataDeadlockException dde) {
         _session.rollback(true);
         throw new RepositoryDeadlockException(dde);
      } catch (DataException de) {
         throw new RepositoryException(de);
      }
   }

   /**
    * getVersion - get the version count for the given key.
    * If newkey represents a RepoQueue or RepoDirectory it can not
    * be versioned and is considered an invalid operation.
    * @param tc, the RepoTxContext used for the transaction (required)
    * @param newkey, key of the entry
    * @return int, version count
    * @exception RepositoryDeadlockException, if the repository engine
    *      has a deadlock on this request
    * @exception RepositoryException, if the repository engine
    *      catches any errors.
    */
   public int getVersion( RepoTxContext tc, String newkey )
                                                           throws RepositoryException
   {
      int version = 0;
      RepoServerDirectory directory = null;
      RepoCompoundKey key = new RepoCompoundKey(newkey);

      if (RepoServer.hasListener(9)) {
         String[] o = new String[] {"RepoServerDirectory.getVersion()",
                                                  "entry",
                                                  "directory key="+_repoKey.getFullKey()
                                                       + ", key="+newkey
                                                       + ", cursor object id="
                                                       + Integer.toHexString(_cursor.hashCode())};
         RepoServer.log(new MessageObject(RepoServer.CAT,
                                                      9, "00009",o));
      }

      try {
         checkDirectoryState(tc);
         directory = positionToKey(tc
                                                           ,key.getFullKey()
                                                           ,false);
         // use the symbolic link target and not the link itself
         RepoServerDirectory dir = directory.getSymbolicTarget(tc);
         if (dir != null) {
            closeDirectory(directory);
            directory = dir;
         }
         Object value = directory.getCursor().getValue();
         if (value instanceof IData && isRepoDirectory((IData)value)) {
            String[] p = new String[] { newkey };
            throw new RepositoryException(EXCP015, p, "Directory {2} can not be versioned");
         }
         if (value instanceof IData && isRepoQueue((IData)value)) {
            String[] p = new String[] { newkey };
            throw new RepositoryException(EXCP022, p, "RepoQueue {2} can not be versioned");
         }
         // This returns the newest version number, the same value as getCurrentVersion.
         version = directory.getVersionCount();
         closeDirectory(directory);
      } catch (DataNoActiveTxnException dntae) {
         closeDirectory(directory);
         _mutex.unlock(tc);
         _session.rollback(true);
         throw new RepositoryDeadlockException(dntae);
      } catch (DataDeadlockException dde) {
         closeDirectory(directory);
         _mutex.unlock(tc);
         _session.rollback(true);
         throw new RepositoryDeadlockException(dde);
      } catch (RepositoryDeadlockException rde) {
         closeDirectory(directory);
         _mutex.unlock(tc);
         _session.rollback(true);
         throw rde;
      } catch (RepositoryException re) {
         closeDirectory(directory);
         _mutex.unlock(tc);
         throw re;
      } catch (Throwable t) {
         closeDirectory(directory);
         _mutex.unlock(tc);
         throw new RepositoryException(t);
      }
      if (_stats != null) { _stats.increment(RepoServerStats.READ); }
      _mutex.unlock(tc);
      return version;
   }

   /**
    * getCurrentVersion - get the current version number for the given key.
    * If newkey represents a RepoQueue or RepoDirectory it can not
    * be versioned and is considered an invalid operation.
    * @param tc, the RepoTxContext used for the transaction (required)
    * @param newkey, key of the repository entry
    * @return int, current version count
    * @exception RepositoryDeadlockException, if the repository engine
    *      has a deadlock on this request
    * @exception RepositoryException, if the repository engine
    *      catches any errors.
    */
   public int getCurrentVersion( RepoTxContext tc, String newkey )
                                                                  throws RepositoryException
   {
      int version = 0;
      RepoServerDirectory directory = null;
      RepoCompoundKey key = new RepoCompoundKey(newkey);

      if (RepoServer.hasListener(9)) {
         String[] o = new String[] {"RepoServerDirectory.getCurrentVersion()",
                                                  "entry",
                                                  "directory key="+_repoKey.getFullKey()
                                                       + ", key="+newkey
                                                       + ", cursor object id="
                                                       + Integer.toHexString(_cursor.hashCode())};
         RepoServer.log(new MessageObject(RepoServer.CAT,
                                                      9, "00009",o));
      }

      try {
         checkDirectoryState(tc);
         directory = positionToKey(tc
                                                           ,key.getFullKey()
                                                           ,false);
         // use the symbolic link target and not the link itself
         RepoServerDirectory dir = directory.getSymbolicTarget(tc);
         if (dir != null) {
            closeDirectory(directory);
            directory = dir;
         }
         Object value = directory.getCursor().getValue();
         if (value instanceof IData && isRepoDirectory((IData)value)) {
            String[] p = new String[] { newkey };
            throw new RepositoryException(EXCP015, p, "Directory {2} can not be versioned");
         }
         if (value instanceof IData && isRepoQueue((IData)value)) {
            String[] p = new String[] { newkey };
            throw new RepositoryException(EXCP022, p, "RepoQueue {2} can not be versioned");
         }
         version = directory.getVersionCount();
         closeDirectory(directory);
      } catch (DataNoActiveTxnException dntae) {
         closeDirectory(directory);
         _mutex.unlock(tc);
         _session.rollback(true);
         throw new RepositoryDeadlockException(dntae);
      } catch (DataDeadlockException dde) {
         closeDirectory(directory);
         _mutex.unlock(tc);
         _session.rollback(true);
         throw new RepositoryDeadlockException(dde);
      } catch (RepositoryDeadlockException rde) {
         closeDirectory(directory);
         _mutex.unlock(tc);
         _session.rollback(true);
         throw rde;
      } catch (RepositoryException re) {
         closeDirectory(directory);
         _mutex.unlock(tc);
         throw re;
      } catch (Throwable t) {
         closeDirectory(directory);
         _mutex.unlock(tc);
         throw new RepositoryException(t);
      }
      if (_stats != null) { _stats.increment(RepoServerStats.READ); }
      _mutex.unlock(tc);
      return version;
   }

   /**
    * getOldestVersion - get the oldest version number for the given key.
    * If newkey represents a RepoQueue or RepoDirectory it can not
    * be versioned and is considered an invalid operation.
    * The oldest version is the 2nd entry of the version container.
    * @param tc, the RepoTxContext used for the transaction (required)
    * @param newkey, key of the entry
    * @return int, oldest version count
    * @exception RepositoryDeadlockException, if the repository engine
    *      has a deadlock on this request
    * @exception RepositoryException, if the repository engine
    *      catches any errors.
    */
   public int getOldestVersion( RepoTxContext tc, String newkey )
                                                                 throws RepositoryException
   {
      int version = 0;
      RepoServerDirectory directory = null;
      RepoCompoundKey key = new RepoCompoundKey(newkey);

      if (RepoServer.hasListener(9)) {
         String[] o = new String[] {"RepoServerDirectory.getOldestVersion()",
                                                  "entry",
                                                  "directory key="+_repoKey.getFullKey()
                                                       + ", key="+newkey
                                                       + ", cursor object id="
                                                       + Integer.toHexString(_cursor.hashCode())};
         RepoServer.log(new MessageObject(RepoServer.CAT,
                                                      9, "00009",o));
      }

      try {
         checkDirectoryState(tc);
         directory = positionToKey(tc
                                                           ,key.getFullKey()
                                                           ,false);
         // use the symbolic link target and not the link itself
         RepoServerDirectory dir = directory.getSymbolicTarget(tc);
         if (dir != null) {
            closeDirectory(directory);
            directory = dir;
         }
         Object value = directory.getCursor().getValue();
         if (value instanceof IData && isRepoDirectory((IData)value)) {
            String[] p = new String[] { newkey };
            throw new RepositoryException(EXCP015, p, "Directory {2} can not be versioned");
         }
         if (value instanceof IData && isRepoQueue((IData)value)) {
            String[] p = new String[] { newkey };
            throw new RepositoryException(EXCP022, p, "RepoQueue {2} can not be versioned");
         }
         version = directory.getOldestVersionCount();
         closeDirectory(directory);
      } catch (DataNoActiveTxnException dntae) {
         closeDirectory(directory);
         _mutex.unlock(tc);
         _session.rollback(true);
         throw new RepositoryDeadlockException(dntae);
      } catch (DataDeadlockException dde) {
         closeDirectory(directory);
         _mutex.unlock(tc);
         _session.rollback(true);
         throw new RepositoryDeadlockException(dde);
      } catch (RepositoryDeadlockException rde) {
         closeDirectory(directory);
         _mutex.unlock(tc);
         _session.rollback(true);
         throw rde;
      } catch (RepositoryException re) {
         closeDirectory(directory);
         _mutex.unlock(tc);
         throw re;
      } catch (Throwable t) {
         closeDirectory(directory);
         _mutex.unlock(tc);
         throw new RepositoryException(t);
      }
      if (_stats != null) { _stats.increment(RepoServerStats.READ); }
      _mutex.unlock(tc);
      return version;
   }

   /**
    * getAsVersion - get the given version of an entry. If the entry is not
    * of type IData it is returned as is when version 1 is requested.
    * @param tc, the RepoTxContext used for the transaction (required)
    * @param newkey, key of the repository entry
    * @param version, number of the version to return
    * @return Object, instance of object that was found
    * @exception RepositoryDeadlockException, if the repository engine
    *      has a deadlock on this request
    * @exception RepositoryException, if the repository engine
    *      catches any errors.
    */
   public Object getAsVersion( RepoTxContext tc, String newkey, int version )
                                                                             throws RepositoryException
   {
      Object value = null;
      RepoServerDirectory directory = null;
      RepoCompoundKey key = new RepoCompoundKey(newkey);

      if (RepoServer.hasListener(9)) {
         String[] o = new String[] {"RepoServerDirectory.getAsVersion()",
                                                  "entry",
                                                  "directory key="+_repoKey.getFullKey()
                                                       + ", key="+newkey
                                                       + ", cursor object id="
                                                       + Integer.toHexString(_cursor.hashCode())};
         RepoServer.log(new MessageObject(RepoServer.CAT,
                                                      9, "00009",o));
      }

      try {
         checkDirectoryState(tc);
         directory = positionToKey(tc
                                                           ,key.getFullKey()
                                                           ,false);
         // use the symbolic link target and not the link itself
         RepoServerDirectory dir = directory.getSymbolicTarget(tc);
         if (dir != null) {
            closeDirectory(directory);
            directory = dir;
         }
         value = directory.getCursor().getValue();
         // A plain value counts as version 1 only; any other version number is an error.
         if (!(value instanceof IData)) {
            if (version == 1) {
               // return the object
               closeDirectory(directory);
               // This early return unlocks itself because it skips the common unlock at the end.
               _mutex.unlock(tc);
               return value;
            }
            String[] p = new String[] { newkey };
            throw new RepositoryException(EXCP024, p, "Entry {2} not versioned");
         }
         if (isRepoDirectory((IData)value)) {
            String[] p = new String[] { newkey };
            throw new RepositoryException(EXCP015, p, "Directory {2} can not be versioned");
         }
         if (isRepoQueue((IData)value)) {
            String[] p = new String[] { newkey };
            throw new RepositoryException(EXCP022, p, "RepoQueue {2} can not be versioned");
         }
         if (!isRepoVersion((IData)value)) {
            String[] p = new String[] { newkey };
            throw new RepositoryException(EXCP024, p, "Entry {2} not versioned");
         }
         // Version 0 always fails here and a negative number returns the newest version.
         boolean rc = directory.positionToVersion(version);
         if (!rc) {
            String[] p = new String[] { Integer.toString(version), newkey };
            throw new RepositoryException(EXCP005, p, "Entry version {2} does not exist for entry {3}");
         }
         value = directory.getCursor().getValue();
         value = checkRemoteReturn(value, directory.getRepoKey(), _repoServer);
         closeDirectory(directory);
      } catch (DataNoActiveTxnException dntae) {
         closeDirectory(directory);
         _mutex.unlock(tc);
         _session.rollback(true);
         throw new RepositoryDeadlockException(dntae);
      } catch (DataDeadlockException dde) {
         closeDirectory(directory);
         _mutex.unlock(tc);
         _session.rollback(true);
         throw new RepositoryDeadlockException(dde);
      } catch (RepositoryDeadlockException rde) {
         closeDirectory(directory);
         _mutex.unlock(tc);
         _session.rollback(true);
         throw rde;
      } catch (RepositoryException re) {
         closeDirectory(directory);
         _mutex.unlock(tc);
         throw re;
      } catch (Throwable t) {
         closeDirectory(directory);
         _mutex.unlock(tc);
         throw new RepositoryException(t);
      }
      if (_stats != null) { _stats.increment(RepoServerStats.READ); }
      _mutex.unlock(tc);
      return value;
   }

   /**
    * getAsRelativeVersion - get as relative to the current version.
    * @param tc, the RepoTxContext used for the transaction (required)
    * @param newkey, key of the repository entry
    * @param version, count relative to current version (i.e. -1 is version-1)
    * @return Object, instance of object that was found
    * @exception RepositoryDeadlockException, if the repository engine
    *      has a deadlock on this request
    * @exception RepositoryException, if the repository engine
    *      catches any errors.
    */
   public Object getAsRelativeVersion( RepoTxContext tc
                                      ,String newkey
                                      ,int version )
                                                    throws RepositoryException
   {
      if (RepoServer.hasListener(9)) {
         String[] o = new String[] {"RepoServerDirectory.getAsRelativeVersion()",
                                                  "entry",
                                                  "directory key="+_repoKey.getFullKey()
                                                       + ", key="+newkey
                                                       + ", cursor object id="
                                                       + Integer.toHexString(_cursor.hashCode())};
         RepoServer.log(new MessageObject(RepoServer.CAT,
                                                      9, "00009",o));
      }

      int absoluteVersion = 1;
      // Both calls take and release the mutex separately, so the two numbers come from two
      // different lock holds.
      int currentVersion = getCurrentVersion(tc, newkey);
      int oldestVersion = getOldestVersion(tc, newkey);
      // Example: current 5 with version -2 gives 3; a result below the oldest surviving version is
      // refused. A positive offset is not checked here and fails later if above current.
      absoluteVersion = currentVersion+version;
      if (absoluteVersion < oldestVersion) {
         String[] p = new String[] { Integer.toString(version), newkey };
         throw new RepositoryException(EXCP005, p, "Entry version {2} does not exist for entry {3}");
      }
      return getAsVersion(tc, newkey, absoluteVersion);
   }

   /**
    * deleteOldestVersion - delete the oldest version and remove it from the
    * cursor. Like getOldestVersion, the first entry is the magic cookie
    * version flag; the second entry is the oldest version entry.
    * @param tc, the RepoTxContext used for the transaction (required)
    * @param newkey, key of the repository entry
    * @exception RepositoryDeadlockException, if the repository engine
    *      has a deadlock on this request
    * @exception RepositoryException, if the repository engine
    *      catches any errors.
    */
   public void deleteOldestVersion( RepoTxContext tc, String newkey )
                                                                     throws RepositoryException
   {
      Object value = null;
      RepoServerDirectory directory = null;
      RepoCompoundKey key = new RepoCompoundKey(newkey);

      if (RepoServer.hasListener(9)) {
         String[] o = new String[] {"RepoServerDirectory.deleteOldestVersion()",
                                                  "entry",
                                                  "directory key="+_repoKey.getFullKey()
                                                       + ", key="+newkey
                                                       + ", cursor object id="
                                                       + Integer.toHexString(_cursor.hashCode())};
         RepoServer.log(new MessageObject(RepoServer.CAT,
                                                      9, "00009",o));
      }

      try {
         checkDirectoryState(tc);
         directory = positionToKey(tc
                                                           ,key.getFullKey()
                                                           ,false);
         // use the symbolic link target and not the link itself
         RepoServerDirectory dir = directory.getSymbolicTarget(tc);
         if (dir != null) {
            closeDirectory(directory);
            directory = dir;
         }
         value = directory.getCursor().getValue();
         if (!((value instanceof IData) && isRepoVersion((IData)value))) {
            String[] p = new String[] { newkey };
            throw new RepositoryException(EXCP024, p, "Entry {2} not versioned");
         }
         int currentVersion = getCurrentVersion(tc, newkey);
         int oldestVersion = getOldestVersion(tc, newkey);
         // The only remaining version is never deleted, so a container always keeps at least one
         // version.
         if (oldestVersion == currentVersion) {
            String[] p = new String[] { newkey };
            throw new RepositoryException(EXCP030, p, "Directory: cannot delete current version for entry {2}");
         }
         // positionToVersion moves this clone's cursor into the container, so delete() removes
         // only that version entry.
         boolean rc = directory.positionToVersion(oldestVersion);
         if (!rc) {
            String[] p = new String[] { Integer.toString(oldestVersion), newkey };
            throw new RepositoryException(EXCP005, p, "Entry version {2} does not exist for entry {3}");
         }
         directory.getCursor().delete();
         _session.fireEvent(createChangeEvent(directory.getRepoKey().getFullRawCtx()
                                                 ,RepoServerBase.CHANGE
                                                 ,key.getRawKey()
                                                 ,"deleteOldestVersion"));
         _session.fireEvent(createChangeEvent(directory.getRepoKey().getFullRawKey()
                                                 ,RepoServerBase.CHANGE
                                                 ,key.getRawKey()
                                                 ,"deleteOldestVersion"));
         closeDirectory(directory);
         if (_stats != null) { _stats.increment(RepoServerStats.UPDATE); }
         _mutex.unlock(tc);
         return;
      } catch (DataNoActiveTxnException dntae) {
         closeDirectory(directory);
         _mutex.unlock(tc);
         _session.rollback(true);
         throw new RepositoryDeadlockException(dntae);
      } catch (DataDeadlockException dde) {
         closeDirectory(directory);
         _mutex.unlock(tc);
         _session.rollback(true);
         throw new RepositoryDeadlockException(dde);
      } catch (RepositoryDeadlockException rde) {
         closeDirectory(directory);
         _mutex.unlock(tc);
         _session.rollback(true);
         throw rde;
      } catch (RepositoryException re) {
         closeDirectory(directory);
         _mutex.unlock(tc);
         throw re;
      } catch (Throwable t) {
         closeDirectory(directory);
         _mutex.unlock(tc);
         throw new RepositoryException(t);
      }
   }

   /**
    * getDirectoryClone - get a clone of this directory
    * @return IRepoServerDirectory, a new RepoServerDirectory cloned from this one
    * @exception RepositoryException, if the repository engine
    *      catches any errors.
    */
   public IRepoServerDirectory getDirectoryClone() throws RepositoryException
   {
      checkActiveDirectory();
      return new RepoServerDirectory(this);
   }

   /**
    * startTXN - Starts a transaction so that the cursor for this directory
    * becomes part of the transaction
    * @return RepoServerTransaction
    * @throws TransactionException if transaction is not created successfully
    */
   public RepoServerTransaction startTXN()
                                          throws TransactionException
   {
      try {
         checkActiveDirectory();
      } catch (RepositoryException re) {
         throw new TransactionException(WRAPID, BUNDLE, re);
      }
      // The saved key is restored by txnAborted, undoing key changes made during the transaction.
      _transaction = new RepoServerTransaction(_cursor.startTXN(), this);

      // save the current key
      _saveRepoKey = (RepoCompoundKey)_repoKey.clone();
      return (RepoServerTransaction)_transaction;
   }

   /**
    * txnJoin - Directory is registered as a transaction resource
    * @param txn, RepoServerTransaction to join
    * @throws TransactionException if transaction cannot be joined
    */
   public void txnJoin( ITransaction txn )
                                          throws TransactionException
   {
      try {
         checkActiveDirectory();
      } catch (RepositoryException re) {
         throw new TransactionException(WRAPID, BUNDLE, re);
      }
      // A directory may take part in only one transaction at a time.
      if (_transaction != null) {
         // Problem: Attempt to set up a nested transaction
         throw new TransactionException(EXCP1100, BUNDLE);
      }

      // save the current key
      _saveRepoKey = (RepoCompoundKey)_repoKey.clone();
      _transaction = (RepoServerTransaction)txn;
   }

   /**
    * txnAborted - Directory transaction is aborted
    * @throws TransactionException if transaction state cannot be destroyed
    */
   public void txnAborted()
                           throws TransactionException
   {
      _transaction = null;
      if (_state != DESTROYED) {
         if (_saveRepoKey != null) {
            _repoKey = _saveRepoKey;
            _saveRepoKey = null;
         }
      }
   }

   /**
    * txnCommitted - RepoServerDirectory transaction is committed
    * @throws TransactionException if transaction state cannot be destroyed
    */
   public void txnCommitted()
                             throws TransactionException
   {
      _transaction = null;
      _saveRepoKey = null;
   }

   /**
    * Takes the mutex before any state check, so callers must unlock even when this throws.
    */
   private void checkDirectoryState( RepoTxContext tc )
                                                       throws RepositoryException
   {
      _mutex.lock(tc);
      if (_session != null) {
         _session.checkSessionState();
      }
      if (_state != ACTIVE) {
         // Problem: Directory has been destroyed
         throw new RepositoryException(EXCP011, "Directory has been destroyed");
      }
      // if this cursor is not in a ITransaction then register it
      // as a transaction resource of the session
      if (!inTransaction()) {
         // A directory outside an explicit transaction becomes a resource of the session's
         // implicit transaction.
         _session.addTransResource(this);
      }
   }

   /**
    * Unlike checkDirectoryState this takes no lock and does not register with the session.
    */
   private void checkActiveDirectory()
                                      throws RepositoryException
   {
      _session.checkSessionState();
      if (_state != ACTIVE) {
         // Problem: Directory has been destroyed
         throw new RepositoryException(EXCP011, "Directory has been destroyed");
      }
   }

   public RepoServerDirectory positionToKey( RepoTxContext tc
                                            ,String key
                                            ,boolean ctxflag )
                                            throws RepositoryException
   {
      RepoServerDirectory directory = null;
      RepoServerDirectory cloneDir  = null;

      try {
         checkDirectoryState(tc);
         // This unlock plus the one in the catch releases the mutex twice for one lock on this
         // path.
         if (key == null) {
            // Problem: Directory: null not allowed in compound directory path
            _mutex.unlock(tc);
            throw new RepositoryException(EXCP012, "Directory: null not allowed in compound directory path expression");
         }
         cloneDir = (RepoServerDirectory)getDirectoryClone();
         // The name is parsed into components and resolved on a clone, so this directory's cursor
         // does not move.
         directory = cloneDir.positionToKey(tc, _jndiParser.parse(key), ctxflag);
         closeDirectory(cloneDir);
      } catch (RepositoryException re) {
         closeDirectory(cloneDir);
         closeDirectory(directory);
         _mutex.unlock(tc);
         throw re;
      } catch (Throwable t) {
         closeDirectory(cloneDir);
         closeDirectory(directory);
         _mutex.unlock(tc);
         throw new RepositoryException(t);
      }
      _mutex.unlock(tc);
      return directory;
   }

   /**
    * positionToKey - position to the given Repository entry key in the
    * given Container.
    * @param tc, the RepoTxContext used for the transaction (required)
    * @param names, instance of the JNDI Name interface
    * @param ctxflag, indicates whether the provided key should be associated with the context itself or the
    * object associated with the key in the context (context/object)
    * @return RepoServerDirectory, instance of the repository
    * directory found, null otherwise
    * @exception RepositoryException, if the repository engine
    *      catches any errors.
    */
   public RepoServerDirectory positionToKey( RepoTxContext tc
                                            ,Name names
                                            ,boolean ctxflag )
                                            throws RepositoryException
   {
      RepoServerDirectory newdir    = null;
      RepoServerDirectory directory = null;
      int pos = 0;
      boolean rc = true;
      String rawKey = null;
      Object obj = null;

      try {
         checkDirectoryState(tc);
         // cursor based on the key of the current entry
         if (names.size() > 0) {
            // move the cursor to the location of the first name
            _parser.parse(names.get(0));
            rawKey = _parser.getKey();
            // check for root directory key
            String rootkey = rawKey+"/";
            // A leading root marker is dropped, so "$$$wmRootDirectory/a" resolves "a" from this
            // directory; the marker alone returns a clone of this directory.
            if (rootkey.equals("$$$wmRootDirectory/")) {
               // over the root key, continue with 2nd key
               names.remove(0);
               if (names.size() > 0) {
                  _parser.parse(names.get(0));
                  rawKey = _parser.getKey();
                  if ((rawKey == null) ||
                     ((rawKey != null) && (rawKey.length() == 0))) {
                     // Problem: null not allowed in path expression
                     throw new RepositoryException(EXCP012, "Directory: null not allowed in compound directory path expression");
                  }
               } else {
                  // return the root directory
                  _mutex.unlock(tc);
                  return (RepoServerDirectory)getDirectoryClone();
               }
            }
            if ((rawKey == null) ||
               ((rawKey != null) && (rawKey.length() == 0))) {
               // Problem: null not allowed in path expression
               throw new RepositoryException(EXCP012, "Directory: null not allowed in compound directory path expression");
            } else if (!_cursor.first(rawKey)) {
               // Problem: key {2} not found
               String[] p = new String[] { names.get(0) };
               throw new RepositoryNoEntryException(EXCP013, p, "Key {2} not found");
            }
            if (_stats != null) { _stats.increment(RepoServerStats.READ); }
            // compound key, move cursor to the occurrence of the
            // 1st key given by the parsed position
            while (rc &&
                  (pos < _parser.getPosition()) &&
                  _cursor.hasMoreData()) {
               rc = _cursor.next(rawKey);
               if (rc) {
                  pos++;
               }
               if (_stats != null) { _stats.increment(RepoServerStats.READ); }
            }
            // Fewer matches than the requested position are treated as key not found.
            if (pos == _parser.getPosition()) {
               // found the last key
               if (names.size() > 1) {
                  // this is the end of the compound key but not
                  // the end of the JNDI names; need to descend
                  // down the tree
                  names.remove(0);
                  newdir = getValueAsDirectory();
                  directory = newdir.positionToKey(tc
                                                      ,names
                                                      ,ctxflag);
                  closeDirectory(newdir);
                  newdir = null;
               } else {
                  // found the key
                  if (ctxflag) {
                     // get Directory backed by the IData entry
                     directory = getValueAsDirectory();
                  } else {
                     // get copy of object referenced by the key
                     directory = (RepoServerDirectory)getDirectoryClone();
                     directory.resetRepoEntryKey(new RepoCompoundKey(_parser.toString()));
                  }
               }
            } else {
               // Problem: key {2} not found
               String[] p = new String[] { names.get(0) };
               throw new RepositoryNoEntryException(EXCP013, p, "Key {2} not found");
            }
         }
      } catch (RepositoryException re) {
         try {
            // This cursor is always rewound before returning or throwing, so resolution never
            // leaves this directory positioned.
            _cursor.home();
         } catch (DataException de){}
         closeDirectory(newdir);
         closeDirectory(directory);
         _mutex.unlock(tc);
         throw re;
      } catch (NamingException ne) {
         try {
            _cursor.home();
         } catch (DataException de){}
         closeDirectory(newdir);
         closeDirectory(directory);
         _mutex.unlock(tc);
         throw new RepositoryException(ne);
      } catch (DataNoActiveTxnException dntae) {
         try {
            _cursor.home();
         } catch (DataException de){}
         closeDirectory(newdir);
         closeDirectory(directory);
         _mutex.unlock(tc);
         _session.rollback(true);
         throw new RepositoryDeadlockException(dntae);
      } catch (DataDeadlockException dde) {
         try {
            _cursor.home();
         } catch (DataException de){}
         closeDirectory(newdir);
         closeDirectory(directory);
         _mutex.unlock(tc);
         _session.rollback(true);
         throw new RepositoryDeadlockException(dde);
      } catch (DataException de) {
         try {
            _cursor.home();
         } catch (DataException ie) {}
         closeDirectory(newdir);
         closeDirectory(directory);
         _mutex.unlock(tc);
         throw new RepositoryException(de);
      }
      try {
         _cursor.home();
      } catch (DataException ie){}
      _mutex.unlock(tc);
      return directory;
   }

   /**
    * Wraps the IData at the cursor as a new directory in the same transaction; anything not a
    * repository directory is reported as a missing entry.
    */
   private RepoServerDirectory getValueAsDirectory()
                                                   throws RepositoryException
   {
      Object obj = null;
      RepoServerDirectory newdirectory = null;

      try {
         obj = _cursor.getValue();
         if (_stats != null) { _stats.increment(RepoServerStats.READ); }
         if (!(obj instanceof IData) ||
            ((obj instanceof IData) && (!isRepoDirectory((IData)obj)))) {
            // Problem: key {2} is not a repository directory
            String[] p = new String[] { _parser.toString() };
            throw new RepositoryNoEntryException(EXCP014, p, "Key {2} is not a repository directory");
         } else {
            RepoCompoundKey newkey = (RepoCompoundKey)_repoKey.clone();
            RepoCompoundKey key = new RepoCompoundKey(_parser.toString());
            newkey.setKey(key.getKey());
            newkey.setKeyPos(key.getKeyPos());
            newkey.resetFullKey();
            newkey.switchContext();
            newdirectory = new RepoServerDirectory((IData)obj, newkey, _session, _repoServer, _transaction);
         }
      } catch (DataNoActiveTxnException dntae) {
         _session.rollback(true);
         throw new RepositoryDeadlockException(dntae);
      } catch (DataDeadlockException dde) {
         _session.rollback(true);
         throw new RepositoryDeadlockException(dde);
      } catch (RepositoryDeadlockException rde) {
         _session.rollback(true);
         throw rde;
      } catch (RepositoryException re) {
         throw re;
      } catch (Throwable t) {
         throw new RepositoryException(t);
      }
      return newdirectory;
   }

   /**
    * Rewinds and destroys a temporary directory; a directory sharing this directory's cursor, or
    * null, is left alone, so catch blocks may call it for variables never assigned.
    */
   private void closeDirectory( RepoServerDirectory directory )
   {
      if (directory != null && directory.getCursor() != null) {
         try {
            directory.getCursor().home();
         } catch (DataException de) {}
         if (_cursor != directory.getCursor()) {

            String k = null;
            String id = null;
            if (directory.getRepoKey() != null) {
              k = directory.getRepoKey().getFullKey();
            }
            if (_cursor != null) {
               id = Integer.toHexString(_cursor.hashCode());
            }

            if (RepoServer.hasListener(9)) {
               String[] o = new String[] {"RepoServerDirectory.closeDirectory(directory)",
                                                        "", "directory key="+k
                                                             + ", this cursor object id=" + id
                                                             + ", closing cursor object id="
                                                             + Integer.toHexString(directory.getCursor().hashCode())};
               RepoServer.log(new MessageObject(RepoServer.CAT, 9, "00009",o));
            }

            directory.destroy();
         }
      }
   }

   /**
    * Same rule as above for a bare cursor: this directory's own cursor is never destroyed here.
    */
   private void closeDirectory( IDataSharedCursor cursor )
   {
      if (cursor != null) {
         try {
            cursor.home();
         } catch (DataException de) {}
         if (_cursor != cursor) {

            if (RepoServer.hasListener(9)) {
               String[] o = new String[] {"RepoServerDirectory.closeDirectory(cursor)",
                                                        "", "directory key="+_repoKey.getFullKey()
                                                             + ", this cursor object id="
                                                             + Integer.toHexString(_cursor.hashCode())
                                                             + ", closing cursor object id="
                                                             + Integer.toHexString(cursor.hashCode())};
               RepoServer.log(new MessageObject(RepoServer.CAT, 9, "00009",o));
            }

            cursor.destroy();
         }
      }
   }

   /**
    * finalize - Cleans up this instance of RepoServerDirectory if
    * destroy() was never called.
    * @throws IOException
    */
   @SuppressWarnings("deprecation")
   protected void finalize() throws IOException {
      // A directory left undestroyed is logged and destroyed by the finalizer; _cursor is cleared
      // first so destroy() does not destroy the cursor.
      if (_state != DESTROYED) {

         String k = null;
         if (_repoKey != null) {
            k = _repoKey.toString();
         }

         if (RepoServer.hasListener(9)) {
            String[] o = new String[] {"RepoServerDirectory.finalize()",
                                                     "without call to destroy()", "directory key="+k
                                                          + ", object id="
                                                          + Integer.toHexString(_cursor.hashCode())};
            RepoServer.log(new MessageObject(RepoServer.CAT,
                                                         9, "00009",o));
         }
         try {
            if (_cursor != null) {
               _cursor.home();
            }
         } catch (DataException de){}
         _cursor = null;
         destroy();
      }
   }
}
