package com.wm.broker.encoding;

import com.wm.broker.coder.BytePoolReader;
import com.wm.util.JournalLogger;

import java.math.BigInteger;

/**
 * Converts the <code>BigInteger</code> string contained in the document node into the
 * wire format
 */
public class BigIntegerCoder extends UnicodeValueCoder {
    
	@Override
	public Object decode(BytePoolReader reader)
	{
	    String data = (String)super.decode(reader);
	    BigInteger integer;
	    // Text that is not a valid integer decodes as zero, and the raw text and the substitute
	    // are logged, so the read goes on instead of failing.
	    try {
	    	integer = new BigInteger(data);
	    }
	    catch(NumberFormatException nfe) {
	    	integer = BigInteger.ZERO;
        	JournalLogger.log(30, JournalLogger.FAC_CODER, JournalLogger.WARNING, data, integer.toString());
	    }
	    return integer;
	}
	
    /**
     * Returns the javaClassName attribute of the BigIntegerCoder object
     *
     * @return The
     * javaClassName value
     */
    @Override
	public String getJavaClassName() {
        return BigInteger.class.getName();
    }
}
