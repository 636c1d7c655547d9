/*
 * Adapts IDataJSONCoder to the Coder contract, which works with Values. Every call goes to the one
 * IDataJSONCoder created in the constructor, and decode passes the decoded IData through
 * Values.use. The setters forward to that same instance, so their settings stay in place across
 * calls.
 */
package com.wm.util.coder;

import com.wm.data.IData;
import com.wm.util.Values;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Coder that codes Jackson JSON data representation.
 */

public class JSONCoder extends Coder
{

    /**
     * Package-visible and not final, so code in this package can replace the delegate that every
     * method uses.
     */
    IDataJSONCoder coder;

    public JSONCoder()
    {
        coder = new IDataJSONCoder();
    }

    @Override
    public void encode(OutputStream os, Values data) throws IOException, InvalidDatatypeException
    {
        coder.encode(os, data);
    }

    @Override
    public Values decode(InputStream is) throws IOException, InvalidDatatypeException
    {
        IData data = coder.decode(is);
        return Values.use(data);
    }

    @Override
    public String getContentType()
    {
        return coder.getContentType();
    }
    
    
    public void setEncoding(IDataJSONCoder.JSON_ENCODING encoding)
    {
        coder.setEncoding(encoding);
    }
    
    public void setDecodeRealAsDouble(boolean value)
    {
        coder.setDecodeRealAsDouble(value);
    }
    
    public void setDecodeIntegerAsLong(boolean value)
    {
        coder.setDecodeIntegerAsLong(value);
    }
    
    public void setPrettyPrint(boolean prettyPrint)
    {
        coder.setPrettyPrint(prettyPrint);
    }

    
}
