/*
 * Holds one IData reference for the IDataCodable interface; the getter returns it, the setter
 * replaces it, and toString needs it non-null.
 */
package com.wm.data;

import com.wm.util.coder.IDataCodable;

/**
 *  An implementation of com.wm.util.coder.IDataCodable.
 *
 */
public class BasicIDataCodable implements IDataCodable
{
    IData data;

    public BasicIDataCodable() {}

    public BasicIDataCodable(IData idata) 
    { 
        data = idata;
    }

    public IData getIData()
    {
        return data;
    }

    public void setIData(IData idata)
    {
        data = idata;
    }

    public String toString()
    {
        return "BasicIDataCodable:" + data.toString();
    }
}
