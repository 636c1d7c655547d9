/*
 * Holds one real path and converts it to and from IData under the key "realpath", so that the link
 * can travel as portable data.
 */
package com.wm.app.repov4.server;

import com.wm.app.repov4.util.RepoBasicData;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataPortable;

public class RepoSymbolicLink implements IDataPortable
{
	private String _realPath = null;
	
	public RepoSymbolicLink()
	{
	}
	
	public RepoSymbolicLink(String path)
	{
		_realPath = path;
	}

	public String getRealPath()
	{
		return _realPath;
	}

	public void setFromData(IData data)
	{
		IDataCursor cursor = data.getCursor();
		
		// Without a "realpath" key the current path is kept; a value that is present is cast to
		// String.
		if (cursor.first("realpath"))
		{
			_realPath = (String)cursor.getValue();
		}
		
		cursor.destroy();
	}

	public IData getAsData()
	{
		IData data = RepoBasicData.create();
		IDataCursor cursor = data.getCursor();
		cursor.insertAfter("realpath", _realPath);
		cursor.destroy();
		return data;
	}
	
}
