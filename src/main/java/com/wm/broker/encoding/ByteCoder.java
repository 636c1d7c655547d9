package com.wm.broker.encoding;

import com.wm.broker.coder.BrokerBaseTypeCoder;
import com.wm.broker.coder.BytePoolReader;
import com.wm.broker.coder.BytePoolWriter;
import com.wm.broker.coder.IBrokerSimpleTypeCoder;

/**
 * Converts the <code>java.lang.Byte</code> contained in the document node into
 * the wire format
 */
public class ByteCoder extends BrokerBaseTypeCoder implements IBrokerSimpleTypeCoder
{
    private static final Byte DEFAULT = (byte)0;
    
    /**
     * Serialized Byte wire size
     */
    private static final int WIRE_SIZE = 1;
    
    public
    ByteCoder()
    {
        this(DEFAULT);
    }
    
    /**
     * Lets subclasses give another default while keeping the one-byte wire size.
     */
    protected
    ByteCoder(Object defaultValue)
    {
        super(defaultValue, WIRE_SIZE);
    }

    @Override
	public int getBrokerType()
    {
        return 1;
    }

    @Override
	public int getCoderType()
    {
        return 1;
    }

    @Override
	public void encode(BytePoolWriter writer, Object data)
    {
        writer.writeByte(((Byte)data).byteValue());
    }

    @Override
	public Object decode(BytePoolReader reader)
    {
        // readByte gives a signed byte, so the result is a Byte from -128 to 127.
        return reader.readByte();
    }

    @Override
	public String getJavaClassName()
    {
        return Byte.class.getName();
    }
}
