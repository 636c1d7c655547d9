package com.wm.util.data;

import com.wm.data.DataException;
import com.wm.data.IData;
import com.wm.data.IDataSharedCursor;

/**
 * The shared cursor of a TxnData. Beside the IDataSharedCursor calls it has
 * inserts that are not kept in the backing store (the "volatile" ones) and an
 * error mode.
 */
public interface ITxnDataCursor extends IDataSharedCursor
{
	public void setErrorMode(int mode);

	public DataException getLastError();

	public boolean hasMoreErrors();

	public void insertBeforeVolatile(String key, Object value) throws DataException;

	public void insertAfterVolatile(String key, Object value) throws DataException;

	public IData insertDataBeforeVolatile(String key) throws DataException;

	public IData insertDataAfterVolatile(String key) throws DataException;
}
