package com.wm.driver.data.fs.jdbc;

import com.merant.SlExtensionInterface;
import com.merant.datadirect.jdbc.extensions.ExtEmbeddedConnection;
import com.wm.driver.data.fs.FSData;
import com.wm.passman.PasswordManagerException;
import com.wm.util.BasisSQLException;
import com.wm.util.JournalLogger;
import com.wm.util.security.WmSecureString;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Provides a wrapper class on JDBC Connection methods
 */

class JDBCConnection   {
    /**
     * JDBC Connection  object
     */
    protected Connection _connection = null;

    /**
     * Hashtable of all PreparedStatements
     */
    private Hashtable _statements = new Hashtable();

    /**
     * Current isolation level
     */
    private int _isolationLevel = Connection.TRANSACTION_READ_COMMITTED;


    /**
     * OEM id passed to Merant/DataDirect drivers
     */
    private static final  String MERANT_OEM = "webMethods";

    /**
     *  Binary column data types per database vendor
     */
    private static final String  MSSQL_BINARY_DT = "image";
    /**
     * Chosen in the constructor when the vendor name contains "ora"; every other database keeps
     * the image type.
     */
    private static final String  ORACLE_BINARY_DT = "blob";
    private String _binaryDataType = MSSQL_BINARY_DT;

    /**
     * indicate if connection needs to be removed.
     */
    private boolean _dirtyConnection = false;
   /**
    * name of table used
    */
    private String _table;


  /**
   * FSData parent object
   */
   private FSData fs ;


    /**
     * Mandatory column for all jdbcfs apps
     */
    public static final String DATA_INDEX = "dataIndex";

    /**
     * Mandatory BLOB column for all jdbcfs apps
     */
    public static final String DATA_BLOB = "dataBlob";

    /**
     * Prepared statement names
     */
    public static final String INSERTBLOB = "InsertBlob";
    /**
     * Each name is appended to a table name to form the statement cache key, e.g. "ext0" +
     * "DeleteBlob".
     */
    public static final String DELETEBLOB = "DeleteBlob";
    public static final String SELECTBLOB = "SelectBlob";
    public static final String UPDATEBLOB = "UpdateBlob";

    /**
     * Constructor - Connect to the underlying database
     * @param jdbcdriver  JDBC driver class name
     * @param dbUrl  URL of the database
     * @param username user name to connect to database
     * @param passwordHandle password handle
     * @param table table name
     **/
    public JDBCConnection(FSData fs, String jdbcdriver,
            String dbUrl, String username,
            String passwordHandle, String table, Properties prop)
    throws SQLException {
        // Loading the driver class lets DriverManager find it; any failure is rethrown wrapped as
        // a BasisSQLException.
        try {
            Class.forName(jdbcdriver);
        }
        catch (Exception e) {
            throw new BasisSQLException(e);
        }
        this.fs = fs;

        Properties connectionProp = new Properties();
        if (username != null)
            connectionProp.setProperty("user", username);

        // The resolved value is null when no password manager exists or retrieval fails, and then
        // no password is passed; the handle itself is used when the manager knows no such handle.
        String pswd = resolvePasswordHandle(passwordHandle);
        if (pswd != null)
            connectionProp.setProperty("password", pswd);

        // pass "fsdata.jdbc.dbProp.*" properties on to the driver without the prefix
        if ( prop != null )
        {
            Enumeration propKeys = prop.propertyNames();
            while ( propKeys.hasMoreElements() )
            {
                String pkey = (String)propKeys.nextElement();
                if ( pkey.startsWith( "fsdata.jdbc.dbProp." ) )
                {
                    // 19 is the length of "fsdata.jdbc.dbProp.", so a key like
                    // "fsdata.jdbc.dbProp.timeout" is passed to the driver as "timeout".
                    connectionProp.setProperty( pkey.substring( 19 ),
                        prop.getProperty(pkey) );
                }
            }
        }

        _connection = DriverManager.getConnection(dbUrl, connectionProp);
        // The NoClassDefFoundError catches let this run when the vendor extension classes are
        // absent; the OEM setup is then skipped.
        try {
            if (_connection instanceof SlExtensionInterface) {
                ((SlExtensionInterface) _connection).setOemId("webMethods");
            }
        } catch (NoClassDefFoundError nc) {
        }

        try {
            if (_connection instanceof ExtEmbeddedConnection) {
                ((ExtEmbeddedConnection) _connection).unlock(MERANT_OEM);
            }
        } catch (NoClassDefFoundError nc) {
        }

        // Autocommit is off, so every change here stays uncommitted until commit(); the table
        // methods commit for themselves.
        _connection.setAutoCommit(false);

        // Starts the connection at read committed, the stored default.
        resetIsolationLevel();

        // this portion of the code checks for databases that
        // may have alternate data types
        DatabaseMetaData metadata = _connection.getMetaData();

        // The vendor check is case-insensitive because the name is lowercased first.
        String vendor = metadata.getDatabaseProductName().toLowerCase();
        if (vendor.indexOf("ora") >=0) {
            _binaryDataType = ORACLE_BINARY_DT;
        }

        _table = table;
    }

    private String resolvePasswordHandle( String inHandle ) 
    {
        String returnPass = null;
        if ( fs == null || fs.getPasswordManager() == null )
            returnPass = null;
        else
        {    
            try
            {
                WmSecureString secPw = fs.getPasswordManager().retrievePassword( inHandle );
                if (secPw == null)
                    returnPass = inHandle;
                else
                    returnPass = secPw.toString();
            }
            catch (PasswordManagerException pme)
            {
                returnPass = null;
            }
        }
        return returnPass;
    }

    /**
     * Reset the transaction isolation level to the default
     */
    public final void resetIsolationLevel() throws SQLException {
        _connection.setTransactionIsolation(_isolationLevel);
    }

    /**
     * Set the transaction isolation level
     */
    public void setIsolationLevel(
            int level)                  // i: Connection level
    throws SQLException {
        // This does not change the stored default, so resetIsolationLevel later returns to read
        // committed.
        _connection.setTransactionIsolation(level);
        return ;
    }

    /**
     * Check if this connection needs to be closed and removed
     */
    boolean isDirty()
    {
        // The flag is read and written only under this object's lock, so a flag set in one thread
        // is seen by others.
        synchronized (this)
        {
            return _dirtyConnection;
        }
    }

    /**
     * Set the dirty connection flag to true
     */
    void setDirtyConnection()
    {
        synchronized (this)
        {
            _dirtyConnection = true;
        }
    }

    /**
     * Retrieve the prepared statement
     */
    public PreparedStatement getSQLStmt(
            String key) {           // i: Key into hash table
        return (PreparedStatement) _statements.get(key);
    }

    /**
     * Add the prepared statement to the set of statements
     */
    public void putSQLStmt(
            String key,         // i: Key into hash table
            PreparedStatement stmt) { // i: Prepared statement
        _statements.put(key, stmt);
    }

    /**
     * Close the connection: first frees any PreparedStatement
     * objects, then closes the actual db connection.
     */
    public void close()
        throws SQLException {
        // reset prepared statements
        Enumeration enumvar = _statements.elements();
        // A failure closing one statement is ignored so the remaining statements and the
        // connection are still closed.
        while (enumvar.hasMoreElements()) {
            PreparedStatement stmt =
                    (PreparedStatement) enumvar.nextElement();
            try {
                stmt.close();
            }
            catch (SQLException se) {}
        }

        _connection.close();
    }

    /**
     * commit changes
     */
    public void commit()
    throws SQLException {
        _connection.commit();
    }

    /**
     * rollback changes
     */
    public void rollback() throws SQLException  {
        _connection.rollback();
        return  ;
    }
    public void clearWarnings() throws SQLException  {
        _connection.clearWarnings();
        return  ;
    }
    /************************************************************
     * BLOB Methods
     ***********************************************************/
    /**
     * Init the insert blob prepared statement
     */
    private PreparedStatement initInsertBlob(
            String table)           // i: Table to add row
    throws SQLException {
        PreparedStatement pstmt = null;
        // The insert lists no columns, so the table must have exactly two columns in the order key
        // then blob, as createTable builds it.
        String stmt = "insert into " + table + " values(?,?)";

        // Prepare the statement if possible
        if (_connection != null) {
            pstmt = _connection.prepareStatement(stmt);
            putSQLStmt(table + INSERTBLOB, pstmt);
        }
        return pstmt ;
    }

   /**
     * Add a blob to the database (using default table)
     */
    public int insertBlob(
            String skey,            // i: Key into blob table
            byte bindata[])         // i: Binary data for row
    throws SQLException {
       return insertBlob(_table, skey, bindata);
    }
    /**
     * Add a blob to the database
     */
    public int insertBlob(
            String table,            // i: Table to add row
            String skey,            // i: Key into blob table
            byte bindata[])         // i: Binary data for row
    throws SQLException {
        PreparedStatement pstmt = null;

        // See if pstmt already built
        if ((pstmt = getSQLStmt(table + INSERTBLOB)) == null) {
            pstmt = initInsertBlob(table);
        }

        // Clear out the parms and warnings of last run
        clearStatement(pstmt);

        // Set the parameters and execute a row insert
        pstmt.setString(1, skey);
        ByteArrayInputStream binStream = new ByteArrayInputStream(bindata);
        pstmt.setBinaryStream(2, binStream, bindata.length);

        int rc = pstmt.executeUpdate();
        try {
            binStream.close();
        }
        catch (IOException ioe) {}
        return rc;
    }

    /**
     * Init the delete blob statement
     */
    private PreparedStatement initDeleteBlob(
            String table)           // i: Table to remove row
    throws SQLException {
        PreparedStatement pstmt = null;
        // The statement uses "delete table" with no FROM keyword.
        String stmt = "delete " + table + " where " + DATA_INDEX + " = ?";

        // Prepare the statement if have connection
        if (_connection != null) {
            pstmt = _connection.prepareStatement(stmt);
            putSQLStmt(table + DELETEBLOB, pstmt);
        }

        return pstmt ;
    }

    /**
     * Delete a row from the table for key
     */
    public int deleteBlob(
          String skey)            // i: Key into blob table
    throws SQLException {
        return (deleteBlob(_table, skey));
    }
    public int deleteBlob(String table,
          String skey)            // i: Key into blob table
    throws SQLException {
        PreparedStatement pstmt = null;

        // If the statement isn't prepared, do it now
        if ((pstmt = getSQLStmt(table + DELETEBLOB)) == null) {
            pstmt = initDeleteBlob(table);
        }

        // Clear out the parms and warnings of last run
        clearStatement(pstmt);

        // Set the parameter and execute the delete
        pstmt.setString(1, skey);
        return (pstmt.executeUpdate());
    }

    /**
     * Init the select blob statement
     */
    private PreparedStatement initSelectBlob(
                String table)           // i: Table to select from
    throws SQLException {

        PreparedStatement pstmt = null;
        String stmt = "select " + DATA_BLOB + " from " + table +
                    " where " + DATA_INDEX + "  = ? ";
        // Prepare the statement if we have a connection
        if (_connection != null) {
            pstmt = _connection.prepareStatement(stmt);
            putSQLStmt(table + SELECTBLOB, pstmt);
        }

        return pstmt ;
    }

    /**
     * Select a row from the table for key index
     */
    public JDBCResultSet selectBlob(  String skey)
    throws SQLException {
        return (selectBlob(_table, skey));
    }
    /**
     * Select a row from the table for key index
     */
    public JDBCResultSet selectBlob(String table,
            String skey)
    throws SQLException {

        PreparedStatement pstmt = null;

        // See if we need to set this up
        if ((pstmt = getSQLStmt(table + SELECTBLOB)) == null) {
            pstmt = initSelectBlob(table);
        }
        // Clear the parameters out first
        clearStatement(pstmt);

        // set the key and the select parameters
        pstmt.setString(1, skey);
        // The caller owns the returned result set and must close it; the statement stays cached.
        return new JDBCResultSet(pstmt.executeQuery());
    }

    /**
     * Initialize the update blob statement
     */
    private PreparedStatement initUpdateBlob(
                  String table)           // i: Table to update
         throws SQLException {

        PreparedStatement pstmt = null;
        String stmt = "update " + table + " set " + DATA_BLOB + " = ? " +
                " where " + DATA_INDEX + " = ? ";
        // Prepare the statement if we have a connection
        if (_connection != null) {
            pstmt = _connection.prepareStatement(stmt);
            putSQLStmt(table + UPDATEBLOB, pstmt);
        }

        return pstmt ;
    }

    /**
     * Update a row in the blob table for key index
     */
    public int updateBlob(
            String skey,            // i: Key into blob table
            byte bindata[])         // i: Binary data for row pointer
    throws SQLException {
        return (updateBlob(_table, skey, bindata));

    }

    public int updateBlob(String table,
            String skey,            // i: Key into blob table
            byte bindata[])         // i: Binary data for row pointer
    throws SQLException {
        PreparedStatement pstmt = null;

        // See if we need to set this up
        if ((pstmt = getSQLStmt(table + UPDATEBLOB)) == null) {
            pstmt = initUpdateBlob(table);
        }

        // Clear the parameters out first
        clearStatement(pstmt);

        //Set the parameters and execute the database
        pstmt.setString(2, skey);
        ByteArrayInputStream binStream = new ByteArrayInputStream(bindata);
        pstmt.setBinaryStream(1, binStream, bindata.length);

        return (pstmt.executeUpdate());
    }

    public void createTable(String table) throws SQLException {
        Statement stmt = _connection.createStatement();
        // The key column is int though keys are bound as strings, so each key must be numeric
        // text.
        stmt.execute("create table " + table + " ( " + DATA_INDEX +
                    " int NOT NULL, " + DATA_BLOB + " " + _binaryDataType +
                    " NOT NULL)");

        // unique index on the key column
        stmt.execute("create UNIQUE index " + table +"Idx" + " ON " + table +
                "("+ DATA_INDEX + ")");
        stmt.close();
        _connection.commit();
    }

    public void dropTable(String table) throws SQLException  {
        Statement stmt = _connection.createStatement();
        stmt.execute("drop table " + table);
        stmt.close();
        _connection.commit();
    }

    /** retrieve the last index used from table;
     *   errors are logged and rethrown
    **/
    public int getLastKey(String table) throws SQLException {
        // Stays 0 when the table is empty.
        int key = 0;
        try {
            Statement stmt = _connection.createStatement();
            // Rows are sorted descending, so the first row holds the largest key.
            JDBCResultSet rs = new JDBCResultSet(stmt.executeQuery("select " +
                    DATA_INDEX + " from " + table + " order by " + DATA_INDEX +
                     " desc"));
            if (rs.next()) {
                key = rs.getInt(DATA_INDEX);
            }
            rs.close();
            stmt.close();
            _connection.commit();
        }
        catch (SQLException ex) {
            StringWriter writer = new StringWriter();
            PrintWriter sWriter = new PrintWriter(writer);
            ex.printStackTrace(sWriter);
            sWriter.flush();
            String stackTrace = writer.toString();
            // The error goes to the journal log and is rethrown, so it is not taken for an
            // empty table.
            JournalLogger.logError( 9998, JournalLogger.FAC_JDBC_CON, stackTrace );
            throw ex;
        }
        return key;
    }

    /** clear prepared statement for reuse **/
    public void clearStatement(PreparedStatement pstmt) throws SQLException {
        pstmt.clearParameters();
        pstmt.clearWarnings();
    }
}
