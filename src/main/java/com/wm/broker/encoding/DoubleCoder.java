/*
 * Encodes a Double as the eight bytes of its IEEE 754 bit pattern and decodes it back.
 */
package com.wm.broker.encoding;

import com.wm.broker.coder.BrokerBaseTypeCoder;
import com.wm.broker.coder.BytePoolReader;
import com.wm.broker.coder.BytePoolWriter;
import com.wm.broker.coder.IBrokerSimpleTypeCoder;

/**
 * Converts the <code>java.lang.Double</code> contained in the document into
 * the wire format
 */
public class DoubleCoder extends BrokerBaseTypeCoder implements IBrokerSimpleTypeCoder
{
    private static final Double DEFAULT = new Double(0.0);
    
    /**
     * Serialized Double wire size
     */
    private static final int WIRE_SIZE = 8;

    public
    DoubleCoder()
    {
        this(DEFAULT);
    }

    /**
     * Lets a subclass choose its own default value while keeping the eight-byte wire size.
     */
    protected
    DoubleCoder(Object defaultValue)
    {
        super(defaultValue, WIRE_SIZE);
    }

    @Override
	public int getBrokerType()
    {
        return 24;
    }

    @Override
	public int getCoderType()
    {
        return 1;
    }

    @Override
	public void encode(BytePoolWriter writer, Object data)
    {
        // doubleToLongBits turns every NaN into one canonical pattern. All other values, including
        // -0.0 and the infinities, round-trip bit for bit.
        writer.writeLong(Double.doubleToLongBits(((Double)data).doubleValue()));
    }

    @Override
	public Object decode(BytePoolReader reader)
    {
        // longBitsToDouble reverses the encoding exactly for the eight bytes read.
        return new Double(Double.longBitsToDouble(reader.readLong()));
    }

    @Override
	public String getJavaClassName()
    {
        return Double.class.getName();
    }
}
