/*
 * Finds the WmIDataList objects that sit under an IData along a path, and later writes current
 * contents back into them. The array form of findTable walks the path items through nested IData
 * until a step yields something else. If that step yields an IData[], it saves the list stored
 * under that item at the step's index. recoverTable repeats the same walk and, at that step, loads
 * the current IData[] into the saved list and stores the list back under the item.
 */
package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataIndexCursor;
import com.wm.lang.ns.WmPathItem;
import com.wm.util.pluggable.WmIDataList;

public class TableUtil
{
	/**
	 * Returns the WmIDataList under pathItem only when the path itself resolves to an IData[]. Any
	 * other resolved value, a complex path or an unknown path type gives null.
	 */
	public static WmIDataList findTable(IData parent, WmPathItem pathItem, boolean bestEffort, IData origPipe)
	{
		Object value = null;
    
		if ((parent == null) || (pathItem == null)) {
			return null;
		}

		value = IDataWmPathProcessor.get(parent, pathItem, bestEffort, origPipe);

    
		if (!(value instanceof IData[])) 
		{
			return null;
		}

		value = null;
    
		// A name path takes the first entry with that name that is a WmIDataList, skipping earlier
		// same-named entries of other types.
		if (pathItem.getPathType() == WmPathItem.PATH_NAME) 
		{
			IDataCursor cursor = parent.getCursor();
      
			String name = pathItem.getName();
      
			boolean done = false;
      
			if (cursor.first(name)) {
				value = cursor.getValue();
				if ((value instanceof WmIDataList)) {
					done = true;
				}
			}
      
			// the first entry with this name is not a table; look at the following duplicates
			if (!done)
			{
				do {
					if (!cursor.next(name)) {
						break;
					}
					if ((cursor.getValue() instanceof WmIDataList))
					{
						value = cursor.getValue();
						done = true;
						break;
					}
				} while (true);
			}
      
			cursor.destroy();
      
			if (done) {
				return (WmIDataList)value;
			}
			return null;
		}
		if (pathItem.getPathType() == WmPathItem.PATH_POSITION)
		{
			if (pathItem.getPosition() < 0) {
				return null;
			}
      
			IDataIndexCursor cursor = parent.getIndexCursor();
      
			if (cursor.seek(pathItem.getPosition())) {
				value = cursor.getValue();
			}
      
			cursor.destroy();
      
			if ((value instanceof WmIDataList)) {
				return (WmIDataList)value;
			}
			return null;
		}
		// A combo path moves forward position+1 times over entries with that name, so position 1
		// picks the second such entry. Too few entries gives null.
		if (pathItem.getPathType() == WmPathItem.PATH_COMBO)
		{
			if (pathItem.getPosition() < 0) {
				return null;
			}
      
			IDataCursor cursor = parent.getCursor();
      
			String name = pathItem.getName();
			int position = pathItem.getPosition();
      
			boolean find = true;
      
			for (int i = 0; i <= position; i++) 
			{
				if (!cursor.next(name))
				{
					find = false;
					break;
				}
			}
      
			if (find) {
				value = cursor.getValue();
			}
			cursor.destroy();
      
			if ((value instanceof WmIDataList)) {
				return (WmIDataList)value;
			}
			return null;
		}
		if (pathItem.getPathType() == WmPathItem.PATH_COMPLEX)
		{
			return null;
		}
    
		return null;
	}
  
	public static WmIDataList[] findTable(IData parent, String scope, IData origPipe)
	{
		MapWmPathInfo path = MapWmPathInfo.create(scope);
		if (path == null) {
			return null;
		}
		return findTable(parent, path.getPathItems(), origPipe);
	}
  
	/**
	 * The result is as long as pathInfo, and at most one slot is filled: the step where the walk
	 * left IData. A path that stays in IData at every step returns all nulls.
	 */
	public static WmIDataList[] findTable(IData parent, WmPathItem[] pathInfo, IData origPipe)
	{
		if ((parent == null) || (pathInfo == null) || (pathInfo.length == 0)) {
			return null;
		}
		WmIDataList[] find = new WmIDataList[pathInfo.length];
		for (int i = 0; i < pathInfo.length; i++) {
			Object value = IDataWmPathProcessor.get(parent, pathInfo[i], origPipe);
			if ((value instanceof IData)) {
				parent = (IData)value;
			} else {
				if ((value instanceof IData[])) {
					find[i] = findTable(parent, pathInfo[i], true, origPipe);
				}
				return find;
			}
		}
		return find;
	}
  
	public static void recoverTable(IData parent, String scope, WmIDataList[] find)
	{
		MapWmPathInfo path = MapWmPathInfo.create(scope);
		if (path == null) {
			return;
		}
		recoverTable(parent, path.getPathItems(), find);
	}
  
	public static void recoverTable(IData parent, WmPathItem[] items, WmIDataList[] find)
	{
		recoverTable(parent, items, find, parent);
	}
  
	/**
	 * The loop runs over find.length, so items needs at least that many entries. The walk stops at
	 * the first non-IData step and writes back only if that step is an IData[] with a saved list.
	 */
	public static void recoverTable(IData parent, WmPathItem[] items, WmIDataList[] find, IData origPipe)
	{
		if ((parent == null) || (items == null) || (find == null)) {
			return;
		}
		for (int i = 0; i < find.length; i++)
		{
			Object value = IDataWmPathProcessor.get(parent, items[i], origPipe);
      
			if ((value instanceof IData)) {
				parent = (IData)value;
			} else {
				if (((value instanceof IData[])) && (find[i] != null))
				{
					find[i].putItems((IData[])value);
					IDataWmPathProcessor.put(parent, find[i], items[i], origPipe);
				}

				break;
			}
		}
	}
}
