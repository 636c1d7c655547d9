/*
 * Holds one IData reference for the IDataPortable interface; getAsData returns it, setFromData
 * replaces it, and toString needs it non-null.
 */
package com.wm.data;

/**
 *  An implementation of IDataPortable.
 *
 */
public class BasicIDataPortable implements IDataPortable
{
    IData data;

    public BasicIDataPortable() {}

    public BasicIDataPortable(IData idata) 
    { 
        data = idata;
    }
    
    public IData getAsData()
    {
        return data;
    }

    public void setFromData(IData idata)
    {
        data = idata;
    }

    public String toString()
    {
        return "BasicIDataPortable:" + data.toString();
    }
}
