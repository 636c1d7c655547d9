/*
 * Encodes a Float as the four bytes of its IEEE 754 bit pattern and decodes it back.
 */
package com.wm.broker.encoding;

import com.wm.broker.coder.BrokerBaseTypeCoder;
import com.wm.broker.coder.BytePoolReader;
import com.wm.broker.coder.BytePoolWriter;
import com.wm.broker.coder.IBrokerSimpleTypeCoder;

/**
 * Converts the <code>java.lang.Float</code> contained in the document into the
 * wire format
 */

public class FloatCoder extends BrokerBaseTypeCoder implements IBrokerSimpleTypeCoder
{
    private static final Float DEFAULT = new Float(0.0F);
    
    /**
     * Serialized Float wire size
     */
    private static final int WIRE_SIZE = 4;

    public
    FloatCoder()
    {
        this(DEFAULT);
    }

    /**
     * Lets a subclass choose its own default value while keeping the four-byte wire size.
     */
    protected
    FloatCoder(Object defaultValue)
    {
        super(defaultValue, WIRE_SIZE);
    }

    @Override
	public int getBrokerType()
    {
        return 20;
    }

    @Override
	public int getCoderType()
    {
        return 1;
    }

    @Override
	public void encode(BytePoolWriter writer, Object data)
    {
        // floatToIntBits turns every NaN into one canonical pattern. All other values, including
        // -0.0f and the infinities, round-trip bit for bit.
        writer.writeInt(Float.floatToIntBits(((Float)data).floatValue()));
    }

    @Override
	public Object decode(BytePoolReader reader)
    {
        // intBitsToFloat reverses the encoding exactly for the four bytes read.
        return new Float(Float.intBitsToFloat(reader.readInt()));
    }

    @Override
	public String getJavaClassName()
    {
        return Float.class.getName();
    }
}
