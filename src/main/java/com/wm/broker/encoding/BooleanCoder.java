/*
 * Encodes a Boolean as a single byte and decodes it back, and reports its broker type, coder type
 * and Java class name to the coding framework.
 */
package com.wm.broker.encoding;

import com.wm.broker.coder.BrokerBaseTypeCoder;
import com.wm.broker.coder.BytePoolReader;
import com.wm.broker.coder.BytePoolWriter;
import com.wm.broker.coder.IBrokerSimpleTypeCoder;

/**
 * Converts the <code>java.lang.Boolean</code> contained in the
 * document into the
 * wire format
 */

public class BooleanCoder extends BrokerBaseTypeCoder implements IBrokerSimpleTypeCoder
{
    private static final Boolean DEFAULT = Boolean.FALSE;
    
    /**
     * Boolean wire size
     */
    private static final int WIRE_SIZE = 1;
    
    public
    BooleanCoder()
    {
        this(DEFAULT);
    }
    
    /**
     * Lets a subclass supply a different default value while keeping the one-byte wire size.
     */
    protected
    BooleanCoder(Object defaultValue)
    {
        super(defaultValue, WIRE_SIZE);
    }

    @Override
	public int getBrokerType()
    {
        return 33;
    }
    
    @Override
	public int getCoderType()
    {
        return 1;
    }
    
    @Override
	public void encode(BytePoolWriter writer, Object data)
    {
        writer.writeByte(((Boolean)data).booleanValue() ? 
            1 : 0); 
    }

    @Override
	public Object decode(BytePoolReader reader)
    {
        // Only a byte equal to 1 decodes as true. 0 and every other value decode as false, so a 2
        // read from the wire becomes false.
        return reader.readByte() == 1 ? Boolean.TRUE : Boolean.FALSE;
    }

    @Override
	public String getJavaClassName()
    {
        return Boolean.class.getName();
    }
}
