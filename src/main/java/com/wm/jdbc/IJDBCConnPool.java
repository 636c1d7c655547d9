package com.wm.jdbc;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public interface IJDBCConnPool
{
  //	Values for DB vendors
  public static final int VENDOR_DERBY = 0;
  /**
   * Vendor codes returned by getDBVendor; they run from 0 for Derby to 4 for Sybase.
   */
  public static final int VENDOR_ORACLE = 1;
  public static final int VENDOR_SQLSERVER = 2;
  public static final int VENDOR_DB2 = 3;
  public static final int VENDOR_SYBASE = 4;
  
  /** 
   * @return Returns the type of Database Vendor.
   */
  public int getDBVendor();

	/**
    * Add connection to the next available connection slot in
    * the connection pool.
    *
    * @param aConnection connection to be added in the connection pool
    * @exception SQLException exception on Error adding connection
    */
  public void releaseConnection(Connection aConnection) throws SQLException;
  
    /**
     * Remove connection from the connection pool.
     *
     * @param aConnection connection to be removed in the connection pool
     * @exception SQLException exception on Error removing connection
     */
  public void removeConnection(Connection aConnection) throws SQLException;

	/**
	 * Get an available connection from the pool.
	 *
	 * @return Connection returned connection object
	 * @exception SQLException exception on error getting a connections
	 */
	public Connection getConnection() throws SQLException;
	
	/**
	 * Get an available connection from the pool.
	 *
	 * @param isolationLevel transaction isolation level
	 * @return Connection returned connection object
	 * @exception SQLException exception on error getting a connections
	 */
	public Connection getConnection(int isolationLevel) throws SQLException;
	
  /**
   * Get an available connection from the pool.
   *
   * @param isolationLevel transaction isolation level
   * @param autocommit true to set as autocommit connection with the database
   * @return Connection returned connection object
   * @exception SQLException exception on error getting a connections
   */
  public Connection getConnection(int isolationLevel, Boolean autocommit) throws SQLException;

  /**
    * Prepare for shutdown ie. close all free connections and mark the
    * available connections in use for closing when released
    *
    * @exception SQLException Error Closing Connections
    */
  public void close() throws SQLException;

  /**
   * Return the maximum # of connections
   *
   * @return int
   */
  public int getMaxConnections();

  /**
   * Return the minimum # of connections
   *
   * @return int
   */
  public int getMinConnections();

  /**
   * Return the current size of the pool.
   *
   * @return int
   */
  public int size();

  /**
   * Return the number of available free connections
   *
   * @return int
   */
  public int avail();

  /**
    * Initialize the connection pool - should not be called by client
    */
  public void start();

  /**
   * Release the connections - should not be called by client
   */
  public void stop();
  /**
   * Set Test Connection String
   * @param testString
   */
  public void setTestConnStatement(String testString);
  /*
   * Test a Connection
   */
  public boolean testConnection(Connection conn);

  /**
   * Cached statements are keyed by both SQL text and connection, so the same SQL on another
   * connection is a separate entry.
   */
  public void addCacheStatement(String sql, Connection connection, Statement statement) throws SQLException;
  public void removeCacheStatement(String sql, Connection connection) throws SQLException;
  public Statement getCacheStatement(String sql, Connection connection) throws SQLException;
}
