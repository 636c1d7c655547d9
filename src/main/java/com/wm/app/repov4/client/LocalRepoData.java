package com.wm.app.repov4.client;

import com.wm.app.repov4.RepositoryException;
import com.wm.app.repov4.server.IRepoServerData;
import com.wm.data.DataCursorEmulator;
import com.wm.data.IDataCursor;
import com.wm.data.IDataHashCursor;
import com.wm.data.IDataIndexCursor;
import com.wm.data.IDataSharedCursor;
import com.wm.data.IDataTreeCursor;
import com.wm.util.BasisRuntimeException;

import java.io.IOException;

public class LocalRepoData implements IRepoData, IRepoClientObject {

  IRepoServerData _data = null;

  /**
   * Error code: Indicates a bad data state
   * 
   */
  private static String EXCP1400 = "BAR.0022.1400";

  /**
   * Indicates a bad data state
   * 
   */
  private static String EXCP1400MSG = "Data: illegal state, IData destroyed";

  /**
   * Error code: Unsupported Data Interface
   * 
   */
  private static String EXCP1401 = "BAR.0001.1401";

  private IRepoSession _session = null;

  /**
   * Fails with EXCP1400 once the data has been finalized or if no session was given. Otherwise the
   * repository must pass its session check, and also its stream check when streaming is true.
   */
  private void checkState(boolean streaming) throws RepositoryException {
    if (_data == null || _session == null) {
      String[] p = null;
      throw new RepositoryException(EXCP1400, p, EXCP1400MSG);
    }
    _session.getRepository().checkSession();
    if (streaming)
      _session.getRepository().checkStream();
  }

  /**
   * Constructor constructs a local data object from a data object and repository
   * session
   * 
   */
  public LocalRepoData(IRepoServerData data, IRepoSession session) {
    _data = data;
    _session = session;
  }

  /**
   * Interface to get the underlying RepoServerData associated with the
   * LocalRepoData
   * 
   */
  public Object getObject() {
    return _data;
  }

  /**
   * get the shared cursor to the underlying data structure
   * 
   * @return an IDataSharedCursor
   */
  @Override
  public synchronized IDataSharedCursor getSharedCursor() {
    // Defaults to streaming, so the stream check is applied.
    return getSharedCursor(true);
  }

  /**
   * A failed state check is swallowed and null is returned. getCursor passes that null straight to
   * DataCursorEmulator.
   */
  public IRepoDataSharedCursor getSharedCursor(boolean streaming) {
    LocalRepoSharedCursor c = null;
    try {
      checkState(streaming);
      c = new LocalRepoSharedCursor(_data.getSharedCursor(), _session);
    } catch (RepositoryException ex) {
    }
    return c;
  }

  /**
   * Returns an <code>IDataCursor</code> associated with this <code>IData</code>
   * object.
   * 
   * @return IDataCursor
   */
  @Override
  public IDataCursor getCursor() {
    return DataCursorEmulator.create(getSharedCursor());
  }

  /**
   * Returns a <code>IDataIndexCursor</code> associated with this
   * <code>IData</code> object.
   * 
   * @return IDataIndexCursor
   * @exception BasisRuntimeException is thrown because Data does not have an
   * Index cursor
   */
  @Override
  public IDataIndexCursor getIndexCursor() {
    throw new BasisRuntimeException(EXCP1401,
        new String[] { "IDataIndexCursor" });
  }

  /**
   * Returns a <code>IDataTreeCursor</code> associated with this
   * <code>IData</code> object.
   * 
   * @return IDataTreeCursor
   * 
   * @exception BasisRuntimeException is thrown because Data does not have a
   * Tree cursor
   */
  @Override
  public IDataTreeCursor getTreeCursor() {
    throw new BasisRuntimeException(EXCP1401,
        new String[] { "IDataTreeCursor" });
  }

  /**
   * Returns a <code>IDataHashCursor</code> associated with this
   * <code>IData</code> object.
   * 
   * @return IDataHashCursor
   * @exception BasisRuntimeException is thrown because Data does not have a
   * Hash cursor
   */
  @Override
  public IDataHashCursor getHashCursor() {
    throw new BasisRuntimeException(EXCP1401,
        new String[] { "IDataHashCursor" });
  }

  @Override
  protected void finalize() throws IOException {
    // Clearing the reference makes any later checkState fail with the destroyed-data error.
    _data = null;
  }
}
