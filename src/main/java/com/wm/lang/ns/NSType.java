/*
 * Holds a namespace element's type as a single string that defaults to "unknown". It round-trips
 * through IData under the "type_name" key. Equality treats null and "unknown" alike and ignores a
 * trailing "/unknown" segment.
 */
package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataPortable;
import com.wm.data.IDataUtil;

/**
 * NSType represents the type of a namespace element.
 *
 */
public class NSType implements IDataPortable
{
    public static final String UNKNOWN = "unknown";

    String type;

    public NSType()
    {
        this.type = UNKNOWN;
    }

    protected NSType(String type)
    {
        this.type = type;
    }

    public static NSType create()
    {
        return new NSType(UNKNOWN);
    }

    public static NSType create(String type)
    {
        return new NSType(type);
    }

    public boolean equals(NSType type)
    {
        if( type != null )
        {
            // A non-null argument is compared by its string value through equals(String). A null
            // argument matches only when this type is null or "unknown".
            return this.equals( type.getValue() );
        }
        return this.type==null || UNKNOWN.equals(this.type);
    }

    public boolean equals(String type)
    {
        String t = getValue();
        if( t == null )
        {
            t = UNKNOWN;
        }
        if( type == null )
        {
            type = UNKNOWN;
        }
        // Drops a trailing "/unknown", so "webMethods/trigger/unknown" equals
        // "webMethods/trigger". A bare "unknown" has no slash and is kept as is.
        if( t.endsWith("/"+UNKNOWN))
        {
            t = t.substring( 0, t.lastIndexOf('/'));
        }
        if( type.endsWith("/"+UNKNOWN))
        {
            type = type.substring( 0, type.lastIndexOf('/'));
        }
        return type.equals(t);
    }

    public String toString()
    {
        // Returns null when the type is null.
        return getValue();
    }

    public String getType()
    {
        return type;
    }
    public void setType(String type)
    {
        this.type = type;
    }

    // ***********************************************************************
    static final String KEY_TYPE_NAME = "type_name";

        public void setValue(String value) 
        {
            type = value;
        }
        
        public String getValue() 
        {
            return type;
        }
    // ***********************************************************************

    // IDataPortable interface
    public IData getAsData()
    {
        IData values = IDataFactory.create();
        IDataCursor ic = values.getCursor();
        // Unlike NSTriggerType, a null type is written as is, with no "unknown" substitute.
        ic.insertAfter(KEY_TYPE_NAME, type);
        ic.destroy();
        return values;
    }

    public void setFromData(IData values)
    {
        IDataCursor ic = values.getCursor();
        type = IDataUtil.getString( ic, KEY_TYPE_NAME );
        ic.destroy();
    }

    // ***********************************************************************
}
