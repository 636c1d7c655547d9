package com.wm.app.repov4.client;

import com.wm.data.IData;

/**
 * Returns a <code>SharedCursor</code> associated with this <code>IData</code>
 * object. <br>
 * parameter streaming true if streaming is required
 */
public interface IRepoData extends IData {
  /**
   * Passing false skips the repository stream check; returns null if the state check fails.
   */
  public IRepoDataSharedCursor getSharedCursor(boolean streaming);
}
