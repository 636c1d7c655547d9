/*
 * Client-side directory that wraps a server directory together with a session. Most operations are
 * synchronized on this object and create a fresh RepoLocalTxContext. They then run checkState,
 * pass keys through RepoUtil validators and forward to the server directory. Server containers
 * that come back are wrapped in LocalRepoDirectory, LocalRepoQueue or LocalRepoData bound to the
 * same session. testAndSet and the three stream methods refuse to run inside an active transaction
 * and commit or roll back the session themselves. The inner enumerators walk a clone obtained from
 * getDirectoryClone, and event registration goes to the server that the wrapped directory reports.
 */
package com.wm.app.repov4.client;

import com.wm.app.repov4.IRepoDirectory;
import com.wm.app.repov4.IRepoEventListener;
import com.wm.app.repov4.IRepoQueue;
import com.wm.app.repov4.RepositoryException;
import com.wm.app.repov4.RepositoryNoEntryException;
import com.wm.app.repov4.server.IRepoServerData;
import com.wm.app.repov4.server.IRepoServerDirectory;
import com.wm.app.repov4.server.IRepoServerQueue;
import com.wm.app.repov4.util.RepoLocalTxContext;
import com.wm.app.repov4.util.RepoTxContext;
import com.wm.app.repov4.util.RepoUtil;
import com.wm.data.IData;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Local directory uses a server directory to perform operations on the server.
 * 
 * 
 */
public class LocalRepoDirectory extends RepoDirectory implements
    IRepoClientObject {

  /**
   * Raised by checkState when either the server directory or the session is null, which is the
   * case after destroy.
   */
  private static String EXCP016 = "BAR.0010.0016";

  private static String EXCP016MSG = "Directory: illegal state, directory may have been destroyed";

  /**
   * The error code returned if an operation is attempted within a transaction
   * which is not supported
   */
  static private String EXCP031 = "BAR.0010.0031";

  static private String EXCP031MSG = "Directory: illegal transaction state, {2} not allowed in active transaction";

  /**
   * The error code indicating testAndSet has failed for the specified element
   */
  private static String EXCP032 = "BAR.0010.0032";

  /**
   * The error string indicating testAndSet has failed for the specified key
   */

  static private String EXCP032MSG = "Directory: testAndSet failed for entry {2}";

  /**
   * The error code indicating testAndSet has failed because of an invalid entry
   * type
   */
  private static String EXCP033 = "BAR.0010.0033";

  /**
   * The error string indicating testAndSet has failed because of an invalid
   * entry type
   */

  static private String EXCP033MSG = "Directory: testAndSet failed for entry {2} - Invalid Entry Type {3}";

  /**
   * Raised by the stream getters when the value stored under the key does not come back as a
   * LocalRepoData.
   */
  private static String EXCP034 = "BAR.0010.0034";

  /**
   * The error string indicating a repository stream operation was attempted for
   * a non stream
   */

  static private String EXCP034MSG = "Directory: key \"{2}\" is not a repository stream";

  /**
   * The error code indicating an unknown container type
   */

  private static String EXCP035 = "BAR.0010.0035";

  /**
   * The error string indicating an unknown container type
   */

  static private String EXCP035MSG = "Directory: internal error, unknown repository container type, {2}";

  /*
   * the underlying server directory object
   */

  private IRepoServerDirectory _directory = null;

  /**
   * Handed to every wrapper this directory creates, so child containers check and commit through
   * the same repository session.
   */
  private IRepoSession _session = null;

  /**
   * The no-argument form always includes the stream check; every public operation that calls
   * checkState uses this form.
   */
  private void checkState() throws RepositoryException {
    checkState(true);
  }

  /**
   * Passing false skips only checkStream; the package-private get(key, false) is the one caller
   * here that does so.
   */
  private void checkState(boolean streaming) throws RepositoryException {
    if (_directory == null || _session == null) {
      throw new RepositoryException(EXCP016, null, EXCP016MSG);
    }
    _session.getRepository().checkSession();
    if (streaming)
      _session.getRepository().checkStream();
  }

  /**
   * Constructs a local directory from a server directory and repository session
   */
  public LocalRepoDirectory(IRepoServerDirectory directory, IRepoSession session)
      throws RepositoryException {
    // References are kept as given with no checks; a null directory or session only surfaces on
    // the first guarded call, as EXCP016.
    _directory = directory;
    _session = session;
  }

  public synchronized void insert(String key, Object obj)
      throws RepositoryException {
    RepoTxContext id = new RepoLocalTxContext();
    checkState();
    RepoUtil.validateRepoKey(key);
    // obj is reassigned from the validator's return value, so what reaches the server is that
    // returned object rather than necessarily the caller's.
    obj = RepoUtil.validateObject(obj);
    _directory.insert(id, key, obj);
  }

  public synchronized void put(String key, Object obj)
      throws RepositoryException {

    RepoTxContext id = new RepoLocalTxContext();
    checkState();
    RepoUtil.validateRepoKey(key);
    obj = RepoUtil.validateObject(obj);
    // Chooses update when the key is already present and insert otherwise; both server calls share
    // the same transaction context.
    if (_directory.containsKey(id, key))
      _directory.update(id, key, obj);
    else
      _directory.insert(id, key, obj);
  }

  public synchronized void update(String key, Object obj)
      throws RepositoryException {
    RepoTxContext id = new RepoLocalTxContext();
    checkState();
    RepoUtil.validateRepoKey(key);
    obj = RepoUtil.validateObject(obj);
    // Unlike put, this forwards straight to the server update without first checking whether the
    // key exists.
    _directory.update(id, key, obj);
  }

  /**
   * Compare-and-set on a String entry. Example: with "a" stored, testAndSet(k, "a", "b") updates
   * to "b", commits and returns true, while testAndSet(k, "x", "b") rolls back and returns false.
   * A missing entry with a null test inserts set, commits and returns true.
   */
  public synchronized boolean testAndSet(String key, String test, String set)
      throws RepositoryException {
    Object tester = null;
    RepoTxContext id = new RepoLocalTxContext();
    checkState();
    RepoUtil.validateRepoKey(key);
    // Refused inside an active transaction because this method commits or rolls back the session
    // itself.
    if (_directory.inTransaction()) {
      String p[] = { "testAndSet" };
      throw new RepositoryException(EXCP031, p, EXCP031MSG);
    }
    try {
      try {
        // An absent key is handled by the catch below rather than returned as a value.
        tester = _directory.get(id, key);
      } catch (RepositoryNoEntryException ex) {
        // a missing entry matches a null test value
        if (test == null) {
          _directory.insert(id, key, set);
          _session.commit();
          return true;
        }
        // A missing entry with a non-null test is rethrown into the outer catch, which rolls back
        // and passes it on.
        throw ex;
      }
      // Only String entries can be compared; any other stored type fails with EXCP033, naming the
      // key and the value's class.
      if (!(tester instanceof String)) {
        String[] p = { key, tester.getClass().getName() };
        throw new RepositoryException(EXCP033, p, EXCP033MSG);
      }
      // String equality is exact; a null test against an existing entry never matches and returns
      // false after rollback.
      if (!(tester.equals(test))) {
        _session.rollback();
        return false;
      } else {
        _directory.update(id, key, set);
        _session.commit();
        return true;
      }
    } catch (Exception ex) {
      // Every failure inside the try is rolled back first, including EXCP033 and a failing commit.
      // RepositoryExceptions pass through unchanged, and anything else is wrapped as EXCP032 with
      // the key.
      _session.rollback();
      if (ex instanceof RepositoryException) {
        throw (RepositoryException) ex;
      }
      String p[] = { key };

      throw new RepositoryException(EXCP032, p, ex);

    }

  }

  public synchronized void rename(String key, String newKey)
      throws RepositoryException {
    RepoTxContext id = new RepoLocalTxContext();
    checkState();
    RepoUtil.validateRepoKey(key);
    // Both the old and the new key are validated before the server rename is attempted.
    RepoUtil.validateRepoKey(newKey);
    _directory.rename(id, key, newKey);
  }

  public synchronized void delete(String key) throws RepositoryException {
    RepoTxContext id = new RepoLocalTxContext();
    checkState();
    RepoUtil.validateRepoKey(key);
    _directory.delete(id, key);
  }

  public synchronized IRepoDirectory createDirectory(String key)
      throws RepositoryException {
    RepoTxContext id = new RepoLocalTxContext();
    checkState();
    RepoUtil.validateRepoKey(key);
    // The new server directory is wrapped with this session, so it keeps the same session for its
    // own checks and commits.
    return new LocalRepoDirectory(_directory.createDirectory(id, key), _session);
  }

  public synchronized IRepoDirectory createDirectories(String key)
      throws RepositoryException {
    RepoTxContext id = new RepoLocalTxContext();
    checkState();
    RepoUtil.validateRepoKey(key);
    return new LocalRepoDirectory(_directory.createDirectories(id, key),
        _session);
  }

  public synchronized IData createData(String key) throws RepositoryException {
    RepoTxContext id = new RepoLocalTxContext();
    checkState();
    RepoUtil.validateRepoKey(key);
    // The data container is wrapped as LocalRepoData on this session; getSharedCursor on it gives
    // the cursor access.
    return new LocalRepoData(_directory.createData(id, key), _session);
  }

  public synchronized IRepoQueue createQueue(String key)
      throws RepositoryException {
    RepoTxContext id = new RepoLocalTxContext();
    checkState();
    RepoUtil.validateRepoKey(key);
    return new LocalRepoQueue(_directory.createQueue(id, key), _session);
  }

  public synchronized void createLink(String symkey, String realkey)
      throws RepositoryException {
    RepoTxContext id = new RepoLocalTxContext();
    checkState();
    RepoUtil.validateRepoKey(symkey);
    // Both the link key and its target key are validated before the server link is created.
    RepoUtil.validateRepoKey(realkey);
    _directory.createLink(id, symkey, realkey);
  }

  public synchronized void deleteLink(String symkey)
      throws RepositoryException {
    RepoTxContext id = new RepoLocalTxContext();
    checkState();
    RepoUtil.validateRepoKey(symkey);
    _directory.deleteLink(id, symkey);
  }

  public synchronized boolean isLink(String symkey) throws RepositoryException {
    RepoTxContext id = new RepoLocalTxContext();
    checkState();
    RepoUtil.validateRepoKey(symkey);
    return _directory.isLink(id, symkey);
  }

  public synchronized IRepoDirectory getDirectory(String key)
      throws RepositoryException {
    RepoTxContext id = new RepoLocalTxContext();
    checkState();
    RepoUtil.validateRepoKey(key);
    return new LocalRepoDirectory(_directory.getDirectory(id, key), _session);
  }

  public synchronized IRepoDirectory[] getAllDirectories()
      throws RepositoryException {
    RepoTxContext id = new RepoLocalTxContext();
    checkState();
    IRepoServerDirectory[] dirs = _directory.getAllDirectories(id);
    LocalRepoDirectory[] localdirs = new LocalRepoDirectory[dirs.length];
    // Wraps each server directory in order; an empty server array gives an empty result.
    for (int i = 0; i < dirs.length; i++)
      localdirs[i] = new LocalRepoDirectory(dirs[i], _session);
    return localdirs;

  }

  public synchronized Object[] getAllContainers() throws RepositoryException {
    RepoTxContext id = new RepoLocalTxContext();
    checkState();
    Object[] objs = _directory.getAllContainers(id);
    Object[] containers = new Object[objs.length];
    for (int i = 0; i < objs.length; i++) {
      // Type tests run queue first, then directory, then data, so an object matching more than one
      // becomes the first match. Any other type aborts the whole call with EXCP035. Example:
      // [queue, data] becomes [LocalRepoQueue, LocalRepoData].
      if (objs[i] instanceof IRepoServerQueue)
        containers[i] = new LocalRepoQueue((IRepoServerQueue) objs[i], _session);
      else if (objs[i] instanceof IRepoServerDirectory)
        containers[i] = new LocalRepoDirectory((IRepoServerDirectory) objs[i],
            _session);
      else if (objs[i] instanceof IRepoServerData)
        containers[i] = new LocalRepoData((IRepoServerData) objs[i], _session);
      else
        throw new RepositoryException(EXCP035, null, EXCP035MSG);
    }
    return containers;
  }

  public synchronized IRepoQueue getQueue(String key)
      throws RepositoryException {
    RepoTxContext id = new RepoLocalTxContext();
    checkState();
    RepoUtil.validateRepoKey(key);
    return new LocalRepoQueue(_directory.getQueue(id, key), _session);
  }

  public synchronized Object get(String key) throws RepositoryException {
    // The public path always applies the stream check.
    return get(key, true);
  }

  /**
   * Package-private and not synchronized; with streaming false only the session check runs. The
   * raw server value is replaced by whatever checkReturnObject returns for this session.
   */
  Object get(String key, boolean streaming) throws RepositoryException {
    RepoTxContext id = new RepoLocalTxContext();
    checkState(streaming);
    RepoUtil.validateRepoKey(key);
    Object value = _directory.get(id, key);
    value = RepoUtil.checkReturnObject(value, null, _session);
    return value;
  }

  public synchronized Object getValueReference(String key)
      throws RepositoryException {
    RepoTxContext id = new RepoLocalTxContext();
    checkState();
    RepoUtil.validateRepoKey(key);

    // Returned exactly as the server gives it, without the checkReturnObject step that get
    // applies.
    return _directory.getValueReference(id, key);
  }

  public synchronized InputStream getRepoInputStream(String key)
      throws RepositoryException {
    InputStream is = null;
    IRepoData indata = null;
    RepoTxContext id = new RepoLocalTxContext();
    checkState();
    RepoUtil.validateRepoKey(key);
    // Stream creation commits the session, so it is refused while a transaction is active.
    if (_directory.inTransaction()) {
      String p[] = { "getRepoInputStream" };
      throw new RepositoryException(EXCP031, p, EXCP031MSG);
    }
    try {
      Object value = _directory.get(id, key);
      value = RepoUtil.checkReturnObject(value, null, _session);
      // Only data containers can back a stream; anything else rolls back and fails with EXCP034
      // naming the key.
      if (!(value instanceof LocalRepoData)) {
        _session.rollback();
        String p[] = { key };
        throw new RepositoryException(EXCP034, p, EXCP034MSG);
      }
      indata = (LocalRepoData) value;
      is = new RepoInputStream(key, indata, this, _session);
      // The repository stream flag is set before the commit; if the commit throws, the catch
      // clears the flag again and rolls back.
      _session.getRepository().setStream(true);
      _session.commit();
      return is;
    } catch (RepositoryException ex) {
      _session.getRepository().setStream(false);
      _session.rollback();
      throw ex;
    }
  }

  public synchronized OutputStream getRepoOutputStream(String key)
      throws RepositoryException {
    OutputStream os = null;
    IRepoData outdata = null;
    RepoTxContext id = new RepoLocalTxContext();
    checkState();
    RepoUtil.validateRepoKey(key);
    if (_directory.inTransaction()) {
      String p[] = { "getRepoOutputStream" };
      throw new RepositoryException(EXCP031, p, EXCP031MSG);
    }
    try {
      Object value = _directory.get(id, key);
      value = RepoUtil.checkReturnObject(value, null, _session);
      if (!(value instanceof LocalRepoData)) {
        _session.rollback();
        String p[] = { key };
        throw new RepositoryException(EXCP034, p, EXCP034MSG);
      }
      outdata = (LocalRepoData) value;
      // Reads an existing data entry, unlike createRepoOutputStream, which first creates one.
      os = new RepoOutputStream(key, outdata, this, _session, true, 0);
      _session.getRepository().setStream(true);
      _session.commit();
      return os;
    } catch (RepositoryException ex) {
      _session.rollback();
      throw ex;
    }
  }

  public synchronized OutputStream createRepoOutputStream(String key)
      throws RepositoryException {
    OutputStream os = null;
    IRepoData outdata = null;
    RepoTxContext id = new RepoLocalTxContext();
    checkState();
    RepoUtil.validateRepoKey(key);
    if (_directory.inTransaction()) {
      String p[] = { "createRepoOutputStream" };
      throw new RepositoryException(EXCP031, p, EXCP031MSG);
    }
    try {
      // A new data entry is created under the key, and the stream is built over it with the flag
      // false instead of true.
      outdata = new LocalRepoData(_directory.createData(id, key), _session);
      os = new RepoOutputStream(key, outdata, this, _session, false, 0);
      _session.getRepository().setStream(true);
      _session.commit();
      return os;
    } catch (RepositoryException ex) {
      _session.rollback();
      throw ex;
    }
  }

  public synchronized boolean containsKey(String key)
      throws RepositoryException {
    RepoTxContext id = new RepoLocalTxContext();
    checkState();
    RepoUtil.validateRepoKey(key);
    return _directory.containsKey(id, key);
  }

  public synchronized Enumeration keys() throws RepositoryException {
    RepoTxContext id = new RepoLocalTxContext();
    checkState();
    // Enumerates over a server directory clone, and this one context id is reused by every later
    // hasMoreElements and nextElement call. Those calls run outside this object's lock.
    return new RepositoryKeyEnumerator(id, _directory.getDirectoryClone());
  }

  public synchronized Enumeration elements() throws RepositoryException {
    RepoTxContext id = new RepoLocalTxContext();
    checkState();
    // Values from this enumerator pass through checkReturnObject, unlike getAllEntryElements,
    // which returns the server array as given.
    return new RepositoryValueEnumerator(id, _directory.getDirectoryClone());
  }

  public synchronized String[] getAllEntryKeys() throws RepositoryException {
    RepoTxContext id = new RepoLocalTxContext();
    checkState();
    return _directory.getAllEntryKeys(id);
  }

  public synchronized Object[] getAllEntryElements() throws RepositoryException {
    RepoTxContext id = new RepoLocalTxContext();
    checkState();
    // Elements are returned as the server supplies them, with no checkReturnObject wrapping.
    return _directory.getAllEntryElements(id);
  }

  /**
   * Destroys the underlying server directory and detaches from it
   */
  public synchronized void destroy() {
    // After this, every guarded method fails with EXCP016 and getObject returns null; a second
    // call skips the server destroy.
    if (_directory != null) {
      _directory.destroy();
    }
    _directory = null;

  }

  /**
   * Interface to get the underlying RepoServerDirectory associated with the
   * LocalRepoDirectory
   * 
   */
  public synchronized Object getObject() {
    return _directory;
  }

  /**
   * Increments the version for the object and enters the next version
   */
  public synchronized Object incrementVersion(String key)
      throws RepositoryException {
    RepoTxContext id = new RepoLocalTxContext();
    checkState();
    RepoUtil.validateRepoKey(key);
    // As with get, the server result passes through checkReturnObject before it is returned.
    Object value = _directory.incrementVersion(id, key);
    value = RepoUtil.checkReturnObject(value, null, _session);
    return value;
  }

  /**
   * returns the version of the object
   */
  public synchronized int getVersion(String key) throws RepositoryException {
    RepoTxContext id = new RepoLocalTxContext();
    checkState();
    RepoUtil.validateRepoKey(key);
    return _directory.getVersion(id, key);
  }

  /**
   * returns the current version of the object
   */
  public synchronized int getCurrentVersion(String key)
      throws RepositoryException {
    RepoTxContext id = new RepoLocalTxContext();
    checkState();
    RepoUtil.validateRepoKey(key);
    return _directory.getCurrentVersion(id, key);
  }

  /**
   * returns the oldest version for the object
   */
  public synchronized int getOldestVersion(String key)
      throws RepositoryException {
    RepoTxContext id = new RepoLocalTxContext();
    checkState();
    RepoUtil.validateRepoKey(key);
    return _directory.getOldestVersion(id, key);
  }

  /**
   * Retrieves an object for an absolute version
   */
  public synchronized Object getAsVersion(String key, int version)
      throws RepositoryException {
    RepoTxContext id = new RepoLocalTxContext();
    checkState();
    RepoUtil.validateRepoKey(key);
    // Absolute versions use validateVersion, whereas getAsRelativeVersion uses
    // validateRelativeVersion.
    RepoUtil.validateVersion(version);
    Object value = _directory.getAsVersion(id, key, version);
    value = RepoUtil.checkReturnObject(value, null, _session);
    return value;
  }

  /**
   * Retrieves an object for a relative version
   */
  public synchronized Object getAsRelativeVersion(String key, int version)
      throws RepositoryException {
    RepoTxContext id = new RepoLocalTxContext();
    checkState();
    RepoUtil.validateRepoKey(key);
    RepoUtil.validateRelativeVersion(version);
    Object value = _directory.getAsRelativeVersion(id, key, version);
    value = RepoUtil.checkReturnObject(value, null, _session);
    return value;
  }

  /**
   * deletes the oldest version of an object
   */
  public synchronized void deleteOldestVersion(String key)
      throws RepositoryException {
    RepoTxContext id = new RepoLocalTxContext();
    checkState();
    RepoUtil.validateRepoKey(key);
    _directory.deleteOldestVersion(id, key);
  }

  //
  // Implementation of enumerators
  //

  abstract class RepositoryEnumerator implements Enumeration {

    /**
     * Base enumerator over a cloned server directory; subclasses supply only getValue to read the
     * key or the value at the current position.
     */
    RepositoryEnumerator(RepoTxContext id, IRepoServerDirectory next) {
      _next = next;
      _id = id;
    }

    /**
     * Cursor over the clone; it is destroyed and set to null once the enumeration ends.
     */
    IRepoServerDirectory _next = null;

    RepoTxContext _id = null;

    /**
     * The first hasMoreElements call positions the cursor; later calls only report _rc.
     */
    boolean _firstTime = true;

    /**
     * True while the cursor sits on an element that nextElement has not yet returned; it starts
     * false.
     */
    boolean _rc = false;

    /**
     * Example with two entries: hasMoreElements calls hasMoreData and next, then returns true.
     * Each nextElement reads and advances, and the third hasMoreElements sees false and destroys
     * the clone.
     */
    public boolean hasMoreElements() {
      try {
        if (_firstTime) {
          _rc = _next.hasMoreData(_id);
          if (_rc)
            _rc = _next.next(_id);
          _firstTime = false;
        }
        // The null check lets repeated calls after the end keep returning false without destroying
        // the clone twice.
        if (!_rc && _next != null) {
          _next.destroy();
          _next = null;
        }
      } catch (RepositoryException ex) {
        // ignored; _rc keeps its last value
      }
      return _rc;
    }

    public abstract Object getValue();

    public Object nextElement() {
      Object res = null;
      // Calling before any hasMoreElements throws, because _rc starts false.
      if (_next == null || !_rc)
        throw new NoSuchElementException();
      // Reads at the current position before advancing, so the element returned is the one
      // hasMoreElements reported.
      res = getValue();
      try {
        // Advances after reading, so the next hasMoreElements reports the result of this step. A
        // failed advance ends the enumeration.
        _rc = _next.next(_id);
      } catch (RepositoryException ex) {
        _rc = false;
      }
      return res;
    }
  }

  class RepositoryKeyEnumerator extends RepositoryEnumerator {

    RepositoryKeyEnumerator(RepoTxContext id, IRepoServerDirectory next) {
      super(id, next);
    }

    public Object getValue() {
      Object obj = null;
      try {
        // A failed key read yields a null element rather than an exception.
        obj = _next.getKey(_id);
      } catch (RepositoryException ex) {
      }
      return obj;
    }

  }

  class RepositoryValueEnumerator extends RepositoryEnumerator {

    RepositoryValueEnumerator(RepoTxContext id, IRepoServerDirectory next) {
      super(id, next);
    }

    public Object getValue() {
      Object obj = null;
      try {
        obj = _next.getValue(_id);
        // Uses the enclosing directory's session to wrap returned containers; a failure yields a
        // null element.
        obj = RepoUtil.checkReturnObject(obj, null, _session);
      } catch (RepositoryException ex) {
      }
      return obj;
    }

  }

  /**
   * registers an event which will cause and event to be raised when the
   * underlying container receives a mutation of any type specified in the data
   * parameter
   * 
   */

  public synchronized void registerEventListener(String key, int action,
      IRepoEventListener handler) throws RepositoryException {
    // No transaction context is created here; the listener is registered on the server reported by
    // the wrapped directory, after the key and the action are validated.
    checkState();
    RepoUtil.validateRepoKey(key);
    RepoUtil.validateAction(action);
    _directory.getRepoServer().registerEventListener(key, action, handler);
  }

  /**
   * unregisters an event which was previously registered through a call to
   * registerEvent Further mutations of the container will no longer cause this
   * event to be fired
   * 
   */

  public synchronized void unregisterEventListener(String key, int action,
      IRepoEventListener handler) throws RepositoryException {
    // Uses the same state, key and action checks as registration, then removes the listener from
    // the same server.
    checkState();
    RepoUtil.validateRepoKey(key);
    RepoUtil.validateAction(action);
    _directory.getRepoServer().unregisterEventListener(key, action, handler);
  }

}
