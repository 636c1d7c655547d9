/*
 * Extends the shared data cursor with streaming-flag variants of positioning and value access, a
 * handle-based first and insertAfter, and a test of whether the cursor belongs to a given session.
 */
package com.wm.app.repov4.client;

import com.wm.data.DataException;
import com.wm.data.IDataSharedCursor;

public interface IRepoDataSharedCursor extends IDataSharedCursor {

  boolean first(String handle, boolean streaming) throws DataException;

  boolean last(boolean streaming) throws DataException;

  void insertAfter(String handle, Object value, boolean streaming)
      throws DataException;

  void setValue(Object value, boolean streaming) throws DataException;

  Object getValue(boolean streaming) throws DataException;

  boolean sameSession(IRepoSession session);

}
