package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.util.Table;
import com.wm.util.Values;
import com.wm.util.pluggable.WmIDataList;

import java.util.IdentityHashMap;
import java.util.Map;

public class MapUtil {

	
	/**
	 * Clones data; strings are shared, arrays and documents are copied.
	 * @param data
	 * @return the clones of data, basics IData
	 */
	public static Object cloneData(Object data)
	{
      if (data == null)
			return null;

		if (data instanceof String[][])
		{
			String[][] table = (String[][])data;
			// An empty table is returned as a new empty table rather than as the same array.
			if (table.length == 0)
			{
				return new String[0][0];        		
			} else {
				String[][] clone = new String[table.length][];
				for(int i = 0; i < table.length; i++)
				{
					clone[i] = new String[table[i].length];
					for (int j = 0; j < table[i].length; j++)
						clone[i][j] = table[i][j];
				}
				return clone;
			}
		} else if (data instanceof String[]) {
			String[] list = (String[])data;
			String[] clone = new String[list.length];
			for (int i = 0; i < list.length; i++)
				clone[i] = list[i];
			return clone;
		} else if (data instanceof String) {
			return data;
		} else if (data instanceof Values) {
        // cloned as Values, values are cloned recursively
			Values values = (Values)data;
			String[] keys = values.getValueKeys();
			if (keys == null || keys.length == 0) {
				return values.clone();
			} else {
				// create a new Values sized for the existing entries and populate it
				int i = values.size();
				// The capacity is size plus about half again, for example 7 entries give 7 + 4 =
				// 11.
				Values clone =  new Values( i + ((i + 1) >> 1));
				for (i = 0; i < keys.length; i++) {
					clone.put(keys[i], cloneData(values.get(keys[i])));
				}
				return clone;
			}
		} else if (data instanceof WmIDataList) {
			// A WmIDataList is cloned as its item array, so the caller receives an array and not a
			// WmIDataList.
			return cloneData(((WmIDataList)data).getItems());
		} else if (data instanceof IData) {
			return IDataUtil.clone((IData)data);
		} else if (data instanceof Object[]) {
			Object[] list = (Object[])data;
			Object[] clone = null;
         try
         {
            // check for polymorphc Object[] types
            clone = (Object[])java.lang.reflect.Array.newInstance(data.getClass().getComponentType(), list.length);
				
         }
         catch (Exception e)
         {
            clone = new Object[list.length];
         }

			for (int i = 0; i < clone.length; i++)
				clone[i] = cloneData(list[i]);
			
			return clone;
		}

		// Other objects are returned uncloned and are shared with the caller.
		return data;
	}

	/**
	 * Deep-clones an IData object.
	 * @param data The IData object to clone.
	 * @return The cloned IData object.
	 */
	public static IData cloneIDataObject(IData data) {
		Map<IData, IData>visitedIdataMap = new IdentityHashMap<IData, IData>();
		return cloneIDataObject1(data, visitedIdataMap);
	}

	/**
	 * Deep-clones an IData object.
	 * @param data The IData object to clone.
	 * @param visitedIdataMap Map that contain info about IData objects that are already cloned
	 * @return The cloned IData object.
	 */
	private static IData cloneIDataObject1(IData data, Map<IData, IData>visitedIdataMap) {
		// The identity map holds only documents on the current recursion path, so a cycle links
		// back to its clone instead of recursing forever.
		IData visitedIdata = visitedIdataMap.get(data);
		if(visitedIdata != null) {
			return visitedIdata;
		}

		IData clone = IDataUtil.clone(data);
		visitedIdataMap.put(data, clone);

		IDataCursor cursor = clone.getCursor();

		while (cursor.next())
		{
			Object value = cursor.getValue();
			if (value instanceof IData) {
				// Nested documents are replaced inside the shallow clone, so the original is never
				// changed.
				cursor.setValue(cloneIDataObject1((IData)value, visitedIdataMap));
			}
			else if ( value instanceof Object[] )
			{
				Object[] old = (Object[])value;
				Object[] obj = null;
				try
				{
					obj = (Object[])java.lang.reflect.Array.newInstance(value.getClass().getComponentType(), old.length);
				}
				catch (Exception e)
				{
					obj = new Object[old.length];
				}

				boolean isCloned=false;
				for ( int i=0; i < old.length; i++ )
				{
					if ( old[i] instanceof IData )
					{
						obj[i] = cloneIDataObject1((IData)old[i], visitedIdataMap);
						isCloned = true;
					}
					else
					{
						obj[i] = old[i];
					}
				}

				// An array is replaced only when it contained documents; arrays without documents
				// stay shared with the original.
				if ( isCloned )
					cursor.setValue(obj);
			}
		}

		cursor.destroy();

		// Removing the entry on the way out means a document reached twice through separate
		// branches is cloned twice; only documents on the current path are reused.
		visitedIdataMap.remove(data);
		return clone;
	}

	/**
	 * Returns the data type of a value: 1 for strings, 2 for documents, 3 for other objects.
	 * 
	 * @param o
	 * @return the data type
	 */
	public static int getType(Object o) {
		if (o instanceof String) {
			return 1;
		} else if (o instanceof String[]) {
			return 1;
		} else if (o instanceof String[][]) {
			return 1;
		} else if (o instanceof IData || o instanceof IData[]
				|| o instanceof WmIDataList) {
			// WmIDataList counts as a document, because cloneData turns it into its item array.
			return 2;
		} else
			return 3;
	}

	public static Values cloneValuesObject(Values data) {		
		int i = data.size();
		Values clone =  new Values( i + ((i + 1) >> 1));
		
		String[] keys = data.getValueKeys();
		
		// A Values object with no keys gives an empty clone, never the same instance.
		if (keys == null || keys.length == 0)		
			return clone;		
		
		for(i = 0; i < keys.length; i++) {
			Object obj = data.get(keys[i]);
			if (obj instanceof Values)
				clone.put(keys[i], cloneValuesObject((Values)obj));	
			else if (obj instanceof Values[] || obj instanceof Table)
			{
				// A Table is flattened to its Values rows, so the clone stores a Values[] instead
				// of a Table.
				Values[] list = obj instanceof Values[]	?	
			    ((Values[])obj) : ((Table)obj).getValues() ;
			        
			    Values[] listClone = new Values[list.length];
			    for (int j = 0; j < list.length; j++)
			    	listClone[j] = list[j] == null ? null : cloneValuesObject(list[j]);
			    clone.put(keys[i], listClone);
			} else
				clone.put(keys[i], obj);			
		}			
		
		return clone;
	}
}
