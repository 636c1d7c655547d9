/*
 * Encodes a Character as one 16-bit value and decodes it back, reporting broker type 50 and coder
 * type 1 to the framework.
 */
package com.wm.broker.encoding;

import com.wm.broker.coder.BrokerBaseTypeCoder;
import com.wm.broker.coder.BytePoolReader;
import com.wm.broker.coder.BytePoolWriter;
import com.wm.broker.coder.IBrokerSimpleTypeCoder;

/**
 * Converts the <code>java.lang.Character</code> contained in the
 * document into the
 * wire format
 */

public class CharacterCoder extends BrokerBaseTypeCoder implements IBrokerSimpleTypeCoder
{
    private static final Character DEFAULT = '\0';
    
    /**
     * Character wire size (one 16-bit value)
     */
    private static final int WIRE_SIZE = 2;
    
    @Override
	public int getBrokerType()
    {
        return 50;
    }

    @Override
	public int getCoderType()
    {
        return 1;
    }
    
    public 
    CharacterCoder()
    {
        super(DEFAULT, WIRE_SIZE);
    }

    @Override
	public void encode(BytePoolWriter writer, Object data)
    {
        // The char widens to an int before writeShort, which keeps all 16 bits of the UTF-16 code
        // unit.
        writer.writeShort(((Character)data).charValue());
    }

    @Override
	public Object decode(BytePoolReader reader)
    {
        // The char cast keeps only the low 16 bits, so a code unit such as 0xFFFF comes back
        // unchanged even if the short that was read is negative.
        return new Character((char)reader.readShort());
    }

    @Override
	public String getJavaClassName()
    {
        return Character.class.getName();
    }
}
