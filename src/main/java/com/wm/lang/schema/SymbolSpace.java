package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.lang.schema.util.CodableHashtable;
import com.wm.util.Values;

/**
 * One symbol space of a schema (its attributes, elements or types), keyed
 * by name. Members are given the owning schema when they are put, and
 * members decoded from data before they are filled in.
 */
public class SymbolSpace extends CodableHashtable
{
    private final Schema _owner;

    public SymbolSpace(Schema owner, int initialCapacity)
    {
        super(initialCapacity);
        _owner = owner;
    }

    public SymbolSpace(Schema owner, Values values)
    {
        super();
        // Set before decoding, because customize reads it for each decoded member.
        _owner = owner;
        if (values != null) {
            setValues(values);
        }
    }

    public SymbolSpace(Schema owner, IData values)
    {
        super();
        _owner = owner;
        if (values != null) {
            setFromData(values);
        }
    }

    public synchronized Object put(Object key, Object value)
    {
        // The owner is set before insertion, so a member already has its owner when it becomes
        // visible in the table.
        customize(value);
        return super.put(key, value);
    }

    /**
     * Gives each decoded or put member the owning schema.
     */
    public void customize(Object obj)
    {
        // Objects of any other kind are stored unchanged.
        if (obj instanceof WmTag) {
            ((WmTag)obj).setOwner(_owner);
        } else if (obj instanceof TypeDef) {
            ((TypeDef)obj).setOwner(_owner);
        }
    }
}
