package com.wm.broker.encoding;

import com.wm.broker.coder.BytePoolReader;
import com.wm.util.JournalLogger;

import java.math.BigDecimal;

/**
 * Converts the <code>BigDecimal</code> string contained in the document node into the
 * wire format
 */
public class BigDecimalCoder extends UnicodeValueCoder {
	@Override
	public Object decode(BytePoolReader reader)
	{
	    String data =(String)super.decode(reader);
	    BigDecimal decimal;
	    // Text that is not a valid decimal decodes as zero, and the raw text and the substitute
	    // are logged, so the read goes on instead of failing.
	    try {
	    	decimal = new BigDecimal(data);
	    }
	    catch(NumberFormatException nfe) {
	    	decimal = BigDecimal.ZERO;
        	JournalLogger.log(30, JournalLogger.FAC_CODER, JournalLogger.WARNING, data, decimal.toString());
	    }
	    return decimal;
	}

    /**
     * Returns the javaClassName attribute of the BigDecimalCoder object
     *
     * @return The
     * javaClassName value
     */
    @Override
	public String getJavaClassName() {
        return BigDecimal.class.getName();
    }
}
