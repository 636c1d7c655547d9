package com.wm.xsd.coder;

import com.wm.util.LocalizedException;

/**
 * An XSD component graph cannot be written.
 */
public class XSDCoderException extends LocalizedException
{
    public XSDCoderException(String s)
    {
        // This exception only takes a plain message; no constructor takes a cause.
        super(s);
    }
}
