package com.wm.lang.schema;

import com.wm.data.IData;

/**
 * A complex type stored with the internal type "polymorphic": a complex
 * type whose instances may name a derived type (xsi:type). It keeps the
 * declared content; the derived type is resolved at validation time.
 */
public class PolyComplexType extends WmComplexType
{
    public PolyComplexType(Schema owner, IData values)
    {
        // Decoded exactly as a WmComplexType; no further state is kept.
        super(owner, values);
    }
}
