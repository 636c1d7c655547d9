package com.wm.driver.data.fs.jdbc;

import com.wm.driver.data.fs.CompositeBlockDeviceBase;
import com.wm.driver.data.fs.FSData;
import com.wm.util.BasisIOException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Block Device that reads and writes a blob of bytes from a database.  This
 * class implements a standard JDBC interface, so it can be used with many
 * JDBC databases.
 * 
 */
public final class JDBCBlockDev extends CompositeBlockDeviceBase
{
	// defaults (can be overridden with Properties)...

	/** How large each segment of the segmented file should be is specified by this
 	 * parameter.  A "segment" is a blob in the database.  The default is 1024,
 	 * which is fairly small.
 	 */
	private static final String SEGMENT_SIZE      = "1024";
	/**
	 * Marks that no segment is loaded; readSegment(NO_SEGMENT) is used only as a probe that the
	 * table is reachable.
	 */
	private static final int    NO_SEGMENT        = -1;
	/** The cache size is the maximum number of segments that can be cached.
 	 * The default is "1024".
 	 */
	private static final String MAX_CACHE         = "1024";
	/** How often the sweeper thread runs (see how many segment are in the cache), is
 	 * defined by the following parameter in Milliseconds.  The default is "90000"
 	 * (ninety seconds).
 	 */
	private static final String INTERVAL          = "90000";
	/** The maximum age of a segment in the cache is defined by the following parameter
 	 * The default is "15000" (fifteen seconds).
 	 */
	private static final String AGE               = "15000";

	private static final String BUNDLE             = "com.wm.driver.data.fs.resources.FSDataExcpMsgs";

	/** Starting location within the blob of bytes. */
	private long   _offset;
	/** Length of the blob of bytes. */
	private long   _len;
	/** Name of the table holding the segments of this device. */
	private String _table;
	/** Name of the Driver that will be loaded. */
	private String _driver;
	/** Name of the Database URL. */
	private String _url;
	/** Database Login name (User Id). */
	private String _uid;
	/** Database Login password.	 */
	private String _pwd;
	/** Number of times JDBCDriver will attempt to reconnect to database after a
 	 *  connection failure.  The default is 0 (do not attempt to reconnect).
 	 */
	private int    _maxConnRetry;
	/** Interval in Seconds after which JDBCDriver will retry to connect to the 
 	 *  database if a connection failure occurs.  The default is 0.
 	 */
	private int    _connRetryInterval;
	/** Properties of this Database link (like Table Prefix). */
	private Properties _prop;
	/** How large each segment of the segmented file should be (number of bytes).*/
	private int _segmentSize;
	/**
	 * Once the cache holds this many segments, readSegment wakes the sweeper early.
	 */
	private int _maxCache;
	private long _interval;
	/**
	 * Segments not accessed within this many milliseconds are dropped from the cache; the same
	 * value also spaces out sweeps.
	 */
	private long _age;
	/** Cache of segments keyed by segment number. */
	private Hashtable _cachedSegments;
	/** The Table Sweeper thread. */
	private TableSweeper _sweeperThread;
	/** Error Log file. */
	private PrintWriter _logFile;
	/** Holds the contents of the current segment. */
	private byte[] _segment;
	/**
	 * Set by writeBytes and cleared only after the segment row has been committed.
	 */
	private boolean _segmentDirty = false;
	/** Database connection associated with this class. */
	private JDBCConnection _conn;
	private boolean _connClosed = false;
	/** Final Segment of the blob of bytes. */
	private long _finalSegment;
	private long _currentSegment = NO_SEGMENT;
	/** Offset of the current position within the current segment. */
	private int _segmentOffset = 0;
	private FSData fs;
	//---------------------------------------------------------------------------
	/**
 	 * Constructs a Block Device from Offset of 0 to the end of the segmented file. 
 	 * The segmented file is a series of blobs in the table (table) in the database.
 	 * 
 	 * @param table The name of the segmented file in this instance of the 
 	 * JDBC Block Device class.  If you are working with multiple tables in the same
 	 * database, use a unique name.  
 	 * 
 	 * @param mode The operation mode of the device.
 	 * 
 	 * @param prop A Properties object that contains JDBC specifics as well as
 	 * information about your database connection.
 	 */
	public JDBCBlockDev(FSData fs, String table, String mode, Properties prop)
		throws IOException
	{
		this(fs,table,mode,0,0,prop,false);
	}
	//---------------------------------------------------------------------------
	/**
 	 * Constructs a Block Device from Offset to Length within a segmented file.  The 
 	 * segmented file is a series of blobs in the table (table) in the database.
 	 * 
 	 * @param table The name of the segmented file in this instance of the 
 	 * JDBC Block Device class.  If you are working with multiple tables in the same
 	 * database, use a unique name.  
 	 * 
 	 * @param mode The operation mode of the device.
 	 * 
 	 * @param offset The location within the table to start reading or writing.
 	 * 
 	 * @param len The size of the device from the Offset.  If len is zero, len is 
 	 * length - offset.
 	 * 
 	 * @param prop A Properties object that contains JDBC specifics as well as
 	 * information about your database connection.
	*/
	public JDBCBlockDev(FSData fs,
								String table,
								String mode,
								long offset,
								long len,
								Properties prop)
		throws IOException 
	{
		this(fs,table,mode,offset,len,prop,false);
	}
	//---------------------------------------------------------------------------
	/**
 	 * Constructs a Block Device from Offset to Length within a segmented file.  The 
 	 * segmented file is a series of blobs in the table (table) in the database.
 	 * 
 	 * @param table The name of the segmented file in this instance of the 
 	 * JDBC Block Device class.  If you are working with multiple tables in the same
 	 * database, use a unique name.  
 	 * 
 	 * @param mode The operation mode of the device.
 	 * 
 	 * @param offset The location within the table to start reading or writing.
 	 * 
 	 * @param len The size of the device from the Offset.  If len is zero, len is 
 	 * length - offset.
 	 * 
 	 * @param prop A Properties object that contains JDBC specifics as well as
 	 * information about your database connection.
 	 * 
 	 * @param create Indicates whether a table should be created if one does not exist.
	*/
	public JDBCBlockDev(	FSData fs,
								String table,
								String mode,
								long offset,
								long len,
								Properties prop,
								boolean create)
		throws IOException
	{
		this.fs = fs;
		_table = table;
		_prop = prop;
		if (prop == null)
			throw new BasisIOException("BAF.0005.0077", BUNDLE);
		_driver = prop.getProperty("fsdata.jdbc.jdbcdriver");
		if ((_driver == null) || (_driver.trim().length() == 0)) {
			throw new BasisIOException("BAF.0005.0078", BUNDLE);
		}
		_url = prop.getProperty("fsdata.jdbc.dburl");
		if ((_url == null) || (_url.trim().length() == 0)) {
			throw new BasisIOException("BAF.0005.0079", BUNDLE);
		}
		_uid = prop.getProperty("fsdata.jdbc.user");
		_pwd = prop.getProperty("fsdata.jdbc.password");

		// A non-numeric property value makes Long.valueOf or Integer.valueOf throw
		// NumberFormatException from the constructor.
		_interval = Long.valueOf(prop.getProperty("fsdata.jdbc.sweeperInterval",INTERVAL)).longValue(); 
		_age = Long.valueOf(prop.getProperty("fsdata.jdbc.sweeperAge",AGE)).longValue(); 
		_segmentSize = Integer.valueOf(prop.getProperty("fsdata.jdbc.segmentSize",SEGMENT_SIZE)).intValue();
		_maxCache = Integer.valueOf(prop.getProperty("fsdata.jdbc.maxCache",MAX_CACHE)).intValue();
		String logFileName = prop.getProperty("fsdata.jdbc.errorLog"); 
		_maxConnRetry = Integer.valueOf(prop.getProperty("fsdata.jdbc.maxConnRetry","0")).intValue(); 
		_connRetryInterval = Integer.valueOf(prop.getProperty("fsdata.jdbc.connRetryInterval","0")).intValue();
		if (logFileName != null)
		{
			try
			{
				File ldir = new File("logs");
				ldir.mkdirs();
				// The file name is the table name followed by the configured name, inside a local
				// "logs" directory; it is overwritten on each start.
				File log = new File(ldir,_table+logFileName);
				FileWriter f = new FileWriter(log);
				_logFile = new PrintWriter(f);
			} catch (IOException e) {
				logException("JDBCBlockDevice Constructor",e);
				throw e;
			}
		}

		debugLog(	"Interval:"+_interval+"\n"+
						"Age:"+_age+"\n"+
						"segmentSize:"+_segmentSize+"\n"+
						"maxCache:"+_maxCache);

		_cachedSegments = new Hashtable(_maxCache);

		_conn = reconnect();

		try
		{
			// Probe read: an SQLException for NO_SEGMENT surfaces as IOException, which with
			// create set triggers table creation.
			readSegment(NO_SEGMENT);
		} catch (IOException ex)
		{
			if (create == false) throw ex;
			// Attempt to create the table
			try
			{
				_conn.createTable(_table);
			} catch (SQLException ex2)
			{
				logException("Create table", ex2);
				throw new BasisIOException("BAF.0005.0080", BUNDLE, new String[]{ _table });
			}
		}


		// Only offset 0 is accepted, so _offset is always 0 after construction.
		if (offset != 0) throw new BasisIOException("BAF.0005.0081", BUNDLE, new String[]{ _table, String.valueOf(offset) });
		_offset = offset;
		// With len 0 the length comes from the last stored key; e.g. last key 9 and segment size
		// 1024 gives 10240 bytes.
		try
		{
			_len = len > 0 ? len : lastKeyLength()-offset;
		} catch (SQLException ex)
		{
			logException("Length",ex);
			throw new BasisIOException("BAF.0002.0000",BUNDLE,ex);
		}
		
		// Index of the last segment; e.g. _len 10240 and size 1024 gives (10240-1)/1024 = 9.
		// Reading it makes sure that row exists.
		_finalSegment = (_len - 1) / _segmentSize;
		readSegment(_finalSegment);
		_sweeperThread = new TableSweeper();
		_sweeperThread.start();
	}
	//---------------------------------------------------------------------------
	/** Returns the length of this block device. */
	public long length()
	{
		long length = 0;
		try
		{
			length = lastKeyLength();
		} catch (SQLException ex)
		{
			logException("Length",ex);
		}
		return length;
	}
	//---------------------------------------------------------------------------
	private long lastKeyLength() throws SQLException
	{
		long length = 0;
		int lastSeg = _conn.getLastKey(_table);
		// A last key of 0 is treated as empty, so a table holding only segment 0 reports
		// length 0.
		if (lastSeg != 0)
			length = ((lastSeg + 1) * _segmentSize) + _offset;
		return length;
	}
	//---------------------------------------------------------------------------
	/** Returns the string representation of this JDBC block device.
 	 * The string representation consists of 3 integers:  offset in the blob of bytes,
 	 * the length of the blob, and the current position.
 	 * 
 	 * @return Returns the string representation of this JDBC block device.
 	 */
	public String toString()
	{
		try
		{
			return "<FBD:"+_offset+","+_len+","+getPosition()+">";
		} catch (Exception e)
		{
			logException("To String",e);
			return "FBD: "+e;
		}
	}
	//---------------------------------------------------------------------------
	/**
 	 * Reads bytes from this device into the byte array, starting at the
 	 * current file pointer.
 	 * 
 	 * @param ba the buffer into which the data is read.
 	 * @param offset the start offset of the data.
 	 * @param length the number of bytes to read.
 	 * @return the total number of bytes read into the buffer.
 	 */
	protected int readBytes(byte[] ba,int offset,int length, boolean last)
		throws IOException
	{
		// Reads stay within the current segment; the caller must not ask for more than
		// leftInSegment() bytes.
		for (int i=0;i < length; i++)
		{
			ba[offset+i] = _segment[_segmentOffset];
			_segmentOffset++;
		}
		// After consuming the last byte of a segment, advance to the next segment so the next read
		// starts there; the final segment is left in place.
		if( (leftInSegment() == 0) && (_currentSegment != _finalSegment) ) seek(0); 
		return length;
	}
	//---------------------------------------------------------------------------
	/**
 	 * Writes bytes to this device from the byte array, starting at the
 	 * current file pointer.
 	 * 
 	 * @param ba the source buffer for the data being written.
 	 * @param offset the start offset of the data.
 	 * @param length the number of bytes to write.
 	 */
	protected void writeBytes(byte[] ba,int offset,int length, boolean last)
		throws IOException
	{
		for (int i=0;i < length; i++)
		{
			_segment[_segmentOffset] = ba[offset+i];
			_segmentOffset++;
		}
		_segmentDirty = true;
		if(leftInSegment() == 0) // the end of the segment was reached
		{
			if(_currentSegment == _finalSegment)
			{
				long savecurrent = _currentSegment;
				writeSegment();
				// grow the device by 500 segments
				_len += _segmentSize * 500;
				_finalSegment += 500;
				// Reading the new final segment inserts its empty row; then the current segment is
				// reloaded so _segment points back at it.
				readSegment(_finalSegment);
				readSegment(savecurrent);
			} else {
				seek(0); // move on to the next segment
			}
		}
	}
	//---------------------------------------------------------------------------
	protected long leftInSegment()
	{
		return _currentSegment == NO_SEGMENT ? 0 : _segmentSize - _segmentOffset;
	}
	//---------------------------------------------------------------------------
	/** Returns the device's length as an long.*/
	public long getLength() throws IOException
	{
		return _len;
	}
	//---------------------------------------------------------------------------
	/** Returns the current position of the block device.*/
	public long getPosition() throws IOException
	{
		return _currentSegment == NO_SEGMENT ? 0 : _currentSegment * _segmentSize + _segmentOffset - _offset;
	}
	//---------------------------------------------------------------------------
	/** Sets the current position of the block device.  */
	public void setPosition(long pos) throws IOException
	{
		// Splits an absolute byte position; e.g. pos 2500 with size 1024 gives segment 2, offset
		// 452.
		int relOffset = (int)((pos + _offset) % _segmentSize);
		long relSegment = (pos + _offset) / _segmentSize;
		if(relSegment != _currentSegment) 
		{
			// The old segment is written out before _segment is replaced, or its unsaved bytes
			// would be lost.
			if (_currentSegment != NO_SEGMENT) writeSegment();
			readSegment(relSegment);
		}
		_segmentOffset = relOffset;
		_currentSegment = relSegment;
	}
	//---------------------------------------------------------------------------
	/** Performs a relative seek to the specified position (rel to the cur posy). */
	public void seek(long index) throws IOException
	{
		setPosition(getPosition()+index);
	}
	//---------------------------------------------------------------------------
	/** Synchronizes Data and Commit changes to the database. */
	public void sync() throws IOException
	{
		writeSegment(); 
		try
		{
			_conn.commit();
		} catch (SQLException ex) 
		{
			logException("Sync Commit", ex);
			throw new BasisIOException("BAF.0002.0000",BUNDLE,ex);
		}
	}
	//---------------------------------------------------------------------------
	/** Synchronizes Data from the buffer to the database. */
	public void syncData() throws IOException
	{
		sync();
	}
	//---------------------------------------------------------------------------
	/** Flushes the data into database. */
	public void flush() throws IOException
	{
		sync();
	}
	//---------------------------------------------------------------------------
	/** Stops the cache sweeper, writes segments to the database and closes
 	 * the database connection.
 	 */
	public void close() throws IOException
	{
		try
		{
			if (_connClosed == false)
			{
				// Non-short-circuit &, so isAlive() is still called when the sweeper is null.
				if(_sweeperThread != null & _sweeperThread.isAlive())
				{
					_sweeperThread.close();
					_sweeperThread.interrupt();
				}
				sync();
				_conn.close();
				_connClosed = true;
			}
			if (_logFile != null) _logFile.close();
		} catch (SQLException ex) 
		{
			logException("Close",ex);
			if (_logFile != null) _logFile.close();
			throw new BasisIOException("BAF.0002.0000",BUNDLE,ex);
		}
	}
	public void drop() throws IOException
	{
		// Reconnects after each SQLException and retries, _maxConnRetry + 1 times at most; then the
		// error is thrown, as it is when reconnect() runs out of its own retries.
		int retry = 0;
		for(;;)
		{
			try
			{
				_conn.dropTable(_table);
				return;
			}   catch (SQLException ex)
			{
				logException("Drop Table",ex);
				if (retry++ > _maxConnRetry) throw new BasisIOException("BAF.0002.0000",BUNDLE,ex);
				_conn = reconnect();
			}
		}
	}
	//---------------------------------------------------------------------------
	private void writeSegment() throws IOException 
	{
		// Refuses to write past the final segment so the device never holds rows beyond its
		// recorded length.
		if (_currentSegment > _finalSegment) 
			throw new BasisIOException("BAF.0005.0082", BUNDLE, new String[]{ _table, String.valueOf(_currentSegment)} );
		if (_currentSegment != NO_SEGMENT && _segmentDirty)
		{
			// Retries as drop() does; a failed reconnect or a lasting error ends the loop with an
			// IOException.
			int retry = 0;
			for(;;)
			{
				try {
					String skey = Long.toString(_currentSegment);
					// Replaces the row by delete then insert, committed together.
					_conn.deleteBlob(skey);
					_conn.insertBlob(skey,_segment);
					_conn.commit();
					_segmentDirty = false;
					return;
				} catch (SQLException ex)
				{
					logException("Write Segment",ex);
					if (retry++ > _maxConnRetry) throw new BasisIOException("BAF.0002.0000",BUNDLE,ex);
					_conn=reconnect(); 
				} 
			}
		}
	}
	//---------------------------------------------------------------------------
	private void readSegment(long key) throws IOException
	{
		if (key > _finalSegment)
			throw new BasisIOException("BAF.0005.0083", BUNDLE, new String[]{ _table, String.valueOf(key) } );

		String skey = Long.toString(key);
		// The lock is shared with the sweeper so a segment cannot be evicted while it is being
		// looked up or added.
		synchronized(_cachedSegments)
		{
			Segment cs = (Segment)_cachedSegments.get(skey);
			if (cs == null) 
			{
				int retry = 0;
				for(;;)
				{
					try
					{
						JDBCResultSet rs = _conn.selectBlob(skey);
						byte[] seg = null;
						if (rs.next())
						{
							seg = rs.getBytesStream("dataBlob");
							if (seg.length != _segmentSize)
								throw new BasisIOException("BAF.0005.0084", BUNDLE, new String[]{ _table+seg.length, String.valueOf(_segmentSize) } );
						} else 
						{
							seg = new byte[_segmentSize];
							// A missing segment is created as zero bytes and inserted, so reading
							// any index up to the final segment also allocates it.
							if (key != NO_SEGMENT) _conn.insertBlob(skey,seg);
						}
						rs.close();
						_conn.commit(); 
						cs = new Segment(skey,seg);
						_cachedSegments.put(skey,cs);
						// The sweeper only checks age after its sleep, so this wakes it; it does
						// not bound the cache size directly.
						if(_cachedSegments.size() >= _maxCache) _sweeperThread.interrupt();
						break;
					} catch (SQLException ex)
					{
						// For the probe read a failure is reported at once instead of retried, so
						// the constructor can decide whether to create the table.
						if (key == NO_SEGMENT)
							throw new BasisIOException("BAF.0005.0085", BUNDLE, new String[]{ _table }, ex);
						logException("Read Segment", ex);
						if (retry++ > _maxConnRetry) throw new BasisIOException("BAF.0002.0000",BUNDLE,ex);
						_conn=reconnect();
					}
				}
			}
			cs.setLastAccess();
			// _segment shares the cached array, so writes update the cached copy before
			// writeSegment stores it.
			_segment = cs.segData;
		}
	}
	//---------------------------------------------------------------------------
	private JDBCConnection reconnect() throws IOException
	{
		int retry = 0;
		JDBCConnection jdbcConn = null;
		// Makes up to _maxConnRetry + 1 attempts, sleeping _connRetryInterval seconds before each
		// attempt after the first.
		while(retry <= _maxConnRetry)
		{
			try
			{
				if(retry != 0)
					Thread.sleep(_connRetryInterval*1000);
			} catch(InterruptedException ex){}

			try
			{                
				retry++;
				jdbcConn = new JDBCConnection(fs,
														_driver,
														_url,
														_uid,
														_pwd,
														_table,
														_prop);
				break;
			} catch(Exception ex)
			{
				logException("Reconnect",ex);
			}
		}
		if(jdbcConn == null)
			throw new BasisIOException("BAF.0005.0086", BUNDLE, new String[]{ _table});
		// _conn is null only during construction, so this logs only true reconnects.
		if(_conn != null) //Reconnect Attempted
			log("Reconnected ","attempts:"+retry);
		return jdbcConn;
	}
	private void logException(String meth, Exception e)
	{
		if(e instanceof SQLException)
		{
			SQLException except = (SQLException)e;
			// Follows the chain of SQLExceptions so every linked driver error is logged.
			while (except != null)
			{
				log(meth+" Exception: ","[SQLState="+except.getSQLState()+", Error Code="+except.getErrorCode()+"] "+
						except.getMessage());
				except = except.getNextException();
			}
		} else
		{
			log(meth+" Exception: ",e.getMessage());
		}
	}

	private void debugLog(String msg)
	{
		// debug output is disabled
	}

	private void log(String prefix, String msg)
	{
		if (_logFile != null)
		{
			_logFile.println(_table+": "+prefix+msg);
			_logFile.flush();
		} else
		{
			System.out.println(_table+": "+prefix+msg);
		}
	}

	//---------------------------------------------------------------------------
	class Segment
	{
		byte[] segData;
		long lastAccess;
		String segKey;
		
		public Segment(String key, byte[] data)
		{
			setLastAccess();
			segKey = key;
			segData = data;		
		}

		public byte[] getData()
		{
			return segData;
		}

		public String getKey()
		{
			return segKey;
		}

		public final void setLastAccess()
		{
			lastAccess = System.currentTimeMillis();
		}
	}

	//---------------------------------------------------------------------------
	class TableSweeper extends Thread
	{
		boolean _close = false;
		private long _lastSweep;
		//---------------------------------------------------------------------------
		public TableSweeper()
		{
			setName(_table + "TableSweeper");
			this.setDaemon(true);
		}
		//---------------------------------------------------------------------------
		public void close()
		{
			_close = true;
		}
		//---------------------------------------------------------------------------
		public void run()
		{
			for(;;)
			{
				if(_close) return;
				try
				{
					Thread.sleep(_interval);
				} catch(InterruptedException ex){}

				long _currentTime = System.currentTimeMillis();
				// A sweep runs only if at least _age ms have passed since the last one, even when
				// woken early by interrupt.
				if(_lastSweep+_age > _currentTime) continue;
				_lastSweep = _currentTime;

				synchronized(_cachedSegments)
				{
					for (Enumeration entries = _cachedSegments.elements(); entries.hasMoreElements();)
					{
						Segment e = (Segment)entries.nextElement();
						// Evicts segments idle for more than _age ms; an evicted dirty segment
						// still lives in _segment until written.
						if (e.lastAccess+_age < _currentTime)
							{
								_cachedSegments.remove(e.segKey);
							}
					}
				}
			}
		}
	}
}
