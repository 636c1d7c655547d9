package com.wm.app.repov4.server;

import com.wm.control.IControlObject;
import com.wm.data.IData;

/**
 * Read-only view of the server's configuration parameters and space counters, with setters for the
 * subset that can change at run time. Thresholds are percentages and a JDBC retry delay is in
 * milliseconds.
 */
public interface IRepoServerAdmin extends IControlObject
{
	/**
	 * @return -- return backing store type
	 */
	public String getStoreTypeParm(); 

	/**
	 * @return -- maximum number of Data Extents allowed
	 */
	public int getMaxDataExtentsParm(); 

	/**
	 * @return -- maximum number of Index Extents allowed
	 */
	public int getMaxIndexExtentsParm(); 

	/**
	 * @return -- data free percent for entry to backing store
	 */
	public int getDataThresholdParm(); 

	/**
	 * @return -- index free percent for entry to backing store
	 */
	public int getIndexThresholdParm(); 

	/**
	 * @return -- name of database
	 */
	public String getDBNameParm(); 

	/**
	 * @return -- name of database group
	 */
	public String getDBGroupParm(); 

	/**
	 * @return -- name of log group
	 */
	public String getLogGroupParm(); 

	/**
	 * @return -- size to create log group
	 */
	public int getLogSizeParm(); 

	/**
	 * @return -- size to create database group
	 */
	public int getDBSizeParm(); 

	/**
	 * @return -- primary allocation unit size
	 */
	public int getAvgBlkSizeParm(); 

	/**
	 * @return -- estimated number of entries supported by repository
	 */
	public int getEstNumEntriesParm(); 

	/**
	 * @return -- JDBC driver
	 */
	public String getJDBCDriverParm(); 

	/**
	 * @return -- JDBC URL
	 */
	public String getJDBCUrlParm(); 

	/**
	 * @return -- JDBC User
	 */
	public String getJDBCUserParm(); 

	/**
	 * @return -- minutes between JDBC sweeper iterations
	 */
	public int getJDBCSweeperIntervalParm(); 

	/**
	 * @return -- max age limit of entries
	 */
	public int getJDBCSweeperAgeParm(); 

	/**
	 * @return -- size of pages for Segment updates
	 */
	public int getJDBCSegmentSizeParm(); 

	/**
	 * @return -- Maximum Cache size
	 */
	public int getJDBCMaxCacheParm(); 

	/**
	 * @return -- Error log for JDBC transactions
	 */
	public String getJDBCErrorLogParm(); 

	/**
	 * @return -- limited JDBC connection retry count
	 */
	public int getJDBCMaxConnRetryParm(); 

	/**
	 * @return -- limited JDBC connection retry delay
	 */
	public int getJDBCConnRetryIntervalParm(); 

	/**
	 * @return -- JDBC props
	 */
	public IData getJDBCVendorPropsParm(); 

	/**
	 * @return -- consistency check parm
	 */
	public String getConsistencyCheckParmParm(); 

	/**
	 * @return -- attempt repair parm
	 */
	public boolean getAttemptRepairParmParm(); 

	/**
	 * @return -- available index count
	 */
	public int getAvailIndexCnt(); 
	/**
	 * @return -- available data space
	 */
	public long getAvailDataSpace(); 

	/**
	 * @return -- current count of data extents
	 */
	public int getCurrentDataExtents(); 

	/**
	 * @return -- current count of index extents
	 */
	public int getCurrentIndexExtents(); 

	/**
	 * @return -- session timeout parm
	 */
	public int getSessionTimeoutParm(); 

	/**
	 * @return -- repository server log file parm
	 */
	public String getRepoLogFileParm(); 

	/**
	 * @return -- persist store parm
	 */
	public String getPersistStoreParm(); 

	/**
	 * @return -- mode parm
	 */
	public String getModeParm(); 

	/**
	 * @param logFile -- repository server log file parm
	 */
	public void setRepoLogFile(String logFile); 

	/**
	 * @param timeout -- session timeout parm
	 */
	public void setSessionTimeoutParm(int timeout); 

	/**
	 * shutdown the repository server
	 */
	public void shutdown();

	/**
	 * @param extents -- set max allowable data extents
	 */
	public void setMaxDataExtents(int extents);

	/**
	 * @param extents -- set max allowable index extents
	 */
	public void setMaxIndexExtents(int extents); 
	
	/**
	 * @param percent -- data free threshold percent for entry to backing store
	 */
	public void setDataThreshold(int percent); 
	
	/**
	 * @param percent -- index free threshold percent for entry to backing store
	 */
	public void setIndexThreshold(int percent); 
	
	/**
	 * @param cnt -- JDBC connection retry count
	 */
	public void setJDBCConnRetryCount(int cnt); 
	
	/**
	 * @param milliseconds -- JDBC connection retry interval delay
	 */
	public void setJDBCConnRetryDelay(int milliseconds); 
	
	/**
	 * @param minutes -- minutes between JDBC sweeper iterations
	 */
	public void setJDBCSweeperInterval(int minutes); 
	
	/**
	 * @param age -- JDBC maximum entry age allowed
	 */
	public void setJDBCSweeperAge(int age); 
}
