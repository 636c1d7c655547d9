/*
 * Walks the doubly linked list of elements owned by a MimePartData through its first/last fields
 * and each element's next/prev links. A null position means the cursor sits before the start:
 * next() then moves to the first element, previous() to the last, and both insert methods add at
 * the front. Key searches match by reference or equals. destroy() returns the cursor to the
 * owner's pool, from which getCursor reuses it through init.
 */
package com.wm.net.mime;

import com.wm.util.List;

/**
 * This implements a IDataCursor on a MimePartData object
 *
 */

class MimePartDataCursor implements com.wm.data.IDataCursor
{
	MimePartDataElement now;
	MimePartData data;

	MimePartDataCursor(MimePartDataElement now, MimePartData data)
	{
		init(now,data);
	}

	/**
	 * Also called on pooled cursors, so both fields are overwritten and a recycled cursor keeps no
	 * earlier position.
	 */
	void init(MimePartDataElement now, MimePartData data)
	{
		this.now = now;
		this.data = data;
	}

	public void setErrorMode(int errMode)
	{
		// not used
	}
	
	public com.wm.data.DataException getLastError()
	{
		return null;
	}
	
	public boolean hasMoreErrors()
	{
		return false;
	}
	
	public void home()
	{
		now = null;
	}

	public String getKey()
	{
		if( now == null )
			return null;
		return now.key;
	}

	public Object getValue()
	{
		if( now == null )
			return null;
		return now.value;
	}

	public void setKey(String key)
	{
		if( now == null )
			return;
		now.setKey(key);
	}

	public void setValue(Object value)
	{
		if( now == null )
			return;
		now.value = value;
	}

	/**
	 * Moves to the following element if there is one, else to the preceding one. It returns true
	 * only when a following element existed, so deleting the last element returns false and leaves
	 * the cursor on the new last element, or null if the list is now empty.
	 */
	public boolean delete()
	{
		if( now == null )
			return false;
		MimePartDataElement hold = now;
		boolean more = hold.next != null;
		if( more )
			now = hold.next;
		else
			now = hold.prev;
		hold.delete();
		return more;
	}

	public void insertBefore(String key, Object value)
	{
		if( now != null )
			now = now.insertBefore(key,value);
		else // Insert at start
		{
			now = new MimePartDataElement(data,key,value);
			now.addToFront();
		}
	}

	public void insertAfter(String key, Object value)
	{
		if( now != null )
			now = now.insertAfter(key,value);
		else // Insert at start
		{
			now = new MimePartDataElement(data,key,value);
			now.addToFront();
		}
	}

	public com.wm.data.IData insertDataBefore(String key)
	{
		com.wm.data.IData nd = MimePartData.create();
		insertBefore(key,nd);
		return nd;
	}

	public com.wm.data.IData insertDataAfter(String key)
	{
		com.wm.data.IData nd = MimePartData.create();
		insertAfter(key,nd);
		return nd;
	}

	public boolean next()
	{
		MimePartDataElement newnow;
		if( now == null ) // First time, rewind
			newnow = data.first;
		else
			newnow = now.next;
		if( newnow == null )
			return false;
		now = newnow;
		return now != null;
	}
	public boolean previous()
	{
		MimePartDataElement newnow = null;
		if( now == null ) // First time, rewind
			newnow = data.last;
		else
			newnow = now.prev;
		if( newnow == null )
			return false;
		now = newnow;
		return now != null;
	}

	public boolean next(String key)
	{
		if( now == null )
			return _next(data.first,key);
		return _next(now.next,key);
	}
	private boolean _next(MimePartDataElement walk, String key)
	{
		while( walk != null )
		{
			// A null on either side stops the search with false unless both are null. For example,
			// seeking "a" past an element with a null key returns false even if a later element
			// has "a". This also keeps equals below from running on a null key.
			if( ( key == null || walk.key == null )
			 && key != walk.key )
				return false;
			if( walk.key == key
			 || walk.key.equals(key) )
			{
				now = walk;
				return true;
			}
			walk = walk.next;
		}
		return false;
	}

	public boolean previous(String key)
	{
		if( now == null )
			return _previous(data.last,key);
		return _previous(now.prev,key);
	}
	private boolean _previous(MimePartDataElement walk, String key)
	{
		while( walk != null )
		{
			if( ( key == null || walk.key == null )
			 && key != walk.key )
				return false;
			if( walk.key == key
			 || walk.key.equals(key) )
			{
				now = walk;
				return true;
			}
			walk = walk.prev;
		}
		return false;
	}

	public boolean first()
	{
		now =  data.first;
		return now != null;
	}
	public boolean first(String key)
	{
		return _next(data.first, key);
	}

	public boolean last()
	{
		now = data.last;
		return now != null;
	}
	public boolean last(String key)
	{
		return _previous(data.last, key);
	}

	public void destroy()
	{
		// The pool field is transient, so it may be null here. A cursor already in the pool is not
		// added twice.
		if( data.oldCursors == null )
			data.oldCursors = new List();
		else if( data.oldCursors.contains(this) )
			return;
		now = null;
		data.oldCursors.addElement(this);
	}

	public boolean hasMoreData()
	{
		if( now == null )
		{
			if( data.first != null )
				return true;
			return false;
		}
		return now.next != null;
	}

	public com.wm.data.IDataCursor getCursorClone()
	{
		// The clone starts at the same position but is a new, separate cursor.
		return new MimePartDataCursor(this.now,this.data);
	}

	public String toString()
	{
		if( now == null )
			return "IDataCursor:null";
		return "IDataCursor:"+now.key;
	}
}
