package com.wm.data;

/**
 * IndexCursor - IDataCursor wrapper to add an index methods to IData object being traversed.  
 */
public class IndexCursor extends DataCursorWrapper implements IDataIndexCursor {
	/**
	 * index -1 means positioned before the first entry. count is kept up to date by each insert
	 * and delete, not recounted.
	 */
	int index = -1;
    int count = 0;
    
	/**
	 * Counting walks every entry once. home() then goes back to before the first entry, which
	 * matches index -1.
	 */
	private IndexCursor( IDataCursor cursor )
    {
        super(cursor);
        
        //need to count the elements
		while (cursor.next())
            ++count;
		
        // restore cursor; cannot assume beginning of cursor contents
        cursor.home();
	}
	
    public boolean delete() 
    {
        if (count < 0) 
            return false;
        // Deleting the last entry moves the position back by one.
        if (!hasMoreData())
            index--;
        count--;
        return super.delete();
    }
    
	public void insertBefore(String key, Object value)
    {
        ++count;
        if ( index < 0 )
			index = 0;
        super.insertBefore(key, value);
    }
    
	public void insertAfter(String key, Object value)
    {
        ++index;
        ++count;
        super.insertAfter(key, value);
    }

	public IData insertDataBefore(String key)
    {
        ++count;
        if ( index < 0 )
			index = 0;
        return super.insertDataBefore(key);
    }
    
	public IData insertDataAfter(String key)
    {
        ++count;
        ++index;
        return super.insertDataAfter(key);
    }
    
	public boolean next() 
    {
        boolean b = super.next();
        if (b) ++index;
        return b;
    }
    
	public boolean previous() 
    {
        boolean b = super.previous();
        if (b) --index;
        return b;
    }
    
	public boolean first() 
    {
        boolean b = super.first();
        // If first() lands on a null key, index stays -1.
        if (b) index = (getKey() != null) ? 0 : -1;
        return b;
    }
	
	public boolean last() 
    {
        boolean b = super.last();
        if (b) index = count-1;
        return b;
        
    }
	
	public IDataCursor getCursorClone() 
    {
        // The new cursor recounts in its constructor, then takes this cursor's count and seeks to its index.
        IndexCursor c = new IndexCursor(super.getCursorClone());
        c.count = count;
        c.seek(index);
        return c;
	}
	
	/**
	 * Steps one entry at a time. Going from index 1 to 4 takes three next() calls.
	 */
	public boolean seek(int idx) 
    {
		// invalid index, invalid state, no entries in cursor
		if (idx >= count || idx < 0 || count <= 0)
			return false;
        //determine which direction to seek
        if (idx > index)
            while (idx > index)
                next();
        else
            while (idx < index)
                previous();
                
		return true;
	}
    
    public int count()
    {
        return count;
    }
    
    public static IDataIndexCursor create(IDataCursor cursor)
    {
        return new IndexCursor(cursor);
    }
}
