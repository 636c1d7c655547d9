/*
 * Manages several connection pools, each named by a string alias. Most methods mirror an
 * IJDBCConnPool method with an extra alias argument that selects the pool, and getConnPool returns
 * the pool itself. Pools are built by createConnPool from a driver, pool and function config, and
 * can be removed or reinitialized one at a time or all together.
 */
package com.wm.jdbc;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public interface IJDBCConnPoolMgr
{
  public IJDBCConnPool getConnPool(String alias) throws Exception;

  public Connection getConnection(String alias) throws SQLException;

  public Connection getConnection(String alias, int isolationLevel) throws SQLException;

  public void releaseConnection(String alias, Connection conn) throws SQLException;

  public void removeConnection(String alias, Connection conn) throws SQLException;
  
  public void addCacheStatement(java.lang.String alias, String sql, Connection connection, Statement statement) throws SQLException;
    
  public Statement getCacheStatement(java.lang.String alias, String sql, Connection connection) throws SQLException;
  
  public void removeCacheStatement(java.lang.String alias, String sql, Connection connection) throws SQLException;

  public void close() throws SQLException;

  public void createConnPool(IJDBCDriverConfig driverConfig, IJDBCConnPoolConfig poolConfig, IJDBCFunctionConfig funCfg, boolean skipAliasCheck) throws SQLException;

  public void removeConnPool(String alias) throws SQLException;

  public void removeAllConnPools() throws SQLException;

  public void reinitAllPools() throws SQLException;

  public void reinitPool(String alias) throws SQLException;

  public void start();

  public void stop();

  /**
   * Takes changed pool settings while the manager is running, keyed by the config object rather
   * than by an alias.
   */
  public void updatePoolConfigRuntime(IJDBCConnPoolConfig poolConfig);
}
