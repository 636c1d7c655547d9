/*
 * Concrete in-memory IData built on MemData. It adds a static create method, the three decorated
 * cursor kinds, a shallow copy and a readable toString. The cursor getters wrap this object's
 * plain cursor in HashCursor, IndexCursor or TreeCursor. While toString runs it sets a flag, so a
 * document reached again inside its own contents prints a marker instead of recursing forever.
 */
package com.wm.data;

import com.wm.data.resources.BasicDataBundle;
import com.wm.util.coder.IDataCodable;
import com.wm.util.data.MemData;

import java.io.Serializable;
import java.util.ResourceBundle;

/**
 * Implements <code>MemData</code>.
 */
public class ISMemDataImpl extends MemData implements Serializable
{
	/**
	 * A fixed id keeps serialized instances readable for as long as it is unchanged.
	 */
	static final long serialVersionUID = 932528005360284573L;
	/**
	 * bundle
	 */
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.wm.data.resources.BasicDataBundle");
	/**
	 * set while toString is running, to detect recursion
	 */
	protected transient boolean recursed = false;
	/**
	 * Constructor
	 */
	public ISMemDataImpl()
	{
	}
	/**
	 * create
	 * @return
	 */
	public static IData create()
	{
		// IDataUtil.clone, for non-Cloneable classes, looks up a public static create method like
		// this one by reflection.
		return new ISMemDataImpl();
	}
	/**
	 * newInstance
	 * @return
	 */
	public MemData newInstance()
	{
		return new ISMemDataImpl();
	}
	/**
	 * getHashCursor
	 * @return
	 */
	public IDataHashCursor getHashCursor()
	{
		return HashCursor.create(getCursor());
	}
	/**
	 * getIndexCursor
	 * @return
	 */
	public IDataIndexCursor getIndexCursor() 
	{
		// IndexCursor.create walks the whole cursor once to count entries and then homes it, so
		// this costs time proportional to the entry count.
		return IndexCursor.create(getCursor());
	}
	/**
	 * getTreeCursor
	 * @return
	 */
	public IDataTreeCursor getTreeCursor() 
	{
		return TreeCursor.create(getCursor());
	}	
    /**
     * Returns a copy of this object.
     *
     * @return A copy of this object.
     */
	public IData copy()
    {
        // The copy is shallow: nested values are shared with this object, not copied.
        IData copy = new ISMemDataImpl();
        
    	IDataCursor dcThis = getCursor();
    	IDataCursor dcCopy = copy.getCursor();
                
    	while (dcThis.next() == true)
    	{
    		dcCopy.insertAfter(dcThis.getKey(), dcThis.getValue());
    	}
            
        return copy;
    }
    /**
     * toString
     * return String
     */
	public String toString()
    {
        // The flag belongs to this instance, so it trips when this same document is printed again
        // from inside its own contents.
        if (recursed == true)   // already being printed; avoid an infinite loop
        {
            String recursedMsg = bundle.getString(BasicDataBundle.BASIC_DATA_OBJECT_RECURSED);
            return ( " >>> " + recursedMsg + " <<< ");

        }
        
        recursed = true;
    	IDataCursor dc = getCursor();
    	StringBuilder sb= new StringBuilder();

        sb.append(">>>BasicData:");
        
    	while (dc.next() == true)
    	{
            sb.append(dc.getKey());
            sb.append('=');
            Object obj = dc.getValue();
            // Array elements print as [index]value joined by commas, so an array {x,y} prints as
            // [0]x,[1]y.
            if (obj instanceof Object[])
            {
                Object [] arr = (Object [])obj;
                StringBuilder ab = new StringBuilder();
                for (int j=0;j<arr.length;j++)
                {
                    ab.append( '[' );
                    ab.append( Integer.toString(j) );
                    ab.append( ']' );
            		ab.append( idataObject(arr[j]) );
                    ab.append( (j < arr.length - 1)? Character.valueOf(',') : "" );
                }
                obj = ab.toString();
            }
            sb.append(idataObject(obj));
            if (dc.hasMoreData() == true)
                sb.append(',');
    	}
        
        sb.append("<<<");
        // Cleared so that later calls print the full contents again.
        recursed = false;
        return sb.toString();
    }
    /**
     * idataObject
     * @param value
     * @return
     */
    private Object idataObject(Object value)
    {
        if (value instanceof IData) return value;    //speed up the most common case here
        // Codable and portable values are replaced by their IData form so they print as documents.
        if( value instanceof IDataCodable ) //NOSONAR
		{
            value = ((IDataCodable)value).getIData();    //don't serialize just return getIData
        }
        else if( value instanceof IDataPortable ) //NOSONAR
		{
			value = ((IDataPortable)value).getAsData();
        }

        return value;
    }
}
