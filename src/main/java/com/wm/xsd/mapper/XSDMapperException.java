/*
 * Reports that document types cannot be mapped to XSD components, carrying a plain message, a
 * wrapped cause, or a localized message found by bundle class and key with a source id and
 * optional substitutions.
 */
package com.wm.xsd.mapper;

import com.wm.util.LocalizedException;

/**
 * Document types cannot be mapped to XSD components.
 */
public class XSDMapperException extends LocalizedException
{
    public XSDMapperException(String s)
    {
        super(s);
    }

    public XSDMapperException(Throwable cause)
    {
        super(cause);
    }

    public XSDMapperException(Class bundleClass, String bundleKey, String sourceID)
    {
        super(bundleClass, bundleKey, sourceID);
    }

    public XSDMapperException(Class bundleClass, String bundleKey, String sourceID, String substitution)
    {
        super(bundleClass, bundleKey, sourceID, substitution);
    }

    /**
     * Same as above, with several substitution values instead of one.
     */
    public XSDMapperException(Class bundleClass, String bundleKey, String sourceID, Object[] someSubstitutions)
    {
        super(bundleClass, bundleKey, sourceID, someSubstitutions);
    }
}
