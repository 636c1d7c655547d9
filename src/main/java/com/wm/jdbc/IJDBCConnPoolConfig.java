/*
 * Declares the settings of one connection pool: name, URL, user id, password, minimum and maximum
 * connections, idle timeout, driver alias, description, spy and snoop diagnostic options, pool
 * threshold and waiting-thread count. Each setting is a typed getter and setter pair. As an
 * IDataPortable, the whole set can also be read from or written to an IData record through
 * setFromData and getAsData. Instances are what IJDBCConnPoolMgr.createConnPool and
 * updatePoolConfigRuntime accept.
 */
package com.wm.jdbc;

import com.wm.data.IData;
import com.wm.data.IDataPortable;
import com.wm.passman.PasswordManager;

public interface IJDBCConnPoolConfig extends IDataPortable
{
  /**
   * Default pool sizes and idle timeout, shared by every implementation as compile-time constants.
   */
  public static final int JDBCPOOL_MIN_CONNS_DEFAULT = 0;
  public static final int JDBCPOOL_MAX_CONNS_DEFAULT = 10;
  public static final int JDBCPOOL_IDLE_TIMOUT_DEFAULT = 60000;

  public void setFromData(IData data);

  public IData getAsData();


  public String getName();

  public void setName(String name);

  public String getURL();

  public void setURL(String url);

  public String getUserid();

  public void setUserid(String userid);

  public String getPassword();

  public void setPassword(String password);

  public int getMinConn();

  public void setMinConn(int minConn);

  public int getMaxConn();

  public void setMaxConn(int maxConn);

  public int getIdleTimeout();

  public void setIdleTimeout(int idleTimeout);

  public String getDriverAlias();

  public void setDriverAlias(String driverAlias);

  public String getDescription();

  public void setDescription(String description);

  public void setPasswordManager(PasswordManager pwdMgr);

  public PasswordManager getPasswordManager();

  public void cleanup();
  
	/**
	 * Spy and snoop each have a parameter string plus a separate enabled flag.
	 */
	public void setSpyParms(String str);
	public String getSpyParms();

	public void setSnoopParms(String str);
	public String getSnoopParms();
	
	public void setSpyEnabled(boolean b);
	public boolean isSpyEnabled();
	
	public void setSnoopEnabled(boolean b);
	public boolean isSnoopEnabled();

	public int getPoolThreshold();
	public void setPoolThreshold(int poolThreshold);
	public int getWaitingThread();
	public void setWaitingThread(int wt);
}
