package com.wm.data;

import com.wm.data.resources.BasicDataBundle;
import com.wm.util.List;
import com.wm.util.coder.IDataCodable;

import java.io.Serializable;
import java.util.ResourceBundle;

/**
 * Default implementation of IData and supporting classes.
 */
public class BasicData implements IData, Serializable
{
    /** @see java.io.Serializable */
    static final long serialVersionUID = 932528005360284573L;




    /**
     * Messages for toString come from this bundle, loaded once per class.
     */
    static ResourceBundle bundle;
    static
    {
        bundle = ResourceBundle.getBundle(BasicDataBundle.class.getName());
    }

    /*=======================================================================
      ===  Constants
      =====================================================================*/

    final int version = 1;

    /*=======================================================================
      ===  Private Data
      =====================================================================*/

    DataElement first;
    DataElement last;
    int size;
    /**
     * Pools of reusable cursors; they are transient, so after deserialization they are null and
     * the null checks below skip the pool.
     */
    transient List oldCursors = new com.wm.util.List();
    transient List oldHashCursors = new com.wm.util.List();
    private transient boolean recurse_flag = false;


    
    /*=======================================================================
      ===  Public Methods
      =====================================================================*/

    /**
     * Get a cursor to iterate through this data.
     *
     * @see com.wm.data.IData#getCursor()
     */
    public IDataCursor getCursor()
    {
        // Public cursors come from the old-cursor pool, not the DataCursor pool.
        return getOldCursor(null);
    }

    private IDataCursor getNewCursor()
    {
        return getCursor(null);
    }

    private IDataCursor getOldCursor()
    { 
        return getOldCursor(null); 
    }

    /**
     * Get a hashtable-like cursor to look up values in this data by key in
     * an efficient manner.
     *
     * @see com.wm.data.IData#getHashCursor()
     */
    public IDataHashCursor getHashCursor()
    { 
        return HashCursor.create(getOldCursor()); 
    }

    /** 
     * Get a cursor that allows indexed access (and navigation) to the values in an IData object.
     *
     * @see com.wm.data.IData#getIndexCursor()
     */ 
    public IDataIndexCursor getIndexCursor()
    {
        return IndexCursor.create(getCursor());
    }

    /**
     * Get a cursor that allows tree-like access (and navigation) to the values in an IData object.
     *
     * @see com.wm.data.IData#getTreeCursor()
     */ 
    public IDataTreeCursor getTreeCursor()
    {
        return TreeCursor.create(getCursor());
    }

    public IDataSharedCursor getSharedCursor()
    {
        return DataSharedCursorEmulator.create(getNewCursor());
    }



    /**
     * Synchronized because the pool list is shared; a pooled cursor is reinitialised so that no
     * state from earlier use remains.
     */
    private synchronized DataCursor getCursor(DataElement item)
    {
        DataCursor ret = null;
        
        if (oldCursors != null && !(oldCursors.isEmpty()))
        {
            ret = (DataCursor)oldCursors.removeLastElement();
        }
                    
        if (ret == null)
            ret = new DataCursor(item, this);
        // Also runs on a new cursor, which is harmless because it repeats the constructor
        // arguments.
        ret.init(item, this);
        return ret;
    }
    

    /**
     * @see com.wm.data.IData#getCursor()
     */
    private synchronized OldDataCursor getOldCursor(DataElement item)
    {
        OldDataCursor ret = null;
        
        if (oldHashCursors != null && oldHashCursors.size()>0 )
        {
            ret = (OldDataCursor)oldHashCursors.removeLastElement();
        }
        
        if (ret == null)
            ret = new OldDataCursor(item, this);
        ret.init(item, this);
        return ret;
    }

    /**
     * Create a new Data object.
     *
     * @see com.wm.data.IData#create()
     */
    public static IData create()
    {
        return new BasicData();
    }



    public IData copy()
    {
        BasicData copy = new BasicData();
        // Shallow copy: keys and values are shared with the original, only the entry chain is new.
        for (DataElement e = first; e!= null; e = e.next)
        {
            DataElement e1 = new DataElement(copy, e.key, e.value);
            e1.addToEnd();
        }
        return copy;
    }

    /**
     * Returns a string representation of the idata tree.
     * This representation is NOT compliant with IData Encoding, and
     * should NOT be used when generating output for a client.
     */
    public String toString() 
    { 
        // Stops endless recursion when this object contains itself, directly or indirectly.
        if(recurse_flag==true) {
            String recursedMsg = 
                bundle.getString(BasicDataBundle.BASIC_DATA_OBJECT_RECURSED);

            return " >>> "+recursedMsg+" <<< ";
        }
        
        recurse_flag=true;
        
        DataElement de = first;

        StringBuffer sb = new StringBuffer();
        sb.append(">>>");

        String labelMsg = 
            bundle.getString(BasicDataBundle.BASIC_DATA_TO_STRING_LABEL);

        sb.append(labelMsg);
        sb.append(":");
        
        while (de!=null) 
        {
            sb.append(de.key);
            sb.append("=");

            Object val = de.value;
            
            if ((val instanceof Object[])) 
            {
                // Array values are shown as "[0]a,[1]b"; nested IData is expanded by its own
                // toString.
                Object [] v = (Object [])val;
                StringBuffer ab = new StringBuffer();
                for(int j=0; j<v.length; j++) 
                {
                    ab.append("["+j+"]"+idataObject(v[j])+(j<(v.length-1) ? "," : ""));
                }
                val = ab.toString();
            }

            sb.append( idataObject(val) );
            
            de=de.next;
            if (de==null) break;
            sb.append(",");
        }
                
        sb.append("<<<");
        // Not reset if an exception occurs above, so later calls would return only the recursion
        // marker.
        recurse_flag=false;
        return sb.toString();
    }


    /** Returns this object if it is an instanceof IData, else the
      * corresponding IData from some IDataCodable or IDataPortable objects.
      */
    private Object idataObject( Object value ) 
    {
        // Codable and portable wrappers are unwrapped so that their data is printed instead of the
        // wrapper.
        if( !(value instanceof IData) ) 
        {
            if( value instanceof IDataCodable ) 
            {
                value = ((IDataCodable)value).getIData();
            }
            else if( value instanceof IDataPortable ) 
            {
                value = ((IDataPortable)value).getAsData();
            }
        }
        return value;
    }

}
