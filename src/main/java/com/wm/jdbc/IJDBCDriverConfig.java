/*
 * Declares a JDBC driver entry: name, driver class, connection limit and description. Like the
 * other config types, it can be converted to and from an IData record.
 */
package com.wm.jdbc;

import com.wm.data.IData;
import com.wm.data.IDataPortable;

public interface IJDBCDriverConfig extends IDataPortable
{
  public void setFromData(IData data);

  public IData getAsData();

  public String getName();

  public void setName(String name);

  public String getDriverClass();

  public void setDriverClass(String driverClass);

  public int getMaxConn();

  public void setMaxConn(int maxConn);

  public String getDescription();

  public void setDescription(String description);

}
