/*
 * Declares a named function setting that refers to a connection pool by alias and chooses
 * auto-commit, statement caching and isolation level. It can be converted to and from an IData
 * record.
 */
package com.wm.jdbc;

import com.wm.data.IData;
import com.wm.data.IDataPortable;

public interface IJDBCFunctionConfig extends IDataPortable
{
  public void setFromData(IData data);

  public IData getAsData();

  public String getName();

  public void setName(String name);

  public String getConnPoolAlias();

  public void setConnPoolAlias(String connPoolAlias);

  /**
   * Primitive boolean here, whereas IJDBCConnPool.getConnection takes a Boolean object that may be
   * null.
   */
  public void setAutoCommit(boolean autoCommit);

  public boolean isAutoCommit();

  public void setStmtCache(boolean stmtCache);

  public boolean isStmtCacheEnabled();

  public int getIsolationLevel();

  public void setIsolationLevel(int isolationLevel);

  public String getDescription();

  public void setDescription(String description);

  public void copy(IJDBCFunctionConfig cfg);
}
