package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.util.coder.ValuesCodable;

/**
 * Mixed content: text may appear between the child elements, which follow
 * the choice of this model's children. Text is not part of the element
 * names that are validated, so the grammar is that of a choice.
 */
public class Mixed extends Choice implements ValuesCodable, W3CKeys
{
    Mixed(int minOccurs, int maxOccurs, ComplexType owner)
    {
        super(SYMBOL_MIXED, minOccurs, maxOccurs, MODEL_MIXED, owner);
    }

    Mixed(ComplexType owner)
    {
        // By default the model is optional and occurs at most once (minOccurs 0, maxOccurs 1).
        this(0, 1, owner);
    }

    public static final Mixed createMixed(IData values, ComplexType owner)
    {
        Mixed mixed = new Mixed(owner);
        // Built with the defaults first; the encoded data is then applied on top of them.
        mixed.setFromData(values);
        return mixed;
    }

    public static final Mixed createMixed(int minOccurs, int maxOccurs)
    {
        // Created without an owner.
        return new Mixed(minOccurs, maxOccurs, null);
    }
}
