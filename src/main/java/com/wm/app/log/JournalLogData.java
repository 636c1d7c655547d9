package com.wm.app.log;

import com.wm.data.IData;
import com.wm.data.IDataFactory;

/**
 * Makes the IData that an entry is written into.
 */
public class JournalLogData
{
	/**
	 * Entries are written into the IData that IDataFactory creates.
	 */
	public static IData create() {
		return IDataFactory.create();
	}
}
