package com.wm.xsd.coder;

import com.wm.util.Name;

/**
 * Constants of the XSD coder.
 */
interface CoderConstants
{
    /**
     * The prefix a namespace without one is given; Namespaces appends a
     * number to keep it unique.
     */
    Name PREFIX_FOR_GENERATED_NAMESPACE_PREFIX = Name.create("ns");
}
