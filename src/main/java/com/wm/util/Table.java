/*
 * Holds a named grid whose rows are Object arrays matched by position to the column-name array,
 * and converts rows to and from keyed records. The Values methods (addRow, updateRow, insertRow,
 * getRow) and the IData list methods (putItemAt, getItemAt, getItems) all map between a record and
 * a row by walking cols, so cols must be set before any of them runs. getIData/setIData and
 * getValue/setValue expose the same four fields, name, rows, cols and sizes, for serialization.
 * The setters also accept a "data" array of Values, which rebuilds rows.
 */
package com.wm.util;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataPortable;
import com.wm.data.IDataUtil;
import com.wm.util.coder.Codable;
import com.wm.util.pluggable.WmIDataList;
import com.wm.util.pluggable.WmIndexException;
import com.wm.util.pluggable.resources.PluggableExceptionBundle;

import java.util.Vector;

//--------------------------------------------------
// class Table - named columns with rows of data
//--------------------------------------------------
public final class Table implements Codable, IDataPortable, WmIDataList
{
	// table name (optional)
	public String name;
	
	// table column names
	public String[] cols;	
	
	// table column perferred sizes
	public String[] sizes;
	
	// table row data
	public Vector rows = new Vector();
	
	//-----------------------------
	// constructor - default
	//-----------------------------
	public Table()
	{		
	}
	
	//-----------------------------
	// constructor - columns
	//-----------------------------
	public Table(String[] cols)
	{	
		this.cols = cols;
	}

	//-----------------------------
	// constructor - name,columns
	//-----------------------------
	public Table(String name, String[] cols)
	{	
		this(cols);
		this.name = name;
	}
	
	//-----------------------------
	// constructor - name,columns,sizes
	//-----------------------------
	public Table(String name, String[] cols, String[] sizes)
	{	
		this(name,cols);
		this.sizes = sizes;
	}
	
	//-----------------------------
	// addRow(values)
	//-----------------------------
	public void addRow(Values v)
	{
		if( v == null )
			return;
			
		// createRow copies only the values whose keys match a column name, so extra keys in v are
		// dropped and missing ones stay null.
		Object[] row = createRow(v);
		rows.add(row);
	}
	
	//-----------------------------
	// addRow(object[])
	//-----------------------------
	public void addRow(Object[] o)
	{
		// The array is stored as given, with no check against cols; getRow and getItemAt read
		// row[j] for every column, so a row shorter than cols makes them throw.
		if( o == null )
			return;
		rows.add(o);
	}		
	
	//-----------------------------
	// deleteRow(row)
	//-----------------------------
	public void deleteRow(int idx)
	{
		// Vector.remove shifts later rows down one index, and an index out of range throws
		// ArrayIndexOutOfBoundsException.
		rows.remove(idx);
	}	
	
	//----------------------------------------
	// updateRow(row,values)
	//----------------------------------------
	public void updateRow(int idx, Values v)
	{
		if( v == null )
			return;			

		Object[] row = createRow(v);
		// Replaces the whole row at idx, so a column absent from v becomes null rather than
		// keeping its old value.
		rows.set(idx,row);
	}	
	
	//----------------------------------------
	// insertRow(row,values)
	//----------------------------------------
	public void insertRow(int idx, Values v)
	{
		if( v == null )
			return;			

		Object[] row = createRow(v);
		// The row at idx and every later row shift up by one; an idx equal to the row count
		// appends.
		rows.add(idx,row);
	}
	
	//----------------------------------------
	// getColumnNames()
	//----------------------------------------
	public String[] getColumnNames()
	{
		return cols;
	}
	
	//----------------------------------------
	// getRow(idx)
	//----------------------------------------
	public Values getRow(int idx)
	{
		// Builds a fresh Values keyed by column name; for cols {"a","b"} and row {1,null}, the
		// result maps a to 1 and b to null.
		Object[] row = (Object[])rows.get(idx);
		Values vrow = new Values();
		for( int j = 0 ; j < cols.length ; j++ )
		{
			vrow.put(cols[j],row[j]);
		}		
		return vrow;		
	}
	
	//----------------------------------------
	// getValues()
	//----------------------------------------
	public Values[] getValues()
	{
		int len = rows.size();
		Values[] result = new Values[len];
		for( int i = 0 ; i < len ; i++ )
			result[i] = getRow(i);
		return result;		
	}
	
	//----------------------------------------
	// toValues()
	//----------------------------------------
	public Values toValues()
	{
		// Row data goes under "data" as a Values array, not under "rows" as in getIData; setValue
		// and setIData accept either key.
		Values result = new Values();
		result.put("name",name);
		result.put("data",getValues());
		result.put("cols",cols);
		result.put("sizes",sizes);
		return result;
	}
	
	//----------------------------------------
	// appendRows(v)
	//----------------------------------------
	public void appendRows(Values[] v)
	{
		if( v == null )
			return;
		
		// addRow skips null entries, so the row count can grow by less than v.length.
		for( int i = 0 ; i < v.length ; i++ )
			addRow(v[i]);
	}			
	
	//----------------------------------------
	// setRows(v)
	//----------------------------------------
	public void setRows(Values[] v)
	{
		// A new Vector replaces the old one instead of clearing it, so a Vector obtained earlier
		// from getValue("rows") or getIData keeps the old rows.
		rows = new Vector();
		appendRows(v);
	}
	
	//----------------------------------------
	// getRowCount()
	//----------------------------------------
	public int getRowCount()
	{
		return rows.size();
	}
	
	//----------------------------------------
	// createRow(values)
	//----------------------------------------	
	private Object[] createRow(Values v)
	{
		// Needs cols to be set, and the row length always equals the column count.
		int len = cols.length;
		Object[] row = new Object[len];
		for( int i = 0 ; i < len ; i++ )
		{
			Object o = v.get(cols[i]);
			if( o!=null )
				row[i] = o;
		}
		
		return row;
	}	
	
	//----------------------------------------
	// createRow(idata)
	//----------------------------------------	
	private Object[] createRow(IData v)
	{
		int len = cols.length;
		Object[] row = new Object[len];
		IDataCursor idc = v.getCursor();
		for( int i = 0 ; i < len ; i++ )
		{
			// Uses first(key) for each column, so only the first entry of a repeated key is taken.
			if( idc.first(cols[i]) )
				row[i] = idc.getValue();
		}
		idc.destroy();
		
		return row;
	}
	
	//----------------------------------------
	// toString()
	//----------------------------------------	
	public String toString()
	{
		// Output looks like "com.wm.util.Table t (a, b) 3 rows"; a null name prints as "null", and
		// when rows is null the closing parenthesis is not written.
		StringBuilder sb = new StringBuilder(29);
		sb.append("com.wm.util.Table " + name + " (");
		if( cols != null )
		{
			int i = 0;
			while( i < cols.length )
			{
				sb.append(cols[i]);
				if( i!= cols.length - 1 )
					sb.append(", ");
				i++;
			}
		}
		if( rows != null )
			sb.append(") " + rows.size() + " rows");
			
		return sb.toString();
	}

	//----------------------------------------
	// getIData
	//----------------------------------------		
	public IData getIData() {
		IData id = IDataFactory.create();
		IDataCursor result = id.getCursor();
		// Each insertAfter lands after the previous entry, which keeps the key order name, rows,
		// cols, sizes; rows is stored as the live Vector of Object arrays.
		result.last();
		result.insertAfter("name",name);
		result.insertAfter("rows",rows);
		result.insertAfter("cols",cols);
		result.insertAfter("sizes",sizes);
		result.destroy();
		return id;		
	}

	//----------------------------------------
	// setIData
	//----------------------------------------
	public void setIData(IData id) {
		IDataCursor result = id.getCursor();
		// Each key is read only if present, so an absent key leaves the current field unchanged.
		if( result.first("name") )
			name = IDataUtil.getString(result);
		if( result.first("cols") )
			cols = IDataUtil.getStringArray(result);
		if( result.first("sizes") )
			sizes = IDataUtil.getStringArray(result);
		// "rows" wins: when both "rows" and "data" are present, "data" is ignored.
		if(result.first("rows") )
			rows = (Vector)result.getValue();
		else if( result.first("data") )
		{
			Values[] data = (Values[])result.getValue();
			for( int i = 0 ; i < data.length ; i++ )
				setRows(data);
		}
		result.destroy();
	}

	//----------------------------------------
	// getValue
	//----------------------------------------	
	public Object getValue(String key) {
		// Keys match exactly and case-sensitively; an unknown key returns null, and a null key
		// throws NullPointerException.
		if( key.equals("cols") )
			return cols;
		else if( key.equals("rows") )
			return rows;
		else if( key.equals("name") )
			return name;
		else if( key.equals("sizes") )
			return sizes;			
		return null;
	}

	//----------------------------------------
	// setValue
	//----------------------------------------
	public void setValue(String key, Object value) {
		// Unknown keys are ignored; each cast throws ClassCastException if the value has the wrong
		// type.
		if( key.equals("cols") )
			cols = (String[])value;
		else if( key.equals("rows") )
			rows = (Vector)value;
		else if( key.equals("name") )
			name = (String)value;
		else if( key.equals("sizes") )
			sizes = (String[])value;
		else if( key.equals("data") )
		{
			// "data" is accepted here and in setIData but is not listed by getValueKeys; the rows
			// are rebuilt through setRows.
			Values[] data = (Values[])value;
			for( int i = 0 ; i < data.length ; i++ )
				setRows(data);
		}
		
	}

	//----------------------------------------
	// getValueKeys
	//----------------------------------------	
	public String[] getValueKeys() {
		String[] s = {"cols","rows","name","sizes"};
		return s;
	}

	//----------------------------------------
	// getPluggableType
	//----------------------------------------
	@SuppressWarnings("rawtypes")
	public Class getPluggableType() {
		return null;
	}

	//----------------------------------------
	// getBaseType
	//----------------------------------------	
	@SuppressWarnings("rawtypes")
	public Class getBaseType() {
		return getClass();
	}

	//----------------------------------------
	// getDimension
	//----------------------------------------		
	public int getDimension() {
		// Presents the table as a one-dimensional list in which each item is one row.
		return 1;
	}

	//----------------------------------------
	// getType
	//----------------------------------------	
	@SuppressWarnings("rawtypes")
	public Class getType() {
		return null;
	}

	//----------------------------------------
	// putItemAt
	//----------------------------------------	
	public void putItemAt(IData ival, int idx)
			throws WmIndexException {
		// A null item returns before the index is checked, so putItemAt(null, -1) does not throw.
		if( ival == null )
			return;

		Object[] row = createRow(ival);
		if( idx < 0 )
		{
			String[] subs = {Integer.toString(idx),Integer.toString(rows.size())};
			throw new WmIndexException(PluggableExceptionBundle.class,
							PluggableExceptionBundle.TABLE_INDEX,
							"",subs);
		}
		// An index at or past the end appends rather than padding: with 3 rows, idx 10 lands at
		// index 3.
		if( idx >= rows.size() )
			rows.add(row);
		else
			rows.set(idx,row);		
	}

	//----------------------------------------
	// getItemAt
	//----------------------------------------
	public IData getItemAt(int idx) throws WmIndexException {
		// The valid range is 0 to size-1; the exception carries the index and the current size as
		// message substitutions.
		if( idx < 0 || idx >= rows.size() )
		{
			String[] subs = {Integer.toString(idx),Integer.toString(rows.size())};
			throw new WmIndexException(PluggableExceptionBundle.class,
							PluggableExceptionBundle.TABLE_INDEX,
							"",subs);
		}			
		Object[] row = (Object[])rows.get(idx);
		IData vrow = IDataFactory.create();
		IDataCursor idc = vrow.getCursor();
		// Inserting each column after the previous one keeps the keys in column order.
		for( int j = 0 ; j < cols.length ; j++ )
		{
			idc.insertAfter(cols[j],row[j]);
		}		
		idc.destroy();
		return vrow;		
	}

	//----------------------------------------
	// putItems
	//----------------------------------------
	public void putItems(IData[] iarr) {
		try
		{
			// Item i goes to index i, so existing rows 0 to n-1 are overwritten, later rows stay,
			// and a null item leaves its row unchanged; a null array throws NullPointerException.
			for( int i = 0 ; i < iarr.length ; i++ )
				putItemAt(iarr[i],i);
		}
		catch( WmIndexException wme ) {}
	}

	//----------------------------------------
	// getItems
	//----------------------------------------	
	public IData[] getItems() {
		int len = rows.size();
		IData[] result = new IData[len];
		try
		{
			// Every index here is in range, so getItemAt does not throw and every slot is filled.
			for( int i = 0 ; i < len ; i++ )
				result[i] = getItemAt(i);
		}
		catch( WmIndexException wme ) {}
		return result;		
	}

	//----------------------------------------
	// deleteItemAt
	//----------------------------------------	
	public void deleteItemAt(int idx)
			throws WmIndexException {
		if( idx < 0 || idx >= rows.size() )
		{
			String[] subs = {Integer.toString(idx),Integer.toString(rows.size())};
			throw new WmIndexException(PluggableExceptionBundle.class,
							PluggableExceptionBundle.TABLE_INDEX,
							"",subs);
		}
		rows.remove(idx);		
	}

	//----------------------------------------
	// getSize
	//----------------------------------------	
	public int getSize() {
		return rows.size();
	}

	//----------------------------------------
	// getAsData
	//----------------------------------------	
	public IData getAsData() {
		// Delegates so that the list interface and IDataPortable produce the same form.
		return getIData();
	}

	//----------------------------------------
	// setFromData
	//----------------------------------------
	public void setFromData(IData data) {
		setIData(data);
	}

}
