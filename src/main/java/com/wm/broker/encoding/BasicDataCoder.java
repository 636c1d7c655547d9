package com.wm.broker.encoding;

import com.wm.broker.coder.BrokerBaseTypeCoder;
import com.wm.broker.coder.IBrokerComplexTypeCoder;
import com.wm.data.BasicData;
import com.wm.data.IData;
import com.wm.data.IDataFactory;

/**
 * Converts an object of type {@link com.wm.data.IData} into the
 * wire format
 */
public class BasicDataCoder
extends BrokerBaseTypeCoder
implements IBrokerComplexTypeCoder 
{
    /**
     * An empty IData is the default value.
     */
    private static final IData DEFAULT = IDataFactory.create(0);

    /**
     * Wire size
     */
    private static final int WIRE_SIZE = 8;
    
    public
    BasicDataCoder()
    {
        super(DEFAULT, WIRE_SIZE);
    }

    @Override
	public int getBrokerType()
    {
        return 130;
    }
    
    @Override
	public int getCoderType()
    {
        return 3;
    }

    /**
     * Returns the given children unchanged as the container object
     */
    @Override
	public Object packContainer(final IData children)
    {
        // The container is the IData itself; the children are returned as given.
        return children;
    }

    /**
     * Returns the container object as a {@link com.wm.data.IData} object
     */
    @Override
	public IData unpackContainer(Object data)
    {
        // Throws ClassCastException when data is not an IData.
        return (IData) data;
    }

    @Override
	public String getJavaClassName()
    {
        return BasicData.class.getName();
    }
}
