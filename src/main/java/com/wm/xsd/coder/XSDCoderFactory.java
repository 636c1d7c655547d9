package com.wm.xsd.coder;

import com.wm.util.Name;

/**
 * Creates XSD coders. The component coders of a version are registered
 * once, on first use.
 */
public class XSDCoderFactory
{
    /** XML Schema 1.0 (http://www.w3.org/2001/XMLSchema). */
    public static final Name VERSION_1_0 = Name.create("http://www.w3.org/2001/XMLSchema");

    private XSDCoderFactory()
    {
    }

    /**
     * A coder writing the given XSD version; null for a version without
     * coders.
     */
    public static IXSDCoder create(Name schemaVersion)
    {
        // This must run before the lookup, because it sets up the registries the lookup reads.
        XSDLanguages.bootstrap();
        EncodingRegistry registry = XSDLanguages.getEncodingRegistry(schemaVersion);
        if (registry == null) {
            return null;
        }
        // Each call returns a new coder, and all coders of a version share its registry.
        XSDCoder coder = new XSDCoder();
        coder.setEncodingRegistry(registry);
        return coder;
    }
}
