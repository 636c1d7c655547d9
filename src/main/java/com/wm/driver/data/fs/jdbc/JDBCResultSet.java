package com.wm.driver.data.fs.jdbc;

import com.wm.util.BasisSQLException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 *The JDBCResultSet class is a wrapper around a ResultSet.
 */
public class JDBCResultSet
{
    /**
     * the ResultSet
     */
    ResultSet _rs = null;

    /**
     * Constructor based on a ResultSet.
     * @param rs ResultSet
     */
    public JDBCResultSet(ResultSet  rs)    {

        _rs = rs;

    }
    //
    // these methods are wrappers around the corresponding methods on the
    // ResultSet class.
    //
    /**
     * Close the underlying result set.
     * @throws SQLException
     */
    public void close()
    throws SQLException
    {
        _rs.close();
    }

    /**
     * Advance the result set to the next row
     * @throws SQLException
     */
      public boolean next()
    throws SQLException
    {
        return _rs.next();
    }

    /**
     * Get a trimmed string value from the active row, null for SQL NULL.
     * @param colname column name
     */
    public String getString(String colname)
    throws SQLException
    {
      // A SQL NULL is returned as null instead of a trimmed string; other values lose leading and
      // trailing whitespace.
      String s =  _rs.getString(colname);
      if (!_rs.wasNull())
           s = s.trim();
      else
           s = null;

      return s;
    }

    public long getStringToLong(String colname)
    throws SQLException
    {
        String ts =  _rs.getString(colname);
        // A SQL NULL or non-numeric text makes Long.valueOf throw a NumberFormatException, which
        // is not caught here.
        return Long.valueOf(ts).longValue();
        
    }
    public byte[] getBytesStream(String colname)
    throws SQLException
    {
        // 0x7FFF is 32767 bytes, used both as the read buffer size and as the stream's starting
        // capacity.
        int blockSize = 0x7FFF;
        // initial capacity for the ByteArrayOutputStream
        ByteArrayOutputStream bos = new ByteArrayOutputStream(blockSize);
        try 
        {
            InputStream infile = _rs.getBinaryStream(colname);
            int bytesRead = 0;
            byte[] data = new byte[blockSize];
            byte[] retbytes;

            while (true)
            {
                // Reading continues until end of stream, so the whole column value is gathered
                // regardless of its size.
                bytesRead = infile.read(data);
                if (bytesRead == -1)
                    break;
                bos.write(data, 0, bytesRead);
            }
            retbytes = bos.toByteArray();
            bos.close();
            return retbytes;
        }
        catch(Exception e)
        {
            // Every exception, including IO errors, leaves as a BasisSQLException; one already of
            // that type is rethrown without being wrapped again.
            if (e instanceof BasisSQLException)
                throw (BasisSQLException)e;
            else
                throw new BasisSQLException(e);
        }
    }

    /**
    * Get column data as bytes.
    * @param colname column name
    * Exceptions are rethrown as a BasisSQLException.
    */
    public byte[] getBytes(String colname)
    throws SQLException
    {
        try
        {
            return _rs.getBytes(colname);
        }
        catch (Exception ex)
        {
            if (ex instanceof BasisSQLException) {
                    throw (BasisSQLException)ex;
            }
            else
                throw new BasisSQLException(ex);
        }
    }

    /**
     * Return the first column as an int, e.g. a count
     */
    public int getCount()
    throws SQLException
    {
         // Reads column 1 of the current row, so next() must have returned true first.
         return _rs.getInt(1);
    }

    /**
     * Return an int for a column
     */
    public int  getInt(String colname)
    throws SQLException
    {
         return _rs.getInt(colname);
    }


}
