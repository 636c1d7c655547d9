package com.wm.util.data;

import com.wm.data.IDataSharedCursor;

/**
 * The shared cursor of a TxnData.
 */
public interface ITxnDataCursor extends IDataSharedCursor
{
}
