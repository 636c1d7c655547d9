package com.wm.xsd.coder;

import com.wm.util.LocalizedException;

/**
 * An XSD component graph cannot be written.
 */
public class XSDCoderException extends LocalizedException
{
    public XSDCoderException(String s)
    {
        super(s);
    }

    public XSDCoderException(Throwable cause)
    {
        super(cause);
    }

    public XSDCoderException(Class bundleClass, String bundleKey, String sourceID)
    {
        super(bundleClass, bundleKey, sourceID);
    }

    public XSDCoderException(Class bundleClass, String bundleKey, String sourceID, Object[] someSubstitutions)
    {
        super(bundleClass, bundleKey, sourceID, someSubstitutions);
    }
}
