/*
 * Models a trigger's kind as the type string inherited from NSType, with "broker-trigger" and
 * "jms-trigger" as the known values. Instances come from factories that read a Values, an IData
 * cursor or a plain string. The type is written out under the "trigger_type" key, where a null
 * type is always replaced by "unknown". setFromData and setValue can leave the type null, and the
 * isBrokerTrigger and isJMSTrigger checks then both return false.
 */
package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.util.Values;

/**
 * NSTriggerType represents the type of a trigger.
 *
 */
public class NSTriggerType extends NSType
{
    static final boolean debug = false;

    public static final String BROKER_TRIGGER = "broker-trigger";
    public static final String JMS_TRIGGER = "jms-trigger";

    public static final String DEFAULT_TRIGGER_TYPE = BROKER_TRIGGER;

    public static final String KEY_NST_TYPE = "trigger_type";


    public NSTriggerType()
    {
        super();
    }

    protected NSTriggerType(String type)
    {
        super(type);
    }


    public void setValues(Values values)
    {
        // Writes this type into the given Values rather than reading from it, storing "unknown" in
        // place of null.
        values.put( KEY_NST_TYPE, type==null? UNKNOWN : type );
    }

    public static NSTriggerType create( Values values )
    {
        String type = null;
        if( values != null )
        {
            type = values.getString( KEY_NST_TYPE );
        }
        // A null Values or a missing key yields "unknown", not the broker default that
        // create(String) applies.
        return new NSTriggerType(type != null ? type : NSTriggerType.UNKNOWN );
    }

    public static NSTriggerType create( IDataCursor c )
    {
        String type = IDataUtil.getString( c, KEY_NST_TYPE );
        return new NSTriggerType(type != null ? type : NSTriggerType.UNKNOWN );
    }

    public static NSTriggerType create( String type )
    {
        //If a type is not present,create a Trigger of default type.
        if(type == null) {
            type =  DEFAULT_TRIGGER_TYPE;
        }

        return new NSTriggerType(type);
    }

    public void setData( IDataCursor c )
    {
        // Inserts after the cursor's current position; NSTrigger.getAsData uses this to add the
        // type key to a node's data.
        c.insertAfter(KEY_NST_TYPE, type==null? UNKNOWN:type);
    }

    public boolean isBrokerTrigger()
    {
        // Returns false when the type is null, which setFromData or setValue can
        // leave behind.
        return BROKER_TRIGGER.equals(this.type);
    }

    public boolean isJMSTrigger()
    {
        return JMS_TRIGGER.equals(this.type);
    }

    // ***********************************************************************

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
        ic.insertAfter( KEY_NST_TYPE, type==null? UNKNOWN:type );
        ic.destroy();
        return values;
    }

    public void setFromData(IData values)
    {
        IDataCursor ic = values.getCursor();
        // No default is applied here, so a missing key leaves the type null until getAsData or
        // setData writes it out as "unknown".
        type = IDataUtil.getString( ic, KEY_NST_TYPE );
        ic.destroy();
    }

    // ***********************************************************************
}
